/*
 * Shows one conversation taken from CMChatList and sends messages into it. The fragment registers
 * with its CMChat for new messages and for older pages, and MessageAdapter draws rows by reading
 * the chat's items on demand. Text, pictures from GetPictureUtils and resends are all handed to
 * the chat, followed by a redraw. onActivityCreated and onDestroyView form a pair: listeners, the
 * no-count flag and the draft are set in the first and undone or saved in the second. Each of
 * these steps calls CMChatList.Changed so that the conversation list redraws. Admin chats are
 * read-only, so their bottom bar is hidden.
 */
package com.soldenor.mlplayer.hudong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMCourseWareFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMNewWareFragment;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.GetPictureUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * The screen of one chat (argument "jid"): its messages, older ones by pulling down; text and
 * pictures sent from the bottom bar; a failed message sent again on its mark; shared courses and
 * questions opened on a tap; clear from the title. The draft stays with the chat.
 */
public class CMChatFragment extends BaseFragment implements CMChat.IMChatListener, CMChat.IMPageUpListener,
		XListView.IXListViewListener, GetPictureUtils.OnSelectPicFinishListener {
	/**
	 * The jid goes into the arguments, so it survives re-creation of the fragment;
	 * onActivityCreated reads it back to look up the chat.
	 */
	public static CMChatFragment newInstance(String jid) {
		CMChatFragment f = new CMChatFragment();
		Bundle b = new Bundle();
		b.putString("jid", jid);
		f.setArguments(b);
		return f;
	}

	private CMChat mChat = null;
	private XListView mList = null;
	private MessageAdapter mAdapter = null;
	private EditText mEdit = null;
	private GridView mAddGrid = null;
	/**
	 * Created on the first pick from the add grid and reused after that.
	 */
	private GetPictureUtils mGetPic = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.chatmessage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Returns the listed chat for this jid, or starts and lists one when none exists yet.
		mChat = CMChatList.getInstance().getChat(getArguments().getString("jid"));
		setLeftBack();
		setTitle(mChat.isAdminChat() ? getString(R.string.adminmessage) : mChat.to.name);
		setRightNaviTxt(getString(mChat.isAdminChat() ? R.string.clear_adminmsg : R.string.delete));
		// The right button clears the chat, redraws the rows and tells CMChatList, so the
		// conversation list drops its preview too.
		setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChat.Clear();
				mAdapter.notifyDataSetChanged();
				CMChatList.getInstance().Changed();
			}
		});

		View view = getView();
		mAdapter = new MessageAdapter();
		mList = (XListView) view.findViewById(R.id.list);
		// Loading by pulling up is off; only pulling down (onRefresh) loads older messages.
		mList.setPullLoadEnable(false);
		mList.setXListViewListener(this);
		mList.setAdapter(mAdapter);

		// 管理员的通知只读
		view.findViewById(R.id.bottom_layout).setVisibility(mChat.isAdminChat() ? View.GONE : View.VISIBLE);
		mEdit = (EditText) view.findViewById(R.id.edit);
		// Restores the draft that onDestroyView saved for this chat.
		mEdit.setText(mChat.preparedMsg);
		view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEdit.getText().toString();
				// Blank or whitespace-only input is not sent; other input is sent untrimmed, then
				// the field is cleared and the list scrolls to the new message.
				if (text.trim().length() > 0) {
					mChat.SendTextMessage(text);
					mEdit.setText("");
					ShowLast();
				}
			}
		});
		mAddGrid = (GridView) view.findViewById(R.id.gridview);
		view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAddGrid.setVisibility(mAddGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		// Builds the grid entries from two parallel resource arrays: entry i takes the i-th title
		// and the i-th drawable, or 0 when the drawable array is shorter. The TypedArray is
		// recycled once it has been read.
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		String[] titles = getResources().getStringArray(R.array.char_add_list_title);
		android.content.res.TypedArray draws = getResources().obtainTypedArray(R.array.char_add_list_draw);
		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", draws.getResourceId(i, 0));
			item.put("text", titles[i]);
			items.add(item);
		}
		draws.recycle();
		mAddGrid.setAdapter(new SimpleAdapter(getActivity(), items, R.layout.chat_add_grid_item, new String[] { "img", "text" },
				new int[] { R.id.img, R.id.gridtext }));
		mAddGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				mAddGrid.setVisibility(View.GONE);
				if (mGetPic == null) {
					mGetPic = new GetPictureUtils(getActivity(), CMChatFragment.this);
				}
				// Position 0 picks from the album; any other position opens the camera.
				if (position == 0) {
					mGetPic.getPicWithAlbum(false);
				} else {
					mGetPic.getPicWithPhotograph(false);
				}
			}
		});

		// Registering the listeners here and removing them in onDestroyView keeps callbacks tied
		// to the life of the view. setNoCount(true) marks the chat as on screen until it is
		// cleared again.
		mChat.addChatListener(this);
		mChat.setmPageUpListener(this);
		mChat.setNoCount(true);
		CMChatList.getInstance().Changed();
		// When Load returns false, the list scrolls to the end at once; otherwise onChatLoaded
		// does the scrolling when the chat reports that it has loaded.
		if (!mChat.Load()) {
			ShowLast();
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes onActivityCreated. The draft is taken from the edit field before the view goes
		// away, so the chat list can show it and the next open can restore it.
		mChat.removeChatListener(this);
		mChat.setmPageUpListener(null);
		mChat.preparedMsg = mEdit.getText().toString();
		mChat.setNoCount(false);
		CMChatList.getInstance().Changed();
		super.onDestroyView();
	}

	/**
	 * Redraws the rows, then selects the last position so the newest message is in view.
	 */
	private void ShowLast() {
		mAdapter.notifyDataSetChanged();
		mList.setSelection(mList.getCount() - 1);
	}

	@Override
	public void onMessageChanged(CMChat.MsgType msgType, List<CMMessage> msg) {
		// The callback can arrive when the fragment has no view, so the redraw is skipped in that
		// case.
		if (getView() != null) {
			ShowLast();
		}
	}

	@Override
	public void onChatLoaded() {
		if (getView() != null) {
			ShowLast();
		}
	}

	// 下拉: 更早的消息
	@Override
	public void onRefresh() {
		// pageUp returning false means no page is on its way, so the pull spinner stops here;
		// otherwise pageUpFinish stops it.
		if (!mChat.pageUp()) {
			mList.stopRefresh();
		}
	}

	@Override
	public void pageUpFinish(int pageSize) {
		if (getView() != null) {
			mList.stopRefresh();
			mAdapter.notifyDataSetChanged();
			mList.setSelection(Math.max(pageSize, 0));
		}
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void selectPicFinish(int code, String file) {
		if (mChat.SendPicMessage(code, file)) {
			ShowLast();
		}
	}

	/**
	 * Opens a shared course, courseware (model 1) or news item, or a shared question.
	 */
	private void OpenShare(CMMessage msg) {
		BaseFragment f;
		// The order of these checks decides the screen: a question share wins; then model 1 opens
		// courseware whatever the flag says; then the flag "course" opens course info; anything
		// else opens as news.
		if (msg.shareQA != null) {
			f = CMQDetailFragment.newInstance(msg.shareQA.qaid);
		} else if (msg.share.model == 1) {
			f = CMCourseWareFragment.newInstance(msg.share.sid);
		} else if ("course".equalsIgnoreCase(msg.share.flag)) {
			CMGlobal.getInstance().mBrowserUIData.item = null;
			f = CMCourseInfoFragment.newInstance(-1, msg.share.sid, msg.share.model);
		} else {
			f = CMNewWareFragment.newInstance(msg.share.sid);
		}
		((BaseActivity) getActivity()).PushFragmentToDetails(f);
	}

	/**
	 * Asks before sending again. OK resends the same stored message and redraws the row; cancel
	 * leaves the message marked as failed.
	 */
	private void Resend(final CMMessage msg) {
		new AlertDialog.Builder(getActivity()).setMessage(R.string.msg_send_again)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mChat.resendMessage(msg);
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Draws the chat's rows with two view types, so a recycled row is never reused for the other
	 * side's layout.
	 */
	private class MessageAdapter extends BaseAdapter {
		private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

		@Override
		public int getCount() {
			return mChat.GetItemCount();
		}

		@Override
		public Object getItem(int position) {
			return mChat.GetItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			CMMessage msg = mChat.GetItem(position);
			// A message with no sender is drawn as someone else's.
			return msg.from != null && msg.from.equals(mChat.me) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CMMessage msg = mChat.GetItem(position);
			boolean mine = getItemViewType(position) == 0;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(mine ? R.layout.chatitem_my : R.layout.chatitem_other, null);
			}
			((TextView) convertView.findViewById(R.id.time)).setText(mFormat.format(msg.timestamp));
			ImageView head = (ImageView) convertView.findViewById(R.id.headImg);
			CMUser from = mine ? mChat.me : msg.from;
			// Admin chats always show the fixed admin head; other chats load the sender's icon and
			// fall back to the default person image when there is no sender or no icon.
			if (mChat.isAdminChat()) {
				head.setImageResource(R.drawable.image_chatadmin_fg);
			} else {
				WebImageCache.getInstance().loadBitmap(head, from == null ? null : from.icon, R.drawable.image_defchatperson_fg);
			}
			// The sender's name appears only on others' rows, and only in group chats, where more
			// than one person can be the sender.
			if (!mine) {
				TextView name = (TextView) convertView.findViewById(R.id.textName);
				name.setVisibility(mChat.isGroupChat() ? View.VISIBLE : View.GONE);
				name.setText(from == null ? "" : from.name);
			}

			TextView text = (TextView) convertView.findViewById(R.id.text_msg);
			ImageView picture = (ImageView) convertView.findViewById(R.id.picture_image);
			View share = convertView.findViewById(R.id.linear);
			// The text view is shown only for messages without a photo, share or question, which
			// includes admin notices.
			text.setVisibility(msg.send == null && msg.share == null && msg.shareQA == null ? View.VISIBLE : View.GONE);
			// an admin notice without a body: its text from its type and the group's name
			int notice = msg.admin == null ? 0 : getResources().getIdentifier("group_" + msg.admin.type, "string", getActivity().getPackageName());
			// A body always wins. Without a body, a found resource is formatted with the room
			// name; otherwise the text is set to the null body.
			text.setText(msg.body == null && notice != 0 ? getString(notice, msg.admin.roomname) : msg.body);
			picture.setVisibility(msg.send != null ? View.VISIBLE : View.GONE);
			if (msg.send != null) {
				if (msg.send.thumbUrl.startsWith("file://")) {
					picture.setImageBitmap(BitmapFactory.decodeFile(msg.send.thumbUrl.substring(7)));
				} else {
					WebImageCache.getInstance().loadBitmap(picture, msg.send.thumbUrl, R.drawable.image_defpicbig);
				}
			}
			share.setVisibility(msg.share != null || msg.shareQA != null ? View.VISIBLE : View.GONE);
			if (msg.share != null || msg.shareQA != null) {
				ImageView image = (ImageView) share.findViewById(R.id.image);
				TextView title = (TextView) share.findViewById(R.id.title);
				TextView desc = (TextView) share.findViewById(R.id.desc);
				if (msg.share != null) {
					WebImageCache.getInstance().loadBitmap(image, msg.share.image, R.drawable.image_defcoursebig);
					title.setText(msg.share.title);
					desc.setText(msg.share.desc);
				} else {
					WebImageCache.getInstance().loadBitmap(image, msg.shareQA.qaimage, R.drawable.image_defqapic_fg);
					title.setText(msg.shareQA.question);
					desc.setText(msg.shareQA.questioner);
				}
				// The click listener is set on every bind, so a recycled row opens this message's
				// share and not the one it showed before.
				share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OpenShare(msg);
					}
				});
			}

			// Only one's own rows carry the state marks: isSend 1 shows the sending mark, 0 shows
			// the error mark, and tapping the error mark offers a resend.
			if (mine) {
				convertView.findViewById(R.id.sending).setVisibility(msg.isSend == 1 ? View.VISIBLE : View.GONE);
				View error = convertView.findViewById(R.id.imgSendError);
				error.setVisibility(msg.isSend == 0 ? View.VISIBLE : View.GONE);
				error.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Resend(msg);
					}
				});
			}
			return convertView;
		}
	}
}
