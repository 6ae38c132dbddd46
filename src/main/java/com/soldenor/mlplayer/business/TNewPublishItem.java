package com.soldenor.mlplayer.business;

//类定义
public class TNewPublishItem {
    /**
     * Counts and timestamps are stored and returned as strings; nothing converts them on the Java
     * side.
     */
    private native void nativeConstructor();
    private native void nativeDestructor();
    /**
     * Leaves mNativeObj at 0 without calling nativeConstructor.
     */
    protected TNewPublishItem(int in)
    {
        super();
    }
    protected int    mNativeObj = 0;
    public TNewPublishItem()
    {
        mNativeObj = 0;
        nativeConstructor();
    }
    /**
     * Releases the native object only when the garbage collector finalizes this wrapper.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    //函数声明
    public native boolean SetType(String type);
    public native boolean SetItemCount(String itemCount);
    public native boolean SetNewestTimeStamp(String newestTimeStamp);
    public native boolean SetRequestTimeStamp(String requestTimeStamp);

    public native String GetType();
    public native String GetItemCount();
    public native String GetNewestTimeStamp();
    public native String GetRequestTimeStamp();
}
