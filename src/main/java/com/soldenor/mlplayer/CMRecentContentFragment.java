/*
 * Shows a pull-to-refresh, load-more list of items from a CMRecentContent handler. The inner
 * adapter is at once the list adapter, the XListView listener and the data listener: a refresh
 * calls LoadData, which creates the handler on first use and calls Update, load-more calls
 * RequestMore, and each completion arrives in OnUpdateDataFinish, which stops the spinners and
 * redraws. The first refresh is posted to the view's queue, and the activity's login callback
 * triggers it again. Tapping a row hands its TBrowserItem to CMGlobal, and onDestroyView detaches
 * the adapter and cancels the handler.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMRecentContent;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

import me.maxwin.view.XListView;

public class CMRecentContentFragment extends BaseFragment {

	/**
	 * Built only when null in onActivityCreated, so the same adapter and its loaded data survive a
	 * rebuilt view.
	 */
	private RecentContentAdapter mRecentContentAdapter = null;

	private XListView mlistView = null; // 列表

	/**
	 * Stays null until the first refresh reaches LoadData; getCount and hasMore allow for that.
	 */
	private CMContenthandler mContenthandler = null;

	public CMRecentContentFragment() {
	}

	public static CMRecentContentFragment newInstance(String title) {
		CMRecentContentFragment f = new CMRecentContentFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		f.setArguments(b);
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

		if (mRecentContentAdapter == null) {
			mRecentContentAdapter = new RecentContentAdapter(getActivity());
		}
		mlistView = (XListView) getView().findViewById(R.id.list); // 得到列表框
		mlistView.setAdapter(mRecentContentAdapter);
		mlistView.setOnItemClickListener(mClicklistener);
		mlistView.setPullLoadEnable(true);
		mlistView.setPullRefreshEnable(true);
		// Dividers stay at zero height until the first result arrives, when OnUpdateDataFinish
		// sets them to 1.
		mlistView.setEmptyView(getEmptyLayout(1));
		mlistView.setDividerHeight(0);

		mlistView.setXListViewListener(mRecentContentAdapter);
		// Posting defers the first refresh until after onActivityCreated returns; the null check
		// skips it if the view was destroyed first.
		getView().post(new Runnable() {
			@Override
			public void run() {
				if (mlistView != null) {
					mlistView.showHeadViewForRefresh();
				}
			}
		});
		((BaseActivity) getActivity()).setCallBack(new BaseActivity.LoginCallBack() {

			// The activity calls request through this callback to refresh the list again; the null
			// check skips it once onDestroyView has cleared the list.
			@Override
			public void request() {
				if (mlistView != null)
					mlistView.showHeadViewForRefresh();
			}

			@Override
			public boolean finishActivity() {
				return true;
			}
		});

	}

	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			if (mRecentContentAdapter != null) {
				TBrowserItem item = (TBrowserItem) mlistView.getAdapter()
						.getItem(position);
				// The item is cast to TBrowserItem, and a null item is ignored rather than
				// navigated.
				if (item != null) {
					mRecentContentAdapter.SelectItem(item);
				}
			}
		}

	};

	@Override
	protected void emptyRefresh() {
		// An empty-view refresh also shows the pull-to-refresh header, which starts a reload
		// through onRefresh.
		mlistView.showHeadViewForRefresh();
		super.emptyRefresh();
	}
	
	@Override
	public void onDestroyView() {
		// Nulling the list lets the posted runnable and the login callback see null and skip their
		// refresh.
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();

		// The handler is cancelled but kept, so a rebuilt view reuses it through LoadData.
		if (mContenthandler != null) {
			mContenthandler.Cancel();
		}

	}

	static class ViewMore {
		TextView txt;
		ProgressBar pbar;
		Button Btnmore;
	}

	class RecentContentAdapter extends BaseAdapter implements
			IMCommon.IMUpdateDataListener, XListView.IXListViewListener {
		LayoutInflater mInflater = null;

		public RecentContentAdapter(Context c) {
			super();
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * Every refresh reuses the same handler and calls Update on it again.
		 */
		public void LoadData() {
			if (mContenthandler == null) {
				mContenthandler = new CMRecentContent(this);
			}
			((CMRecentContent) mContenthandler).Update();
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {

		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// With the view gone, the result is dropped, and the spinners are not stopped.
			if (CMRecentContentFragment.this.getView() != null) {
				cancelWait();
				mlistView.setDividerHeight(1);

				// Both stop calls run whichever action started the load, so neither the header nor
				// the footer spinner stays active.
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				notifyDataSetChanged();

				// ESuccess and ENothing need no message.
				if (Result == IMCommon.TResult.ENothing
						|| Result == IMCommon.TResult.ESuccess) {

				} else if (Result == IMCommon.TResult.ENotSupportOffline) {
					// ENotSupportOffline fills the network error text with the learning-file name. The last
					// branch shows that text unformatted.
					Toast.makeText(
							mInflater.getContext(),
							String.format(mInflater.getContext().getString(
									R.string.networkerr), mInflater
									.getContext().getString(R.string.mylearnfile)),
							Toast.LENGTH_SHORT).show();
				} else if (Result == IMCommon.TResult.EMustLogin) {
					Toast.makeText(
							mInflater.getContext(),
							mInflater.getContext().getString(
									R.string.firstlogin),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mInflater.getContext(),
							mInflater.getContext().getString(R.string.networkerr),
							Toast.LENGTH_SHORT).show();
				}

			}
		}

		@Override
		public int getCount() {
			// Reports zero before the first refresh, so the list shows its empty view.
			return mContenthandler == null ? 0 : mContenthandler.size();
		}

		@Override
		public Object getItem(int position) {
			// No null check here: a positive getCount already implies the handler exists.
			return mContenthandler.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder is cached in the row's tag, so findViewById runs only when a row view is
			// first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_course_favorite, null);
				holder = new ViewHolder();
				holder.titlename = ((TextView) convertView
						.findViewById(R.id.textname));// 标题
				holder.textdate = ((TextView) convertView
						.findViewById(R.id.textdate));
				holder.rightimage = ((ImageView) convertView
						.findViewById(R.id.rightimage));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TBrowserItem item = (TBrowserItem) getItem(position);
			holder.titlename.setText(item.GetTitle());
			holder.textdate.setText(item.GetPubdate());
			holder.rightimage.setVisibility(View.VISIBLE);
			// Model 1 rows show no drawable beside the date; every other model shows
			// li_curriculumtag on its right.
			if (item.GetModel() == 1)
				holder.textdate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
			else
				holder.textdate.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.li_curriculumtag, 0);
			return convertView;
		}

		public void SelectItem(final TBrowserItem item) {
			CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
		}

		public void OnFinish(int Result, int nID) {
			if (Result == IMCommon.TResult.ESuccess)
				notifyDataSetChanged();
		}

		@Override
		public void onRefresh() {
			LoadData();
		}

		@Override
		public void onLoadMore() {
			// Uses the handler directly; hasMore reports false while it is still null.
			mContenthandler.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// More can be loaded only when the handler exists and has not reached its end.
			return mContenthandler != null && !mContenthandler.IsEnd();
		}

	}

	// 声明引用
	static class ViewHolder {
		TextView titlename;
		TextView textdate;
		ImageView rightimage;
	}
}
