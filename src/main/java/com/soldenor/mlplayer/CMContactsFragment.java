/*
 * Works in one of two modes, set by the "mode" argument, which also chooses the layout. Mode 0
 * lists every user held by the CMUserList singleton; a refresh registers this fragment as the
 * singleton's listener and calls Update, and OnUpdateDataFinish redraws the list. Tapping a user
 * pushes a new instance in mode 1 carrying that user's jid. Mode 1 reads the user back from
 * CMUserList and wires the phone, SMS and chat buttons. Only mode 0 clears the listener in
 * onDestroy.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMUser;
import com.soldenor.mlplayer.hudong.CMUserList;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

/**
 * The contacts: the enterprise's users (mode 0); one of them (mode 1, "jid"), with call, SMS and
 * a chat.
 */
public class CMContactsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, XListView.IXListViewListener {
	/**
	 * The caller's bundle is written into, so "mode" overwrites any key of the same name in it; a
	 * null bundle is replaced by a new one.
	 */
	public static CMContactsFragment newInstance(Bundle args, int nMode) {
		CMContactsFragment f = new CMContactsFragment();
		Bundle b = args != null ? args : new Bundle();
		b.putInt("mode", nMode);
		f.setArguments(b);
		return f;
	}

	private int mMode = 0;
	private XListView mList = null;
	private ContactAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The mode is read here, not in onActivityCreated, because it decides the layout; any
		// nonzero mode gets the person layout.
		mMode = getArguments().getInt("mode");
		return inflater.inflate(mMode == 0 ? R.layout.ui_list : R.layout.personinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setRightNaviNone();
		if (mMode == 0) {
			setTitle(getArguments().getString("title"));
			mAdapter = new ContactAdapter();
			mList = (XListView) getView().findViewById(R.id.list);
			// There is no paging: load-more is disabled and hasMore is always false, so only
			// pull-to-refresh reloads the list.
			mList.setPullLoadEnable(false);
			mList.setXListViewListener(this);
			mList.setAdapter(mAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the parent's adapter, not mAdapter, so a position that
					// counts the list's header maps correctly. A position that yields no user is
					// ignored.
					CMUser user = (CMUser) parent.getAdapter().getItem(position);
					if (user != null) {
						Bundle b = new Bundle();
						b.putString("jid", user.jid);
						((BaseActivity) getActivity()).PushFragmentToDetails(CMContactsFragment.newInstance(b, 1));
					}
				}
			});
			mList.showHeadViewForRefresh();
			// a login that the list asked for loads it
			((BaseActivity) getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
				@Override
				public void request() {
					mList.showHeadViewForRefresh();
				}

				@Override
				public boolean finishActivity() {
					return true;
				}
			});
		} else {
			// The user is looked up by jid in the shared list. If the user is not there, ShowUser
			// returns at once and the page keeps no title and empty fields.
			ShowUser(CMUserList.getInstance().getItem(getArguments().getString("jid")));
		}
	}

	private void ShowUser(final CMUser user) {
		if (user == null) {
			return;
		}
		setTitle(user.name);
		View v = getView();
		WebImageCache.getInstance().loadBitmap((ImageView) v.findViewById(R.id.headImg), user.icon, R.drawable.image_defchatperson_fg);
		((TextView) v.findViewById(R.id.textName)).setText(user.name);
		((TextView) v.findViewById(R.id.org_dep)).setText(user.org + " " + user.dep);
		((TextView) v.findViewById(R.id.text_phone)).setText(TextUtils.isEmpty(user.phone) ? getString(R.string.nophonenumber) : user.phone);
		// One listener serves all three buttons. Chat always opens, even without a number. Phone
		// and SMS first need a number, or a toast is shown; any id other than phone or chat is
		// treated as SMS.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.getId() == R.id.chat) {
					((BaseActivity) getActivity()).PushFragmentToDetails(CMChatFragment.newInstance(user.jid));
				} else if (TextUtils.isEmpty(user.phone)) {
					Toast.makeText(getActivity(), R.string.nophonenumber, Toast.LENGTH_SHORT).show();
				} else if (view.getId() == R.id.phone) {
					CMGlobal.getInstance().MakeCall(getActivity(), user.phone);
				} else {
					CMGlobal.getInstance().OpenSMSG(getActivity(), user.phone);
				}
			}
		};
		v.findViewById(R.id.phone).setOnClickListener(listener);
		v.findViewById(R.id.sms).setOnClickListener(listener);
		v.findViewById(R.id.chat).setOnClickListener(listener);
	}

	@Override
	public void onDestroy() {
		// Only mode 0 registers with CMUserList (in onRefresh), so only mode 0 unregisters. Until
		// then, the getView check in OnUpdateDataFinish catches callbacks that arrive after the
		// view is gone.
		if (mMode == 0) {
			CMUserList.getInstance().SetListener(null);
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		CMUserList.getInstance().SetListener(this);
		CMUserList.getInstance().Update();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() == null) {
			return;
		}
		mList.stopRefresh();
		mAdapter.notifyDataSetChanged();
		// ENothing means an empty list, so the empty layout replaces any message; every other
		// result, success included, goes to showCallbackMsg.
		if (Result == IMCommon.TResult.ENothing) {
			mList.setEmptyView(getEmptyLayout(1));
		} else {
			showCallbackMsg(Result);
		}
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The adapter reads CMUserList live, with no copy, so the count and the rows always
			// reflect the singleton's current contents.
			return CMUserList.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return CMUserList.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_contact, null);
			}
			CMUser user = CMUserList.getInstance().get(position);
			WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.headImg), user.icon, R.drawable.image_defchatperson_fg);
			((TextView) convertView.findViewById(R.id.textName)).setText(user.name);
			((TextView) convertView.findViewById(R.id.org_dep)).setText(user.dep);
			return convertView;
		}
	}
}
