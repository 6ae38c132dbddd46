/*
 * Shows the one course that a shake request returns, and reuses the search result adapter both for
 * the row and for opening the item. The adapter and its CMBrowser are created only once per
 * fragment, so the request runs on the first view creation and a recreated view just reattaches
 * the same adapter. The browser reports back through OnUpdateDataFinish.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

/**
 * 摇一摇的课程: asks for one course at random and shows it as a course row to open.
 */
public class CMShakeCourseFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener {

	private ListView mList = null;
	private CMSearchFragment.ResultAdapter mAdapter = null;

	public static CMShakeCourseFragment newInstance() {
		return new CMShakeCourseFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shake_course, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.courseyao);
		setLeftBack();
		setRightNaviNone();

		mList = (ListView) getView().findViewById(R.id.list);
		if (mAdapter == null) {
			mAdapter = new CMSearchFragment.ResultAdapter(getActivity(), "course", null);
			// The browser gets this fragment as its listener, so the result arrives in
			// OnUpdateDataFinish, which also ends the wait started just below.
			mAdapter.mContenthandler = new CMBrowser(this);
			((CMBrowser) mAdapter.mContenthandler).RequestShake();
			startWait();
		}
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mAdapter.SelectItem((TBrowserItem) mList.getAdapter().getItem(position));
			}
		});
	}

	@Override
	public void onDestroyView() {
		mAdapter.mContenthandler.Cancel();
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		// The reply can arrive after the view is gone; in that case only the wait is ended.
		if (getView() != null) {
			mAdapter.notifyDataSetChanged();
			// ENothing means the shake found no course, so the search-failed text is set before
			// showCallbackMsg runs.
			if (Result == IMCommon.TResult.ENothing) {
				toastStr = getString(R.string.searchfail);
			}
			showCallbackMsg(Result);
		}
	}
}
