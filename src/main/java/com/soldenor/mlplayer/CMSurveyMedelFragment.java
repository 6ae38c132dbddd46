/*
 * Shows the detail page for one survey (type 1), exercise bank (type 2) or exam (type 3), and
 * starts the matching activity from a single action button. In mode 0 every field arrives in the
 * fragment arguments and updateView renders them at once. In mode 1 only type and id arrive:
 * loadData fetches the item, and OnUpdateDataFinish merges the fetched values into the arguments
 * and then calls the same updateView. Exercise and exam progress is shared through
 * CMGlobal.getInstance().mExamExeciseUIData, which other screens update. onResume and
 * onFragmentResult read it back when the user returns, guided by the mback flag.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TSurveyListItem;

import java.text.NumberFormat;

// 调查投票——详情
public class CMSurveyMedelFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {	
	/**
	 * Request codes passed to startDialogFragmentForResult and matched in onFragmentResult: 1 for
	 * the survey run, 3 for the exam run, 4 for the wrong-answer review opened from the right
	 * navigation button.
	 */
	public static final int SURVEY_REQUEST = 1;
	public static final int EXAM_REQYEST = 3;
	public static final int WRONG_REQUEST=4;//返回提交试卷刷新错题数目

	
	/**
	 * Completion state read from the arguments; it is set to true once an exam comes back with
	 * RESULT_OK.
	 */
	private boolean iScomplete;
	private TextView title = null;// 调查、考试、题库标题			
	private TextView needText = null;// 需要投票、做题的总数、已投数
			private TextView categoryText = null;// 分类
	private TextView datetext = null;// 发表时间
	private TextView mWrongText = null;//错题数目
	/**
	 * Single action button whose label, visibility and click target depend on nType and on
	 * completion.
	 */
	private Button button = null;// 立即投票，分情况显示

	private TextView titlenumText = null;// 题目的总数标题
	private TextView timenumText = null;// 时间长度
	private TextView tatolnumText = null;//总分数
	private TextView passnumText = null;//及格分数
	private TextView introText = null;// 介绍

	/**
	 * 1 = survey, 2 = exercise bank, 3 = exam, as the branches in loadData and updateView show.
	 */
	private int nType = 0;// 调查、题库、考试
	/**
	 * Question position handed to CMExamExerciseFragment; onResume refreshes it from the shared
	 * item.
	 */
	private int  nIndex=0;//试题索引																	

	/**
	 * Value passed to the exam fragment as its time budget: either the remaining time or
	 * nDuration*60, in the unit of GetRemainTime.
	 */
	private int time=0;
	private String strId = "";// 调查、题库、考试记录id
	private String strTitle = "";// 标题	
	/**
	 * Set just before another fragment is opened from here, so that onResume knows to re-read the
	 * shared progress; it is cleared as soon as it has been used.
	 */
	private boolean mback =false;
	
	/**
	 * 0 when all details come in the arguments, 1 when they must be fetched by id.
	 */
	int mode=0;
	private CMSurveyList mSurveyList=null;
	private CMExamList mExamList= null;
	private CMExerciseList mExerciseList=null;// 作为本次请求的保存变量
	private String mTitle=null;//标题头
	
	public CMSurveyMedelFragment() {}
	

	/*
	 * 模式0： 调查投票——详情
	 */
	public static CMSurveyMedelFragment newInstance(int type, String id, String title, String desc, String date, String category, 
											        int vitecount, int completecount, int questioncount, int time, int fullmark, int passmark, boolean iscomplete, 
											        String url, int index, String topTitle) {
		// The keys written here must match those read in updateView and those merged by
		// OnUpdateDataFinish, since both paths share the same argument bundle.
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();
		Bundle b = new Bundle();
		b.putInt("mode", 0);
		b.putInt("type", type);
		b.putString("id", id);
		b.putString("title", title);
		b.putString("desc", desc);
		b.putString("date", date);
		b.putString("category", category);
		b.putInt("vitecount", vitecount);
		b.putInt("completecount", completecount);
		b.putInt("questioncount", questioncount);
		b.putInt("time", time);
		b.putInt("fullmark", fullmark);
		b.putInt("passmark", passmark);
		b.putBoolean("iscomplete", iscomplete);
		b.putString("url", url);
		b.putInt("index", index);
		b.putString("topTitle", topTitle);
		f.setArguments(b);
		return f;
	}
	
	/*
	* 模式1:调查投票——详情
	 */
	public static CMSurveyMedelFragment newInstance(int type, String id) {
		// Only type and id are stored; the remaining keys are added to this same bundle after the
		// fetch completes.
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();
		Bundle b = new Bundle();
		b.putInt("mode", 1);
		b.putInt("type", type);
		b.putString("id", id);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up later in onActivityCreated, once getView() returns this inflated
		// layout.
		return inflater.inflate(R.layout.my_survey_page, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();

		title = (TextView) getView().findViewById(R.id.title);
		needText = (TextView) getView().findViewById(R.id.need_text);
		categoryText = (TextView) getView().findViewById(R.id.category_text);
		datetext = (TextView) getView().findViewById(R.id.date_text);
		titlenumText = (TextView) getView().findViewById(R.id.title_num);
		timenumText = (TextView) getView().findViewById(R.id.time_num);
		tatolnumText = (TextView) getView().findViewById(R.id.tatol_num);
		passnumText = (TextView) getView().findViewById(R.id.pass_num);	

		introText = (TextView) getView().findViewById(R.id.introduce_text);		
		button = (Button) getView().findViewById(R.id.button);

		// mode must be read before loadData, which branches on it.
		mode=getArguments().getInt("mode");
		loadData();
		((BaseActivity)getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
			// Registered with the host activity so that the activity can run loadData again
			// through this callback.
			public void request() {
				loadData();
			}
			public boolean finishActivity() {
				return true;
			}
		});
	}

	public void loadData()
	{
		// Mode 0 renders directly from the arguments, with no request.
		if(mode==0){
		updateView();
		}
		else{
			
			// Mode 1 creates the list object for the type and starts the fetch by id.
			// OnUpdateDataFinish later reads element 0 of the same field. The survey list receives
			// this listener through its constructor, while the other two use SetListener.
			strId = getArguments().getString("id");
			nType = getArguments().getInt("type");
			if (nType == 1) {
				mSurveyList = new CMSurveyList(this);
				mSurveyList.GetSurveyById(strId);
			} else if (nType == 2) {
				mExerciseList = new CMExerciseList();
				mExerciseList.SetListener(this);
				mExerciseList.GetExerciseById(strId);
			} else if (nType == 3) {
				mExamList = new CMExamList();
				mExamList.SetListener(this);
				mExamList.GetExamById(strId);
				}
				// The wait indicator started here is dismissed in OnUpdateDataFinish.
				startWait();
			}
		}
	
	/*
	 * 根据参数刷新调查、题库、考试详情
	 */
	
	private void updateView()
	{
		String strDesc = "";// 介绍
		String strDate = "";// 失效、开始时间
		String strCategory = "";// 所属分类
		int nDuration = 0;// 时间长度
		int nVcount = 0;// 需要投票的总数、需要做的考试的总数、需要做的题库的总数
		int nCcount = 0;// 已投票的总数、已完成的考试的总数、已完成的题库的总数
		int nQuestioncount = 0;// 题目的总数
		int nFullmark = 0;//总分数
		int nPassmark = 0;//及格分
		// In mode 1 this bundle also holds the fetched values merged in by OnUpdateDataFinish.
		Bundle bd = getArguments();
	
		if (bd != null) {
			nType = bd.getInt("type");
			strId = bd.getString("id");
			strTitle = bd.getString("title");
			strDesc = bd.getString("desc");
			strDate = bd.getString("date");
			strCategory = bd.getString("category");
			nVcount = bd.getInt("vitecount");
			nCcount = bd.getInt("completecount");
			nQuestioncount = bd.getInt("questioncount");
			nDuration = bd.getInt("time");
			nFullmark = bd.getInt("fullmark");
			nPassmark = bd.getInt("passmark");
			iScomplete = bd.getBoolean("iscomplete");
			nIndex=bd.getInt("index");
		}
		// Used by the exercise branch to count wrong and right answers for strId.
		CMExercise handler=new CMExercise();
	
		if (nType == 1) {
			String topTitle=bd.getString("topTitle");
			// topTitle is only written by the mode 0 factory, so a fetched survey falls back to
			// the default survey title.
			if(topTitle!=null && topTitle.length()>0){
				setTitle(topTitle);
			}else{
				setTitle(R.string.survey);
			}
			setRightNaviNone();
			title.setText(strTitle);
			needText.setText(Html.fromHtml(getString(R.string.survey_detail,
					nVcount, nCcount)));
			datetext.setVisibility(View.GONE);
			categoryText.setText(getString(R.string.survey_stop_date) + "  "
					+ strDate);
			introText.setText((strDesc == null || strDesc.equals("")) ? ""
					: getString(R.string.description) + " " + strDesc);

			button.setText(getString(R.string.startsurvey));
			// A survey that is already completed is not shown: a toast is raised and the fragment
			// closes.
			if (iScomplete) {
				Toast.makeText(getActivity(), getString(R.string.survey_completed), Toast.LENGTH_SHORT).show();	
				finish();
			}
		} else if (nType == 2) {
					
			// The wrong-count badge is only looked up for exercises. Its later use in onResume
			// (type 2) and on WRONG_REQUEST depends on this assignment.
			mWrongText = (TextView) getView().findViewById(R.id.wrongtext);
			setTitle(R.string.excisedetail);
			// A count of 0 hides the badge and leaves the right navigation text unset; otherwise
			// the count is shown in the badge.
			int count =handler.GetWrongCountExcise(strId);	
			if(count==0){
				mWrongText.setVisibility(View.GONE);
			}else{
			setRightNaviTxt(getString(R.string.wrongquestions));
			mWrongText.setVisibility(View.VISIBLE);
			mWrongText.setText(String.valueOf(count));
			}
			setRightOnClick(new View.OnClickListener(){
				public void onClick(View v){	
					// The badge visibility stands for "there are wrong answers". When it is
					// hidden, only a toast appears instead of the review.
					if(mWrongText.isShown()){
					mback=true;
							// Mode 2 opens the wrong-answer review; its return is handled under
							// WRONG_REQUEST.
							CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(2,
									strId, strTitle, nIndex, 0);
							((BaseActivity)(getActivity())).startDialogFragmentForResult(fragment, WRONG_REQUEST, CMSurveyMedelFragment.this);
					}else{
						 Toast.makeText(getActivity(),
								 getString(R.string.no_questioncategory), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			title.setText(strTitle);
			String detail=String.format(getString(R.string.exam_exercise_detail),
	    			nCcount, nQuestioncount) ;
			 String right;
				// With nothing completed, the rate is fixed at "0.00%" instead of dividing by
				// zero. Otherwise it is right answers over completed answers: 7 right of 8 gives
				// 0.875, formatted by the locale percent format with at least two fraction digits,
				// such as "87.50%".
				if(nCcount==0)
				{
					String str="0.00%";
					right=getString(R.string.exciseright,str);
				}else{	
					int rightcount=handler.GetRightCountExcise(strId);
					double rate=rightcount*1.0/(nCcount*1.0);
					NumberFormat percent = NumberFormat.getPercentInstance();
					percent.setMinimumFractionDigits(2);
					String str=percent.format(rate);
			         right=getString(R.string.exciseright,str);
					}
			         detail=detail+"，"+right;
			needText.setText(Html.fromHtml(detail));
			categoryText.setText(getString(R.string.surveycategory) + " "
					+ strCategory);
			datetext.setText(getString(R.string.publishdate) + " " + strDate);
			introText.setText((strDesc == null || strDesc.equals("")) ? ""
					: getString(R.string.description) + " " + strDesc);
			// The label changes once at least one question has been completed.
			if (nCcount == 0) {
				button.setText(getString(R.string.startexcise));
			} else {
				button.setText(getString(R.string.startexciseagain));
			}

		} else if (nType == 3) {
			
			
			setTitle(R.string.examdetail);
			setRightNaviNone();
			setRightNaviTxt(getString(R.string.ranking));
			setRightOnClick(new View.OnClickListener(){
				public void onClick(View v) {				
					// The URL is read from the arguments at click time, so a fetched rank URL
					// merged there is used. An empty URL does nothing; otherwise it is formatted
					// by FormatUrlBySID and opened in a CMWmlFragment.
					final String strUrl=getArguments().getString("url");
					if(!strUrl.equals("")){
						final CMGeneral wml=new CMGeneral();
						String formaturl=wml.FormatUrlBySID(strUrl);
						final CMWmlFragment fragment=CMWmlFragment.newInstance(getString(R.string.ranking), formaturl, "", "", "", "","",false,1);
						((BaseActivity)getActivity()).PushFragmentTo(fragment,null,0);	
					}								
				}
	
			});
			// The duration and pass-mark rows are only made visible for exams.
			LinearLayout timeLinear=(LinearLayout) getView().findViewById(R.id.time_linear);
			LinearLayout passLinear=(LinearLayout) getView().findViewById(R.id.pass_linear);
			timeLinear.setVisibility(View.VISIBLE);
			passLinear.setVisibility(View.VISIBLE);		
			title.setText(strTitle);				
			// The exam item comes from the shared CMGlobal state, not from the arguments. In mode
			// 1, OnUpdateDataFinish stores it there before calling updateView; in mode 0 it must
			// already be present.
			TExamListItem mExamitem = CMGlobal.getInstance().mExamExeciseUIData.examitem;					
			// For a completed exam, the button appears only if answers may be viewed; otherwise
			// the layout's R.id.view is shown in its place.
			if(iScomplete){
				if(mExamitem.GetViewAnswer()){
				 button.setVisibility(View.VISIBLE);
				button.setText(getString(R.string.checkexam));
				}else{
					button.setVisibility(View.GONE);
					getView().findViewById(R.id.view).setVisibility(View.VISIBLE);
				}
				
			}else{
			    int haveTime=mExamitem.GetRemainTime();			
				// nDuration is multiplied by 60 to match the unit of the remaining time. For
				// example, a duration of 30 gives 1800. A remaining time of 1200 is below that, so
				// the exam is shown as in progress and resumes with 1200. Any value of 1800 or
				// more starts the exam with the full 1800.
				if(haveTime<(nDuration*60)){
					button.setText(getString(R.string.continueexam));
					time = haveTime; 
			}else{
				button.setText( getString(R.string.startexam));
				time =nDuration*60; 
				}
			}
			         
				 String detail;
				 // A completed exam shows its score plus the completion time, or the "just now"
				 // text when that time is empty. An open exam shows the required count and the
				 // required count minus the uncompleted count: with 5 required and 2 uncompleted,
				 // it shows 5 and 3.
				 int credit=mExamitem.GetTestscores();
				 if(iScomplete){				 			 
					 if(mExamitem.GetCompletetime().equals("")){
						 detail="，"+getString(R.string.exam_examlist_detail3,
								 getString(R.string.examjustnow));
						 }else{
						  detail = "，"+ getString(R.string.exam_examlist_detail3,
								 mExamitem.GetCompletetime());
						 }
					 detail = getString(R.string.exam_examlist_detail2, credit) + detail;
				 }else{
					 detail = getString(R.string.exam_examlist_detail1,
								mExamitem.GetRequirecount(), mExamitem.GetRequirecount()
								- mExamitem.GetUncompletecount());	
					 
				 	}

						needText.setText(Html.fromHtml(detail));
						needText.setVisibility(View.VISIBLE);
			categoryText.setText(getString(R.string.surveycategory) + " "
					+ strCategory);
			datetext.setText(getString(R.string.publishdate) + " " + strDate);
			titlenumText.setText(getString(R.string.titletotal) + " " + String.valueOf(nQuestioncount));
			// The duration line uses the raw nDuration, not the value multiplied by 60 that is
			// used for time.
			timenumText.setText(String.format(getString(R.string.timelong),nDuration));
			tatolnumText.setText(getString(R.string.totalcredit) + " " + String.valueOf(nFullmark));
			passnumText.setText(getString(R.string.passcredit) + " " + String.valueOf(nPassmark));

			introText.setText((strDesc == null || strDesc.equals("")) ? ""
					: getString(R.string.description) + " " + strDesc);
			}		

		// One listener serves all three types; it reads nType, iScomplete, nIndex and time at
		// click time, so values refreshed in onResume are the ones used.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nType == 1) {
					CMSurveyFragment fragment = CMSurveyFragment.newInstance(strId, strTitle);
					((BaseActivity)(getActivity())).startDialogFragmentForResult(fragment, SURVEY_REQUEST, CMSurveyMedelFragment.this);
					
				} else if (nType == 2) {
					// The exercise is pushed as a detail page, not for a result, so its progress
					// is picked up in onResume through mback.
					mback =true;
					
					CMExamExerciseFragment fragment = CMExamExerciseFragment
							.newInstance(1, strId, strTitle, nIndex,0);
					((BaseActivity)(getActivity())).PushFragmentToDetails(fragment);
				} else if (nType == 3) {
				  // A completed exam opens in mode 5, popping the whole stack. An unfinished exam
				  // needs a network connection and opens in mode 4 with the computed time,
				  // returning under EXAM_REQYEST.
				  if(iScomplete){
					  mback=true;
					  CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(5, strId, strTitle, nIndex,0);
					  ((BaseActivity)(getActivity())).PushFragmentToDetailsWithPopAll(fragment);	
				  }else{
					if(new CMGeneral().IsOffline()){
						Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
					}else{
				   mback=true; 
				   CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(4, strId, strTitle, nIndex,time);
				   ((BaseActivity)(getActivity())).startDialogFragmentForResult(fragment, EXAM_REQYEST, CMSurveyMedelFragment.this);
				    }
				  }
			    } 	
			}
		});
	}	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// After returning from an exercise, the shared item is refreshed through its list. Then
		// the wrong count, completed count, button label and accuracy text are recomputed the same
		// way as in updateView. The total still comes from the arguments, while the completed
		// count comes from the refreshed item.
		if(mback&&nType==2){
			CMGlobal gl=CMGlobal.getInstance();	
			mback=false;
					int nQuestioncount = getArguments().getInt("questioncount");
					CMExerciseList mExecise = gl.mExamExeciseUIData.exexiselist;
					TExerciseListItem mExeciseitem = gl.mExamExeciseUIData.exciseitem;
					mExecise.Refresh(mExeciseitem);
					nIndex=mExeciseitem.GetCurIndex();
				
						 CMExercise handler=new CMExercise();
						 int  count =handler.GetWrongCountExcise(strId);
			              if(count==0){
			            	  setRightNaviNone();
			            	  mWrongText.setVisibility(View.GONE);
			              }else{
			            	  setRightNaviTxt(getString(R.string.wrongquestions));
			            	  mWrongText.setVisibility(View.VISIBLE);
			            	  mWrongText.setText(String.valueOf(count));
			              }
					
					// Completed = question count minus uncompleted: with 20 questions and 5
					// uncompleted, this gives 15.
					int nCcount=mExeciseitem.GetQuestioncount()-mExeciseitem.GetUncompletecount();
					if(nCcount>0){
						 button.setText(getString(R.string.startexciseagain));						
					}else {
						 button.setText(getString(R.string.startexcise));	
					}
					 String detail=String.format(getString(R.string.exam_exercise_detail),
			    			nCcount, nQuestioncount) ;
					   String right;
						if(nCcount==0){
							String str="0.00%";
							right=getString(R.string.exciseright,str);
						}else{
							int rightcount=handler.GetRightCountExcise(strId);
							double rate=rightcount*1.0/(nCcount*1.0);
							NumberFormat percent = NumberFormat.getPercentInstance();
							percent.setMinimumFractionDigits(2);
							String str=percent.format(rate);
					         right=getString(R.string.exciseright,str);
						}
					         detail=detail+"，"+right;
						 needText.setText(Html.fromHtml(detail));
             }
	
		// After returning from an exam, the progress that the exam screen left in examcount and
		// examduration is copied into the shared item and saved with Update. The index and
		// remaining time for the next launch are then taken back from the item. For a completed
		// exam, only the index is updated.
		if(nType==3&&mback){	
		
			mback=false;
			CMGlobal gl=CMGlobal.getInstance();
			CMExamList mExam = gl.mExamExeciseUIData.examelist;
			TExamListItem mExamitem = gl.mExamExeciseUIData.examitem;
			if(!iScomplete){
				// An unfinished exam that was left part-way is offered as a continuation.
				button.setText(getString(R.string.continueexam));
				int count=gl.mExamExeciseUIData.examcount;
				int nTime=gl.mExamExeciseUIData.examduration;
				mExamitem.SetCurrIndex(count);
				mExamitem.SetRemainTime(nTime);
				mExam.Update(mExamitem);
				nIndex =mExamitem.GetCurrIndex();
				time=mExamitem.GetRemainTime();
			}else{
				int count=gl.mExamExeciseUIData.examcount;
				mExamitem.SetCurrIndex(count);
				nIndex =mExamitem.GetCurrIndex();
				}
		} 
	}
									
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {

		// Survey and exam returns are acted on only with RESULT_OK; the WRONG_REQUEST check below
		// runs for any result code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SURVEY_REQUEST) {
				((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
				finish();
			} else if (requestCode == EXAM_REQYEST) {
		            // A submitted exam is marked complete and its user completion count is
		            // incremented and saved. mback is cleared so that a later onResume does not
		            // reapply progress.
		            mback=false;
					CMGlobal gl =CMGlobal.getInstance();
					CMExamList mExam = gl.mExamExeciseUIData.examelist;
					TExamListItem mExamitem = gl.mExamExeciseUIData.examitem;
					mExamitem.SetIsComplete(true);
					iScomplete=true;
					int count=mExamitem.GetUsercompletecount();
					mExamitem.SetUsercompletecount(count+1);
					mExam.Update(mExamitem);
					if(mExamitem.GetIsComplete())
					{	
						if(mExamitem.GetViewAnswer())
						{
							button.setVisibility(View.VISIBLE);					
							button.setText(getString(R.string.checkexam));
						}else{
							button.setVisibility(View.GONE);
							getView().findViewById(R.id.view).setVisibility(View.VISIBLE);
						}
					}
						int credit=mExamitem.GetTestscores();
						 String detail;	
					 	if(mExamitem.GetIsComplete()){					 			 
					 		if(mExamitem.GetCompletetime().equals("")){
					 			detail="，"+getString(R.string.exam_examlist_detail3,
					 					getString(R.string.examjustnow));
					 		}else{
                                detail = "，"+ getString(R.string.exam_examlist_detail3,
                                		 mExamitem.GetCompletetime());
					 		}
					 		detail = getString(R.string.exam_examlist_detail2, credit) + detail;
					 	}else{
					 		detail = getString(R.string.exam_examlist_detail1,
                                           mExamitem.GetRequirecount(), mExamitem.GetRequirecount()
                                           - mExamitem.GetUncompletecount());				 
					 }
					 needText.setText(Html.fromHtml(detail));
					 needText.setVisibility(View.VISIBLE);
					 // The exam is fetched again by id. The wait indicator is shown only when the
					 // request starts; OnUpdateDataFinish then refills the arguments and reruns
					 // updateView.
					 mExamList=new CMExamList();	
					 mExamList.SetListener(this);
					 if(mExamList.GetExamById(strId)){
					 startWait();}

					}
			}	
		
		// After the wrong-answer review, the count is reread, because answers reviewed there may
		// change it.
		if(requestCode==WRONG_REQUEST){
			mback=false;			
			CMExercise	exercise		=new	CMExercise();
			int count=exercise.GetWrongCountExcise(strId);
			if(count==0){
				mWrongText.setVisibility(View.GONE);
				setRightNaviNone();
			}else{
			mWrongText.setVisibility(View.VISIBLE);
			mWrongText.setText(String.valueOf(count));
			}
		}
		}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void	OnUpdateDataFinish(int Result) {
		// The wait indicator is dismissed first. If the view is already gone, nothing is rendered.
		cancelWait();
		if(getView()==null) return;
	        // The defaults here stay in effect for any field that the item type does not provide,
	        // such as duration and marks for surveys and exercises.
	        String strTitle = "";
			String strDesc = "";
			String strDate = "";
			String strCategory = "";
			int nDuration = 0;
			 int nVcount = 0;
			 int nCcount = 0;
			 int nQuestioncount = 0;
			 int nFullmark = 0;
			 int nPassmark = 0;
			 boolean scomplete = false; 
			 int index = 0;
			 String url="";
		if (Result == IMCommon.TResult.ESuccess) { 	// 成功
	         if(nType==1){
	    	 // On success, the first element of the list fetched for nType is used as the detail
	    	 // item.
	    	 TSurveyListItem item = mSurveyList.get(0);
					strTitle = item.GetTitle();
					strDesc = item.GetDesc();
					strDate = item.GetExpiredate();
					strCategory = "";
					nVcount = item.GetInvitecount();
					nCcount = item.GetCompletecount();
					nQuestioncount = 0;
					nDuration = 0;
					nFullmark = 0;
					nPassmark = 0;
					scomplete = false;
				    index = 0;
					
				} else if (nType == 2) {
					
					 TExerciseListItem item = mExerciseList.get(0);
					 strTitle = item.GetTitle();
					 strDesc = item.GetDesc();
					 strDate = item.GetPubdate();
					 strCategory = item.GetCategory();
					 nVcount = item.GetUsercompletecount();
					 nCcount = item.GetQuestioncount()-item.GetUncompletecount();
					 nQuestioncount = item.GetQuestioncount();
					 nDuration = 0;
					 nFullmark = 0;
					 nPassmark = 0;
					 scomplete = false;
					 index = item.GetCurIndex();
					 // The fetched item and its list are published to CMGlobal so that onResume,
					 // onFragmentResult and the exercise screen work on the same objects.
					 CMGlobal.getInstance().mExamExeciseUIData.exciseitem=item;
					 CMGlobal.getInstance().mExamExeciseUIData.exexiselist=mExerciseList;
				} else if (nType == 3  ) {
					TExamListItem item = mExamList.get(0);
					// If an earlier shared exam item exists, it first receives the fetched
					// completion time and score, and is then replaced by the new item.
					if(CMGlobal.getInstance().mExamExeciseUIData.examitem!=null){    		    		    		
					CMGlobal.getInstance().mExamExeciseUIData.examitem.SetCompletetime(item.GetCompletetime());
					CMGlobal.getInstance().mExamExeciseUIData.examitem.SetTestscores(item.GetTestscores());
	    	    		}

					 strTitle = item.GetTitle();
					 strDesc = item.GetDesc();
					 strDate = item.GetPubdate();
					 strCategory = item.GetCategory();
					 nVcount = item.GetUsercompletecount();
					 // For exams, the "completed" slot carries the required count.
					 nCcount = item.GetRequirecount();
					 nQuestioncount = item.GetQuestioncount();
					 nDuration = item.GetDuration();
					 nFullmark = item.GetFullmark();
					 nPassmark = item.GetPassmark();
					 scomplete = item.GetIsComplete();
					 url = item.GetRankurl();
					 index = item.GetCurrIndex();
					 CMGlobal.getInstance().mExamExeciseUIData.examitem=item;
					 CMGlobal.getInstance().mExamExeciseUIData.examelist=mExamList;
		    		  		    		
				}
	         // type and id are not rewritten here; they are already in the arguments from the mode
	         // 1 factory.
	         Bundle b =new Bundle();
				b.putString("title", strTitle);
				b.putString("desc", strDesc);
				b.putString("date", strDate);
				b.putString("category", strCategory);
				b.putInt("vitecount", nVcount);
				b.putInt("completecount", nCcount);
				b.putInt("questioncount", nQuestioncount);
				b.putInt("time", nDuration);
				b.putInt("fullmark", nFullmark);
				b.putInt("passmark", nPassmark);
			    b.putBoolean("iscomplete", scomplete);
			    b.putString("url", url);
			    b.putInt("index", index);
			    // The fetched values are merged over the existing arguments, so updateView and the
			    // ranking click read them; mode stays 1.
			    getArguments().putAll(b);
				updateView();
	         }
		// The result message is shown for every result code, including failures, where nothing is
		// rendered.
		showCallbackMsg(Result);
	}	
	
}
