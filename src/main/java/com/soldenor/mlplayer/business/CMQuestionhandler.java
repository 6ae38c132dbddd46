/*
 * Drives an answer sheet for an exam, an exercise, or a wrong-question review. GetPaper requests
 * FLAG + "paper" through a CMList; on success Apply merges in the answers kept in a per-paper
 * cache entry, and message 2 then rebuilds mItems on the main thread. mCurIndex selects the
 * question that Cur, SetAnswer and the option queries edit in place inside mList.items. SaveStatus
 * writes answers and position back to that cache entry. Commit sends all answers on a background
 * runnable and reports with message 3. SetExerciseAnswer records whether the commit succeeded. The
 * "wrong" flag reads and writes the "exercise" state.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMQuestionhandler {
	private static final String TAG = "CMQuestionhandler-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://进度更新
				if (m_pListener1 != null){
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2://数据更新完成，同步列表
			{
				// A refresh rebuilds from 0; otherwise only entries past the current size are
				// appended.
				int from = mItems.size();
				int to = GetItemCount();
				if (IsRefresh()) {
					mItems.clear();
					from = 0;
				}
				for (int i = from; i < to; i++) {
					TQuestion item = new TQuestion();
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}
				// ESuccessCache still syncs the list but does not notify the listener.
				if (msg.arg1 != IMCommon.TResult.ESuccessCache && m_pListener1 != null){
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG,
						"[ CMQuestionhandler handleMessage ] Unknown type: "
								+ msg.what);
				break;
			}
		}
	};

	protected int mNativeObj = 0;
	private int mJniData = 0;

	public CMQuestionhandler() {
		nativeConstructor(new WeakReference<CMQuestionhandler>(this));
	}

	private CMRequest.CMList mList;
	private Object mRef;
	private String mFlag = "", mID = "";
	private int mCurIndex = 0;

	private void nativeConstructor(final Object ref) {
		mRef = ref;
		// Apply runs on mList's completion, before message 2 is posted, so the handler copies the
		// already merged or filtered list.
		mList = new CMRequest.CMList(new CMRequest.CMList.Listener() {
			@Override
			public void Finish(int result) {
				// A success that leaves no questions after Apply is reported as ENothing, for
				// example a wrong-question review where no kept answer has right 0.
				if (result == IMCommon.TResult.ESuccess && !Apply()) {
					result = IMCommon.TResult.ENothing;
				}
				callback(ref, 2, result, 0);
			}
		});
	}

	private void nativeDestructor() { mList.Cancel(); }

	@SuppressWarnings("unused")
	protected CMQuestionhandler(int nativeObj) {
	}

	@Override
	protected void finalize() throws Throwable {
		nativeDestructor();
	}

	// 是否在更新或加载过程中
	public native boolean IsRunning();

	// 取消
	public void Cancel() { mList.Cancel(); }

	// 请求更多
	public native boolean RequestMore();

	// 是否是刷新类型
	public boolean IsRefresh() { return mList.refresh; }

	// 是否到末尾
	public native boolean IsEnd();
	
	public native void SetRequestType(int nType);
	
	// 刷新
	public native boolean Refresh(TQuestion item);

	// 更新
	public native boolean Update(TQuestion item);
	
	// 是否是第一道
	public boolean isFirst() { return mCurIndex == 0; }
	
	// 是否是最后一道
	public boolean isLast() { return mCurIndex == GetItemCount() - 1; }
	
	// 获取选项总数
	public int GetItemOptionCount() {
		// Cur falls back to an empty object, so an index out of range gives 0 options.
		JSONArray options = Cur().optJSONArray("options");
		return options == null ? 0 : options.length();
	}
	
	// 设置当前题目序号
	public void SetCurIndex(int index) { mCurIndex = index; }
	
	// 获取当前题目序号
	public int GetCurIndex() { return mCurIndex; }
	
	// 根据当前项设置答案
	public void SetAnswer(int index,boolean ischecked) {
		// 答案是选项字母: 单选、判断一个, 多选按顺序的几个 (AC)
		String letter = String.valueOf((char) ('A' + index));
		// The letter is removed first, so checking it again cannot repeat it.
		String answer = Cur().optString("myanswer").replace(letter, "");
		// For a single-answer question, checking replaces the whole answer, and unchecking just
		// drops that letter: "B" with index 1 unchecked becomes "".
		if (!Cur().optString("type").equals("multiple")) {
			answer = ischecked ? letter : answer;
		} else if (ischecked) {
			// For multiple choice the letters are kept sorted: "C" plus A gives "CA", which sorts
			// to "AC". SaveStatus needs this order because it grades by exact string match.
			char[] all = (answer + letter).toCharArray();
			java.util.Arrays.sort(all);
			answer = new String(all);
		}
		// When mCurIndex is out of range, Cur is a throwaway object and the answer is not kept.
		CMRequest.Put(Cur(), "myanswer", answer);
	}
	
	// 获取当前题目项
	public boolean GetQuestionItem( int index, TQuestionItem item) {
		item.mData = mList.items.optJSONObject(index);
		return item.mData != null;
	}
	
	// 根据答案获取当前题项
	public boolean GetCurItem(TQuestionItem item) { return GetQuestionItem(mCurIndex, item); }
	
	/**
	 * SaveStatus keeps a practice question only once it is marked "checked".
	 */
	public void SetIsChecked(boolean ischecked) { CMRequest.Put(Cur(), "checked", ischecked); }
	
	// 根据选项获取当前题目项
	public boolean GetItemOption(int index,TOption option) {
		JSONArray options = Cur().optJSONArray("options");
		if (options == null || index >= options.length()) {
			return false;
		}
		option.mData = new JSONObject();
		CMRequest.Put(option.mData, "title", options.optString(index));
		// 'A' + index is an int, so indexOf searches for that character code; index 1 looks for
		// 'B'.
		CMRequest.Put(option.mData, "checked", Cur().optString("myanswer").indexOf('A' + index) >= 0);
		return true;
	}
	
	// 判断当前题是否完成
	public boolean IsQuestionComplete(int index) {
		JSONObject q = mList.items.optJSONObject(index);
		return q != null && q.optString("myanswer").length() > 0;
	}
	
	// 保存状态，防止关闭后返回又变成未答状态
	public boolean SaveStatus() {
		// 练习只存已核对的题 (含对错), 考试存所有作答
		boolean practice = mFlag.equals("exercise") || mFlag.equals("wrong");
		JSONObject state = State(Flag(), mID);
		// Starts from the saved answers, so questions skipped now keep what was saved for them
		// before.
		JSONObject answers = state.optJSONObject("answers") == null ? new JSONObject() : state.optJSONObject("answers");
		for (int i = 0; i < mList.items.length(); i++) {
			JSONObject q = mList.items.optJSONObject(i);
			if (practice && !q.optBoolean("checked")) {
				continue;
			}
			JSONObject a = new JSONObject();
			CMRequest.Put(a, "answer", q.optString("myanswer"));
			// right is -1 for an exam, which is not graded here, 1 on an exact match with
			// "answer", and 0 otherwise; "AC" against "AC" gives 1, but "CA" gives 0.
			CMRequest.Put(a, "right", !practice ? -1 : q.optString("myanswer").equals(q.optString("answer")) ? 1 : 0);
			// Keyed by question id, so two questions with the same id share one entry and the last
			// one wins.
			CMRequest.Put(answers, q.optString("id"), a);
		}
		CMRequest.Put(state, "answers", answers);
		// A review's indices refer to the filtered list Apply built, not the full paper, so its
		// position is not stored.
		if (!mFlag.equals("wrong")) {
			CMRequest.Put(state, "curindex", mCurIndex);
		}
		SaveState(Flag(), mID, state);
		return true;
	}
	
	// 获取已做题数
	public int GetDoneCount() {
		// Counts questions with a non-empty "myanswer", whether or not they were checked.
		int n = 0;
		for (int i = 0; i < mList.items.length(); i++) {
			n += IsQuestionComplete(i) ? 1 : 0;
		}
		return n;
	}
	
	// 获取答对题数
	public native int GetRightCount(String paperId);	
	
	// 考试时长 (分钟), 试卷所给
	public int GetDuration() { return mList.answer.optInt("duration"); }

	// 设置答案
	public void SetAnswer(String answer) { CMRequest.Put(Cur(), "myanswer", answer); }	
	
	// 设置正确
	public native void setRight();	
	
	// 判断考试是否已经提交过
	public native boolean isExciseCommit();	
	
	// 设置考试是否已经提交过
	public void SetExerciseAnswer(boolean isSuccessCommit) {
		// 提交成功后本地作答和进度不再保留
		JSONObject state = isSuccessCommit ? new JSONObject() : State(Flag(), mID);
		// After a success the saved state holds only {"commit": true}; after a failure the earlier
		// answers stay and "commit" becomes false.
		CMRequest.Put(state, "commit", isSuccessCommit);
		SaveState(Flag(), mID, state);
	}

	/**
	 * Requests the paper of an exam ("exam"), an exercise ("exercise"), or an exercise's questions
	 * last answered wrong on this device ("wrong"); a survey's paper would be "survey". The server
	 * answers action FLAG + "paper"; answers kept on this device are put back in. Reports with
	 * message 2.
	 */
	public boolean GetPaper(String sFlag, String sID) {
		mFlag = sFlag;
		mID = sID;
		// The index is reset before the request, and mFlag and mID must stay as they are until
		// Apply runs on the response.
		mCurIndex = 0;
		// For example, GetPaper("wrong", id) requests "exercisepaper", because Flag maps "wrong"
		// to "exercise".
		return mList.Request(Flag() + "paper", "id", sID);
	}

	/** Sends the answers (action FLAG + "commit"); reports with message 3. */
	public boolean Commit() {
		// The answers map is built on the caller's thread, so edits made after Commit returns are
		// not sent.
		final JSONObject answers = new JSONObject();
		for (int i = 0; i < mList.items.length(); i++) {
			JSONObject q = mList.items.optJSONObject(i);
			CMRequest.Put(answers, q.optString("id"), q.optString("myanswer"));
		}
		final String action = Flag() + "commit", id = mID;
		CMRequest.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject ret = CMRequest.Call(action, "id", id, "answers", answers.toString());
				// A response without "result" is reported as EUnknownError.
				callback(mRef, 3, ret.optInt("result", IMCommon.TResult.EUnknownError), 0);
			}
		});
		return true;
	}

	private String Flag() {
		return mFlag.equals("wrong") ? "exercise" : mFlag;
	}

	private JSONObject Cur() {
		JSONObject q = mList.items.optJSONObject(mCurIndex);
		return q == null ? new JSONObject() : q;
	}

	/**
	 * Puts the kept answers into the paper, but a practice starts open; the wrong-question paper
	 * keeps only those answered wrong, unanswered.
	 */
	private boolean Apply() {
		// A null answers object means nothing was saved: exam answers are not restored, and a
		// review keeps no questions.
		JSONObject answers = State(Flag(), mID).optJSONObject("answers");
		JSONArray kept = new JSONArray();
		for (int i = 0; i < mList.items.length(); i++) {
			JSONObject q = mList.items.optJSONObject(i);
			JSONObject a = answers == null ? null : answers.optJSONObject(q.optString("id"));
			if (mFlag.equals("wrong")) {
				if (a != null && a.optInt("right") == 0) {
					kept.put(q);
				}
				continue;
			}
			// An exam restores a saved answer only when the server did not already send
			// "myanswer".
			if (a != null && !q.has("myanswer") && !mFlag.equals("exercise")) {
				CMRequest.Put(q, "myanswer", a.optString("answer"));
			}
			kept.put(q);
		}
		// mList.items is replaced before message 2 is posted, so the rebuild and all index-based
		// calls see the filtered list.
		mList.items = kept;
		return kept.length() > 0;
	}

	/** What this device keeps of a paper (answers, curindex, remaintime), per user. */
	static JSONObject State(String sFlag, String sID) {
		// Cache key such as "paper|exam|" followed by the id; a missing entry gives an empty
		// object that the caller fills and saves.
		JSONObject state = CMRequest.CacheGet("paper|" + sFlag + "|" + sID);
		return state == null ? new JSONObject() : state;
	}

	static void SaveState(String sFlag, String sID, JSONObject state) {
		CMRequest.CachePut("paper|" + sFlag + "|" + sID, state);
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener) {
		// The handler reads these fields directly; nativeSetListener only receives the listeners.
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
		nativeSetListener(pListener, pSimpleResultListener);
	}

	private ArrayList<TQuestion> mItems = new ArrayList<TQuestion>();

	public int size() {
		return mItems.size();
	};

	public TQuestion get(int pos) {
		return mItems.get(pos);
	}

	private boolean GetItem(int nIndex, TQuestion item) {
		// The item shares the live object in mList.items, so SetAnswer edits are visible through
		// it.
		item.mData = mList.items.optJSONObject(nIndex);
		return item.mData != null;
	}

	private int GetItemCount() { return mList.items.length(); }

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// If the owner was collected, this logs and drops the message.
		CMQuestionhandler pObj = (CMQuestionhandler) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMQuestionhandler obj from callback is null");
			return;
		}

		pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(type, arg1, arg2, null));
	}

	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	
	public void nativeSetListener(Object pListener, Object pSimpleResultListener) { } // kept in the fields
}
