/*
 * Shows the user's own trainings from CMMyTrainList in a pull-to-refresh XListView, with a
 * hand-managed empty view whose button opens the apply list. The mode argument decides two things:
 * whether the title bar shows, and whether loading starts at once or waits for onSelected from the
 * pager. mNeedLoad carries a selection that did not itself start a load over to onActivityCreated.
 * OnUpdateDataFinish ends both pull gestures, redraws from the shared list and toggles the empty
 * view. Tapping a row stores the item in CMGlobal's train UI data, where CMTrainDetailsFragment
 * reads it.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMMyTrainList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

/**
 * My trainings: the bottom tab of type train and the drawer entry (newInstance(), with the title
 * bar) or a page of the course pager (newInstance(1), without it, loaded once chosen). With none
 * it shows emptytrainview, whose button opens the trainings open for application; a training
 * opens its details.
 */
public class CMMyTrainListFragment extends PageFragment implements IMCommon.IMUpdateDataListener,
		AdapterView.OnItemClickListener {
	private XListView mlistView = null;
	private View mEmpty = null;
	private TrainAdapter mAdapter = null;
	private CMMyTrainList mTrainList = null;
	/**
	 * Set by onSelected when it does not refresh. onActivityCreated reads it so that a mode-1 page
	 * selected before its view was built still loads.
	 */
	private boolean mNeedLoad = false;

	public static CMMyTrainListFragment newInstance() {
		// Mode 0 is the standalone screen: the title bar stays and loading starts immediately.
		return newInstance(0);
	}

	public static CMMyTrainListFragment newInstance(int nMode) {
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", nMode);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.my_train);
		// Inside CMMainUI the screen is a tab and gets no back arrow. Pushed anywhere else, it
		// gets one.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}
		setRightNaviNone();
		// In mode 1 the page sits in a pager, and the title bar is hidden.
		if (getArguments().getInt("mode") == 1) {
			getView().findViewById(R.id.titlebar).setVisibility(View.GONE);
		}
		// The list and adapter survive view recreation, so cached rows come back without a new
		// request.
		if (mTrainList == null) {
			mTrainList = new CMMyTrainList(this);
		}
		if (mAdapter == null) {
			mAdapter = new TrainAdapter(getActivity());
		}
		mlistView = (XListView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(this);
		mlistView.setXListViewListener(mAdapter);
		mlistView.setPullRefreshEnable(true);
		mlistView.setPullLoadEnable(true);

		// 没有培训时的空页面: 立即报名
		ViewGroup parent = (ViewGroup) mlistView.getParent();
		mEmpty = LayoutInflater.from(getActivity()).inflate(R.layout.emptytrainview, parent, false);
		parent.addView(mEmpty);
		mEmpty.findViewById(R.id.nowtoapply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString("title", getString(R.string.train_apply));
				((BaseActivity) getActivity()).PushFragmentToDetails(CMApplyListFragment.newInstance(bd));
			}
		});

		// Loads only when nothing is cached: always in mode 0, and in mode 1 only after onSelected
		// asked for it. Example: mode 1, not yet selected, mNeedLoad false, so no request is sent
		// until the user reaches this page.
		if (mTrainList.size() == 0 && (getArguments().getInt("mode") != 1 || mNeedLoad)) {
			mlistView.post(new Runnable() {
				@Override
				public void run() {
					if (mlistView != null) {
						mlistView.showHeadViewForRefresh();
					}
				}
			});
		}
		((BaseActivity) getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
			@Override
			public void request() {
				if (mlistView != null) {
					mlistView.showHeadViewForRefresh();
				}
			}

			@Override
			public boolean finishActivity() {
				return true;
			}
		});
	}

	@Override
	protected void onSelected() {
		// A selected page with a live view and no rows loads now. In every other case the request
		// is remembered in mNeedLoad.
		if (getView() != null && mTrainList.size() == 0) {
			mlistView.showHeadViewForRefresh();
		} else {
			mNeedLoad = true;
		}
	}

	@Override
	public void onDestroyView() {
		mTrainList.Cancel();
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
		// Skipped when the view is gone, because mlistView and mEmpty belong to the destroyed
		// view.
		if (getView() != null) {
			mlistView.stopRefresh();
			mlistView.stopLoadMore();
			mAdapter.notifyDataSetChanged();
			// The empty view shows exactly when the list holds no rows after this result,
			// including after a failed first load.
			mEmpty.setVisibility(mTrainList.size() == 0 ? View.VISIBLE : View.GONE);
			showCallbackMsg(Result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returned by getAdapter() counts the list's header rows in its positions, so
		// the item is resolved through it. A null item, such as a header or footer row, is
		// ignored.
		TMyTrainItem item = (TMyTrainItem) mlistView.getAdapter().getItem(position);
		if (item != null) {
			CMGlobal.getInstance().mTrainUIData.mytrainItem = item;
			((BaseActivity) getActivity()).PushFragmentToDetails(CMTrainDetailsFragment.newInstance());
		}
	}

	private class TrainAdapter extends BaseAdapter implements XListView.IXListViewListener {
		private LayoutInflater mInflater = null;

		public TrainAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTrainList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTrainList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows have their text reset below for the current item.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_examlist, parent, false);
			}
			TMyTrainItem item = mTrainList.get(position);
			((TextView) WebImageCache.get(convertView, R.id.text)).setText(item.GetTitle());
			((TextView) WebImageCache.get(convertView, R.id.detail)).setText(getString(R.string.train_time,
					item.GetStarttime(), item.GetEndtime()));
			// Called with a null address and the default training drawable.
			WebImageCache.getInstance().loadBitmap((ImageView) WebImageCache.get(convertView, R.id.image), null,
					R.drawable.image_deftrain_fg);
			return convertView;
		}

		@Override
		public void onRefresh() {
			// A pull-down reloads from the first page, and a pull-up asks for the next page.
			mTrainList.GetList();
		}

		@Override
		public void onLoadMore() {
			mTrainList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return !mTrainList.IsEnd();
		}
	}
}
