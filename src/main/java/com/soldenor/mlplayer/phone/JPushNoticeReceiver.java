/*
 * Reacts to JPush notification broadcasts. When a notification arrives, the stored push state is
 * reset with empty command fields. When the user opens a notification and isAppRun finds no app
 * screen running, the command is stored and the loading screen starts in a new task. Otherwise the
 * command is dispatched at once through HandleCommand.
 */
package com.soldenor.mlplayer.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.CMLoadingUI;

public class JPushNoticeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
			System.out.println("收到了通知");
			Bundle b = new Bundle();
			// Empty strings replace any cmdtype and cmdkeys left over from an earlier push.
			b.putString("cmdtype", "");
			b.putString("cmdkeys", "");
			PushMessageUtils.saveIsPush(false, b);
		}
		else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			if(!PushMessageUtils.isAppRun(context)){
					Bundle bundle = PushMessageUtils.getBundleData(intent);
					PushMessageUtils.saveIsPush(true, bundle);
					Intent messgeIntent = new Intent();
					messgeIntent.setClass(context, CMLoadingUI.class);
					// NEW_TASK is needed to start an activity from a receiver's non-activity
					// context.
					messgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(messgeIntent); 
			} else {
				Bundle bundle = PushMessageUtils.getBundleData(intent);
				PushMessageUtils.HandleCommand(bundle, context);			
			}
		}
	}
}
