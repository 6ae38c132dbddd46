/*
 * Shows the child entries of one category, chosen by the "index" argument, as a menu list and
 * opens a screen when a row is tapped. onCreate fills mItem before onActivityCreated reads it,
 * removes "setting" and "feedback" children, and hands the rest to ApplicationAdapter. Rows get an
 * icon by type substring, a count badge for survey, sign-in and exam entries, and a "NEW" tag on
 * the tools entry until it is first opened. The fragment registers with the CMUnDone singleton so
 * the list refreshes when data arrives, and unregisters in onDestroy.
 */
package com.soldenor.mlplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.train.CMApplyListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.ui.WebImageCache;

public class CMApplicationFragment extends BaseFragment implements IMCommon.IMUpdateDataListener
{
	private ListView mlistView = null;
	private CMCategoryItem mItem = null;
	private ApplicationAdapter mAdapter = null;
	/**
	 * Read from the "app_wt" preference in onActivityCreated and cleared on the first tap of the
	 * tools entry; it drives both the NEW tag and the refresh in onResume.
	 */
	private boolean mfirst = true;  //第一次安装启动，提示用户使用新APP。
	private SharedPreferences preference = null;  
	
	/**
	 * Each of these three flags is set when its entry is tapped and never reset here, so that
	 * badge stays hidden for the rest of this fragment's life.
	 */
	private boolean mSurvy = false;
	private boolean mNoSign = false;
	private boolean mExam = false;
	
	CMMyInfo mInfo = CMMyInfo.GetInstance();
	
