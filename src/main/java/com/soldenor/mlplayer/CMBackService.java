/*
 * Runs in the background, asking CMGetNewContent for new content each hour and cycling a status
 * bar notification through the fetched items every 15 seconds. Tapping the notification restarts
 * this service with the item's index as an extra, and HandleCommand opens the matching screen by
 * content type. Browser items go through CMGlobal navigation, while exams, exercises and surveys
 * are shown in DetailActivity with the fragment left in CMGlobal.mDetailFragment. onDestroy
 * cancels both timers and removes the notification.
 */
package com.soldenor.mlplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TNewContentItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.phone.DetailActivity;

import java.util.Timer;
import java.util.TimerTask;

public class CMBackService extends Service
{
	/**
	 * One hour and fifteen seconds, in milliseconds.
	 */
	private static final long UPDATE_INTERVAL = 60*60*1000;
	private static final long SHOW_INTERVAL = 15*1000;
	
	private Timer mTimer = new Timer();
	private Timer mShowTimer = new Timer();
	private boolean mScheduled = false;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		HandleCommand(intent);
	}
	

	@Override
	public void onDestroy()
	{
		if (mTimer!=null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mShowTimer!=null)
		{
			mShowTimer.cancel();
			mShowTimer = null;
		}
		
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as setNotification, so this removes the one notification it posts.
		nm.cancel(R.string.app_name);
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		HandleCommand(intent != null ? intent : new Intent());
		// START_STICKY lets the system restart the service with a null intent, which starts the
		// timers again as a start without extras does.
		return START_STICKY;
	}
	
	void HandleCommand(Intent intent)
	{
		if (intent != null)
		{
			Bundle extra = intent.getExtras();
			if (extra != null)
			{
				// The index placed on the intent by setNotification.
				int index = extra.getInt(cIndex);
				
				CMGetNewContent pNewContent = CMGetNewContent.GetInstance();
				
				int nContentType = pNewContent.GetItemType(index);
				// Types 1 and 2 open a browser item, 3 an exam, 4 an exercise and 5 a survey;
				// other values and failed lookups do nothing.
				if (nContentType==1 || nContentType==2)
				{
					TBrowserItem item = new TBrowserItem();
					if (pNewContent.GetBrowserItem(index, item))
					{
						CMGlobal gl = CMGlobal.getInstance();
						gl.NavgateItem(this, item, -1);
					}
				}
				else if (nContentType==3)
				{
					TExamListItem item = new TExamListItem();
					if (pNewContent.GetExamItem(index, item))
					{
						// An unfinished exam opens with mode 4, a finished one with mode 5.
						int nType;
						if (!item.GetIsComplete())
							nType = 4;
						else
							nType = 5;
						
						CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(nType, item.GetID(), item.GetTitle(), 0, 0);
						PushFragmentToDetails(fragment);
					}
				}
				else if (nContentType==4)
				{
					TExerciseListItem item = new TExerciseListItem();
					if (pNewContent.GetExerciseItem(index, item))
					{
						CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(1, item.GetID(), item.GetTitle(), 0, 0);
						PushFragmentToDetails(fragment);
					}
				}
				else if (nContentType==5)
				{
					TSurveyListItem item = new TSurveyListItem();
					if (pNewContent.GetSurveyItem(index, item))
					{
						CMSurveyFragment fragment = CMSurveyFragment.newInstance(item.GetID(), item.GetTitle());
						PushFragmentToDetails(fragment);
					}
				}
			}
			else if (!mScheduled)
			{
				// a second start without extras keeps the timers already running
				mScheduled = true;
				mTimer.scheduleAtFixedRate(new TimerTask()
				{ 
					@Override
					public void run()
					{
						// The update asks the server on the timer thread and returns, so the timer
						// runs it again each hour (a Looper prepared and looped here kept the thread).
						CMGetNewContent.GetInstance().Update();
					}
				}, 0, UPDATE_INTERVAL);
				
				mShowTimer.scheduleAtFixedRate(new TimerTask()
				{ 
					// Kept across runs so the notification advances one item per tick; starting at
					// -1 the first shown is 0, and with three items it goes 0, 1, 2, 0. If the
					// list shrinks so i is past the end, it restarts at 0.
					int i=-1;
					@Override
					public void run()
					{
						CMGetNewContent pNewContents = CMGetNewContent.GetInstance();
						int count = pNewContents.GetItemCount();
						if(count > 0)
						{
							if (i<count-1)
								i++;
							else
								i=0;
							
							setNotification(i);
						}
					}
				}, 0, SHOW_INTERVAL);
			}
		}
	}

	public void setNotification(int i)
	{
		TNewContentItem item = new TNewContentItem();
		
		CMGetNewContent pNewContents = CMGetNewContent.GetInstance();
		pNewContents.GetContentItem(i, item);
		
		Intent it = new Intent(this, CMBackService.class);
		it.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(cIndex, i);
		
		// Using the index as request code keeps one pending intent per item, so one item's extras
		// do not replace another's.
		PendingIntent contentIntent = PendingIntent.getService(this, i, it, PendingIntent.FLAG_ONE_SHOT);
		Notification notification = new Notification(R.drawable.icon, item.GetTitle(),
				System.currentTimeMillis());
		notification.setLatestEventInfo(this, item.GetTitle(), item.GetDescription(), contentIntent);
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id means each tick replaces the previous notification.
		nm.notify(R.string.app_name, notification);
	}
	
	public void PushFragmentToDetails(BaseFragment fragment)
	{
		Intent intent = new Intent();
		intent.setClass(this, DetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The fragment itself travels through the shared CMGlobal field; the intent carries only
		// its hash code.
		intent.putExtra("hash", fragment.hashCode());
		CMGlobal.getInstance().mDetailFragment = fragment;
		this.startActivity(intent);
	}
	
	public static final String cIndex = "index";
	public static final String cExtra = "CMGetNewContent";
}
