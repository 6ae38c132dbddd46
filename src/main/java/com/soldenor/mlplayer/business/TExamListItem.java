/*
 * Holds one exam list entry in the JSONObject mData, which the public constructor creates and
 * finalization clears. Non-native setters write through CMRequest.Put, and the getters read the
 * same lowercase keys, returning an empty string, 0 or false when a key is absent; the remaining
 * accessors are declared native. Fields such as completetime, testscores, iscomplete,
 * usercompletecount, currindex and remaintime can therefore be written and read back within Java
 * alone.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

//类定义
public class TExamListItem {
    private void nativeConstructor() { mData = new JSONObject(); }
    private void nativeDestructor() { mData = null; }
    /**
     * Ignores nativeObj and skips nativeConstructor, so mData stays null for objects built this
     * way.
     */
    protected TExamListItem(int nativeObj)
    {
        super();
    }
    protected int    mNativeObj = 0;
    JSONObject mData;
    public TExamListItem()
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
    public native boolean SetTitle(String param);
    public native boolean SetCategory(String param);
    public boolean SetCompletetime(String param) { return CMRequest.Put(mData, "completetime", param); }
    public native boolean SetRanking(int param);
    public native boolean SetRankurl(String param);
    public native boolean SetViewAnswer(boolean param);
    public boolean SetTestscores(int param) { return CMRequest.Put(mData, "testscores", param); }
    public native boolean SetPassmark(int param);
    public native boolean SetFullmark(int param);
    public boolean SetIsComplete(boolean param) { return CMRequest.Put(mData, "iscomplete", param); }

    public native boolean SetQuestioncount(int param);
    public native boolean SetUncompletecount(int param);
    public boolean SetUsercompletecount(int param) { return CMRequest.Put(mData, "usercompletecount", param); }

    public native boolean SetDesc(String param);
    public native boolean SetPubdate(String param);
    public native boolean SetRequirecount(int param);
    public native boolean SetDuration(int param);

    public boolean SetCurrIndex(int param) { return CMRequest.Put(mData, "currindex", param); }
    public boolean SetRemainTime(int param) { return CMRequest.Put(mData, "remaintime", param); }
    
    /**
     * Getters without a Java setter here, such as GetID or GetPassmark, return defaults unless the
     * key was put into mData some other way.
     */
    public String GetID() { return mData.optString("id"); }
    public String GetTitle() { return mData.optString("title"); }
    public String GetCategory() { return mData.optString("category"); }
    public String GetCompletetime() { return mData.optString("completetime"); }
    public native int GetRanking();
    public String GetRankurl() { return mData.optString("rankurl"); }
    public boolean GetViewAnswer() { return mData.optBoolean("viewanswer"); }
    public int GetTestscores() { return mData.optInt("testscores"); }
    public int GetPassmark() { return mData.optInt("passmark"); }
    public int GetFullmark() { return mData.optInt("fullmark"); }
    public boolean GetIsComplete() { return mData.optBoolean("iscomplete"); }

    public int GetQuestioncount() { return mData.optInt("questioncount"); }
    public int GetUncompletecount() { return mData.optInt("uncompletecount"); }
    public int GetUsercompletecount() { return mData.optInt("usercompletecount"); }

    public String GetDesc() { return mData.optString("desc"); }
    public String GetPubdate() { return mData.optString("pubdate"); }
    public int GetRequirecount() { return mData.optInt("requirecount"); }
    public int GetDuration() { return mData.optInt("duration"); }

    public int GetCurrIndex() { return mData.optInt("currindex"); }
    public int GetRemainTime() { return mData.optInt("remaintime"); }
}
