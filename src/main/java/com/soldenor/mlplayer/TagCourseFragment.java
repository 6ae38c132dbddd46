/*
 * Lists the courses of one tag with the search result adapter, which is also the list's pull
 * listener. It gives the adapter a runnable that creates the CMBrowser on first use and then
 * requests the tag. The first load starts by showing the refresh head after layout, and results
 * come back through OnUpdateDataFinish, which stops both loading indicators.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

import me.maxwin.view.XListView;

/**
 * 标签课程: the pull-to-refresh list of the courses of one tag (mark), titled by the tag.
 */
public class TagCourseFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener {

	private XListView mlistView = null;
	private CMSearchFragment.ResultAdapter mAdapter = null;
	private String mMarkID = "";

	public static TagCourseFragment newInstance(String sMarkTitle, String sMarkID) {
		TagCourseFragment f = new TagCourseFragment();
		Bundle bd = new Bundle();
		bd.putString("title", sMarkTitle);
		bd.putString("id", sMarkID);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title"));
		setLeftBack();
		setRightNaviNone();
		mMarkID = getArguments().getString("id");

		// The adapter is kept across view recreation, so loaded rows survive and only an empty
		// list triggers a new refresh.
		if (mAdapter == null) {
			mAdapter = new CMSearchFragment.ResultAdapter(getActivity(), "course", new Runnable() {
				@Override
				public void run() {
					if (mAdapter.mContenthandler == null) {
						mAdapter.mContenthandler = new CMBrowser(TagCourseFragment.this);
					}
					((CMBrowser) mAdapter.mContenthandler).RequestTag(mMarkID);
				}
			});
		}
		mlistView = (XListView) getView().findViewById(R.id.list);
		mlistView.setPullRefreshEnable(true);
		mlistView.setPullLoadEnable(true);
		mlistView.setEmptyView(getEmptyLayout(1));
		mlistView.setAdapter(mAdapter);
		mlistView.setXListViewListener(mAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));
			}
		});
		if (mAdapter.getCount() == 0) {
			// Posted so the head is shown once the list is laid out. The null check covers a view
			// destroyed before the post runs.
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (mlistView != null) {
						mlistView.showHeadViewForRefresh();
					}
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		// The browser exists only after the first request, hence the null check.
		if (mAdapter.mContenthandler != null) {
			mAdapter.mContenthandler.Cancel();
		}
		// Detaching the adapter and clearing the list stops the kept adapter from holding the old
		// view and makes the posted refresh do nothing.
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			mlistView.stopLoadMore();
			mlistView.stopRefresh();
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
	}
}
