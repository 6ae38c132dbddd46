/*
 * Lists the sign-ins of the user's trainings from CMTrainSignInList and signs in by scanning a QR
 * code. A row's button stores its item in CMGlobal's train UI data and starts CaptureActivity
 * through BaseActivity.startFragmentForResult, with this fragment as the result listener.
 * onFragmentResult then passes the stored item and the scanned text to SignIn. OnUpdateDataFinish
 * handles list loads; OnRequestFinish handles the sign-in answer, mapping each refusal to a
 * message and reloading only after a success. The inner SignAdapter draws rows and forwards the
 * pull gestures to the same list object.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMTrainSignInList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

/**
 * The sign-ins of my trainings (App centre "train_signin", the drawer). A row's button reads the
 * sign-in's QR code with the camera and signs in with its text; the server's refusals show their
 * messages.
 */
public class CMSignListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
	private XListView mlistView = null;
	private SignAdapter mAdapter = null;
	private CMTrainSignInList mSignList = null;

	public static CMSignListFragment newInstance(Bundle args) {
		CMSignListFragment f = new CMSignListFragment();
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
		// back to train_signin.
		String title = getArguments() == null ? null : getArguments().getString("title");
		if (title == null || title.length() == 0) {
			setTitle(R.string.train_signin);
		} else {
			setTitle(title);
		}
		setLeftBack();
		setRightNaviNone();
		// The list and adapter outlive view recreation and are only rebound to the new XListView.
		if (mSignList == null) {
			mSignList = new CMTrainSignInList(this, this);
		}
		if (mAdapter == null) {
			mAdapter = new SignAdapter(getActivity());
		}
		mlistView = (XListView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		mlistView.setXListViewListener(mAdapter);
		mlistView.setPullRefreshEnable(true);
		mlistView.setPullLoadEnable(true);
		mlistView.setEmptyView(getEmptyLayout(1));
		// Posted so the refresh header appears after layout. Nothing else in this file starts the
		// first load.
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
		// A tap on the empty layout reloads the same way a pull-down does.
		mlistView.showHeadViewForRefresh();
		super.emptyRefresh();
	}

	@Override
	public void onDestroyView() {
		// Stops the outstanding list or sign-in request before the view is dropped; the adapter is
		// then unbound from the dead view.
		mSignList.Cancel();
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
		// Skipped once the view is gone, since mlistView is then null.
		if (getView() != null) {
			mlistView.stopRefresh();
			mlistView.stopLoadMore();
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
	}

	// 扫描结果: 二维码的文字
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan or a result without an intent does nothing. requestCode goes unchecked
		// because this fragment starts only one kind of request, code 1.
		if (resultCode == Activity.RESULT_OK && data != null) {
			startWait();
			// The item comes from the global slot that the row's button filled, not from the
			// intent, so that slot must still hold the row the user tapped.
			mSignList.SignIn(CMGlobal.getInstance().mTrainUIData.signinItem, data.getStringExtra("SCAN_RESULT"));
		}
	}

	@Override
	public void OnRequestFinish(int ret) {
		if (getView() == null) {
			return;
		}
		// Closes the wait indicator that onFragmentResult opened.
		cancelWait();
		// ENothing gets the QR-code error text and ENotBelong the not-in-this-training text. Codes
		// not listed leave toastStr unchanged.
		switch (ret) {
		case IMCommon.TResult.ESuccess:
			toastStr = getString(R.string.train_signin_success);
			break;
		case IMCommon.TResult.ENothing:
			toastStr = getString(R.string.qrcode_error);
			break;
		case IMCommon.TResult.ENotBelong:
			toastStr = getString(R.string.train_not_belong);
			break;
		case IMCommon.TResult.EDuplicaterating:
			toastStr = getString(R.string.train_signin_repet);
			break;
		case IMCommon.TResult.ETimeNotStart:
			toastStr = getString(R.string.train_signin_nostart);
			break;
		case IMCommon.TResult.ETimeEnd:
			toastStr = getString(R.string.train_signin_end);
			break;
		}
		showCallbackMsg(ret);
		// Only a success reloads, which brings the new sign-in time into its row. A refusal leaves
		// the list as it is.
		if (ret == IMCommon.TResult.ESuccess) {
			mlistView.showHeadViewForRefresh();
		}
	}

	private class SignAdapter extends BaseAdapter implements XListView.IXListViewListener {
		private LayoutInflater mInflater = null;

		public SignAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mSignList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSignList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.train_signin_info, parent, false);
			}
			final TTrainSignInItem item = mSignList.get(position);
			// A non-empty sign time marks the row as signed, so GetSigntime must not return null.
			// Example: an empty string means not signed, and the button shows signin and stays
			// enabled.
			boolean signed = item.GetSigntime().length() > 0;
			((TextView) WebImageCache.get(convertView, R.id.text)).setText(item.GetTitle());
			((TextView) WebImageCache.get(convertView, R.id.signtime)).setText(getString(R.string.train_signin_time,
					item.GetStarttime(), item.GetEndtime()));
			((TextView) WebImageCache.get(convertView, R.id.singaddress)).setText(getString(R.string.train_address,
					item.GetAddress()));
			((TextView) WebImageCache.get(convertView, R.id.my_signin_time)).setText(signed ? getString(
					R.string.train_mysignin, item.GetSigntime()) : getString(R.string.train_nosignin));
			Button btn = (Button) WebImageCache.get(convertView, R.id.btn_singin);
			btn.setText(signed ? R.string.train_signedin : R.string.signin);
			// Disabled once signed. A repeat sign-in can only come from a stale list, and the
			// server then answers EDuplicaterating.
			btn.setEnabled(!signed);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Set before the scanner starts, because onFragmentResult reads it back. The
					// fragment itself receives the scan result.
					CMGlobal.getInstance().mTrainUIData.signinItem = item;
					((BaseActivity) getActivity()).startFragmentForResult(
							new Intent(getActivity(), CaptureActivity.class), 1, CMSignListFragment.this);
				}
			});
			return convertView;
		}

		@Override
		public void onRefresh() {
			mSignList.GetList();
		}

		@Override
		public void onLoadMore() {
			mSignList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			return !mSignList.IsEnd();
		}
	}
}
