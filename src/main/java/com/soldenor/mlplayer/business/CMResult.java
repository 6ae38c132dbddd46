/*
 * Requests a result lookup (score or certificate) through the CMList inherited from
 * CMContenthandler. The response's "url" field is read back by GetUrl. The constructor passes a
 * weak reference of itself to Attach.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class CMResult extends CMContenthandler
{
	private static final String TAG = "CMResult-Java";
	private int mJniData = 0;
	private void nativeConstructor(Object ref) { Attach(ref); }
	private void nativeDestructor() { mList.Cancel(); }

	/**
	 * The listener is set before nativeConstructor, so it is in place before any request starts.
	 */
	public CMResult(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
		nativeConstructor(new WeakReference<CMResult>(this));
	}
	@SuppressWarnings("unused")
	protected CMResult(int nativeObj) {
		super(0);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}

	public native boolean SetUrl(String sUrl);
	
	/**
	 * Returns "" until a response with a "url" has arrived.
	 */
	public String GetUrl() { return mList.answer.optString("url"); }

	// 查询: 类型 (score, certificate), 证件号, 分类
	public boolean RequestResult(String sType,String sKey,String sCategory) {
		// Three name/value pairs: type, key and category.
		return mList.Request("result", "type", sType, "key", sKey, "category", sCategory);
	}

}
