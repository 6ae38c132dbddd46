/*
 * Lists either the conversations from CMChatList or the groups from CMMyGroup, chosen by the
 * title's radio buttons, through one adapter that reads the chosen source on each draw. Changes
 * arrive as a broadcast that is registered in onActivityCreated and unregistered in onDestroyView,
 * and onResume redraws as well. A row click is resolved to a CMChat: in mode 0 that chat's screen
 * opens, and in mode 1 the shared item held in the arguments is sent there and the screen closes.
 */
package com.soldenor.mlplayer.hudong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMContactsFragment;
import com.soldenor.mlplayer.business.TGroupInfoItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The interaction tab (mode 0): the conversations with their unread counts, and the groups; a
 * row opens its chat. Mode 1 picks the chat that a shared item (the arguments) is sent to.
 */
public class CMInteractiveFragment extends BaseFragment {
	/**
	 * The mode is put into the caller's Bundle itself, so the share fields and the mode travel
	 * together in the arguments.
	 */
	public static CMInteractiveFragment newInstance(int mode, Bundle args) {
		CMInteractiveFragment f = new CMInteractiveFragment();
		Bundle b = args != null ? args : new Bundle();
		b.putInt("mode", mode);
		f.setArguments(b);
		return f;
	}

	/**
	 * 0 is the interaction tab; 1 picks a chat to share into.
	 */
	private int mMode = 0;
	private boolean mGroups = false; // 群组页
	private ListView mList = null;
	private ChatListAdapter mAdapter = null;

	// 会话有变化时 BaseActivity 发出的广播
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.interaction, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMode = getArguments().getInt("mode");
		setGroupTitle();
		setRadioGroupListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The second radio button shows the groups page; the empty-view text and the rows
				// switch along with it.
				mGroups = checkedId == R.id.titleotheradiobutton;
				ShowEmpty();
				mAdapter.notifyDataSetChanged();
			}
		});
		// Only the tab (mode 0) offers contacts; the picker (mode 1) gets a back button and no
		// right button.
		if (mMode == 0) {
			setRightNaviTxt(getString(R.string.contacts));
			setRightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("title", getString(R.string.contacts));
					((BaseActivity) getActivity()).PushFragmentToDetails(CMContactsFragment.newInstance(b, 0));
				}
			});
		} else {
			setLeftBack();
			setRightNaviNone();
		}
		mAdapter = new ChatListAdapter();
		mList = (ListView) getView().findViewById(R.id.list);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Open(position);
			}
		});
		ShowEmpty();
		// Listens for the action named by the info_broad_action string.
		getActivity().registerReceiver(mReceiver, new IntentFilter(getString(R.string.info_broad_action)));
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	private void ShowEmpty() {
		// Uses empty layout 1 and sets its text for whichever page is shown.
		mList.setEmptyView(getEmptyLayout(1));
		((TextView) getView().findViewById(R.id.emptyText)).setText(mGroups ? R.string.group_nothing : R.string.chat_nothing);
	}

	/**
	 * Opens the chat of a row; in mode 1 the shared item is sent there instead.
	 */
	private void Open(int position) {
		// A group row is resolved through the group's JID to a listed chat. When that group has no
		// listed chat, the click does nothing.
		CMChat chat = mGroups ? CMChatList.getInstance().get(CMMyGroup.getInstance().get(position).GetJID())
				: CMChatList.getInstance().get(position);
		if (chat == null) {
			return;
		}
		if (mMode == 1) {
			// The whole arguments Bundle is handed to the chat, including the "mode" entry added
			// in newInstance.
			chat.SendShareMessage(getArguments());
			Toast.makeText(getActivity(), R.string.share_success, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			((BaseActivity) getActivity()).PushFragmentToDetails(CMChatFragment.newInstance(chat.to.jid));
		}
	}

	private class ChatListAdapter extends BaseAdapter {
		private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

		@Override
		public int getCount() {
			// The count follows the page that is shown, so it must change together with mGroups
			// before notifyDataSetChanged runs.
			return mGroups ? CMMyGroup.getInstance().size() : CMChatList.getInstance().size();
		}

		@Override
		public Object getItem(int position) {
			return mGroups ? CMMyGroup.getInstance().get(position) : CMChatList.getInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.chatlistitem, null);
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.headImg);
			TextView name = (TextView) convertView.findViewById(R.id.textName);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView text = (TextView) convertView.findViewById(R.id.text_msg);
			TextView value = (TextView) convertView.findViewById(R.id.value);
			// Group rows show the name and description with no time or unread badge, and the
			// method returns early.
			if (mGroups) {
				TGroupInfoItem item = CMMyGroup.getInstance().get(position);
				head.setImageResource(R.drawable.image_defgroup_fg);
				name.setText(item.GetName());
				text.setText(item.GetDescription());
				time.setText("");
				value.setVisibility(View.GONE);
				return convertView;
			}
			CMChat chat = CMChatList.getInstance().get(position);
			// A group chat takes the group head image before the admin check is made.
			if (chat.isGroupChat()) {
				head.setImageResource(R.drawable.image_defgroup_fg);
			} else if (chat.isAdminChat()) {
				head.setImageResource(R.drawable.image_chatadmin_fg);
			} else {
				WebImageCache.getInstance().loadBitmap(head, chat.to.icon, R.drawable.image_defchatperson_fg);
			}
			name.setText(chat.isAdminChat() ? getString(R.string.adminmessage) : chat.to.name);
			// Queries the database for the last message on every bind of a row.
			CMMessage msg = CMChatList.getInstance().getLastMessage(chat);
			time.setText(msg == null ? "" : mFormat.format(msg.timestamp));
			// The draft mark is cleared first because rows are recycled, and a reused row could
			// still carry it.
			text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// A non-empty draft wins over the last message and is shown with its mark. Otherwise a
			// photo, share or question gets a short label, and plain text shows its body.
			if (chat.preparedMsg != null && chat.preparedMsg.length() > 0) {
				text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_prepmsg, 0, 0, 0);
				text.setText(chat.preparedMsg);
			} else if (msg == null) {
				text.setText("");
			} else if (msg.send != null) {
				text.setText(R.string.showimage);
			} else if (msg.share != null) {
				text.setText("[" + getString(R.string.share) + "] " + msg.share.title);
			} else if (msg.shareQA != null) {
				text.setText("[" + getString(R.string.share) + "] " + msg.shareQA.question);
			} else {
				text.setText(msg.body);
			}
			value.setVisibility(chat.count > 0 ? View.VISIBLE : View.GONE);
			// Counts above 99 show as "99+": 120 gives "99+", 5 gives "5", and 0 hides the badge.
			value.setText(chat.count > 99 ? "99+" : "" + chat.count);
			return convertView;
		}
	}
}
