/*
 * Loads an item's comment or reply list through a CMRequest.CMList, and sends comments, replies
 * and likes on CMRequest.Run threads. Every background result goes through callback, which
 * resolves a weak reference and posts to a main-thread Handler, so listeners always run on the
 * main thread. GetItem and GetItemCount read only mItems, which the handler replaces on message 2
 * and edits on a successful like.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

/**
 * Comments of an item (of its courseware when a courseware id is given), paged, or the replies of
 * one comment. mList holds what the server answered; mItems is the main-thread copy, synced on
 * message 2. 2: list loaded, 3: comment or reply sent, 5: comment liked (new count, result).
 */
public class CMComment {
	private static final String TAG = "CMComment-Java";

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	protected IMCommon.IMRatingListener m_pListener3 = null;
	/**
	 * Written by the CMList request; callers read mItems, which only the handler on the main
	 * thread replaces.
	 */
	private final CMRequest.CMList mList;
	/**
	 * The WeakReference handed to every background task, so a pending request does not keep this
	 * object alive; once it is collected, results are logged and dropped.
	 */
	private final Object mRef;
	private JSONArray mItems = new JSONArray();
	/**
	 * The running send: Send checks it so only one comment or reply is in flight, and Cancel
	 * interrupts it.
	 */
	private Future<?> mSend = null;
	/**
	 * Only the latest liked id is kept; message 5 updates whichever comment it names when the
	 * answer arrives.
	 */
	private String mLikeID = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Copies element by element into a fresh array and swaps it in with one
				// assignment; the copied objects are the same ones held in mList.items.
				JSONArray items = new JSONArray();
				for (int i = 0; i < mList.items.length(); i++) {
					items.put(mList.items.opt(i));
				}
				mItems = items;
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			case 5:
				// Only a successful like changes the copy: an answer with pv 12 and result
				// ESuccess sets isliked true and pv 12 on every row whose id equals mLikeID. The
				// listener is told either way.
				if (msg.arg2 == IMCommon.TResult.ESuccess) {
					for (int i = 0; i < mItems.length(); i++) {
						JSONObject o = mItems.optJSONObject(i);
						if (o.optString("id").equals(mLikeID)) {
							CMRequest.Put(o, "isliked", true);
							CMRequest.Put(o, "pv", msg.arg1);
						}
					}
				}
				if (m_pListener3 != null) {
					m_pListener3.OnRating(msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG, "[ CMComment handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	public CMComment(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pSimpleResultListener,
			IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pSimpleResultListener;
		m_pListener3 = pRatingListener;
		final WeakReference<CMComment> ref = new WeakReference<CMComment>(this);
		mRef = ref;
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				callback(ref, 2, result, 0);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void callback(Object ref, int what, int arg1, int arg2) {
		// Null when this object was collected before the request answered; the result is then
		// dropped.
		CMComment pObj = ((WeakReference<CMComment>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMComment obj from callback is null");
			return;
		}
		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(what, arg1, arg2, null));
	}

	public boolean RequestCommentList(String sFlag, String sID, String sCoursewareID) {
		return mList.Request("comments", "flag", sFlag, "id", sID, "cwid", sCoursewareID);
	}

	/** The replies of a comment. */
	public boolean RequestReplyList(String sFlag, String sID, String sCommentID) {
		return mList.Request("replies", "flag", sFlag, "id", sID, "commentid", sCommentID);
	}

	public boolean RequestMore() {
		return mList.RequestMore();
	}

	public boolean IsEnd() {
		return mList.end;
	}

	public void Cancel() {
		mList.Cancel();
		if (mSend != null) {
			mSend.cancel(true);
		}
	}

	public int GetItemCount() {
		return mItems.length();
	}

	public boolean GetItem(int nIndex, TCommentItem item) {
		JSONObject o = mItems.optJSONObject(nIndex);
		if (o == null) {
			return false;
		}
		item.mData = o;
		return true;
	}

	public boolean SendComment(String sFlag, String sID, String sCoursewareID, String sComment, boolean bRated) {
		return Send("comment", "flag", sFlag, "id", sID, "cwid", sCoursewareID, "comment", sComment);
	}

	/** Replies to a comment. */
	public boolean SendReply(String sFlag, String sID, String sCommentID, String sReply) {
		return Send("reply", "flag", sFlag, "id", sID, "commentid", sCommentID, "comment", sReply);
	}

	// 正在发送时不再发送
	private boolean Send(final String action, final Object... params) {
		// While a send is still running this returns false and queues nothing; a finished or
		// cancelled Future lets a new one start.
		if (mSend != null && !mSend.isDone()) {
			return false;
		}
		final Object ref = mRef;
		mSend = CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call(action, params);
				// A missing "result" in the answer is reported as EUnknownError.
				callback(ref, 3, ret.optInt("result", IMCommon.TResult.EUnknownError), 0);
			}
		});
		return true;
	}

	public boolean CommentLike(String sFlag, String sID, String sCoursewareID, String sCommentID) {
		final Object ref = mRef;
		final Object[] params = { "flag", sFlag, "id", sID, "cwid", sCoursewareID, "commentid", sCommentID };
		mLikeID = sCommentID;
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call("commentlike", params);
				// arg1 carries the new like count and arg2 the result, the order case 5 reads them
				// in.
				callback(ref, 5, ret.optInt("pv"), ret.optInt("result", IMCommon.TResult.EUnknownError));
			}
		});
		return true;
	}
}
