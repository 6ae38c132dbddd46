package com.soldenor.mlplayer.business;

//类定义
public class TExamListItem {
    /**
     * Every accessor is native; setters return a boolean from native code that nothing here
     * checks.
     */
    private native void nativeConstructor();
    private native void nativeDestructor();
    /**
     * Skips nativeConstructor, so mNativeObj stays 0; the int argument is ignored.
     */
    protected TExamListItem(int in)
    {
        super();
    }
    protected int    mNativeObj = 0;
    /**
     * Each instance allocates its native counterpart at construction.
     */
    public TExamListItem()
    {
        mNativeObj = 0;
        nativeConstructor();
    }
    /**
     * The native object lives until the garbage collector finalizes this wrapper, which happens at
     * no fixed time.
     */
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    //函数声明
    public native boolean SetID(String param);
    public native boolean SetTitle(String param);
    public native boolean SetCategory(String param);
    public native boolean SetCompletetime(String param);
    public native boolean SetRanking(int param);
    public native boolean SetRankurl(String param);
    public native boolean SetViewAnswer(boolean param);
    public native boolean SetTestscores(int param);
    public native boolean SetPassmark(int param);
    public native boolean SetFullmark(int param);
    public native boolean SetIsComplete(boolean param);

    /**
     * Counts are plain ints with no range check on the Java side.
     */
    public native boolean SetQuestioncount(int param);
    public native boolean SetUncompletecount(int param);
    public native boolean SetUsercompletecount(int param);

    public native boolean SetDesc(String param);
    public native boolean SetPubdate(String param);
    public native boolean SetRequirecount(int param);
    public native boolean SetDuration(int param);

    public native boolean SetCurrIndex(int param);
    public native boolean SetRemainTime(int param);
    
    public native String GetID();
    public native String GetTitle();
    public native String GetCategory();
    public native String GetCompletetime();
    public native int GetRanking();
    public native String GetRankurl();
    public native boolean GetViewAnswer();
    public native int GetTestscores();
    public native int GetPassmark();
    public native int GetFullmark();
    public native boolean GetIsComplete();

    public native int GetQuestioncount();
    public native int GetUncompletecount();
    public native int GetUsercompletecount();

    public native String GetDesc();
    public native String GetPubdate();
    public native int GetRequirecount();
    public native int GetDuration();

    public native int GetCurrIndex();
    public native int GetRemainTime();    
}
