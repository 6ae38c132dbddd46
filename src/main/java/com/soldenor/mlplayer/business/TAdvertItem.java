/*
 * Holds one advert entry in a JSONObject that the public constructor creates and finalization
 * clears. Only GetUrl is written in Java, reading the "url" key (empty string when absent); every
 * other accessor is declared native.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

//类定义
public class TAdvertItem {
    private void nativeConstructor() { mData = new JSONObject(); }
    private void nativeDestructor() { mData = null; }
    /**
     * Ignores nativeObj and skips nativeConstructor, so mData stays null for objects built this
     * way.
     */
    protected TAdvertItem(int nativeObj)
    {
        super();
    }
    protected int    mNativeObj = 0;
    JSONObject mData;
    public TAdvertItem()
    {
        mNativeObj = 0;
        nativeConstructor();
    }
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
    public String GetUrl() { return mData.optString("url"); }
    public native String GetSUrl();
    public native String GetExtraUrl();
    public native String GetSExtraUrl();
}
