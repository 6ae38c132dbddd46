/*
 * Static helpers for push handling. They read manifest meta-data and decide whether an app screen
 * sits in a running task. They turn JPush's extra JSON into a Bundle holding cmdtype and cmdkeys,
 * and record that state in the CMGetNewContent singleton. HandleCommand starts TransitionActivity
 * with a copy of the bundle. The remaining helpers flatten survey, exam and Q&A items into Bundles
 * flagged "isPush", and read a survey back from a Bundle.
 */
package com.soldenor.mlplayer.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageUtils {
	/**
	 * Activity class names that isAppRun matches against running tasks.
	 */
	public static final String PAGNAME = "com.soldenor.mlplayer.CMMainUI";
	public static final String PAGNAME_D = "com.soldenor.mlplayer.phone.DetailActivity";
	
	/**
	 * Returns null for null arguments, for an unknown package, for absent meta-data, and for a key
	 * with no String value.
	 */
	public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
        	return null;
        }
        try {
             ApplicationInfo ai = context.getPackageManager()
	                .getApplicationInfo(context.getPackageName(),
	                        PackageManager.GET_META_DATA);
	        if (null != ai) {
	               metaData = ai.metaData;
	        }
	        if (null != metaData) {
	               apiKey = metaData.getString(metaKey);
	        }
        } catch (PackageManager.NameNotFoundException e) {
        
        }
        return apiKey;
    }
	
	/**
	 * 判断是否在前台运行
	 * @param context 应用上下文
	 * @return true 在前台 false 不在前台
	 */
	public static boolean isAppRun(Context context){
		boolean isAppRunning = false;  
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
        for (ActivityManager.RunningTaskInfo info : list) {  
            // A task counts when its top activity is the main, login or detail screen, or its base
            // activity is the main or detail screen. The login screen counts only as the top. For
            // example, a task whose base is CMMainUI and whose top is some other activity returns
            // true.
            if (info.topActivity.getClassName().equals(PAGNAME) 
                    || info.topActivity.getClassName().equals("com.soldenor.mlplayer.CMLoginUI")
                    || info.baseActivity.getClassName().equals(PAGNAME)
                    || info.topActivity.getClassName().equals(PAGNAME_D)
                    || info.baseActivity.getClassName().equals(PAGNAME_D)) {  
                isAppRunning = true;  
                break;
            }  
        } 
        
        return isAppRunning;
	}
	
	/**
	 * 从Intent里获取Bundle数据
	 * @param intent
	 * @return
	 */
	public static Bundle getBundleData(Intent intent){
		// The result is never null. It stays empty when the extra is missing or is not valid JSON.
		// If "cmdtype" exists but "cmdkeys" does not, the second getString throws after the first
		// put, so the bundle holds only cmdtype.
		Bundle bundle = new Bundle();

		//获取Intent的Extras里的消息
		String message = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if(message != null){
			try {
				JSONObject jsonObject = new JSONObject(message);
				bundle.putString("cmdtype", jsonObject.getString("cmdtype"));
				bundle.putString("cmdkeys", jsonObject.getString("cmdkeys"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bundle;
	}
	
	/**
     * 保存配置
     * @param content
     * @param context
     */
     public static void saveParams(String content,Context context){
    	// If parsing fails or a key is missing, user_id stays "" and that value is still written
    	// over any earlier one.
    	String user_id = "";
    	try {
    		JSONObject params = new JSONObject(content);
    		JSONObject response_params = params.getJSONObject("response_params");
    		user_id = response_params.getString("user_id");
    		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("user_id", user_id);
		// commit() writes synchronously on the calling thread.
		editor.commit();              
    }
     
	/**
	 * 存储我是否被推送过的信息
	 * @param isPush 我是否被推送过
	 * @param bundle 带有参数的包
	 */
	public static void saveIsPush(boolean isPush, Bundle bundle){
		// All three fields of the shared singleton are overwritten. A missing bundle key yields
		// null for the type or id.
		CMGetNewContent.GetInstance().Set_isPush(isPush);
		CMGetNewContent.GetInstance().Set_cmdtype(bundle.getString("cmdtype"));
		CMGetNewContent.GetInstance().Set_cmdID(bundle.getString("cmdkeys"));
	}
	
	/**
	 * 处理指令
	 * @param bundle 带有参数的包
	 * @param context 当前启动的应用程序的上下文
	 */
	public static void HandleCommand(Bundle bundle, Context context){
		if(bundle == null || context == null)
			return;
		
		String typeValue = bundle.getString("cmdtype");
		
        // Only a non-empty cmdtype starts an activity. The bundle saved when a notification
        // arrives holds empty strings, and nothing starts for it.
        if(typeValue != null && !typeValue.equals("")){
			Intent resIntent = new Intent();
			
			resIntent.setClass(context, TransitionActivity.class);
			
			//FLAG_ACTIVITY_NEW_TASK 开启一个新页面
			resIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// A copy: CMMainUI.isPush empties its bundle right after, and this host does not parcel
			// the intent when it starts the activity.
			resIntent.putExtra("bundle", new Bundle(bundle));
			
			context.startActivity(resIntent);
        }
	}
	
	/**
	 * 收起来的小调查转成Bundle
	 * @param item 小调查item
	 * @return 转成Bundle后的Item
	 */
	public static Bundle TSurveyListItemToBundle(TSurveyListItem item){
		// Surveys are marked type 1. The exam-only keys are filled with zeros, false or "", so
		// readers find the same key set as in exam bundles.
		Bundle b = new Bundle();
		
		b.putBoolean("isPush", true);
		b.putInt("type", 1);
		b.putString("id", item.GetID());
		b.putString("title", item.GetTitle());
		b.putString("desc", item.GetDesc());
		b.putString("date", item.GetExpiredate());
		b.putString("category", "");
		b.putInt("vitecount", item.GetInvitecount());
		b.putInt("completecount", item.GetCompletecount());
		b.putInt("questioncount", 0);
		b.putInt("time", 0);
		b.putInt("fullmark", 0);
		b.putInt("passmark", 0);
		b.putBoolean("iscomplete", false);
		b.putString("url", "");
		
		return b;
	}
	
	/**
	 * 将Bundle转换成小调查数据
	 * @param b 带有调查信息的Bundle
	 * @return
	 */
	public static TSurveyListItem BundleToTSurveyListItem(Bundle b){
		// Only six fields are read back. Missing int keys give 0, and isPush, type and the zeroed
		// exam fields are not carried over.
		TSurveyListItem item = new TSurveyListItem();
		
		item.SetID(b.getString("id"));
		item.SetTitle(b.getString("title"));
		item.SetDesc(b.getString("desc"));
		item.SetExpiredate(b.getString("date"));
		item.SetInvitecount(b.getInt("vitecount"));
		item.SetCompletecount(b.getInt("completecount"));
		
		return item;
	}
	
	/**
	 * 考试转成bundle
	 * @param item
	 * @return
	 */
	public static Bundle TExamListItemToBundle(TExamListItem item){
		Bundle b = new Bundle();
		
		b.putBoolean("isPush", true);
		// Exams are marked type 3. "vitecount" holds the user complete count and "completecount"
		// the require count, the reverse of what the survey fields use.
		b.putInt("type", 3);
		b.putString("id", item.GetID());
		b.putString("title", item.GetTitle());
		b.putString("desc", item.GetDesc());
		b.putString("date", item.GetPubdate());
		b.putString("category", item.GetCategory());
		b.putInt("vitecount", item.GetUsercompletecount());
		b.putInt("completecount", item.GetRequirecount());
		b.putInt("questioncount", item.GetQuestioncount());
		b.putInt("time", item.GetDuration());
		b.putInt("fullmark", item.GetFullmark());
		b.putInt("passmark", item.GetPassmark());
		b.putBoolean("iscomplete", item.GetIsComplete());
		b.putString("url", item.GetRankurl());
		
		return b;
	}
	
	/**
	 * 问答转成bundle
	 * @param item
	 * @return
	 */
	public static Bundle TQaListItemToBundle(TQAItem item){
		// The Q&A fields are gathered in a separate bundle and merged with putAll. Unlike the
		// other converters this bundle has no "type" key, and "category" holds the category title.
		Bundle b = new Bundle();
		
		b.putBoolean("isPush", true);

		Bundle bd = new Bundle();
		bd.putString("qaimage", item.GetThumburl());
		bd.putString("qaimagetwo", item.GetPic_url());
		bd.putString("questionid", item.GetID());
		bd.putString("questioner", item.GetQuestioner_username());
		bd.putString("icon", item.GetQuestioner_icon());
		bd.putString("name", item.GetQuestioner_fullname());
		bd.putString("question", item.GetQuestion());
		bd.putInt("pv", item.GetPV());
		bd.putInt("count", item.GetAnswercount());
		bd.putInt("value", item.GetValue());
		bd.putString("pubdate", item.GetPubdate());
		
		bd.putInt("attention", item.GetAttention());
		bd.putString("category", item.GetQcategorytitle());
		b.putAll(bd);
		
		return b;
	}
}
