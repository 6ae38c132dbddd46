/*
 * Shows a course's detail screen: a header filled from a TClassItem, a list of courseware entries,
 * and like, comment, favorite, download-all and share buttons. onCreate reads the course id and
 * model from the arguments. onActivityCreated wires the views, sets up a CMContenthandler for
 * likes and a CMCourseInfo that requests the course and class data by id, and shows a wait
 * indicator while that runs. Results come back through OnUpdateDataFinish, which fills the header
 * through loadUPdata and refreshes the CourseInfoAdapter, and through OnRating for likes. The
 * comment dialog reports back through onFragmentResult, which adds to the item's comment count.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;

/**
 * Listens for course data updates and rating results, and receives the result of the comment
 * dialog opened with request code 1.
 */
public class CMCourseInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMRatingListener, BaseActivity.OnFragmentResultListener {

	private Button mButComment;
	private Button mButshare;
	private Button mButFavorite;
	private Button mButDown;
	private Button mButPv;
	/**
	 * Read and flipped by the course_button click handler; true means the next click shows the
	 * description and the spread icon.
	 */
	private boolean isSpread = true;
	
	/**
	 * Sends like requests. It is created once per fragment instance, registered with this fragment
	 * through SetListener, and cancelled in onDestroyView.
	 */
	private CMContenthandler mHandler = null;
	
	/**
	 * sId and sModel are filled from the "id" and "model" arguments in onCreate; sId keys the
	 * course request and sModel is checked in loadUPdata.
	 */
	private String	sId=""; 
	private int 	sModel=0;

	private ListViewCustom 		mListCourseware = null;
	private CourseInfoAdapter 	mCourseInfoAdapter = null;
	/**
	 * Holds the courseware list and the class item that loadUPdata copies out. The adapter is
	 * given this same object through LoadCourseInfo.
	 */
	private CMCourseInfo		mCourseInfo = null;
	