	/**
	 * The index goes into the arguments so it survives recreation; onCreate and the news branch
	 * read it back.
	 */
	public static CMApplicationFragment newInstance(int index)
	{
		CMApplicationFragment f = new CMApplicationFragment();
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		f.setArguments(bd);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		CMCategory pCat = CMCategory.GetInstance();
		mItem = new CMCategoryItem();
		// Fills the fresh mItem with the category entry at this index.
		pCat.GetItem(getArguments().getInt("index"), mItem);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.application_new, container, false);
	}
	
	@Override
	public void onDestroyView()
	{
		if(mlistView != null)
		{
			// Only the list is detached; mAdapter is kept, and onActivityCreated reuses it when
			// the view is rebuilt.
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// CMUnDone is shared, so clearing the listener stops its callbacks from reaching a
		// destroyed fragment.
		CMUnDone.GetInstance().SetListener(null);
		super.onDestroy();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(mItem!=null)
		{
			String sTitle = mItem.GetTitle();
			setTitle(sTitle);
			
			// Pad and plat builds get no right button; on phones it opens settings, since setting
			// rows are dropped from this list below.
			if(CMGlobal.getInstance().IsPad()==true)
			{
				setRightNaviNone();
			}
			else if(CMGlobal.IsPlat() == true)
			{
				setRightNaviNone();
			}
			else
			{
				setRightNaviImg(R.drawable.top_button_info);
				// 右侧按钮事件.
				setRightOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CMSettingFragment fragment = CMSettingFragment.newInstance(new Bundle());
						((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
					}
				});
			}
			
			preference = getActivity().getSharedPreferences("wenew", Context.MODE_PRIVATE);  
			mfirst = preference.getBoolean("app_wt", true);
			
			mlistView = (ListView)getView().findViewById(R.id.list);
			mlistView.setVisibility(View.VISIBLE);
			mlistView.setOnItemClickListener(mClicklistener);
			if(mAdapter == null)
				mAdapter = new ApplicationAdapter(this.getActivity());
			
			mlistView.setAdapter(mAdapter);
			mlistView.setDividerHeight(0);
			
			int count = mItem.ChildItemCount();
			CMCategoryItem pItem = null;
			// Walks backwards so removing index i leaves the indices still to be visited
			// unchanged; with children [setting, exam, feedback], 2 then 0 are removed and only
			// exam stays, whereas a forward walk would skip the item after each removal.
			for(int i=count-1; i>=0;i--)
			{
				pItem = mItem.GetChildItem(i);
				String type = pItem.GetType();
				if(type.contains("setting") || type.contains("feedback") )
				{
					mItem.RemoveChildItem(i);
				}
			}
			
			mAdapter.LoadData(mItem);
			
			CMUnDone unDone = CMUnDone.GetInstance();
			unDone.SetListener(this);
			// Asks for data only when none is held; otherwise the held counts are shown and
			// OnUpdateDataFinish refreshes later.
			if(unDone.size() == 0)
				unDone.GetUnDone();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Once the tools entry has been opened, every return to this screen redraws the rows so
		// the NEW tag is gone.
		if(mfirst == false)
			mAdapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			BaseFragment fragment = null;
			// getItem returns null until LoadData has run, so the null check covers an empty
			// adapter.
			CMCategoryItem pItem = (CMCategoryItem) mlistView.getAdapter().getItem(position);
			if (pItem != null)
			{
				Bundle bd = new Bundle();
				String type = pItem.GetType();
				String title = pItem.GetTitle();
				if( type == null || title == null)
					return;
				// Types are matched by substring in this order and the first match wins; a type
				// containing both "exam" and "qa" opens the exam screen.
				if (type.contains("survey"))
				{
					bd.putString("title", title);
					fragment = CMSurveyListFragment.newInstance(bd);
					// Flag and refresh together hide the survey badge at once, before the new
					// screen is pushed.
					mSurvy = true;
					mAdapter.notifyDataSetChanged();
				}
				else if (type.contains("courseshake"))
				{
					bd.putString("title", title);		 
					fragment = CMShakeFragment.newInstance(bd);
				}
				else if (type.contains("exam"))
				{
					mExam = true;
					bd.putString("title", title);
					fragment = CMExamCategoryFragment.newInstance(bd);
					mAdapter.notifyDataSetChanged();
				}
				else if (type.contains("contacts"))
				{
					bd.putString("title", title);
					fragment = CMContactsFragment.newInstance(bd, 0);
				}
				else if (type.contains("qa"))
				{
					fragment = CMQAListFragment.newInstance(0, null, title);
				}
				else if (type.equalsIgnoreCase("app_recent") || type.contains("learnfile") )
				{
					fragment = CMRecentContentFragment.newInstance(pItem.GetTitle());
				}
				else if (type.contains("down"))
				{
					bd.putString("title", title);
					fragment = CMCourseDownloadFragment.newInstance(bd);
				}
				else if (type.contains("favorites"))
				{
					fragment = CMFavoriteFragment.newInstance(pItem.GetTitle());
				}
				else if (type.contains("setting"))
				{
					bd.putString("title", title);
					fragment = CMSettingFragment.newInstance(bd);
				}
				else if (type.contains("feedback"))
				{
					bd.putString("title", title);
					fragment = CMFeedbackFragment.newInstance(bd);
				}
				else if (type.contains("news"))
				{
					// The adapter's ids are positions, so id here is the tapped row's index.
					fragment = CMBrowserNewFragment.newInstance(getArguments().getInt("index"), (int)id, "news");		 
				}
				else if (type.contains("coursewetools"))
				{
					// The activity class is the configured "wePackage" value followed by
					// ".login.LoginMainActivity".
					String strpackgagename = CMGlobal.getInstance().readPropertiesURL("wePackage");
					String strclassname = strpackgagename + ".login.LoginMainActivity";
					// Writes "app_wt" as false only once, so later launches never show the NEW
					// tag.
					if(mfirst){
						preference.edit().putBoolean("app_wt", false).commit();
					}
					mfirst = false;
					
					// If that package is installed its activity is started and nothing is pushed;
					// otherwise CMWeToolsFragment is opened.
					if(checkApkExist(strpackgagename) == true)
					{
						 Intent intent = new Intent(Intent.ACTION_MAIN); 
						 intent.addCategory(Intent.CATEGORY_LAUNCHER);
						 ComponentName cn = new ComponentName(strpackgagename, strclassname); 
						 intent.setComponent(cn); 
						 startActivity(intent);
						 return;
					}
					else
					{
						bd.putString("title", title);
						fragment = CMWeToolsFragment.newInstance(bd);
					}
				}
				else if (type.contains("train_apply"))//区域网培训申请
		  		{
					bd.putString("title", title);
					fragment = CMApplyListFragment.newInstance(bd);
		  		}
				else if (type.contains("train_signin"))//区域网培训签到
				{
					mNoSign = true;
					bd.putString("title", title);
					fragment = CMSignListFragment.newInstance(bd);
					mAdapter.notifyDataSetChanged();
				}
				else {
					// Unknown types ignore the tap.
					return;
				}
				
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
			}
		}
	};
	
	/**
	 * Lists the children of the item passed to LoadData, reporting zero rows until then.
	 */
	public class ApplicationAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private CMCategoryItem mAppItem = null;
		
		public ApplicationAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		public void LoadData(CMCategoryItem item)
		{
			mAppItem = item;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount()
		{
			return (mAppItem==null)?0:mAppItem.ChildItemCount();
		}

		@Override
		public Object getItem(int position)
		{
			return (mAppItem==null)?null:mAppItem.GetChildItem(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Row views are looked up once and kept in the row's tag, so recycled rows skip
		 * findViewById.
		 */
		class ViewApp
		{
			TextView txt;
			ImageView icon;
			TextView value;
			TextView weicon;
			View cutLine;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewApp app;
			if(convertView == null)
			{
				convertView = mInflater.inflate(R.layout.listitem_application, parent, false);
				app = new ViewApp();
				
				app.txt = (TextView)convertView.findViewById(R.id.text);
				app.icon = (ImageView)convertView.findViewById(R.id.leftimage);
				app.weicon = (TextView)convertView.findViewById(R.id.wenew);
				app.value = (TextView)convertView.findViewById(R.id.value);
				app.cutLine = convertView.findViewById(R.id.cut_line);
				convertView.setTag(app);
			}
			else
			{
				app = (ViewApp)convertView.getTag();
			}
			
			CMCategoryItem pItem = mAppItem.GetChildItem(position);
			if(pItem==null)
			{
				convertView = null;
			}
			else
			{				
				String txt = pItem.GetTitle();
				int drawable = R.drawable.menu_exam;
				String sType = pItem.GetType();
				//判断是否首次启动，新版本微培训。
				if(sType.contains("coursewetools") && mfirst){
					app.weicon.setVisibility(View.VISIBLE);
					app.weicon.setText("NEW");
				} else {
					app.weicon.setVisibility(View.GONE);
				}
				
				// A badge shows while its entry has not been tapped and the count is positive; a
				// survey item with count 3 shows "3" until the survey row is tapped.
				if(sType.contains("survey"))
				{
					int nCount = pItem.GetItemcount();
					if(!mSurvy && nCount >0)
					{
						app.value.setVisibility(View.VISIBLE);
						app.value.setText(""+nCount);
					}
					else
						app.value.setVisibility(View.GONE);
				} 
				else if(sType.contains("train_signin"))
				{
					int nCount = pItem.GetItemcount();
					if(!mNoSign && nCount >0)
					{
						app.value.setVisibility(View.VISIBLE);
						app.value.setText(""+nCount);
					}
					else
						app.value.setVisibility(View.GONE);
				}
				else if(sType.contains("exam"))
				{	
					int nCount = pItem.GetItemcount();
					if(!mExam && nCount >0)
					{
						app.value.setVisibility(View.VISIBLE);
						app.value.setText(""+nCount);
					}
					else
						app.value.setVisibility(View.GONE);
				}else{
					app.value.setVisibility(View.GONE);
				}
				
				if(sType != null)
				{
					// Unmatched types keep the exam icon set as the default above.
					if(sType.contains("survey"))//问卷
						drawable = R.drawable.menu_survey;
					else if(sType.contains("exam"))//考试
						drawable = R.drawable.menu_exam;
					else if(sType.contains("contacts"))//联系人
						drawable = R.drawable.menu_contact;
					else if(sType.contains("qa"))//答疑
						drawable = R.drawable.menu_qa;
					else if(sType.contains("courseshake"))//摇一摇
						drawable = R.drawable.menu_shake;
					else if(sType.contains("coursewetools"))//工具
						drawable = R.drawable.menu_we;
					else if(sType.contains("train_apply"))//报名
						drawable = R.drawable.menu_apply;
					else if(sType.contains("train_signin"))//签到
						drawable = R.drawable.menu_signin;
					else if(sType.contains("news"))//新闻
						drawable = R.drawable.menu_news;
					
					WebImageCache.getInstance().loadBitmap(app.icon, null, drawable);
				}
				app.txt.setText(txt);
				
				// Hides the divider on the last row only; with five rows, position 4 has none.
				if(position == getCount() - 1)
				{
					app.cutLine.setVisibility(View.GONE);
				}
				else
				{
					app.cutLine.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * 检查是否安装微培训，在线工具。
	 */
	public boolean checkApkExist(String packageName) {  
		if (packageName == null || "".equals(packageName))  
			return false;  
		try {  
			// Only installed apps are found, not those removed with their data kept. A
			// NameNotFoundException means the package is absent.
			getActivity().getPackageManager().getApplicationInfo(packageName,  
					0);  
			return true;  
		} catch (PackageManager.NameNotFoundException e) {  
			return false;  
		}  
	}  

	@Override
	public void OnUpdateDataProgress(int nPercent)
	{
	}

	/**
	 * Only redraws while the view exists, since the update can finish after the view is gone.
	 */
	@Override
	public void OnUpdateDataFinish(int Result)
	{
		if(getView() != null) //选项未关闭 
			mAdapter.notifyDataSetChanged();
	}
}
