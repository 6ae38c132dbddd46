/*
 * Shows a loading screen with an advert image while it either signs in offline or goes straight to
 * the category list, then opens CMMainUI. onCreate starts the advert download and picks one of
 * four paths, based on whether a session id exists and on CurrentType(). The login callback and
 * getMainCategory both lead to a category refresh or a cached read, and every path then posts
 * message 0 to the handler. The handler shows the error dialog if no categories are held and
 * otherwise opens the main screen, waiting once more if the advert has not finished. The handler
 * and the advert callback share the showAdvert flag and the pending message 0.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMAdvert;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CMLoadingUI extends BaseActivity implements IMCommon.IMUpdateDataListener {
    private CMCategory mCategory = null;
    private CMLogin mLogin = null;
    private ImageView imgView = null;
    private CMAdvert mAdvert = null;
    /**
     * Set when the advert callback finishes, or after the handler has already waited once. While
     * it is false, the handler delays navigation by 3 seconds instead of leaving.
     */
    boolean showAdvert = false;
    private Handler handler = new Handler()
    {//必非静态
        public void handleMessage(Message msg)
        {
            // onDestroy nulls mCategory, so a message still queued after the activity is gone does
            // nothing.
            if (mCategory != null && handler!=null) {
                switch (msg.what) {
                    case 0:
                        if (mCategory.GetItemCount() <= 0) {
                            stopLogin();
                        } else {
                            // With categories cached today, message 0 arrives at 5 s. If the
                            // advert has not finished, the message is posted again and the main
                            // screen opens at 8 s; otherwise it opens at 5 s.
                            if(!showAdvert){
                                handler.sendEmptyMessageDelayed(0,3000);
                                showAdvert = true;
                            }else{
                                GoMain();
                            }
                        }
                        break;
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);

        imgView = (ImageView)findViewById(R.id.adImg);
        CMGlobal.getInstance().CopyRawFile();

        CMFavorites.GetInstance();
        mCategory = CMCategory.GetInstance();

        final CMGeneral cmGeneral = new CMGeneral();

        // On success, the category list is loaded without forcing a refresh, so getMainCategory's
        // cache checks still apply.
        mLogin = new CMLogin(new IMCommon.IMLoginListener() {

            @Override
            public void OnLogin(int Result, int HasNewVersion) {
                switch (Result) {
                    case IMCommon.TResult.ESuccess:
                        // Only success continues loading. Any other result shows the error
                        // dialog, as a missing session does.
                        loadFromdbs();
                        getMainCategory(false);
                        break;
                    default:
                        stopLogin();
                        break;
                }
            }
        });

        if (mAdvert == null) {
            mAdvert = new CMAdvert();
            mAdvert.SetListener(new IMCommon.IMUpdateDataListener(){

                @Override
                public void OnUpdateDataProgress(int nPercent) {
                }

                @Override
                public void OnUpdateDataFinish(int Result) {
                    showAdvert = true;
                    // Falls back to the bundled advert drawable when the download failed, the list
                    // has no first entry, or its URL is empty.
                    if(Result == IMCommon.TResult.ESuccess && imgView != null&&mAdvert!=null && mAdvert.get(0)!=null) {
                        if(!TextUtils.isEmpty(mAdvert.get(0).GetUrl()))
                            WebImageCache.getInstance().loadBitmap(imgView,mAdvert.get(0).GetUrl(),0);
                        else
                            WebImageCache.getInstance().loadBitmap(imgView,null, R.drawable.advert);
                    }else{
                        WebImageCache.getInstance().loadBitmap(imgView,null, R.drawable.advert);
                    }
                    // Acts only when navigation is already queued: the pending message is pushed
                    // back to 3 seconds from now so the image stays visible. For example,
                    // finishing at 6 s moves a message due at 8 s to 9 s.
                    if(handler != null && handler.hasMessages(0)){
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }
                }

            });
        }
        // Runs alongside the login or category load below; the two meet only through showAdvert
        // and message 0.
        mAdvert.UpdateData();
        // With a session id, type 0 signs in offline and other types read categories without
        // forcing. Without one, type 0 shows the error at once and other types force a fresh
        // category download.
        if (cmGeneral.IsSidExist()) {
            if (CMGlobal.getInstance().CurrentType()==0) {
                LoginOffline();
            } else {
                getMainCategory(false);
            }
        } else {
            if (CMGlobal.getInstance().CurrentType()==0) {
                stopLogin();
            } else {
                getMainCategory(true);
            }
        }
    }

    public void LoginOffline(){
        if (mLogin != null) {
            // Uses the enterprise id from the properties and the saved credentials; a null mLogin
            // makes this a no-op.
            String eid = CMGlobal.getInstance().readPropertiesURL("enterpriseId");
            mLogin.LoginOffline(eid, CMSettings.GetInstance().GetUserName(),
                    CMSettings.GetInstance().GetUserPass(),false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCategory != null) {
            // Cancelling stops pending loads, and clearing the field turns the handler's message
            // processing into a no-op.
            mCategory.Cancel();
            mCategory = null;
        }
        if(mAdvert!=null){
            mAdvert.Cancel();
            mAdvert = null;
        }
    }

    public void stopLogin(){
        // Built as a progress dialog and switched to the error type before showing. Confirming
        // closes the loading screen, so the app goes no further.
        SweetAlertDialog dialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(R.string.networkerr)).setConfirmText(getString(R.string.OK))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        CMLoadingUI.this.finish();
                    }
                }).changeAlertType(SweetAlertDialog.ERROR_TYPE);
        dialog.show();
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {
    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // Records today's date and the current version text, so isTodayUpdated skips the download
        // until the date or the version changes.
        if (Result == IMCommon.TResult.ESuccess) {
            SharedPreferences spf = getSharedPreferences("cat_info", Context.MODE_PRIVATE);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String newDate = sdf.format(new Date());
            spf.edit().putString("update_date", newDate).commit();
            spf.edit().putString("update_ver", getString(R.string.abouttext)).commit();
        }
        // Posted even on failure, so the handler decides from the item count whether to show the
        // error or continue.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void GoMain(){
        Intent intent = new Intent();
        intent.setClass(this, CMMainUI.class);
        startActivity(intent);
        finish();
    }

    public void getMainCategory(boolean retLogin){
        // This activity's OnUpdateDataFinish receives the result of UpdateCategoryList.
        mCategory.SetListener(this);
        boolean isUpdated = isTodayUpdated();
        // Downloads unless cached data loaded, is non-empty and was refreshed today for this
        // version. Otherwise navigation is scheduled after 5 seconds.
        if (retLogin
                || !mCategory.GetCacheData()
                || mCategory.GetItemCount() == 0
                || !isUpdated) {
            mCategory.UpdateCategoryList();
        }else{
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    private boolean isTodayUpdated() {
        SharedPreferences spf = getSharedPreferences("cat_info", Context.MODE_PRIVATE);
        String catDate = spf.getString("update_date", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String newDate = sdf.format(new Date());
        String catVer = spf.getString("update_ver", "");
        // Both values must match, so a new day or a changed about text forces a fresh download.
        // Before anything is stored, the date comparison fails.
        return catVer.equals(getString(R.string.abouttext)) && newDate.equals(catDate);
    }
}
