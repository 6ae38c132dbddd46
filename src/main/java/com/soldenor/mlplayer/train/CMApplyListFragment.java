/*
 * Lists trainings open for application in a pull-to-refresh XListView and lets the user apply to
 * one or withdraw from it. CMTrainApplyList holds the rows and calls back into this fragment in
 * two ways: OnUpdateDataFinish after a list load or page, and OnRequestFinish after an apply or
 * cancel request. The inner ApplyAdapter draws the rows and also forwards the list view's
 * pull-down and pull-up gestures to that same list object. A row's button goes through confirm(),
 * which parks the item in CMGlobal's train UI data, sends the request and records in mSuccess
 * which message a success should show.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMTrainApplyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainApplyItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;

import me.maxwin.view.XListView;

/**
 * The trainings open for application (App centre "train_apply"). A row's button applies, or takes
 * an application back, after a confirmation; the server's refusals show their messages.
 */
public class CMApplyListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener {
	private XListView mlistView = null;
	private ApplyAdapter mAdapter = null;
	private CMTrainApplyList mApplyList = null;
	/**
	 * Set to a string resource id in confirm() just before each request and read by
	 * OnRequestFinish on ESuccess, so the toast matches whether the user applied or cancelled.
	 */
	private int mSuccess = 0; // 申请或取消成功时的提示

	public static CMApplyListFragment newInstance(Bundle args) {
		CMApplyListFragment f = new CMApplyListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A caller-supplied title wins. A missing bundle, a missing key or an empty string falls
		// back to the train_apply resource.
		String title = getArguments() == null ? null : getArguments().getString("title");
		if (title == null || title.length() == 0) {
			setTitle(R.string.train_apply);
		} else {
			setTitle(title);
		}
		setLeftBack();
		setRightNaviNone();
		// The list and adapter are kept across view recreation, for example on return from the
		// back stack, so loaded rows survive and are only rebound to the new XListView below.
		if (mApplyList == null) {
			mApplyList = new CMTrainApplyList(this, this);
		}
		if (mAdapter == null) {
			mAdapter = new ApplyAdapter(getActivity());
		}
		mlistView = (XListView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		// The adapter doubles as the gesture listener: a pull-down calls GetList and a pull-up
		// calls RequestMore.
		mlistView.setXListViewListener(mAdapter);
		mlistView.setPullRefreshEnable(true);
		mlistView.setPullLoadEnable(true);
		mlistView.setEmptyView(getEmptyLayout(1));
		// Posted so the refresh header appears after layout. The null check covers a view
		// destroyed before the runnable runs. Nothing else in this file starts the first load.
		mlistView.post(new Runnable() {
			@Override
			public void run() {
				if (mlistView != null) {
					mlistView.showHeadViewForRefresh();
				}
			}
		});
	}

	@Override
	protected void emptyRefresh() {
		// A tap on the empty layout reloads through the same header-refresh path as a pull-down.
		mlistView.showHeadViewForRefresh();
		super.emptyRefresh();
	}

	@Override
	public void onDestroyView() {
		// Stops any outstanding list or apply request before the view goes away.
		mApplyList.Cancel();
		if (mlistView != null) {
			// Unbinding and nulling the field keep the retained adapter from pointing at the dead
			// view and make the posted runnable's null check skip.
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
		// Callbacks can land after onDestroyView. A null getView() means mlistView is already
		// null, so everything is skipped.
		if (getView() != null) {
			// The same callback ends both a refresh and a load-more, so both spinners are stopped.
			mlistView.stopRefresh();
			mlistView.stopLoadMore();
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
	}

	@Override
	public void OnRequestFinish(int ret) {
		if (getView() == null) {
			return;
		}
		// Closes the wait indicator that confirm() opened.
		cancelWait();
		// Each known refusal puts its own text in toastStr before showCallbackMsg. Codes not
		// listed here leave toastStr as it was.
		switch (ret) {
		case IMCommon.TResult.ESuccess:
			toastStr = getString(mSuccess);
			break;
		case IMCommon.TResult.EOutNum:
			toastStr = getString(R.string.train_apply_outnum);
			break;
		case IMCommon.TResult.EDuplicaterating:
			toastStr = getString(R.string.train_apply_repet);
			break;
		case IMCommon.TResult.ETimeNotStart:
			toastStr = getString(R.string.train_apply_nostart);
			break;
		case IMCommon.TResult.ETimeEnd:
			toastStr = getString(R.string.train_apply_end);
			break;
		}
		showCallbackMsg(ret);
		// Reloads after every result, success or refusal, so the states and applied counts on
		// screen come fresh from the server.
		mlistView.showHeadViewForRefresh();
	}

	// 报名或取消报名前先确认
	private void confirm(final TTrainApplyItem item) {
		// The item is stored globally and read back inside the dialog callback. The cancel flag is
		// fixed now: state 1 means already applied.
		CMGlobal.getInstance().mTrainUIData.applyItem = item;
		final boolean cancel = item.GetState() == 1;
		new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setTitleText(getString(cancel ? R.string.msg_train_cancel_apply_title : R.string.train_apply))
				.setContentText(getString(cancel ? R.string.msg_train_cancel_apply_enter : R.string.train_want_apply))
				.setCancelText(getString(R.string.cancel))
				.setConfirmText(getString(cancel ? R.string.train_apply_cancel : R.string.train_apply))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						// Dismiss, show the wait, then set mSuccess before sending, so
						// OnRequestFinish finds the right message whenever the answer arrives.
						dialog.dismiss();
						startWait();
						TTrainApplyItem item = CMGlobal.getInstance().mTrainUIData.applyItem;
						if (cancel) {
							mSuccess = R.string.train_cancel_applied_success;
							mApplyList.CancelApply(item);
						} else {
							mSuccess = R.string.train_applied_success;
							mApplyList.Apply(item);
						}
					}
				}).show();
	}

