/*
 * Keeps the single list of CMChat objects, guarded by the instance's lock, and turns every change
 * into an onMessageChanged call posted to the main thread. Load runs through CMRequest.Run: it
 * connects, then merges in the chats stored for the current user, newest last message first. add
 * and getChat put a chat at the front of the list, and chatCreated attaches an incoming Smack Chat
 * to its CMChat. Every listed chat gets mChatListener, so that chat's message changes reach the
 * listener as well.
 */
package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.soldenor.mlplayer.business.CMRequest;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.smack.Chat;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The conversations of the user, the latest first: the stored ones, those that others open and
 * the group rooms. Changes are told to the listener on the main thread.
 */
public class CMChatList {
	public interface IMChatListListener {
		void onLoaded(int Result);

		void onMessageChanged(int Result);
	}

	/**
	 * Created lazily by getInstance.
	 */
	private static CMChatList gInstance = null;

	private final List<CMChat> mChats = new ArrayList<CMChat>();
	private IMChatListListener mListener = null;
	/**
	 * Bound to the main looper, so listener calls run on the UI thread whichever thread made the
	 * change.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Registered on every listed chat; it passes each message change on as Changed.
	 */
	private final CMChat.IMChatListener mChatListener = new CMChat.IMChatListener() {
		@Override
		public void onMessageChanged(CMChat.MsgType msgType, List<CMMessage> msg) {
			Changed();
		}

		@Override
		public void onChatLoaded() {
		}
	};

	public static synchronized CMChatList getInstance() {
		if (gInstance == null) {
			gInstance = new CMChatList();
		}
		return gInstance;
	}

	public void SetListener(IMChatListListener listener) {
		mListener = listener;
	}

	/**
	 * Logs in to the chat server and loads the stored conversations; onLoaded gets 0, or 1 when
	 * the server can't be reached (the stored ones are listed all the same).
	 */
	public void Load() {
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				// The connection result is worked out first, but the stored chats are loaded
				// either way, so after a failed connection the list still fills from the database.
				final int result = XmppConnection.getInstance().openConnection() ? IMCommon.TResult.ESuccess : IMCommon.TResult.ENetDisconnect;
				List<CMChat> stored = new ArrayList<CMChat>();
				try {
					Dao<CMChat, Integer> dao = XmppConnection.getInstance().getHelper().getChatDao();
					// orderBy with false sorts descending, so the chat with the latest message
					// comes first; only rows whose me_id is the current user are loaded.
					stored = dao.query(dao.queryBuilder().orderBy("lstMsgDate", false).where()
							.eq("me_id", XmppConnection.getInstance().getMe()).prepare());
				} catch (SQLException e) {
					// On a database error the stored list stays empty, and onLoaded still gets the
					// connection result.
					e.printStackTrace();
				}
				synchronized (CMChatList.this) {
					for (CMChat chat : stored) {
						// Chats already listed are skipped, so a chat added before Load finished
						// keeps its place and is not registered a second time.
						if (!mChats.contains(chat)) {
							mChats.add(chat);
							chat.addChatListener(mChatListener);
						}
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onLoaded(result);
						}
					}
				});
			}
		});
	}

	/**
	 * Puts the chat first (in place of an equal one).
	 */
	public void add(CMChat chat) {
		synchronized (this) {
			// Removing the chat before inserting it at 0 keeps each chat listed once, at the
			// front. The listener is added outside the lock.
			mChats.remove(chat);
			mChats.add(0, chat);
		}
		chat.addChatListener(mChatListener);
		Changed();
	}

	public synchronized int size() {
		return mChats.size();
	}

	public synchronized CMChat get(int index) {
		return mChats.get(index);
	}

	/**
	 * The chat with this partner, or null.
	 */
	public synchronized CMChat get(String jid) {
		for (CMChat chat : mChats) {
			// Matches the partner's jid ignoring case and returns the first chat that matches.
			if (chat.to.jid.equalsIgnoreCase(jid)) {
				return chat;
			}
		}
		return null;
	}

	/**
	 * The chat with this partner, started (and listed) when there is none; null on a database
	 * error.
	 */
	public CMChat getChat(String jid) {
		CMChat chat = get(jid);
		if (chat == null) {
			// getOrCreateFromDB can return null, and then nothing is listed and null is returned.
			chat = CMChat.getOrCreateFromDB(jid);
			if (chat != null) {
				add(chat);
			}
		}
		return chat;
	}

	/**
	 * A chat that the participant opened: its messages go to the listed chat with them, or to a
	 * new one.
	 */
	void chatCreated(Chat chat) {
		CMChat cmchat = get(chat.getParticipant());
		if (cmchat == null) {
			add(CMChat.createFromDB(chat));
		} else {
			// The listed chat takes over the new Smack Chat and listens to its messages from now
			// on.
			cmchat.mChat = chat;
			chat.addMessageListener(cmchat.mMessageListener);
		}
	}

	/**
	 * The newest stored message of the chat, or null.
	 */
	public CMMessage getLastMessage(CMChat chat) {
		try {
			Dao<CMMessage, Integer> dao = XmppConnection.getInstance().getHelper().getMsgDao();
			// The newest message is the one with the highest row id, not the latest timestamp.
			return dao.queryForFirst(dao.queryBuilder().orderBy("id", false).where().eq("chat_id", chat).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized int getUnreadCount() {
		int count = 0;
		for (CMChat chat : mChats) {
			// Sums the per-chat counts.
			count += chat.count;
		}
		return count;
	}

	/**
	 * The user's own head image, sent along with the messages (every chat holds the same CMUser).
	 */
	public void updateMeIcon(String url) {
		String me = XmppConnection.getInstance().getMe();
		// With no user logged in (an empty jid) there is no row to update.
		if (me.length() == 0) {
			return;
		}
		try {
			CMUser user = CMUser.getOrCreateFromDB(me);
			user.icon = url;
			XmppConnection.getInstance().getHelper().getUserDao().update(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void Close() {
		List<CMChat> chats;
		synchronized (this) {
			// Copies and empties the list under the lock, then closes each chat outside it, so no
			// chat's Close runs while the lock is held.
			chats = new ArrayList<CMChat>(mChats);
			mChats.clear();
		}
		for (CMChat chat : chats) {
			chat.Close(null);
		}
	}

	/**
	 * Each call posts its own notice, so several quick changes give several onMessageChanged
	 * calls, always with the argument 0.
	 */
	void Changed() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onMessageChanged(0);
				}
			}
		});
	}
}
