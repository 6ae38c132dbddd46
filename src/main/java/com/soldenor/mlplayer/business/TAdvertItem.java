package com.soldenor.mlplayer.business;

//类定义
public class TAdvertItem {
    private native void nativeConstructor();
    private native void nativeDestructor();
    /**
     * Does not call nativeConstructor, so mNativeObj stays 0; the int argument is ignored.
     */
    protected TAdvertItem(int in)
    {
        super();
    }
    /**
     * 0 until nativeConstructor runs.
     */
    protected int    mNativeObj = 0;
    public TAdvertItem()
    {
        mNativeObj = 0;
        nativeConstructor();
    }
    /**
     * Native memory is released only when the garbage collector finalizes this object.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    //函数声明
    public native boolean SetID(String param);
    public native boolean SetUrl(String param);
    public native boolean SetExtraUrl(String param);
    public native String GetID();
    public native String GetSId();
    public native String GetUrl();
    public native String GetSUrl();
    public native String GetExtraUrl();
    public native String GetSExtraUrl();
}
