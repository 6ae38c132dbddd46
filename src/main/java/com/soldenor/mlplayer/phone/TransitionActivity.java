/*
 * onCreate reads the push bundle, shows the wait indicator and starts one load by id on the object
 * for cmdtype. Each load reports to OnUpdateDataFinish, which hides the indicator and then either
 * opens the loaded item's screen or shows the error toast, and finishes. Only the field for the
 * chosen type is created, and OnUpdateDataFinish reads only that one. An unknown cmdtype goes
 * straight to the failure path.
 */
package com.soldenor.mlplayer.phone;

import android.os.Bundle;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TExerciseListItem;

/**
 * Opens the item of a push command (extra "bundle": cmdtype and cmdkeys, the item's id). cmdtype
 * follows the content types of CMBackService: 1 course, 2 news, 3 exam, 4 exercise, 5 survey, and
 * 6 a question of Q&A. The item is loaded by its id, its screen opens and this activity closes; an
 * item that can't be loaded shows getpushmessagerror.
 */
public class TransitionActivity extends BaseActivity implements IMCommon.IMUpdateDataListener {
	/**
	 * The type string chooses both the loader in onCreate and the screen in OnUpdateDataFinish, so
	 * the two chains must stay in step.
	 */
	private String mType = "";
	private CMCourseInfo mCourse = null;
	private CMBrowser mBrowser = null;
	private CMExamList mExamList = null;
	private CMExerciseList mExerciseList = null;
	private CMSurveyList mSurveyList = null;
	private CMQAList mQAList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry this bundle with cmdtype set; cmdkeys is passed on to the loader
		// as it is.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		mType = bundle.getString("cmdtype");
		String id = bundle.getString("cmdkeys");
		CMGlobal.getInstance().Wait(this);
		if (mType.equals("1")) {
			mCourse = new CMCourseInfo();
			mCourse.SetListener(this, null);
			mCourse.RequestCourseAndClass(id);
		} else if (mType.equals("2")) {
			mBrowser = new CMBrowser(this);
			mBrowser.RequestNewsById(id);
		} else if (mType.equals("3")) {
			mExamList = new CMExamList();
			mExamList.SetListener(this);
			mExamList.GetExamById(id);
		} else if (mType.equals("4")) {
			mExerciseList = new CMExerciseList();
			mExerciseList.SetListener(this);
			mExerciseList.GetExerciseById(id);
		} else if (mType.equals("5")) {
			mSurveyList = new CMSurveyList(this);
			mSurveyList.GetSurveyById(id);
		} else if (mType.equals("6")) {
			mQAList = new CMQAList();
			mQAList.SetListener(this, null, null);
			mQAList.GetQuestionbyId(id);
		} else {
			// Reports failure at once, so the wait indicator is cancelled and the activity closes
			// with the toast.
			OnUpdateDataFinish(IMCommon.TResult.EUnknownError);
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		CMGlobal.getInstance().CancelWait();
		// GetClassItem fills this item only in the course branch; the other types never read it.
		TClassItem course = new TClassItem();
		// 课程: found also when it has no courseware yet (4)
		if (mType.equals("1") && (Result == IMCommon.TResult.ESuccess || Result == IMCommon.TResult.ENothing) && mCourse.GetClassItem(course)) {
			// Reached only when GetClassItem has also filled course. A course result that fails
			// any part of the test lands in the toast branch, whatever the Result.
			CMGlobal.getInstance().NavgateItem(this, course, -1);
		} else if (Result != IMCommon.TResult.ESuccess || mType.equals("1")) {
			// Every type except course needs plain ESuccess; for example, an exam load returning
			// ENothing shows this toast instead of opening.
			Toast.makeText(this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
		} else if (mType.equals("2")) {
			// Each success branch opens item 0 of the loaded list.
			CMGlobal.getInstance().NavgateItem(this, mBrowser.get(0), -1);
		} else if (mType.equals("3")) {
			// 考试详情: through the exam centre, as its own list opens it
			CMGlobal.getInstance().mExamExeciseUIData.examitem = mExamList.get(0);
			// The item and its list go into the shared UI data before the centre fragment is
			// created.
			CMGlobal.getInstance().mExamExeciseUIData.examelist = mExamList;
			CMExamCenterFragment center = CMExamCenterFragment.newInstance(-10, new Bundle(), null);
			// executePendingTransactions attaches the view-less centre fragment at once, so isPush
			// runs on an added fragment.
			getSupportFragmentManager().beginTransaction().add(center, null).commit();
			getSupportFragmentManager().executePendingTransactions();
			center.isPush(PushMessageUtils.TExamListItemToBundle(mExamList.get(0)));
		} else if (mType.equals("4")) {
			TExerciseListItem item = mExerciseList.get(0);
			CMGlobal.getInstance().mExamExeciseUIData.exciseitem = item;
			CMGlobal.getInstance().mExamExeciseUIData.exexiselist = mExerciseList;
			// The completed count is derived: for example, 10 questions with 3 uncompleted gives
			// 7.
			PushFragmentToDetails(CMSurveyMedelFragment.newInstance(2, item.GetID(), item.GetTitle(), item.GetDesc(),
					item.GetPubdate(), item.GetCategory(), item.GetUsercompletecount(),
					item.GetQuestioncount() - item.GetUncompletecount(), item.GetQuestioncount(), 0, 0, 0, false, "",
					item.GetCurIndex(), null));
		} else if (mType.equals("5")) {
			Bundle b = PushMessageUtils.TSurveyListItemToBundle(mSurveyList.get(0));
			// Every argument comes from the PushMessageUtils bundle by key; a key it lacks gives
			// 0, false or null.
			PushFragmentToDetails(CMSurveyMedelFragment.newInstance(b.getInt("type"), b.getString("id"),
					b.getString("title"), b.getString("desc"), b.getString("date"), b.getString("category"),
					b.getInt("vitecount"), b.getInt("completecount"), b.getInt("questioncount"), b.getInt("time"),
					b.getInt("fullmark"), b.getInt("passmark"), b.getBoolean("iscomplete"), b.getString("url"), 0, null));
		} else if (mType.equals("6")) {
			PushFragmentToDetails(CMQDetailFragment.newInstance(mQAList.get(0).GetID()));
		}
		// Reached on every outcome, so this activity always closes once the load reports.
		finish();
	}
}
