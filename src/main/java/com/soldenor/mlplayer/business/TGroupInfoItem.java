/*
 * Represents one chat group whose id, jid, name, pwd and description are read from the JSONObject
 * mData, while every setter, the other getters and group actions such as invite, kick, exit and
 * disband are declared native. The public constructor passes a WeakReference to itself into
 * nativeConstructor, which discards it on the Java side. callback resolves such a reference and
 * posts a Message to mHandler on the main looper, which forwards events 1 and 2 to the single
 * update listener. SetListener both stores that listener and passes it to the native
 * nativeSetListener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

//类定义
public class TGroupInfoItem {
    /**
     * Ignores weak_this, so the Java side keeps no reference to the item.
     */
    private void nativeConstructor(Object weak_this) { }
    private void nativeDestructor() { mData = null; }
    /**
     * Ignores nativeObj and skips nativeConstructor; mData still starts as an empty object from
     * its field initializer.
     */
    protected TGroupInfoItem(int nativeObj)
    {
        super();
    }
    protected int    mNativeObj = 0;
    private int      mJniData = 0;
    /**
     * Read by the non-native getters; no Java method in this class writes it, so they return empty
     * strings unless mData is filled elsewhere.
     */
    JSONObject mData = new JSONObject();
    
    //////////////////////////////////////////////////////////////////////
    private final static String TAG = "TGroupInfoItem-Java";
    public TGroupInfoItem()
    {
        mNativeObj = 0;
        nativeConstructor(new WeakReference<TGroupInfoItem> (this));
    }
    @Override
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
    //函数声明
    public native boolean SetID(String param);
    public native boolean SetJID(String param);
    public native boolean SetName(String param);
    public native boolean SetNickName(String param);
    public native boolean SetUserCount(int param);
    public native boolean SetFlag(int param);
    public native boolean SetPwd(String param);
    public native boolean SetDescription(String param);
    public native boolean SetIsOccupant(int param);
    public native boolean SetOwnerId(String param);
    public native boolean SetOwner(String param);
    public native boolean SetIconUrl(String param);
    public native boolean SetRoomNumber(String param);
    
    public String  GetID() { return mData.optString("id"); }
    public String  GetJID() { return mData.optString("jid"); }
    public String  GetName() { return mData.optString("name"); }
    public native String  GetNickName();
    public native int     GetUserCount();
    public native int     GetFlag();
    public String  GetPwd() { return mData.optString("pwd"); }
    public String  GetDescription() { return mData.optString("description"); }
    public native int     GetIsOccupant();
    public native String  GetOwnerId();
    public native String  GetOwner();
    public native String  GetIconUrl();
    public native String  GetRoomNumber();
    public native void Cancel();
    
    public native boolean updateGruopInfoWithName(String param);
    public native boolean updateGruopInfoWithDesc(String param);
    public native boolean updateGruopInfoWithPermis(String param);
    
    public native boolean SetGroupAdmin(String param);//设为管理员
    public native boolean RemoveGroupAdmin(String param);//移除管理员
    public native boolean KickGroupOccupant(String param); //踢人
    public native boolean InviteToGroup(String param);//群邀请
    public native boolean RequestEnterGroup(String param);//请求加入一个群组
    public native boolean AcceptUserApply(String param);//接受申请
    public native boolean RefuseUserApply(String param1, String param2);//拒绝用户加群

    public native boolean ExitGroup();//退出群组
    public native boolean DisbandGroup();//解散群组
    
    public native boolean ApplyEnterGroup(String param);//向群主发送加群申请
    public native boolean RequestDetailInfo();//获取群组的详细信息
    public native TGroupInfoItem CopyFromTGroupInfoItem(TGroupInfoItem source);

    //////////////////////////////////////////////////
    protected IMCommon.IMUpdateDataListener         m_pListener1 = null;

    /**
     * A null listener is allowed; mHandler then drops progress and finish events.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener) {
        m_pListener1 = pUpdateDataListener;
        nativeSetListener(pUpdateDataListener);
    }
    public native void nativeSetListener(Object updateListener);
       
    // 1: 页更新进度, 2: 更新完成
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
            // Codes other than 1 and 2, including the rating event 5 that TBrowserItem handles,
            // are only logged here.
            default:
                Log.e(TAG,"[ TGroupInfoItem handleMessage ] Unknown type: " + msg.what);
            }
        }
    };
    
    @SuppressWarnings("unchecked")
    private static void callback(Object ref, int event, int value, int param2) {
        TGroupInfoItem pObj = ((WeakReference<TGroupInfoItem>)ref).get();
        if (null == pObj) {
            Log.e(TAG,"TGroupInfoItem obj from callback is null");
            return;
        }
        pObj.mHandler.sendMessage(pObj.mHandler.obtainMessage(event, value, param2, null));
    }
}
