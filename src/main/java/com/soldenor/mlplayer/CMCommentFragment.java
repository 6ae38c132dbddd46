/*
 * Shows the comment list for one item, identified by a flag, an id and an optional classware id
 * passed in the fragment arguments, and lets the user post comments, like them and open a
 * comment's replies. The inner CommentAdapter owns the flow: a pull-to-refresh calls onRefresh,
 * which calls LoadComment. LoadComment creates the shared CMComment and requests the list, and
 * CMComment then calls back into OnUpdateDataFinish, OnRequestFinish and OnRating. The commit
 * button's listener sends new comments through the same CMComment, so it does nothing until a
 * refresh has created it. The number of successful posts is handed back to the caller as
 * "commentCount".
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

public class CMCommentFragment extends BaseFragment implements AdapterView.OnItemClickListener ,BaseActivity.OnFragmentResultListener{
	
	private XListView mListComment = null;
	private CommentAdapter mCommentAdapter = null;
	private String msFlag = null;
	private String msID = null;
	private String msTitle = null;
	private String msClasswareId = null;
	
	private LinearLayout rCommit = null;
		
	/**
	 * Upper bound on the trimmed comment length, checked in mCommentListener before sending.
	 */
	private static final int COMMENT_MAX = 500;
	
	/**
	 * Created lazily in LoadComment and shared by the adapter, the commit listener and
	 * onDestroyView, which cancels it.
	 */
	private CMComment mComment = null;
	private EditText mEditComment = null;
	private Button mBtnCommit = null;
	
	/**
	 * Counts comments posted successfully since onActivityCreated, and is returned to the caller
	 * as "commentCount".
	 */
	private int commentIndex = 0;
	
	boolean mEnableComment=true;

	/**
	 * Packs every value into the argument bundle under the keys that onActivityCreated reads back,
	 * so those keys must match in both places.
	 */
	public static CMCommentFragment newInstance(String stitle, String sid, String sflag, String sClasswareId,boolean enableComment)
	{
		CMCommentFragment f = new CMCommentFragment();
		
		Bundle args = new Bundle();
		args.putString("title", stitle);
		args.putString("id", sid);
		args.putString("flag", sflag);
		args.putString("sClasswareId", sClasswareId);
		args.putBoolean("enableComment", enableComment);
		f.setArguments(args);
		
		return f;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        return inflater.inflate(R.layout.ui_list, container, false);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		CMGeneral general = new CMGeneral();
        if (general.IsOffline()) {
        	finish();
            Toast.makeText(getActivity(), String.format(getString(R.string.networkerr),getString(R.string.coursecomment)), Toast.LENGTH_SHORT).show();
        }
		// Defaults to true when the key is absent, so the comment bar is shown unless the caller
		// disables it.
		mEnableComment=getArguments().getBoolean("enableComment",true);
		commentIndex=0;
		setLeftBack();
        // The back action reports how many comments were posted before closing, whether or not the
        // count is zero.
        setLeftOnClick(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				Intent result = new Intent();
				result.putExtra("commentCount",commentIndex);				
				((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, result);
				finish();
			}

        });
		
		rCommit = (LinearLayout) getView().findViewById(R.id.commitrepaly);
		// The visibility set here is read again by OnRequestFinish through rCommit.isShown() to
		// decide whether to reload the list.
		if(mEnableComment){
			rCommit.setVisibility(View.VISIBLE);
		}
		else{
			rCommit.setVisibility(View.GONE);
		}
		mEditComment = (EditText)rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addcomment));
		mBtnCommit = (Button)rCommit.findViewById(R.id.replaycomit);
		mBtnCommit.setOnClickListener(mCommentListener);
    	// Starts disabled because the box starts empty; afterTextChanged enables the button as
    	// soon as at least one character is present, even whitespace, which the click handler then
    	// rejects.
    	mBtnCommit.setEnabled(false);
		
		mEditComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mBtnCommit.setEnabled(false);
                } else {
                     mBtnCommit.setEnabled(true);
                }
            }
        });
		
		mListComment = (XListView)getView().findViewById(R.id.list);
		
		msID = getArguments().getString("id");
		msFlag = getArguments().getString("flag");
		msTitle = getArguments().getString("title");
		msClasswareId = getArguments().getString("sClasswareId");
		
		setTitle(msTitle);
		
		// Reuses the adapter if the fragment keeps its instance, and only refreshes the ids it
		// loads with.
		if (mCommentAdapter == null)
		{
			mCommentAdapter = new CommentAdapter(getActivity());
		}
		mCommentAdapter.setStrings(msFlag, msID, msClasswareId);
		
		mListComment.setAdapter(mCommentAdapter);
		mListComment.setPullLoadEnable(true);
		mListComment.setPullRefreshEnable(true);
		mListComment.setEmptyView(getEmptyLayout(1));
		mListComment.setXListViewListener(mCommentAdapter);
		mListComment.setDividerHeight(0);
		// Posted so the refresh header is shown after the list has been laid out; the null check
		// covers the view being destroyed before the runnable runs.
		mListComment.post(new Runnable() {
			@Override
			public void run() {
				if ( null != mListComment){
					mListComment.showHeadViewForRefresh();
				}
			}
        });
		         
		((BaseActivity)getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
			
			@Override
			public void request() {
				// 登录成功后的回调函数
				
				if ( null != mListComment){
					mListComment.showHeadViewForRefresh();
				}
			}
			
			@Override
			public boolean finishActivity() {
				// 登录不成功是否要销毁自己
				return true;
			}
		});
    }

	@Override
	protected void emptyRefresh() {
		mListComment.showHeadViewForRefresh();
		
		super.emptyRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one used when opening the reply fragment from getView, so
		// returning from replies reloads the list to pick up new reply counts.
		if(requestCode == 1){
			mListComment.post(new Runnable() {
	            public void run() {
	            	if ( null != mListComment){
	        			mListComment.showHeadViewForRefresh();
	        		}
	            }
	        });
			
		}
	}
	
	@Override
	public void onDestroyView() {
		// Cancels any pending CMComment request before the views go away; the callbacks also check
		// getView() for requests that still finish.
		if ( null != mComment ){ 
			mComment.Cancel();
		}
		if(mListComment != null) {
			// Detaching the adapter and nulling the list lets the posted runnables, which test
			// mListComment for null, skip their work.
			mListComment.setAdapter(null);
			mListComment = null;
		}
		
		super.onDestroyView();
	} 
	
	/**
	 * Serves the list rows and also receives every CMComment callback. It is passed to CMComment
	 * as all three listeners and to the list as its pull listener.
	 */
	private class CommentAdapter extends BaseAdapter implements IMCommon.IMUpdateDataListener,
	IMCommon.IMSimpleResultListener,IMCommon.IMRatingListener, XListView.IXListViewListener
	{
		/**
		 * These shadow the outer fields; note msClasswareID here differs in case from the outer
		 * msClasswareId, and both are used below.
		 */
		private String msFlag = null;
		private String msID = null;
		private String msClasswareID = null;
		LayoutInflater mInflater = null;
		
		public CommentAdapter(Context c) {
			mInflater = LayoutInflater.from(c);			
		}
		
		public void setStrings(String sFlag,String sID,String sClasswareId)
		{
			msFlag = sFlag;
			msID = sID;
			msClasswareID = sClasswareId;
		}
		
		public void LoadComment(String sFlag, String sID,String sClasswareId)
		{
			// A missing or empty flag or id skips the request but still stops the refresh, so the
			// pull header does not stay spinning.
			if (sID != null && sFlag != null && sID.length() > 0 && sFlag.length() > 0)
			{
				if (mComment == null)
				{
					// The only place mComment is created, so getCount stays 0 and the commit
					// button cannot send until the first refresh reaches here.
					mComment = new CMComment(this, this, this);
				}
				msFlag = sFlag;
				msID = sID;
				msClasswareID = sClasswareId;
				// A null classware id is passed on as "", so CMComment always receives a non-null
				// string.
				if(msClasswareID!=null && !msClasswareID.equals("")){
					mComment.RequestCommentList(sFlag , sID, msClasswareID);
				}
				else{
					mComment.RequestCommentList(sFlag, sID,"");
				}
				mListComment.setDividerHeight(0);
			}
			else {
				mListComment.stopRefresh();
			}
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
			
		}

		@Override
		public void OnUpdateDataFinish(int Result) {	
			cancelWait();
			// The request may finish after the view is destroyed; in that case the list is left
			// alone.
			if ( null != CMCommentFragment.this.getView()) {
				mListComment.setDividerHeight(1);
				mListComment.stopLoadMore();
				mListComment.stopRefresh();
				notifyDataSetChanged();
				if ( IMCommon.TResult.ESuccess == Result ) {
					mListComment.setBackgroundResource(R.drawable.list_bg);
				}
				showCallbackMsg(Result);
			}
		}

		@Override
		public int getCount() {
			// Returns 0 before the first load, when mComment does not exist yet.
			return (null == mComment)?0:mComment.GetItemCount();
		}

		@Override
		public Object getItem(int position) {
			
			// Each call fills a new TCommentItem from mComment, so callers get a separate object
			// rather than a shared row.
			TCommentItem item = new TCommentItem();
			
			mComment.GetItem(position, item);
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder pattern: the child views are looked up once per inflated row and reused
			// when the list recycles it.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.listitem_comment, null);
				holder = new ViewHolder();
				holder.headimage = (ImageView) convertView.findViewById(R.id.leftimage);
				holder.name = (TextView) convertView.findViewById(R.id.name);					
				holder.pv = (Button) convertView.findViewById(R.id.pv);
				holder.pvp = (Button) convertView.findViewById(R.id.pvp);
				holder.replies = (Button) convertView.findViewById(R.id.replies);
				holder.datatime = (TextView) convertView.findViewById(R.id.datatime);
				holder.comment = (TextView) convertView.findViewById(R.id.comment);
				holder.repalylinear = (LinearLayout) convertView.findViewById(R.id.replaylinear);
				holder.secondlinear = (LinearLayout) convertView.findViewById(R.id.secondLinear);
				holder.repalycontent = (TextView) convertView.findViewById(R.id.repalycontent);
				holder.repalycount  = (TextView) convertView.findViewById(R.id.replaycount);
				holder.repalyname = (TextView) convertView.findViewById(R.id.replayname);
				holder.repalytime = (TextView) convertView.findViewById(R.id.replaytime);
				holder.repalytimep = (TextView) convertView.findViewById(R.id.replaytimep);
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			TCommentItem item = new TCommentItem();
			
			mComment.GetItem(position, item);
			
			// Shows up to two reply previews: with one child only the first line is shown and the
			// second block is hidden; with two or more, children 0 and 1 are shown. The count
			// label uses Getreply(), which may exceed the number of children loaded.
			if(item.GetChildItemCount()>0)
			{
				TCommentItem itemp = new TCommentItem();
				if(item.GetChildItemCount()==1)
				{
					item.GetChildItem(0, itemp);		
					holder.repalycount.setText(String.format(getString(R.string.countrepaly),String.valueOf(item.Getreply())));
					holder.repalyname.setText(itemp.GetFullName()+": "+itemp.GetComment().trim());
					holder.repalytime.setText(itemp.GetDatetime());
					holder.repalylinear.setVisibility(View.VISIBLE);
					holder.secondlinear.setVisibility(View.GONE);
				}
				else
				{
					item.GetChildItem(0, itemp);		
					holder.repalycount.setText(String.format(getString(R.string.countrepaly),String.valueOf(item.Getreply())));
					holder.repalyname.setText(itemp.GetFullName()+": "+itemp.GetComment().trim());
					holder.repalytime.setText(itemp.GetDatetime());
					holder.repalylinear.setVisibility(View.VISIBLE);
					holder.secondlinear.setVisibility(View.VISIBLE);
					item.GetChildItem(1, itemp);
					holder.repalytimep.setText(itemp.GetDatetime());			
					holder.repalycontent.setText(itemp.GetFullName()+": "+itemp.GetComment());
				}
			}
			else
			{
				holder.repalylinear.setVisibility(View.GONE);				
			}
			
			// A liked comment shows the disabled pvp button in place of pv, so it cannot be liked
			// again from this row.
			if(item.GetIsLiked())
			{
				holder.pv.setVisibility(View.GONE);
				holder.pvp.setVisibility(View.VISIBLE);
				holder.pvp.setText(String.valueOf(item.Getpv()));
				holder.pvp.setEnabled(false);
			}
			else
			{
				holder.pv.setVisibility(View.VISIBLE);
				holder.pvp.setVisibility(View.GONE);
				holder.pv.setText(String.valueOf(item.Getpv()));
			}
			
			// The field is replaced on every getView call, but each instance captures its own
			// position and is attached at once. For example, a row bound at position 3 opens the
			// replies of item 3.
			mRepalyListerner = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TCommentItem item = new TCommentItem();
					
					mComment.GetItem(position, item);
					
					Bundle args = new Bundle();
					args.putString("image", item.GetHeadImage());
					args.putString("name", item.GetFullName());
					args.putString("content", item.GetComment());
					args.putString("time", item.GetDatetime());
					args.putInt("pv", item.Getpv());
					args.putString("sflag", msFlag);
					args.putString("sid", msID);
					args.putString("mid", item.GetID());
					args.putBoolean("bool", item.GetIsLiked());
					args.putInt("replay", item.Getreply());
					args.putBoolean("enableComment", mEnableComment);
					// Request code 1 routes the result back to onFragmentResult, which refreshes
					// the list.
					CMCommentRepalyListFragment fragment = CMCommentRepalyListFragment.newInstance(args);
					((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, CMCommentFragment.this);
				}
			};
			holder.repalylinear.setOnClickListener(mRepalyListerner);
			holder.replies.setVisibility(View.VISIBLE);
			holder.replies.setOnClickListener(mRepalyListerner);
			
			holder.pv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TCommentItem item = new TCommentItem();
					
					mComment.GetItem(position,item);
					
					// Within the adapter, msFlag and msID are the adapter's copies while
					// msClasswareId is the outer fragment's field; the result arrives in OnRating.
					mComment.CommentLike(msFlag,msID,msClasswareId,item.GetID());
				}
			});
			
			WebImageCache.getInstance().loadBitmap(holder.headimage, item.GetHeadImage(), R.drawable.image_defuser);
			holder.name.setText(item.GetFullName());
			holder.replies.setText(String.valueOf(item.Getreply()));
			holder.datatime.setText(item.GetDatetime());
			holder.comment.setText(item.GetComment());
			
			return convertView;
		}

		/**
		 * Called when a posted comment finishes. On failure the toast uses the application
		 * context; on success the count grows and the list is reloaded.
		 */
		@Override
		public void OnRequestFinish(int Result) {
			if ( null != CMCommentFragment.this.getView()) {
				if (Result!=IMCommon.TResult.ESuccess)
				{
					CMGlobal gl = CMGlobal.getInstance();
					Toast.makeText(gl.GetApplication(), gl.GetApplication().getText(R.string.networkerr).toString(), Toast.LENGTH_SHORT).show();
				}
				else{
					commentIndex++;
					// Without a classware id, the list reloads only while the comment bar is
					// visible.
					if(rCommit.isShown())
					{
						if(mComment!=null)
						{
							if(msClasswareId==null || msClasswareId.equals(""))
							{
								mComment.RequestCommentList(msFlag, msID,"");
								mCommentAdapter.notifyDataSetChanged();
							}	
						}
					}
					
					if(mComment!=null)
					{
						// With a classware id, the list always reloads and the fragment result is
						// set now, so the updated count reaches the caller even without using the
						// back action.
						if(msClasswareId!=null && !msClasswareId.equals("")){
							mComment.RequestCommentList(msFlag, msID, msClasswareId);
							mCommentAdapter.notifyDataSetChanged();
							Intent result = new Intent();
							result.putExtra("commentCount",commentIndex);				
							((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, result);
						}
					}
					
					Toast.makeText(getActivity(), getActivity().getText(R.string.getrepalynull).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		@Override
		public void OnRating(int nNewRating, int Result) {
			
			// EDuplicaterating gets its own message; any other non-success result is reported as a
			// network error.
			if(Result==IMCommon.TResult.ESuccess)
			{
				mCommentAdapter.notifyDataSetChanged();
			}
			else if(Result==IMCommon.TResult.EDuplicaterating)
			{
				Toast.makeText(getActivity(), getString(R.string.commentlikdupli), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
			}
		}
		
		class ViewHolder	
		{
			ImageView headimage;
			TextView name;
			TextView comment;
			TextView datatime;
			Button pv;
			Button pvp;
			Button replies;
			LinearLayout repalylinear;
			LinearLayout secondlinear;
			TextView repalycount;
			TextView repalyname;
			TextView repalytime;
			TextView repalytimep;
			TextView repalycontent;
		}
		
		@Override
		public void onRefresh() {
			// The empty and null classware cases both request with "", matching LoadComment's own
			// handling.
			if(msClasswareID!=null && !msClasswareID.equals("")){
				mCommentAdapter.LoadComment(msFlag, msID, msClasswareID);
			}
			else{
				mCommentAdapter.LoadComment(msFlag, msID,"");
			}
		}
		
		@Override
		public void onLoadMore() {
			// Before the first load there is nothing to page, so the pull-up does nothing.
			if ( null != mComment ){
				mComment.RequestMore();
			}
		}
		
		@Override
		public boolean hasMore() {
			// False until mComment exists, then true until CMComment reports it has reached the
			// end.
			return null != mComment && !mComment.IsEnd();
		}

		private View.OnClickListener mRepalyListerner;
	}

	private View.OnClickListener mCommentListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Hides the keyboard before validation, so it closes even when the input is rejected.
			CMGlobal.HideIME(getActivity(), mEditComment);				
			
			// Length checks use the trimmed text. For example, 501 non-blank characters fail with
			// the COMMENT_MAX message, while spaces alone count as empty.
			if (mEditComment.getText().toString().trim().length() == 0)
			{ 
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			}
			else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX)
			{
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			} else if (null != msFlag && null != msID && null != mComment)
			{	
				if(msClasswareId!=null && !msClasswareId.equals(""))
				{
					// The text box is cleared only when SendComment accepts the request; the
					// outcome of the post arrives later in OnRequestFinish.
					if (mComment.SendComment(msFlag, msID,msClasswareId,
							mEditComment.getText().toString().trim(), false)) {
						mEditComment.setText("");
					} else {
						Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if (mComment.SendComment(msFlag, msID,"",
							mEditComment.getText().toString().trim(), false)) {
						mEditComment.setText("");
					} else {
						Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
}
