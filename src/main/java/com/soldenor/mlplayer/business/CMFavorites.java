package com.soldenor.mlplayer.business;

import java.lang.ref.WeakReference;

/**
 * Shared favorites list that is reached through GetInstance.
 */
public  class CMFavorites extends CMContenthandler 
{
	private static final String TAG = "CMFavorites-Java";
	
	private int mJniData = 0;
	
	private static CMFavorites gCMFavorites = null;
	
	/**
	 * Builds the instance on the first call and returns that same object afterwards. There is no
	 * locking.
	 */
	public static CMFavorites GetInstance(){
		if(gCMFavorites == null){
			gCMFavorites = new CMFavorites();
		}
		return gCMFavorites;
	}
	
	protected CMFavorites() {
		super(0);
		
		nativeConstructor(new WeakReference<CMFavorites>(this));
	}
	
	/**
	 * Does not create the native object, and the argument is unused.
	 */
	protected CMFavorites(int nativeObj) {
		super(0);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		nativeDestructor();
	}
	
	/**
	 * The listener is kept on the Java side and is also handed to native code.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}
	
	private native void nativeConstructor(Object obj_ref);
	private native void nativeDestructor();
	public native void nativeSetListener(Object pListener);

	
	public native boolean LoadFromDB();
	public native int  IsAdded(java.lang.String courseId, java.lang.String mailId);
	public native  int AddFavorite(TBrowserItem pBrowserItem);
	public native  boolean RemoveItem(int nIndex);
	public native  void Clear();
		

}
