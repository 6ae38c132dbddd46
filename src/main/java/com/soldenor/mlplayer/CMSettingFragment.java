/*
 * Builds a settings screen of four lists (player, notifications, account and maintenance, about),
 * each a SettingAdapter filled with SettingItem rows in onActivityCreated. Each row has its own
 * click listener. Player rows open single-choice dialogs that write to the shared CMSettings
 * instance, update the row's detail text and redraw the list. Settings changes stay in CMSettings
 * until onPause calls Save. The update row registers a global update listener, and onDestroyView
 * clears it again.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;

public class CMSettingFragment extends BaseFragment {
	
	/**
	 * Passes the bundle through as fragment arguments; onActivityCreated reads an optional "title"
	 * string from it.
	 */
	public static CMSettingFragment newInstance(Bundle bd) {
		CMSettingFragment f = new CMSettingFragment();
		f.setArguments(bd);
		return f;
	}
	/**
	 * One adapter per ListView; the dialog callbacks keep these fields so they can reach the row
	 * they must refresh.
	 */
	private SettingAdapter mAdapterPlayer = null;
	private SettingAdapter mAdapterSetting = null;
	private SettingAdapter mAdapterOther = null;
	private SettingAdapter mAdapterAbout = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting, container, false);
	}

	/**
	 * Needs the view inflated by onCreateView, since every list and the tab bar are looked up
	 * through getView().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String title = null;
		if (getArguments() != null) {
			title = getArguments().getString("title");
		}
		// A null or empty "title" argument falls back to the default settings title.
		if (title != null && title.length() != 0) {
			setTitle(title);
		}else {
			setTitle(getString(R.string.setting));
		}
		// On a pad the tab bar is made INVISIBLE, which keeps its space in the layout; otherwise a
		// back button is shown on the left instead.
		if(CMGlobal.getInstance().IsPad())
		{
			RadioGroup rbgTab = (RadioGroup) getView().findViewById(R.id.tab_bar);
			rbgTab.setVisibility(View.INVISIBLE);
		}else {
			setLeftBack();
		}
		setRightNaviNone();
		

		
		final CMSettings set = CMSettings.GetInstance();
		// pos gives both the insert position and the item's index field, so index equals the row's
		// position in its own adapter; it is reset to 0 before each new list.
		int pos = 0;
		mAdapterPlayer = new SettingAdapter(getActivity(),R.layout.listitem_setting);
		
		final SettingItem BufferItem = new SettingItem();
		BufferItem.index = pos;
		BufferItem.type = 0;
		BufferItem.name = getString(R.string.buffertime);
		// Detail shows the stored buffer time in seconds, e.g. a stored 60 gives "<60" plus the
		// seconds label plus ">".
		BufferItem.detail = String.format("<%d%s>", set.GetBufTime(), getString(R.string.second));
		BufferItem.check = false;
		BufferItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				int buftime = set.GetBufTime();
				String [] strGroup = new String[5];
				int sel = 0;
				// Offers 30, 60, 90, 120 and 150 seconds; e.g. buftime 90 matches at i = 2, so the
				// third choice is preselected. A value not in this set leaves sel at 0, so 30
				// seconds is preselected.
				for(int i = 0; i < 5; i++)
				{
					if((i + 1) * 30 == buftime)
					{
						sel = i;
					}
					strGroup[i] = ((i + 1) * 30 + getString(R.string.second));
				}
				new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.buffertime))
				.setSingleChoiceItems(strGroup, sel, 
                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                	   // Maps the chosen position back to seconds, e.g. position 3 gives 120.
                	   int buftime = (whichButton + 1) * 30;
                	   CMSettings set = CMSettings.GetInstance();
                	   set.SetBufTime(buftime);
                	   // getItem(index) returns the row object stored in the adapter, so changing
                	   // its detail and calling notifyDataSetChanged is enough to redraw the new
                	   // value.
                	   SettingItem item = mAdapterPlayer.getItem(BufferItem.index);
					   item.detail = String.format("<%d%s>", set.GetBufTime(), getString(R.string.second));
                	   dialog.dismiss();
                	   mAdapterPlayer.notifyDataSetChanged();
                   }
				}).create().show();	
			}
		};
		mAdapterPlayer.insert(BufferItem, pos++);
		
		final SettingItem ModeItem = new SettingItem();
		ModeItem.index = pos;
		ModeItem.type = 0;
		ModeItem.name = getString(R.string.playmode);
		// Mode 1 is shown as full and any other stored value as common.
		ModeItem.detail = String.format("<%s>", set.GetPlayMode() == 1 ? getString(R.string.full) : getString(R.string.common));
		ModeItem.check = false;
		ModeItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				String [] strGroup = {getString(R.string.full), getString(R.string.common)};
				int index = set.GetPlayMode();
				new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.playmode))
				.setSingleChoiceItems(strGroup, index -1, 

                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {

                	   CMSettings set = CMSettings.GetInstance();
                	   // Writes back as position plus one, so "full" stores 1 and "common" stores
                	   // 2, matching the label test used for the detail text.
                	   set.SetPlayMode((whichButton +1));
                	   SettingItem item = mAdapterPlayer.getItem(ModeItem.index);
					   item.detail = String.format("<%s>", set.GetPlayMode() == 1 ? getString(R.string.full) : getString(R.string.common));
                	   dialog.dismiss();
                	   mAdapterPlayer.notifyDataSetChanged();
                   }

				}).create().show();	

			}
		};
		mAdapterPlayer.insert(ModeItem, pos++);
		
		final SettingItem ScreenModeItem = new SettingItem();
		ScreenModeItem.index = pos;
		ScreenModeItem.type = 0;
		ScreenModeItem.name = getString(R.string.fullscreenmode);
		// Screen mode uses the same one-based encoding as play mode: 1 keeps the scale, anything
		// else fills the screen.
		ScreenModeItem.detail = String.format("<%s>", set.GetFullScreenMode() == 1 ? getString(R.string.keepscale) : getString(R.string.fillfull));
		ScreenModeItem.check = false;
		ScreenModeItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CMSettings set = CMSettings.GetInstance();
				String [] strGroup = {getString(R.string.keepscale), getString(R.string.fillfull)};
				int index = set.GetFullScreenMode();
				new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.icon)
				.setTitle(getString(R.string.fullscreenmode))
				.setSingleChoiceItems(strGroup, index -1, 

                       new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {

                	   CMSettings set = CMSettings.GetInstance();
                	   set.SetFullScreenMode((whichButton +1));
                	   SettingItem item = mAdapterPlayer.getItem(ScreenModeItem.index);
					   item.detail = String.format("<%s>", set.GetFullScreenMode() == 1 ? getString(R.string.keepscale) : getString(R.string.fillfull));
                	   dialog.dismiss();
                	   mAdapterPlayer.notifyDataSetChanged();
                   }

				}).create().show();	

			}
		};
		mAdapterPlayer.insert(ScreenModeItem, pos++);

		ListView lstPlayer = (ListView) getView().findViewById(R.id.listPlayer);
		lstPlayer.setAdapter(mAdapterPlayer);
		
		
		pos = 0;
		mAdapterSetting = new SettingAdapter(getActivity(),R.layout.listitem_setting);
		final SettingItem MegItem = new SettingItem();
		MegItem.index = pos;
		// Type 1 makes the adapter draw an on/off checkbox and attach this listener to the
		// checkbox rather than to the whole row.
		MegItem.type = 1;
		MegItem.name = getString(R.string.mewmsgprompt);
		MegItem.detail = "";
		MegItem.check = set.GetNewContent();
		MegItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CMGeneral generel = new CMGeneral();
				CMSettings set = CMSettings.GetInstance();
				// Flips the stored flag first and then copies it to the row, so the checkbox shown
				// always follows the stored value.
				set.SetNewContent(!set.GetNewContent());
				SettingItem item = mAdapterSetting.getItem(MegItem.index);
				item.check = set.GetNewContent();
				// Turning prompts on resumes push only when not offline; turning them off always
				// stops push.
				if(item.check)
				{
					if(!generel.IsOffline())
						JPushInterface.resumePush(getActivity());
				}else {
					JPushInterface.stopPush(getActivity());
				}
				mAdapterSetting.notifyDataSetChanged();

			}
		};
		mAdapterSetting.insert(MegItem, pos++);
		
		ListView lstSetting = (ListView) getView().findViewById(R.id.listSetting);
		lstSetting.setAdapter(mAdapterSetting);
		
		pos = 0;
		mAdapterOther = new SettingAdapter(getActivity(),R.layout.listitem_setting);
		
		CMGeneral general = new CMGeneral();
		// The password row is added only when enabled, so when it is missing every later row in
		// this list moves up one position.
		if(general.ResetPasswordEnabled())
		{
			SettingItem pwdItem = new SettingItem();
			
			pwdItem.index = pos;
			pwdItem.type = 0;
			pwdItem.name = getString(R.string.menupwdchange);
			pwdItem.detail = "";
			pwdItem.check = false;
			pwdItem.listener = new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// If GoLogin returns true, the click stops here and the reset-password dialog
					// is not shown.
					if(CMGlobal.getInstance().GoLogin(v, getActivity()))
						return;
					CMResetPasswordFragment fragment = CMResetPasswordFragment.newInstance();
					((BaseActivity) getActivity()).ShowDialogFragment(fragment);
					return ;
				}
			};
			mAdapterOther.insert(pwdItem, pos++);
			
		}
		
		SettingItem cleanItem = new SettingItem();
		
		cleanItem.index = pos;
		cleanItem.type = 0;
		cleanItem.name = getString(R.string.clearcache);
		cleanItem.detail = "";
		cleanItem.check = false;
		cleanItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ClearCache's boolean result decides which of the two toasts is shown.
				if(CMGlobal.getInstance().ClearCache())
					Toast.makeText(
							getActivity(),
							getText(R.string.clearcache_success)
									.toString(), Toast.LENGTH_SHORT).show();
				else {
					Toast.makeText(
							getActivity(),
							getText(R.string.clearcache_failed)
									.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		mAdapterOther.insert(cleanItem, pos++);
		
		SettingItem updateItem = new SettingItem();
		
		updateItem.index = pos;
		updateItem.type = 0;
		updateItem.name = getString(R.string.update);
		updateItem.detail = "";
		updateItem.check = false;
		updateItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CMGeneral general = new CMGeneral();
				// Offline, the check is never started and only a network error toast is shown.
				if(general.IsOffline())
				{
					Toast.makeText(getActivity(), 
		    				getString(R.string.networkerr), 
		    				Toast.LENGTH_SHORT).show();
					return ;
				}
				// Allows the check on any network and turns off the library's own popup, so the
				// listener below decides what the user sees.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
		    	UmengUpdateAgent.setUpdateAutoPopup(false);
		    	UmengUpdateListener umListener = new UmengUpdateListener(){
		    		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		    		    switch (updateStatus) {
			      		    case 0: // has update
			      		    	UmengUpdateAgent.showUpdateDialog(CMSettingFragment.this.getActivity(), updateInfo);
			      		        break;
			      		    case 1: // has no update
			      		    Toast.makeText(getActivity(), 
				    				getString(R.string.umnoupdate), 
				    				Toast.LENGTH_SHORT).show();
			      		        break;
			      		    case 2: // none wifi
			      		    Toast.makeText(getActivity(), 
				    				getString(R.string.umnoupwifi), 
				    				Toast.LENGTH_SHORT).show();
			      		        break;
			      		    case 3: // time out
			      		    Toast.makeText(getActivity(), 
				    				getString(R.string.umouttime), 
				    				Toast.LENGTH_SHORT).show();
			      		        break;
		    		    }
		    		}
		    	};
		    	// The listener is registered globally before update() runs, so the asynchronous
		    	// result reaches this fragment; onDestroyView removes it again.
		    	UmengUpdateAgent.setUpdateListener(umListener);

		        UmengUpdateAgent.update(CMSettingFragment.this.getActivity());

			}
		};
		mAdapterOther.insert(updateItem, pos++);
		
		
		SettingItem logoutItem = new SettingItem();
		
		logoutItem.index = pos;
		logoutItem.type = 0;
		logoutItem.name = getString(R.string.logout);
		logoutItem.detail = "";
		logoutItem.check = false;
		logoutItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs out first and then returns to the home screen.
				CMGlobal.getInstance().LogOut(getActivity());
				CMGlobal.getInstance().goHome(getActivity());
			}
		};
		mAdapterOther.insert(logoutItem, pos++);
		ListView lstOther = (ListView) getView().findViewById(R.id.listOther);
		lstOther.setAdapter(mAdapterOther);
		
		pos = 0;
		mAdapterAbout = new SettingAdapter(getActivity(), R.layout.listitem_setting);
		SettingItem aboutItem = new SettingItem();
		
		aboutItem.index = pos;
		aboutItem.type = 0;
		aboutItem.name = getString(R.string.about);
		aboutItem.detail = "";
		aboutItem.check = false;
		aboutItem.listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CMAboutFragment fragment = CMAboutFragment.newInstance();
				((BaseActivity) getActivity()).ShowDialogFragment(fragment);
			}
		};
		mAdapterAbout.insert(aboutItem, pos++);
		
		// Each of the four lists gets its own adapter, so each list's last row hides its own
		// divider.
		ListView lstAbout = (ListView) getView().findViewById(R.id.listAbout);
		lstAbout.setAdapter(mAdapterAbout);

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Settings chosen in the dialogs are persisted only here, when the fragment pauses.
		CMSettings.GetInstance().Save();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the global update listener stops a late update result from calling back into
		// this fragment after its view is gone.
		if(getView() != null)
			UmengUpdateAgent.setUpdateListener(null);

	}

	/**
	 * One settings row: index is its position in its adapter, detail is shown only when non-empty,
	 * check drives the on/off state, and listener handles clicks.
	 */
	static class SettingItem {
		int index;
		int type; //0 : HAVE_ARROW; 1 : ONOFF; otherwise : ONLY_TEXT
		String name;
		String detail;
		boolean check;
		OnClickListener listener;
	}
	
	/**
	 * Array adapter that draws SettingItem rows with a cached ViewHolder per recycled view.
	 */
	public class SettingAdapter extends ArrayAdapter<SettingItem> {

		private LayoutInflater mInflater = null;

		public SettingAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated from listitem_setting and its child views are cached in a
			// ViewHolder tag; recycled rows reuse that tag and skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_setting, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.detail = (TextView) convertView
						.findViewById(R.id.detail);
				holder.settingbutton = (CheckBox)convertView.findViewById(R.id.settingbutton);
				holder.cutLine = convertView.findViewById(R.id.cut_line);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SettingItem item = getItem(position);
			holder.name.setText(item.name);
			// An empty detail string removes the detail view from the layout with GONE, not just
			// hides it.
			if(item.detail.length() <= 0)
			{
				holder.detail.setVisibility(View.GONE);
			}else {
				holder.detail.setVisibility(View.VISIBLE);
				holder.detail.setText(item.detail);
			}
			// Type 0 shows an arrow icon on the button, type 1 shows an on/off graphic checked
			// from item.check, and any other type hides the button.
			if(item.type == 0)
			{
				holder.settingbutton.setBackgroundResource(0);
				holder.settingbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.li_arrowright, 0, 0, 0);
				holder.settingbutton.setVisibility(View.VISIBLE);
			}else if(item.type == 1)
			{

				holder.settingbutton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.but_onoff_fg, 0, 0, 0);
				holder.settingbutton.setChecked(item.check);
				holder.settingbutton.setVisibility(View.VISIBLE);
			}else {
				holder.settingbutton.setVisibility(View.GONE);
			}
			if(item.listener != null)
			{
				// On/off rows take clicks on the checkbox itself; all other rows take clicks
				// anywhere on the row.
				if(item.type == 1)
					holder.settingbutton.setOnClickListener(item.listener);
				else {
					convertView.setOnClickListener(item.listener);
					
				}
			}
			// The divider is hidden only on the last row, e.g. in a three-row list on position 2.
			if(position == getCount() -1)
				holder.cutLine.setVisibility(View.GONE);
			else {
				holder.cutLine.setVisibility(View.VISIBLE);	
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView detail;
			CheckBox settingbutton;
			View cutLine;
		}
	}

}
