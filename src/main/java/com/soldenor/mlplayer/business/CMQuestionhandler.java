package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Question handler backed by a native object. Update and request events reach the listeners on the
 * main thread.
 */
public class CMQuestionhandler {
	private static final String TAG = "CMQuestionhandler-Java";

	/**
	 * Bound to the main looper, so the listeners and mItems are used only on the UI thread.
	 */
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
				// Appends entries from the current size up to the native count. With 8 cached and
				// 20 in native, indices 8 to 19 are copied. A refresh clears the list and copies
				// from 0. Failed GetItem calls are skipped.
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
				// A value of 100 still syncs the list but does not notify the listener.
				if (msg.arg1 != 100 && m_pListener1 != null){
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			// Only types 1 to 3 are handled here. A rating event would be logged and dropped.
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
		// Native keeps only a weak reference to this object.
		nativeConstructor(new WeakReference<CMQuestionhandler>(this));
	}

	private native void nativeConstructor(Object ref);

	private native void nativeDestructor();

	/**
	 * Builds no native object.
	 */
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
	public native void Cancel();

	// 请求更多
	public native boolean RequestMore();

	// 是否是刷新类型
	public native boolean IsRefresh();

	// 是否到末尾
	public native boolean IsEnd();
	
	public native void SetRequestType(int nType);
	
	// 刷新
	public native boolean Refresh(TQuestion item);

	// 更新
	public native boolean Update(TQuestion item);
	
	// 是否是第一道
	public native boolean isFirst();
	
	// 是否是最后一道
	public native boolean isLast();
	
	// 获取选项总数
	public native int GetItemOptionCount();
	
	// 设置当前题目序号
	public native void SetCurIndex(int index);
	
	// 获取当前题目序号
	public native int GetCurIndex();
	
	// 根据当前项设置答案
	public native void SetAnswer(int index,boolean ischecked);
	
	// 获取当前题目项
	public native boolean GetQuestionItem( int index, TQuestionItem item);
	
	// 根据答案获取当前题项
	public native boolean GetCurItem(TQuestionItem item);
	
	public native void SetIsChecked(boolean ischecked);
	
	// 根据选项获取当前题目项
	public native boolean GetItemOption(int index,TOption option);
	
	// 判断当前题是否完成
	public native boolean IsQuestionComplete(int index);
	
	// 保存状态，防止关闭后返回又变成未答状态
	public native boolean SaveStatus();
	
	// 获取已做题数
	public native int GetDoneCount();
	
	// 获取答对题数
	public native int GetRightCount(String paperId);	
	
	// 设置答案
	public native void SetAnswer(String answer);	
	
	// 设置正确
	public native void setRight();	
	
	// 判断考试是否已经提交过
	public native boolean isExciseCommit();	
	
	// 设置考试是否已经提交过
	public native void SetExerciseAnswer(boolean isSuccessCommit);

	/**
	 * Stores the listeners for main-thread dispatch, then registers them with native. Either
	 * listener may be null, and its events are then ignored.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener,
			IMCommon.IMSimpleResultListener pSimpleResultListener) {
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

	private native boolean GetItem(int nIndex, TQuestion item);

	private native int GetItemCount();

	// 回调用的
	private static void callback(Object ref, int type, int arg1, int arg2) {
		// Events for an object that has already been collected are logged and dropped.
		CMQuestionhandler pObj = (CMQuestionhandler) ((WeakReference<?>) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMQuestionhandler obj from callback is null");
			return;
		}

		Message m = pObj.mHandler.obtainMessage(type, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}

	// 更新或刷新用的
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	
	/**
	 * Registers with native only. Calling this directly instead of SetListener leaves the Java
	 * fields unset, so events would be ignored.
	 */
	public native void nativeSetListener(Object pListener, Object pSimpleResultListener);
}