	/**
	 * Reads straight from mApplyList on every call, so notifyDataSetChanged after a load is all it
	 * takes to show new rows.
	 */
	private class ApplyAdapter extends BaseAdapter implements XListView.IXListViewListener {
		private LayoutInflater mInflater = null;

		public ApplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mApplyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mApplyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field and the click listener are reset below; a reused
			// view never keeps another item's text or action.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_train_apply, parent, false);
			}
			final TTrainApplyItem item = mApplyList.get(position);
			((TextView) WebImageCache.get(convertView, R.id.text)).setText(item.GetTitle());
			((TextView) WebImageCache.get(convertView, R.id.traintime)).setText(getString(R.string.train_time,
					item.GetStarttime(), item.GetEndtime()));
			((TextView) WebImageCache.get(convertView, R.id.address)).setText(getString(R.string.train_address,
					item.GetAddress()));
			// State 1 is applied, 2 is over, and anything else is not applied. Example: state 2
			// shows train_over, and the button is hidden below.
			int state = item.GetState() == 1 ? R.string.train_applied : item.GetState() == 2 ? R.string.train_over
					: R.string.train_noapply;
			((TextView) WebImageCache.get(convertView, R.id.state)).setText(getString(state) + "  "
					+ getString(R.string.train_apply_plan_num, item.GetPlannum(), item.GetAppliednum()));
			// 已截止的不能再报名
			Button commit = (Button) WebImageCache.get(convertView, R.id.applycommit);
			// The label follows the same state-1 test as confirm(), so a button labelled cancel
			// always opens the cancel dialog.
			commit.setText(item.GetState() == 1 ? R.string.train_apply_cancel : R.string.train_apply);
			commit.setVisibility(item.GetState() == 2 ? View.GONE : View.VISIBLE);
			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirm(item);
				}
			});
			return convertView;
		}

		@Override
		public void onRefresh() {
			mApplyList.GetList();
		}

		@Override
		public void onLoadMore() {
			mApplyList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// Load-more stays available until CMTrainApplyList reports that it has reached the
			// end.
			return !mApplyList.IsEnd();
		}
	}
}
