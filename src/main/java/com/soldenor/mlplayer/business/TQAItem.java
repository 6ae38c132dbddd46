package com.soldenor.mlplayer.business;

//类定义
public class TQAItem {
    /**
     * Holds question data entirely on the native side; this class has no listener or callback
     * path.
     */
    private native void nativeConstructor();
    private native void nativeDestructor();
    /**
     * Skips nativeConstructor, so mNativeObj stays 0; the int argument is ignored.
     */
    protected TQAItem(int in)
    {
        super();
    }
    protected int    mNativeObj = 0;
    public TQAItem()
    {
        mNativeObj = 0;
        nativeConstructor();
    }
    /**
     * Native memory is freed only at finalization, so it lives as long as the garbage collector
     * keeps this object.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    //函数声明
    public native boolean SetID(String param);
    /**
     * Names with underscores must keep their exact spelling, because native methods bind by name.
     */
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

    public native String GetID();
    public native String GetQuestioner_username();
    public native String GetQuestioner_icon();
    public native String GetQuestioner_fullname();
    public native String GetQcategoryid();
    public native String GetQcategorytitle();

    public native String GetPubdate();
    public native String GetQuestion();
    public native boolean GetIsresolved();    
    public native String GetThumburl();
    public native String GetPic_url();
    public native int GetPV();
    public native int GetVC();   
    public native int GetValue();   
    public native int GetAnswercount();
    public native int GetAttention();    
}
