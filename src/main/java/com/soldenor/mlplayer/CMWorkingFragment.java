/*
 * Lists course items from a CMBrowser in a pull-to-refresh XListView. WorkingAdapter serves both
 * as the data listener and as the list's refresh and load-more listener. LoadData creates or
 * reuses the CMBrowser held in the adapter's mContenthandler and requests position courses.
 * OnUpdateDataFinish stops the wait and list indicators and redraws. mBrowser mirrors that handler
 * so onDestroyView can cancel a request still in progress.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

import me.maxwin.view.XListView;

public class CMWorkingFragment extends BaseFragment{
	private WorkingAdapter mWorkingAdapter = null;
	private XListView mlistView = null;
	private CMBrowser mBrowser = null;
	public CMWorkingFragment() {
		super();
	}

	
	public static CMWorkingFragment newInstance(String title) {
		CMWorkingFragment f = new CMWorkingFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);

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
		Bundle extras = getArguments();
		if (extras != null) {
			setTitle(extras.getString("title"));
		}
		setLeftBack();
		setRightNaviNone();

		if (mWorkingAdapter == null) {
			mWorkingAdapter = new WorkingAdapter(getActivity(),"");
		}
		mlistView = (XListView) getView().findViewById(R.id.list);
		mWorkingAdapter =new WorkingAdapter(getActivity(),"");
		mlistView.setAdapter(mWorkingAdapter);
		mlistView.setOnItemClickListener(mClicklistener);
		mlistView.setXListViewListener(mWorkingAdapter);
		mlistView.setEmptyView(getEmptyLayout(1));
		// A new adapter has no handler yet, so getCount returns 0 and the first load starts here.
		if (mWorkingAdapter.getCount() <= 0) {
			mWorkingAdapter.LoadData();
			startWait();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels any request still in progress so its callback does not reach a list that is
		// being released.
		if (mBrowser != null) {
			mBrowser.Cancel();
		}
		mlistView.setAdapter(null);
		mlistView = null;
	}
	
	public class WorkingAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener,XListView.IXListViewListener{
		public WorkingAdapter(Context context, String type) {
			super(context, type);
		}

		/**
		 * Reuses an existing handler, so a refresh sends a new request on the same CMBrowser,
		 * which reports back to this adapter.
		 */
		public void LoadData() {
			if (mWorkingAdapter.mContenthandler == null) {
				mWorkingAdapter.mContenthandler = new CMBrowser(this);
			}
			mBrowser = (CMBrowser)mWorkingAdapter.mContenthandler;
			mBrowser.RequestPositionCourse();
			notifyDataSetChanged();
		}
		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}
		@Override
		public void OnUpdateDataFinish(int Result) {
			cancelWait();
			mlistView.stopLoadMore();
			mlistView.stopRefresh();
			mWorkingAdapter.notifyDataSetChanged();
			// ESuccess and ENothing both count as normal outcomes; any other result shows a
			// network-error toast.
			if (Result != IMCommon.TResult.ESuccess && Result != IMCommon.TResult.ENothing) {
				Toast.makeText(getActivity(), getString(R.string.networkerr),
						Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onRefresh() {
			mWorkingAdapter.LoadData();
		}
		@Override
		public void onLoadMore() {
			if (mContenthandler != null) {
				mContenthandler.RequestMore();
			}
		}
		@Override
		public boolean hasMore() {
			// More items are offered only while a handler exists and has not reached its end.
			return (mContenthandler != null && !mContenthandler.IsEnd());
		}
	}
	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (mWorkingAdapter != null) {
				((BaseActivity) getActivity()).PopFragments();
				TBrowserItem item = (TBrowserItem) mlistView.getAdapter().getItem(position);
				if (item != null) {
					mWorkingAdapter.SelectItem(item);
				}
			}
		}
	};
}