	/**
	 * Like-count label looked up in updateView. The like handlers set it ahead of the reply to
	 * GetPV()+1, and OnRating puts back GetPV() when the like fails.
	 */
	private TextView pvtext = null;
	/**
	 * Header data for the course, filled either from the browser item in onActivityCreated or from
	 * mCourseInfo in loadUPdata; the button listeners read their id, flag and title from it.
	 */
	TClassItem item = new TClassItem();
	View.OnClickListener mCurPlayListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mCourseInfo!=null)
			{
				int count = mCourseInfo.size();
				
				if(count >0)
				{
					TCoursewareItem item = new TCoursewareItem();
				
					// The search runs only when the course reports a current courseware index of
					// zero or more.
					if(mCourseInfo.GetCurrentCoursewareIndex()>=0)
					{
						int pos=0;
						// When no ID matches, the loop leaves pos equal to count, and the check
						// below then skips navigation.
						for(pos=0;pos < count; pos++)
						{	
							TCoursewareItem tmpitem = mCourseInfo.get(pos);
							if(tmpitem.GetID().equalsIgnoreCase(item.GetID()))
							{
								break;
							}
						}
						if(pos != count)
						{
							CMGlobal gl = CMGlobal.getInstance();
							gl.NavgateItem(getActivity(),item,pos);
						}
					}
				}
			}
		}
	};
	/**
	 * Like button handler. It disables the button and shows the count plus one before the server
	 * replies (a PV of 7 shows 8), and OnRating then confirms or rolls this back. The login
	 * callback set on the activity repeats the Rating call, so the like can be resent once a login
	 * completes.
	 */
	View.OnClickListener mValueListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			CMGeneral general=new CMGeneral();
			if(general.IsOffline())
			{
				Toast.makeText(getActivity(), String.format(getString(R.string.networkerr),getString(R.string.like)), Toast.LENGTH_SHORT).show();
			}
			mButPv.setEnabled(false);			
			pvtext.setText(String.valueOf(item.GetPV()+1));
			if(mCourseInfo != null)
			{
				mHandler.Rating(item.GetID());
				((BaseActivity)getActivity()).setCallBack(new BaseActivity.LoginCallBack() {					
					@Override
					public void request() {
						if(mHandler!=null)
						mHandler.Rating(item.GetID());
					}					
					@Override
					public boolean finishActivity() {
						return false;
					}
				});
			}
		}
	};
	/**
	 * Opens the comment dialog with request code 1; onFragmentResult matches on that code.
	 */
	View.OnClickListener mCommentListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mCourseInfo != null)
			{
				CMCommentFragment f = CMCommentFragment.newInstance(item.GetTitle(),item.GetID(),item.GetFlag(),"",item.GetEnablecomment());				
				((BaseActivity)getActivity()).startDialogFragmentForResult(f,1,CMCourseInfoFragment.this);				
			}
		}
	};
	
	/**
	 * Toggles the favorite state. If GoLogin returns true the handler stops, and IsAdded gives the
	 * item's position, or a negative value when the item is not a favorite.
	 */
	View.OnClickListener mFavoriteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(getActivity()==null)
				return;
			 if(CMGlobal.getInstance().GoLogin(mButFavorite,getActivity()))
				    return;			
			int pos = CMFavorites.GetInstance().IsAdded(item.GetFlag(), item.GetID());
			if(pos >=0)
			{
				if(CMFavorites.GetInstance().RemoveItem(pos))
				{
					Toast.makeText(getActivity(), getString(R.string.unfavoritesuccess), Toast.LENGTH_SHORT).show();
					mButFavorite.setSelected(false);
				}
				else
					Toast.makeText(getActivity(), getString(R.string.unfavoritefailed), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// AddFavorite result: 0 means failure, 1 means added and the button is selected, 2
				// means already present; any other value shows nothing.
				int state=CMFavorites.GetInstance().AddFavorite(item);
				if(state == 0)
				{
					Toast.makeText(getActivity(), getString(R.string.favoritefail), Toast.LENGTH_SHORT).show();
				}
				else if(state == 1)
				{
					Toast.makeText(getActivity(), getString(R.string.favoritesuccess), Toast.LENGTH_SHORT).show();
					mButFavorite.setSelected(true);
				}else if(state == 2)
				{
					Toast.makeText(getActivity(), getString(R.string.favoritehave), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Download-all handler. It does nothing for a null or empty course or when GoLogin returns
	 * true, and a return of -1 from Append is reported as a failure.
	 */
	View.OnClickListener mDownAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(getActivity()==null)
				return;
			if(mCourseInfo==null)
				return;
			 if(CMGlobal.getInstance().GoLogin(mButDown,getActivity()))
				    return;	
			
			int count=mCourseInfo.size();
			if(count >0)
			{
				CMCourseDownload downloader = CMCourseDownload.GetInstance();
				// Every courseware entry gets flag 1 before Append, so the whole course is handed
				// to the queue with that flag set.
				for(int i=0;i<count;i++)
				{
					mCourseInfo.SetCoursewareFlag(i, 1);
				}
				if(-1 == downloader.Append(mCourseInfo))
					Toast.makeText(getActivity(), getText(R.string.adddownfail).toString(),Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(getActivity(), getText(R.string.adddownsucc).toString(),Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Pushes the interactive fragment with mode 1 and a bundle that describes this course:
	 * selectmode 4, plus the item's model, flag, title, description, thumbnail and id under their
	 * keys.
	 */
	View.OnClickListener mShareListener= new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				if(getActivity()==null)
					return;
				 if(CMGlobal.getInstance().GoLogin(v,getActivity()))
					    return;	
			
				Bundle b = new Bundle();
			
				b.putInt("selectmode",4);
				b.putInt("model",item.GetModel());
				b.putString("flag", item.GetFlag());
				b.putString("title",item.GetTitle());
				b.putString("desc"	,item.GetDescription());
				b.putString("image",item.GetThumbs());
				b.putString("sid",item.GetID());
				
				CMInteractiveFragment	f = CMInteractiveFragment.newInstance(1,b);	
				((BaseActivity)getActivity()).PushFragmentToDetails(f);
			}
	};


	/**
	 * Packs index, id and model into the arguments; onCreate reads back only id and model.
	 */
	public static CMCourseInfoFragment newInstance(int index,String sId,int model) {
		CMCourseInfoFragment f = new CMCourseInfoFragment();
		
        Bundle bd = new Bundle();        
        bd.putInt("index", index );
        bd.putString("id", sId);
        bd.putInt("model", model);

        f.setArguments(bd);
        
        return f;
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Bundle extral = getArguments();
		// Without arguments, sId stays empty and sModel stays 0.
		if(extral != null)
		{
			sModel = extral.getInt("model");
			sId = extral.getString("id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.courseinfo, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		setTitle(R.string.coursedetail);
		setLeftBack();
		setRightNaviNone();	

		mButComment = (Button)(getView().findViewById(R.id.commentbutton));
		mButshare =(Button)(getView().findViewById(R.id.share));
		//hide the share area when the configuration does not allow sharing
		boolean canShare = Boolean.parseBoolean(CMGlobal.getInstance().readPropertiesURL("hasInvi"));
		if(!canShare)
		{
			((ViewGroup)mButshare.getParent()).setVisibility(View.GONE);
		}
		
		mButFavorite = (Button)(getView().findViewById(R.id.favoritebutton));
	    mButDown = (Button)(getView().findViewById(R.id.downbutton));
	    
	    mListCourseware = (ListViewCustom)(getView().findViewById(R.id.listcourseware));
	 
	    // Offline, comment and download are disabled here; updateView decides both again later
	    // from the item's own flags.
	    CMGeneral		  general=new CMGeneral();
		if(general.IsOffline())
		{
			mButComment.setEnabled(false);
			mButDown.setEnabled(false);
		}
	    // The handler, adapter and course info are created only when null, so a recreated view
	    // reuses the ones kept by this fragment instance.
	    if(mHandler == null)
	    {
	    	mHandler = new CMContenthandler();
	    }
	    mHandler.SetListener(null,this);
	    
		if(mCourseInfoAdapter == null)
		{
			mCourseInfoAdapter = new CourseInfoAdapter(getActivity());
		}
		mListCourseware.setAdapter(mCourseInfoAdapter);
		mListCourseware.setOnItemClickListener(mCourseInfoAdapter);
		
		//获取ClassItem
		if(mCourseInfo == null)
		{
			mCourseInfo = new CMCourseInfo();
		}
		mCourseInfo.SetListener(this,null);
		mCourseInfo.SetRequestType(1);
		
		// The wait indicator is shown only when the request actually starts, and
		// OnUpdateDataFinish cancels it. The adapter is bound to the same CMCourseInfo now, so the
		// list can show its entries.
		if(mCourseInfo.RequestCourseAndClass(sId))
		{
			startWait();
			mCourseInfoAdapter.LoadCourseInfo(mCourseInfo);			
		}
		
		// When browsing already supplied an item, the header is shown from it at once instead of
		// waiting for the request.
		if(CMGlobal.getInstance().mBrowserUIData.item != null)
		{
			item.CopyFromTBrowserItem(CMGlobal.getInstance().mBrowserUIData.item);
			updateView();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Detaches the adapter and drops the list reference, then cancels pending handler work. The
	 * callbacks below return early when getView() is null.
	 */
	@Override
	public void onDestroyView() {
		if(mListCourseware != null )
		{			
			mListCourseware.setAdapter(null);
			mListCourseware=null;
		}
		
		super.onDestroyView();	
		if(mHandler!=null)
		{
			mHandler.Cancel();
		}
	}
	/**
	 * Copies the class item out of mCourseInfo and does nothing more if that fails. updateView
	 * runs first because it looks up mButPv. In model 0 and in model 1 alike, an already-rated
	 * item gets a disabled like button, and offline the like button loses its listener.
	 */
	private void loadUPdata()
	{

		if(mCourseInfo.GetClassItem(item))
		{
			updateView();
			CMGeneral general=new CMGeneral();
			
			if((sModel==0)&&(mCourseInfo!=null))
			{
				if(item.GetIsRated())
				{
					mButPv.setEnabled(false);
				}	
			}					
			if((sModel==1)&&(mCourseInfo!=null))
			{
				if(item.GetIsRated())
				{
					mButPv.setEnabled(false);
				}	
			}
			if(general.IsOffline())
			{
				mButPv.setOnClickListener(null);
			}
		}

	}
	
	/**
	 * Rebuilds the header from item and binds every button listener. Both onActivityCreated and
	 * loadUPdata call it, so it can run twice for one view.
	 */
	private void updateView()
	{
		// Comment and download are enabled only when the item allows them and the device is
		// online.
		mButComment.setEnabled(item.GetEnablecomment() && !new CMGeneral().IsOffline());
	    mButComment.setOnClickListener(mCommentListener);
	    
	    mButDown.setEnabled(item.GetEnabledownload() && !new CMGeneral().IsOffline());
	    mButDown.setOnClickListener(mDownAllListener);
	   
	    mButFavorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bot_but_favorite_fg, 0, 0);

		// The favorite button's selected state mirrors whether the item is already in the
		// favorites.
		if(CMFavorites.GetInstance().IsAdded(item.GetFlag(),item.GetID())>=0)
	    	mButFavorite.setSelected(true);
	    else
	    	mButFavorite.setSelected(false);
		mButFavorite.setOnClickListener(mFavoriteListener);	
		
		mButshare.setOnClickListener(mShareListener);
		TextView text = (TextView) getView().findViewById(R.id.course_title);
		text.setText(item.GetTitle());	
		
		final TextView tagtext =(TextView)(getView().findViewById(R.id.coureinfo_title_tag));
		// A null or empty mark ID hides the tag label and clears its text.
		if(item.GetMarkID()==null || item.GetMarkID().equals(""))
		{
			tagtext.setVisibility(View.GONE);
			tagtext.setText("");
		}
		else
		{
			tagtext.setText(item.GetMarkTitle());
			tagtext.setVisibility(View.VISIBLE);
		}

        final TextView shrink=(TextView)(getView().findViewById(R.id.shrink));
        final TextView spread=(TextView)(getView().findViewById(R.id.spread));
        //默认展开 收缩图标为展开图片
        final LinearLayout course_button = (LinearLayout)(getView().findViewById(R.id.course_button));
        String str = new String();
        //浏览量
        TextView vcText= (TextView)(getView().findViewById(R.id.vc));
        // The view count is formatted into the pvl string resource.
        vcText.setText(String.format(getString(R.string.pvl),String.valueOf(item.GetVC())));
        //赞
        pvtext= (TextView)(getView().findViewById(R.id.pv));
		pvtext.setText(String.valueOf(item.GetPV()));
		//学时
        TextView creditText= (TextView)(getView().findViewById(R.id.credit));  
        // An empty credit clears the label; any other credit is shown after the credit label text.
        if(item.GetCredit().equals(""))
        {
        	creditText.setText(null);
        }
        else
        {
        	 str = getString(R.string.credit) + item.GetCredit();
             creditText.setText(str);
        }
		
		//简介
        final TextView desprition = (TextView)(getView().findViewById(R.id.description));
        str = item.GetDescription();
        // A null or empty description is replaced by the justempty text.
        if(str==null||str.length()==0){
        	str = getString(R.string.justempty);
        }
        desprition.setText(str);
		
		//加载图片
		ImageView bk = (ImageView) getView().findViewById(R.id.leftimage);		
		WebImageCache.getInstance().loadBitmap(bk, item.GetThumbs(), R.drawable.image_defcoursebig); 
		
		// Each click flips between showing the description with the spread icon and hiding it with
		// the shrink icon.
		course_button.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
               if(isSpread){
                   shrink.setVisibility(View.GONE);
                   spread.setVisibility(View.VISIBLE);
                   desprition.setVisibility(View.VISIBLE);
                   isSpread = false;
               }
                else if(!isSpread){
                   spread.setVisibility(View.GONE);
                   shrink.setVisibility(View.VISIBLE);
                   desprition.setVisibility(View.GONE);
                   isSpread = true;
               }
			}
		});

		// mButPv is assigned only here, so the like handlers and loadUPdata depend on updateView
		// having run first.
		mButPv=(Button)(getView().findViewById(R.id.pvbutton));
		mButPv.setOnClickListener(mValueListener);
		
	}

	@Override
	public void OnRating(int nNewRating,int Result) {
		if(getView()==null)
			return;
		// EDuplicaterating means already rated, so the button stays disabled and selected, and the
		// toast is shown here with an early return that skips showCallbackMsg. ENotSupportOffline
		// gets the network message, and every other code re-enables the button and restores the
		// count.
		if(Result==IMCommon.TResult.ESuccess)
		{
			// A success keeps the button disabled and shows the count plus one; for example, a PV
			// of 12 shows 13.
			toastStr=getString(R.string.ratingsuccess);
			mButPv.setEnabled(false);
			pvtext.setText(String.valueOf(item.GetPV()+1));
		}
		else if(Result==IMCommon.TResult.EDuplicaterating)
		{
			toastStr=getString(R.string.duplicaterating);
			mButPv.setEnabled(false);	
			mButPv.setSelected(true);
			Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
			return;
		}
		else if(Result==IMCommon.TResult.ENotSupportOffline)
		{
			toastStr=String.format(getString(R.string.networkerr),getString(R.string.like));
			mButPv.setEnabled(true);
			pvtext.setText(String.valueOf(item.GetPV()));
		}
		else 
		{
			mButPv.setEnabled(true);
			pvtext.setText(String.valueOf(item.GetPV()));
		}
		showCallbackMsg(Result);	
	}

	/**
	 * Progress updates are ignored.
	 */
	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}
	
	@Override
	public void OnUpdateDataFinish(int Result) {
		if(getView()==null)
			return;
		// The wait indicator is cancelled for every result code, failures included.
		cancelWait();
		// Both ESuccess and ENothing count as loaded data. loadUPdata must run first so item is
		// filled before the list is refreshed.
		if(Result==IMCommon.TResult.ESuccess
				||Result==IMCommon.TResult.ENothing)
		{
			toastStr=null;
			loadUPdata();
			mCourseInfoAdapter.LoadCourseInfo(mCourseInfo);
		}
		else if(Result==IMCommon.TResult.ENoPowerCourse)
		{
			// For ENoPowerCourse the dialog closes this screen whether it is confirmed or cancelled.
			mAlertDialog=new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
            .setContentText(getString(R.string.nopowercourse))
            .setConfirmText(getString(R.string.OK))
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					finish();
				}
			});
            	mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {					
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();					
				}
			});
				mAlertDialog.show();
		}
		showCallbackMsg(Result);
	}

	/**
	 * Adds the number of new comments returned by the comment dialog to the item's count, then
	 * calls Update on the item. For example, 5 existing comments plus 2 returned gives 7, and a
	 * missing extra adds 0.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {		
		if(requestCode==1&&resultCode==Activity.RESULT_OK&&data!=null){
			int count=data.getIntExtra("commentCount", 0);
			item.SetCommentcount(item.GetCommentcount()+count);
			item.Update();
		}
	}

	/**
	 * Lists the courseware entries of the CMCourseInfo passed to LoadCourseInfo and opens the one
	 * that is tapped. It keeps its own reference, separate from the fragment's field.
	 */
	public class CourseInfoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private LayoutInflater mInflater = null;
		private CMCourseInfo mCourseInfo = null;
		private Context mContext = null;
		
		public CourseInfoAdapter(Context c)
		{
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}
		
		public void LoadCourseInfo(CMCourseInfo info)
		{
			mCourseInfo = info;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null course gives a count of 0, so the list asks for no rows before LoadCourseInfo
			// is called.
			return mCourseInfo==null?0:mCourseInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return mCourseInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is supplied; a recycled row reuses the
			// holder stored in its tag.
			if(convertView == null)
			{
				convertView=mInflater.inflate(R.layout.listitem_courseinfo, null);
				holder=new ViewHolder();
				holder.right=(ImageView)convertView.findViewById(R.id.rightimage);
				holder.title=(TextView)convertView.findViewById(R.id.title);
                holder.textlearned=(TextView)convertView.findViewById(R.id.textlearn);
				holder.left=(ImageView)convertView.findViewById(R.id.leftimage);					
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			TCoursewareItem item = mCourseInfo.get(position);
            // The learned label is set or cleared on every call, because a recycled row may still
            // hold another entry's text.
            if(item.GetIsLearned())
            holder.textlearned.setText(getString(R.string.courese_learned));
            else
                holder.textlearned.setText("");

			// The icon is chosen by substring, checking text before audio, and anything else gets
			// the video icon. A type containing both text and audio therefore shows the text icon.
			String sType = item.GetType();
			if(sType.contains("text"))
                WebImageCache.getInstance().loadBitmap(holder.right, null, R.drawable.ic_coursetext); 
			else if(sType.contains("audio"))
                WebImageCache.getInstance().loadBitmap(holder.right, null, R.drawable.ic_courseaudio); 
			else
                WebImageCache.getInstance().loadBitmap(holder.right, null, R.drawable.ic_coursevideo); 
			holder.title.setText(item.GetTitle());
            
			return convertView;
		}

		 /**
		  * Caches a row's child views so getView does not look them up again on each call.
		  */
		 class ViewHolder{
    		ImageView right;
    		TextView  title;
    		ImageView left;
    		TextView  time;
            TextView textlearned;
    	}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(mCourseInfo != null)
			{			
				// Header rows shift the list positions, so the header count is subtracted to get
				// the courseware index; with one header, tapping position 3 opens entry 2.
				int i = position - ((ListView) parent).getHeaderViewsCount();
				TCoursewareItem item = mCourseInfo.get(i);
				if(item != null)
				{			
					CMGlobal gl = CMGlobal.getInstance();
						gl.NavgateItem(mContext,item,i);
				}
			}
		}
		
	}
}
