/*
 * Fetches the "home" resource through the list inherited from CMContenthandler. The listener given
 * to the constructor is stored before Attach, so it is already in place for any result of
 * RequestHome.
 */
package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

public class CMHome extends CMContenthandler
{
	private static final String TAG = "CMHome-Java";
	
	private int mJniData = 0; 
	
	public CMHome(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		
		m_pListener1 = pListener;
		nativeConstructor(new WeakReference<CMHome>(this));
	}
	
	protected CMHome(int nativeObj) {
		super(0);
	}
	
	@Override
	protected void finalize()   throws Throwable 
	{
		nativeDestructor();
	}
	
	private void nativeConstructor(Object obj_ref) { Attach(obj_ref); }
	/**
	 * Cancelling on finalize stops a pending request from reporting to a collected object.
	 */
	private void nativeDestructor() { Cancel(); }
	
	//Methods
	public boolean RequestHome() { return mList.Request("home"); }
	
}
