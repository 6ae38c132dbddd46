/*
 * Holds one question-and-answer entry: questioner details, category, question text, resolved flag,
 * pictures and counters. Every setter is native, while most getters read lowercase keys from the
 * JSONObject mData that the public constructor creates, giving an empty string, 0 or false when a
 * key is absent. GetQcategoryid and GetVC are native as well, and finalization clears mData.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

//类定义
public class TQAItem {
    private void nativeConstructor() { mData = new JSONObject(); }
    private void nativeDestructor() { mData = null; }
    /**
     * Ignores nativeObj and skips nativeConstructor, so mData stays null for objects built this
     * way.
     */
    protected TQAItem(int nativeObj)
    {
        super();
    }
    protected int    mNativeObj = 0;
    JSONObject mData;
    public TQAItem()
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
    public native boolean SetQuestioner_username(String param);
    public native boolean SetQuestioner_icon(String param);
    public native boolean SetQuestioner_fullname(String param);
    public native boolean SetQcategoryid(String param);
    public native boolean SetQcategorytitle(String param);

    public native boolean SetPubdate(String param);
    public native boolean SetQuestion(String param);
    public native boolean SetIsresolved(boolean param);
    public native boolean SetThumburl(String param);
    public native boolean SetPic_url(String param);
    public native boolean SetPV(int param);
    public native boolean SetVC(int param);
    public native boolean SetValue(int param);
    public native boolean SetAnswercount(int param);
    public native boolean SetAttention(int param);

    /**
     * Keys are the lowercase form of the name after Get, e.g. GetPic_url reads "pic_url" and
     * GetQuestioner_icon reads "questioner_icon".
     */
    public String GetID() { return mData.optString("id"); }
    public String GetQuestioner_username() { return mData.optString("questioner_username"); }
    public String GetQuestioner_icon() { return mData.optString("questioner_icon"); }
    public String GetQuestioner_fullname() { return mData.optString("questioner_fullname"); }
    public native String GetQcategoryid();
    public String GetQcategorytitle() { return mData.optString("qcategorytitle"); }

    public String GetPubdate() { return mData.optString("pubdate"); }
    public String GetQuestion() { return mData.optString("question"); }
    public boolean GetIsresolved() { return mData.optBoolean("isresolved"); }    
    public String GetThumburl() { return mData.optString("thumburl"); }
    public String GetPic_url() { return mData.optString("pic_url"); }
    public int GetPV() { return mData.optInt("pv"); }
    public native int GetVC();   
    public int GetValue() { return mData.optInt("value"); }   
    public int GetAnswercount() { return mData.optInt("answercount"); }
    public int GetAttention() { return mData.optInt("attention"); }    
}
