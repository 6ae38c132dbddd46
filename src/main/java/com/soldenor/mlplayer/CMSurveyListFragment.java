/*
 * Shows surveys in a pull-to-refresh list and opens a survey dialog when one is tapped. Setup in
 * onActivityCreated reads the arguments and wires the XListView to a shared adapter, which also
 * receives the pull gestures. A pull reaches the adapter's onRefresh, which creates the
 * CMSurveyList on demand with this fragment as its listener; StartLoad then asks it for either one
 * training's surveys or the full list. The list reports back through OnUpdateDataFinish, which
 * stops the indicators, shows any error toast and redraws the rows. A dialog closed with OK
 * triggers another load.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

/**
 * Survey list screen. Mode 1 hides the title bar, and any nonzero mode with a non-empty id loads the
 * surveys of that training instead of the full list.
 */
public class CMSurveyListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener, BaseActivity.OnFragmentResultListener {
	public static final String cLoad = "com.soldenor.mlplayer.CMSurveyListFragment.StartLoad";
	XListView mlistView = null;
	SurveyListAdapter mAdapter = null;
	/**
	 * Created lazily in the adapter's onRefresh; until then the adapter reports zero rows and null
	 * items.
	 */
	CMSurveyList mSurveyList = null;
	private int mode = 0;
	private String mId = "";
	String mTitle = null;
	View titlelayout;
	
	public static CMSurveyListFragment newInstance(Bundle bd)
	{
		CMSurveyListFragment f = new CMSurveyListFragment();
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
		
		Bundle bd = getArguments();
		if (bd != null)
		{
			mTitle = bd.getString("title");
			mode = bd.getInt("mode",0);
			mId = bd.getString("id");
			// Normalised to an empty string so StartLoad can call length() without a null check.
			if (mId == null) mId = "";
		}
		
		if (mTitle == null || mTitle.length()==0) setTitle(R.string.survey);
		else setTitle(mTitle);
		setLeftNavNone();
		setRightNaviNone();
		titlelayout = getView().findViewById(R.id.titlebar);
		if (mode == 1) {
			titlelayout.setVisibility(View.GONE);
		}
		// The adapter outlives the view, so a recreated view shows the rows already loaded.
		if (mAdapter == null) {
			mAdapter = new SurveyListAdapter(getActivity());
		}
		
		mlistView = (XListView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(this);
        // The adapter doubles as the pull listener, so a pull-down runs its onRefresh.
        mlistView.setXListViewListener(mAdapter);
        mlistView.setPullRefreshEnable(true);
        mlistView.setPullLoadEnable(false);
        mlistView.setEmptyView(getEmptyLayout(1));
        // Refresh once the list is laid out, and refresh again after a login
        if (mAdapter.getCount()<=0 || TextUtils.isEmpty(CMSettings.GetInstance().GetSID())) {
        	mlistView.post(new Runnable(){
				public void run() {
					if(mlistView!=null){
						mlistView.showHeadViewForRefresh();
					}
                    ((BaseActivity)getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
						public void request() {
							if(mlistView != null ){
								mlistView.showHeadViewForRefresh();
							}
						}

						public boolean finishActivity() {
							return true;
						}
					});
				}
        	});
        }
	}
	
	@Override
	protected void emptyRefresh() {
		mlistView.showHeadViewForRefresh();
		super.emptyRefresh();
	}
	

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result reloads; the load is posted to run after this callback returns, with
		// the default full-list or training choice made in StartLoad.
		if (resultCode == BaseActivity.RESULT_OK) {
			mlistView.post(new Runnable() {
				public void run() {
					StartLoad(false);
				}
			});
			cancelWait();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Clearing the field lets the posted runnables and the login callback skip work once the
		// view is gone.
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
	}

	public static class ViewHolder {
		TextView title;
		TextView detail;
		ImageView imgView;
	}

	static class ViewFirstLoading {
		ProgressBar pbar;
		TextView txt;
	}

