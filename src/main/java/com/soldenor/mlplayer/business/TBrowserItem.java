/*
 * Represents one browsable course item whose fields live in the JSONObject mData, written and read
 * under lowercase keys such as "id", "title" and "commentcount", while some accessors are still
 * declared native. The public constructor stores a WeakReference to the item in mRef.
 * RatingCourseinfo and SendComment read mRef and the needed fields, then hand a Runnable to
 * CMRequest.Run that calls the server and passes the outcome to the static callback. callback
 * resolves the weak reference and posts a Message to mHandler on the main looper, which routes
 * events 1 and 2 to the update listener and event 5 to the rating listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TBrowserItem {
    /**
     * Keeps the WeakReference handed in by the public constructor; callback later casts mRef back
     * to WeakReference<TBrowserItem>, so it must hold that type.
     */
    private void nativeConstructor(Object weak_this) { mRef = weak_this; }
    private void nativeDestructor() { mData = null; }
    /**
     * Ignores nativeObj and does not call nativeConstructor, so mRef stays null for objects built
     * this way.
     */
    protected TBrowserItem(int nativeObj)
    {
        super();
    }
    protected int    mNativeObj = 0;
    Object mRef;
    /**
     * Backing store for the non-native accessors; a missing key reads as optString's empty string,
     * optInt's 0 or optBoolean's false.
     */
    JSONObject mData = new JSONObject();
    private int      mJniData = 0;
    
    //////////////////////////////////////////////////////////////////////
    private static final String TAG = "TBrowserItem-Java";
    public TBrowserItem()
    {
        mNativeObj = 0;
        nativeConstructor(new WeakReference<TBrowserItem> (this));
    }
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    //函数声明
    public boolean SetID(String param) { return CMRequest.Put(mData, "id", param); }
    public boolean SetTitle(String param) { return CMRequest.Put(mData, "title", param); }
    public native boolean SetBrief(String param);
    public native boolean SetDescription(String param);
    public native boolean SetType(String param);
    public native boolean SetUrl(String param);
    public native boolean SetMarkTitle(String param);
    public native boolean SetMarkID(String param);
    public native boolean SetMarkPicUrl(String param);
    public native boolean SetTag(String param);
    public native boolean SetImage(String param);
    public native boolean SetLargeimage(String param);
    public native boolean SetThumbs(String param);
    public native boolean SetModel(int param);
    public native boolean SetPV(int param);
    public native boolean SetVC(int param);
    public native boolean SetCoursewarecount(int param);
    public boolean SetCommentcount(int param) { return CMRequest.Put(mData, "commentcount", param); }
    public native boolean SetFlag(String param);
    public native boolean SetEnablerating(boolean param);
    public native boolean SetEnablecomment(boolean param);
    public native boolean SetEnabledownload(boolean param);
    public native boolean SetIsHeadItem(boolean param);
    public native boolean SetMyCompany(boolean param);
    public native boolean SetPubdate(String param);
    public boolean SetIsRated(boolean param) { return CMRequest.Put(mData, "israted", param); }
    public native boolean SetFavoritedate(String param);
    
    public String GetID() { return mData.optString("id"); }
    public String GetTitle() { return mData.optString("title"); }
    public String GetBrief() { return mData.optString("brief"); }
    public String GetDescription() { return mData.optString("description"); }
    public String GetType() { return mData.optString("type"); }
    public String GetUrl() { return mData.optString("url"); }
    public String GetMarkTitle() { return mData.optString("marktitle"); }
    public String GetMarkID() { return mData.optString("markid"); }
    public native String GetMarkPicUrl();
    public native String GetTag();
    public String GetImage() { return mData.optString("image"); }
    public String GetLargeimage() { return mData.optString("largeimage"); }
    public String GetThumbs() { return mData.optString("thumbs"); }
    public int GetModel() { return mData.optInt("model"); }
    public int GetPV() { return mData.optInt("pv"); }
    public int GetVC() { return mData.optInt("vc"); }
    public native int GetCoursewarecount();
    public int GetCommentcount() { return mData.optInt("commentcount"); }      //---评论数
    public String GetFlag() { return mData.optString("flag"); }
    public native boolean GetEnablerating();  //---是否可评
    public boolean GetEnablecomment() { return mData.optBoolean("enablecomment"); } //---是否可评论
    public boolean GetEnabledownload() { return mData.optBoolean("enabledownload"); }//---是否可下载
    public native boolean GetIsHeadItem();
    public String GetPubdate() { return mData.optString("pubdate"); }
    public native String GetFavoritedate();
    public boolean GetIsRated() { return mData.optBoolean("israted"); }
    public native boolean GetMyCompany(); //--是不是我的公司
    
    public native boolean Rating();           //---------------------评分
    public boolean RatingCourseinfo() { //---------------------评分
        final Object ref = mRef;
        // The id is read now, so the request uses the id the item had when RatingCourseinfo was
        // called.
        final String id = GetID();
        CMRequest.Run(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = CMRequest.Call("rate", "id", id);
                // Posts event 5 with the server's rating as arg1 and its result code as arg2,
                // matching OnRating(nRating, nResult); a missing key reads as 0.
                callback(ref, 5, ret.optInt("rating"), ret.optInt("result"));
            }
        });
        // Returns true at once; the outcome arrives later through the rating listener.
        return true;
    }

    public boolean SendComment(final String remark, boolean israted) {
        final Object ref = mRef;
        final String flag = GetFlag(), id = GetID();
        CMRequest.Run(new Runnable() {
            @Override
            public void run() {
                JSONObject ret = CMRequest.Call("comment", "flag", flag, "id", id, "cwid", "", "comment", remark);
                // A missing result defaults to EUnknownError (-1), so only an explicit 0
                // (ESuccess) counts as success and updates the stored comment count.
                if (ret.optInt("result", IMCommon.TResult.EUnknownError) == IMCommon.TResult.ESuccess) {
                    SetCommentcount(ret.optInt("commentcount"));
                }
                // Event 2 carries the result code in arg1, which mHandler delivers to
                // OnUpdateDataFinish; arg2 is 0 and unused.
                callback(ref, 2, ret.optInt("result", IMCommon.TResult.EUnknownError), 0);
            }
        });
        return true;
    }
    
    /**
     * Saves under the key "item|flag|id", e.g. flag "c" and id "42" give "item|c|42"; Refresh
     * finds the entry only if flag and id match.
     */
    public boolean Update() { CMRequest.CachePut("item|" + GetFlag() + "|" + GetID(), mData); return true; } // 本地保存
    /**
     * Replaces mData only when the cache has an entry and returns whether it did; on a miss the
     * current data is kept.
     */
    public boolean Refresh() { JSONObject o = CMRequest.CacheGet("item|" + GetFlag() + "|" + GetID()); if (o != null) mData = o; return o != null; }

    //////////////////////////////////////////////////
    protected IMCommon.IMUpdateDataListener         m_pListener1 = null;
    protected IMCommon.IMRatingListener             m_pListener2 = null;   
    /**
     * Either listener may be null; mHandler checks each before use, so events for a null listener
     * are dropped.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener) {
        m_pListener1 = pUpdateDataListener;
        m_pListener2 = pRatingListener;
        nativeSetListener(pUpdateDataListener, pRatingListener);
    }
    /**
     * Does nothing; the listeners are held only in m_pListener1 and m_pListener2.
     */
    public void nativeSetListener(Object updateListener, Object ratingListener) { } // kept in the fields

    /**
     * Copies the source's data by serialising and reparsing it, so later edits to either item do
     * not affect the other; mRef and the listeners are not copied, and a JSONException leaves
     * mData unchanged.
     */
    public TBrowserItem CopyFromTBrowserItem(TBrowserItem source) {
        try {
            mData = new JSONObject(source.mData.toString());
        } catch (org.json.JSONException e) {
        }
        return this;
    }
    
    // 1: 页更新进度, 2: 更新完成, 5: 评分完成
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataProgress(msg.arg1);
                }
                break;
            case 2:
                if (null != m_pListener1) {
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                }
                break;
            // arg1 is the rating and arg2 the result code, matching OnRating(nRating, nResult).
            case 5:
                if (null != m_pListener2) {
                    m_pListener2.OnRating(msg.arg1, msg.arg2);
                }
                break;
            // Any other event code is only logged.
            default:
                Log.e(TAG,"[ TBrowserItem handleMessage ] Unknown type: " + msg.what);
            }
        }
    };
    
    @SuppressWarnings("unchecked")
    private static void callback(Object ref, int event, int value, int param2) {
        TBrowserItem pObj = ((WeakReference<TBrowserItem>)ref).get();
        if (null == pObj) {
            Log.e(TAG,"TBrowserItem obj from callback is null");
            return;
        }
        // obtainMessage(event, value, param2, null) puts value into arg1 and param2 into arg2.
        pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(event, value, param2, null));
    }
}
