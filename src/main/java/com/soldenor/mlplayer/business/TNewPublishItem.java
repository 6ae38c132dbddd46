/*
 * Holds one entry of newly published items: its type, item count and two timestamps. Only
 * GetItemCount is written in Java, reading "itemcount" from mData as a string; every other
 * accessor is native.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

//类定义
public class TNewPublishItem {
    private void nativeConstructor() { mData = new JSONObject(); }
    private void nativeDestructor() { mData = null; }
    /**
     * Skips nativeConstructor, so mData stays null for objects built this way.
     */
    protected TNewPublishItem(int nativeObj)
    {
        super();
    }
    protected int    mNativeObj = 0;
    JSONObject mData;
    public TNewPublishItem()
    {
        mNativeObj = 0;
        nativeConstructor();
    }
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
    public String GetItemCount() { return mData.optString("itemcount"); }
    public native String GetNewestTimeStamp();
    public native String GetRequestTimeStamp();
}