	public void OnUpdateDataFinish(int Result) {
		// A load can finish after the view is destroyed, so the result is dropped then.
		if (getView() == null)
			return;
		cancelWait();
		// 通知更新全部内容
		if (mlistView != null) {
			mlistView.setDividerHeight(1);
		}
		// Both the header and the footer indicators are stopped, whichever one started the load.
		mlistView.stopLoadMore();
		mlistView.stopRefresh();
		// ESuccess and ENothing show no message. ENotSupportOffline gets the network error text with
		// the survey name, EMustLogin gets the first-login text, and anything else gets the plain
		// network error.
		if (Result == IMCommon.TResult.ESuccess
				|| Result == IMCommon.TResult.ENothing) {

		} else {

			// 如果请求出错， 提示
			if (Result == IMCommon.TResult.ENotSupportOffline) {
				Toast.makeText(getActivity(),
						String.format(getString(R.string.networkerr), getString(R.string.survey)), Toast.LENGTH_SHORT)
						.show();
			} else if (Result == IMCommon.TResult.EMustLogin){
				Toast.makeText(getActivity(), getString(R.string.firstlogin), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.networkerr),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Rows are redrawn for every result, so a failed load still shows whatever the list
		// already holds.
		mAdapter.notifyDataSetChanged();
	}

	public void OnUpdateDataProgress(int nPercent) {

	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TSurveyListItem item = (TSurveyListItem) mlistView.getAdapter().getItem(position);
		if (item != null) {
			// Request code 1 sends the dialog's result back to onFragmentResult.
			CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(1,item.GetID(),item.GetTitle(),item.GetDesc(),item.GetExpiredate(),"",
					item.GetInvitecount(),item.GetCompletecount(),0,0,0,0,false, "", 0, mTitle);
			((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, this);
		}
	}
	
	/**
	 * Needs mSurveyList to exist, which onRefresh ensures. For example mode 2 with id "abc" calls
	 * GetTrainSurveyList("abc"), while mode 0, or mode 1 with an empty id, calls GetList.
	 */
	public void StartLoad(boolean isRefresh){
		if (mode != 0 && mId.length()!=0)
			mSurveyList.GetTrainSurveyList(mId);
		else
			if (mSurveyList.GetList()) {
			}
	}
	
	/**
	 * Feeds rows from mSurveyList to the list and turns pull gestures into loads.
	 */
	private class SurveyListAdapter extends BaseAdapter implements XListView.IXListViewListener {
		private LayoutInflater mInflater = null;
		
		public SurveyListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and tagged with their holder; recycled rows reuse it and
			// skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_examlist,parent, false);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.detail = (TextView) convertView.findViewById(R.id.detail);
				holder.imgView = (ImageView) convertView
						.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TSurveyListItem item = (TSurveyListItem) getItem(position);
			holder.title.setText(item.GetTitle());
			// The invite and complete counts fill the string resource, and the result is parsed as
			// HTML.
			holder.detail.setText(Html.fromHtml(getString(R.string.survey_detail, item.GetInvitecount(),item.GetCompletecount())));
			// No image address is passed, so each row shows the survey placeholder drawable.
			WebImageCache.getInstance().loadBitmap(holder.imgView, null, R.drawable.image_survey_left);
			return convertView;
		}

		@Override
		public int getCount() {
			return mSurveyList == null ? 0 : mSurveyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSurveyList == null ? null : mSurveyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onRefresh() {
			// A fresh list is built when none exists or there is no session id, so a load after
			// logging in does not reuse an old list.
			if(mSurveyList == null || TextUtils.isEmpty(CMSettings.GetInstance().GetSID())){
				mSurveyList = new CMSurveyList(CMSurveyListFragment.this);
			}
			StartLoad(true);
		}

		@Override
		public void onLoadMore() {

		}

		@Override
		public boolean hasMore() {
			// Always false, matching the disabled pull-to-load footer.
			return false;
		}
	}
}
