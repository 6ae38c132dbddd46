/*
 * CMQuestionhandler loads the paper while a wait indicator shows. GetPaper is asked for "exercise"
 * in mode 1, "wrong" in mode 2 and "exam" otherwise. OnUpdateDataFinish then marks the paper
 * loaded, moves to the clamped start question and draws it. Navigation, option taps, checking and
 * the answer sheet all change the handler's current index or answers and then redraw through
 * showQuestion. In mode 4 a main-thread Handler runs mTick every second; the clock stops on pause
 * and on commit, and restarts from onResume or after a failed commit. A commit, confirmed or on
 * time-out, ends in OnRequestFinish, which closes the screen with RESULT_OK.
 */
package com.soldenor.mlplayer;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMQuestionhandler;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TOption;
import com.soldenor.mlplayer.business.TQuestionItem;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;

/**
 * 考试、练习答题. Modes: 1 practise an exercise (a checked answer shows the right one), 2 practise
 * its wrong questions, 4 take an exam (the clock counts down from nTime seconds, or the paper's
 * duration when nTime is 0, and submits at zero), 5 view a finished exam's answers. It starts at
 * question nIndex; leaving an exam keeps the question and the time left in
 * CMGlobal.mExamExeciseUIData for the detail screen.
 */
public class CMExamExerciseFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
	private int mMode = 0;
	private int mRemain = 0;// 考试剩余秒数
	/**
	 * Every button checks this flag, so nothing touches the handler until a paper with at least
	 * one question has arrived.
	 */
	private boolean mLoaded = false;
	/**
	 * mCommitting covers a Commit still in flight and mCommitted a successful one; together they
	 * let commit run only once and keep the timer from restarting.
	 */
	private boolean mCommitting = false;
	private boolean mCommitted = false;
	private CMQuestionhandler mQuestion = null;
	private TextView mTimeText = null;
	private TextView mCategoryText = null;
	private TextView mQuestionText = null;
	private TextView mJudgeText = null;
	private TextView mRightText = null;
	private LinearLayout mOptions = null;
	private Button mDoButton = null;

	/**
	 * Ticks run on the main looper, so mTick can change views and mRemain without locking.
	 */
	private final Handler mTimer = new Handler(Looper.getMainLooper());
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// The count drops before it is shown. With mRemain at 2, one tick shows 00:01 and
			// reposts; the next shows 00:00, is not reposted and submits.
			mRemain--;
			showTime();
			if (mRemain > 0) {
				mTimer.postDelayed(this, 1000);
			} else {
				// 时间到, 自动交卷
				Toast.makeText(getActivity(), getString(R.string.overcommitexam), Toast.LENGTH_SHORT).show();
				commit();
			}
		}
	};

	public static CMExamExerciseFragment newInstance(int nMode, String sID, String sTitle, int nIndex, int nTime) {
		CMExamExerciseFragment f = new CMExamExerciseFragment();
		Bundle b = new Bundle();
		b.putInt("mode", nMode);
		b.putString("id", sID);
		b.putString("title", sTitle);
		b.putInt("index", nIndex);
		b.putInt("time", nTime);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.examexercise2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMode = getArguments().getInt("mode");
		mRemain = getArguments().getInt("time");
		setTitle(getArguments().getString("title"));
		setLeftBack();
		// Only mode 4 puts the submit control on the right, and it ignores taps until the paper is
		// loaded.
		if (mMode == 4) {
			setRightNaviTxt(getString(R.string.commitexam));
			setRightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLoaded) {
						confirmCommit();
					}
				}
			});
		} else {
			setRightNaviNone();
		}
		mTimeText = (TextView) getView().findViewById(R.id.showtime);
		mCategoryText = (TextView) getView().findViewById(R.id.txtcategory);
		mQuestionText = (TextView) getView().findViewById(R.id.txtquestion);
		mJudgeText = (TextView) getView().findViewById(R.id.answerjudge);
		mRightText = (TextView) getView().findViewById(R.id.rightanswer);
		mOptions = (LinearLayout) getView().findViewById(R.id.linearLayout1);
		mDoButton = (Button) getView().findViewById(R.id.butdo);
		getView().findViewById(R.id.butlast).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back stops silently at the first question, while going forward from the
				// last one shows a toast.
				if (mLoaded && !mQuestion.isFirst()) {
					mQuestion.SetCurIndex(mQuestion.GetCurIndex() - 1);
					showQuestion();
				}
			}
		});
		getView().findViewById(R.id.butnext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoaded) {
					return;
				}
				if (mQuestion.isLast()) {
					Toast.makeText(getActivity(), getString(R.string.lastquestion), Toast.LENGTH_SHORT).show();
				} else {
					mQuestion.SetCurIndex(mQuestion.GetCurIndex() + 1);
					showQuestion();
				}
			}
		});
		mDoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoaded) {
					return;
				}
				// In practice modes the bottom button checks the current answer; in modes 4 and 5
				// it opens the answer sheet.
				if (isPractice()) {
					checkAnswer();
				} else {
					showSheet();
				}
			}
		});
		// The handler is created once per fragment instance. Mode 5 also requests "exam".
		if (mQuestion == null) {
			mQuestion = new CMQuestionhandler();
			mQuestion.SetListener(this, this);
			mQuestion.GetPaper(mMode == 1 ? "exercise" : mMode == 2 ? "wrong" : "exam", getArguments().getString("id"));
			startWait();
		}
	}

	private boolean isPractice() {
		return mMode == 1 || mMode == 2;
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// The wait is dismissed before the view check, so it never outlives the callback.
		cancelWait();
		if (getView() == null) {
			return;
		}
		// A success with zero questions leaves mLoaded false, so every button stays inert; the
		// result still goes to showCallbackMsg.
		if (Result == IMCommon.TResult.ESuccess && mQuestion.size() > 0) {
			mLoaded = true;
			// The start index is clamped, so 12 with 10 questions becomes 9 and a negative index
			// becomes 0.
			mQuestion.SetCurIndex(Math.max(0, Math.min(getArguments().getInt("index"), mQuestion.size() - 1)));
			showQuestion();
			if (mMode == 4) {
				if (mRemain == 0) {// 没给时间 (从通知打开): 用试卷的时长
					// GetDuration is multiplied by 60, so 30 gives 1800 seconds, shown as 30:00.
					mRemain = mQuestion.GetDuration() * 60;
				}
				mTimeText.setVisibility(View.VISIBLE);
				showTime();
				startTimer();
			}
		}
		showCallbackMsg(Result);
	}

	private void startTimer() {
		// Removing first keeps at most one tick pending, so repeated calls from onResume or after
		// a failed commit never speed up the clock.
		mTimer.removeCallbacks(mTick);
		if (mMode == 4 && mLoaded && !mCommitting && !mCommitted && mRemain > 0) {
			mTimer.postDelayed(mTick, 1000);
		}
	}

	private void showTime() {
		mTimeText.setText(getString(R.string.sheetexamtime, formatTime(mRemain)));
	}

	private static String formatTime(int seconds) {
		// For example, 125 gives "02:05" and 3700 gives "61:40"; minutes are not folded into
		// hours.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Shows the current question. A practised question that was checked, and every question of a
	 * finished exam, is locked and shows the right answer when the paper gives it.
	 */
	private void showQuestion() {
		TQuestionItem item = new TQuestionItem();
		mQuestion.GetCurItem(item);
		// The header shows a 1-based position, such as "3/20" followed by the category.
		mCategoryText.setText((mQuestion.GetCurIndex() + 1) + "/" + mQuestion.size() + "  " + item.GetCategory());
		mQuestionText.setText(item.GetTitle());
		final boolean multiple = item.GetType().equals("multiple");
		// Mode 4 never locks, so exam answers can change until the paper is submitted.
		boolean locked = mMode == 5 || (isPractice() && item.GetIsChecked());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mOptions.removeAllViews();
		for (int i = 0; i < mQuestion.GetItemOptionCount(); i++) {
			TOption option = new TOption();
			mQuestion.GetItemOption(i, option);
			CompoundButton button = (CompoundButton) inflater.inflate(multiple ? R.layout.listitem_multiple_choice
					: R.layout.listitem_single_choice, mOptions, false);
			// Options are lettered A, B, C and so on by their position.
			button.setText((char) ('A' + i) + ". " + option.GetTitle());
			button.setChecked(option.GetIsChecked());
			button.setEnabled(!locked);
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After the handler records the tap, the options are rebuilt from its state,
					// so the buttons always show the answers the handler holds.
					mQuestion.SetAnswer(index, ((CompoundButton) v).isChecked());
					// 练习的单选、判断题选中即核对
					if (isPractice() && !multiple) {
						checkAnswer();
					} else {
						showQuestion();
					}
				}
			});
			mOptions.addView(button);
		}
		// Right or wrong is an exact string match between the answer and the user's answer. Both
		// labels are shown only when the question is locked and the paper supplies an answer, so
		// in mode 4 they always stay hidden.
		boolean shown = locked && item.GetAnswer().length() > 0;
		boolean right = item.GetAnswer().equals(item.GetMyAnswer());
		mRightText.setVisibility(shown ? View.VISIBLE : View.GONE);
		mRightText.setText(getString(R.string.rightanswer, item.GetAnswer()));
		mJudgeText.setVisibility(shown ? View.VISIBLE : View.GONE);
		mJudgeText.setText(right ? R.string.exam_right : R.string.exam_wrong);
		mJudgeText.setTextColor(getResources().getColor(right ? R.color.exam_right : R.color.exam_wrong));
		if (isPractice()) {
			mDoButton.setText(R.string.seeanswer);
			mDoButton.setEnabled(!locked);
		} else {
			// In modes 4 and 5 the button shows how many questions are answered out of the total.
			mDoButton.setText(getString(R.string.sheetnum, mQuestion.GetDoneCount(), mQuestion.size()));
		}
	}

	// 核对当前题: 记下对错, 显示正确答案
	private void checkAnswer() {
		// An incomplete answer is not checked and the tap does nothing; SaveStatus stores the
		// check so the question stays locked.
		if (!mQuestion.IsQuestionComplete(mQuestion.GetCurIndex())) {
			return;
		}
		mQuestion.SetIsChecked(true);
		mQuestion.SaveStatus();
		showQuestion();
	}

	/** 答题卡: every question, answered or not (right or wrong once the exam is done); a tap goes there. */
	private void showSheet() {
		final Dialog dialog = new Dialog(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.exam_answer_sheet, null);
		TextView text = (TextView) v.findViewById(R.id.exam_textviewone);
		String summary = getString(R.string.sheetnum, mQuestion.GetDoneCount(), mQuestion.size());
		text.setText(mMode == 4 ? summary + "  " + getString(R.string.sheetexamtime, formatTime(mRemain)) : summary);
		GridView grid = (GridView) v.findViewById(R.id.exam_gridview);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mQuestion.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.exam_answer_sheetitem, parent, false);
				}
				TQuestionItem item = new TQuestionItem();
				mQuestion.GetQuestionItem(position, item);
				// In mode 5, with a known answer, the colour means right or wrong. Otherwise it
				// means answered or unanswered, as during the exam.
				boolean good = mMode == 5 && item.GetAnswer().length() > 0 ? item.GetAnswer().equals(item.GetMyAnswer())
						: mQuestion.IsQuestionComplete(position);
				TextView t = (TextView) convertView.findViewById(R.id.gridtext);
				t.setText(String.valueOf(position + 1));
				t.setBackgroundResource(good ? R.color.answer_sheet_rightn : R.color.answer_sheet_wrongn);
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				mQuestion.SetCurIndex(position);
				showQuestion();
			}
		});
		dialog.setContentView(v);
		dialog.show();
	}

	private void confirmCommit() {
		// The number of unanswered questions chooses the message: a warning with the count, or a
		// plain confirmation when none are left.
		int left = mQuestion.size() - mQuestion.GetDoneCount();
		mAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setContentText(left > 0 ? getString(R.string.commitexam1, left) : getString(R.string.comfirmcommitexam))
				.setCancelText(getString(R.string.cancel))
				.setConfirmText(getString(R.string.OK))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						commit();
					}
				});
		mAlertDialog.show();
	}

	private void commit() {
		// A time-out and a confirmed submit can both reach here, but only the first goes on; the
		// clock stops before the request is sent.
		if (mCommitting || mCommitted) {
			return;
		}
		mCommitting = true;
		mTimer.removeCallbacks(mTick);
		startWait();
		mQuestion.Commit();
	}

	@Override
	public void OnRequestFinish(int ret) {
		// The flag and the wait are cleared before the view check, so a failed commit can be
		// submitted again.
		mCommitting = false;
		cancelWait();
		if (getView() == null) {
			return;
		}
		if (ret == IMCommon.TResult.ESuccess) {
			mCommitted = true;
			mQuestion.SetExerciseAnswer(true);
			Toast.makeText(getActivity(), getString(R.string.commitexamsuccess), Toast.LENGTH_SHORT).show();
			((BaseActivity) getActivity()).setFragmentResult(RESULT_OK);
			finish();
		} else {
			showCallbackMsg(ret);
			// mRemain was not changed during the commit, so the clock resumes from where it
			// stopped.
			startTimer();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		mTimer.removeCallbacks(mTick);
		// Nothing is saved before the paper loads or after a successful commit. Mode 5 keeps only
		// its position, and modes 4 and 5 record the index and the seconds left in
		// mExamExeciseUIData.
		if (!mLoaded || mCommitted) {
			return;
		}
		// 保存当前状态, 返回后继续
		if (mMode != 5) {
			mQuestion.SaveStatus();
		}
		if (mMode == 4 || mMode == 5) {
			CMGlobal.getInstance().mExamExeciseUIData.examcount = mQuestion.GetCurIndex();
			CMGlobal.getInstance().mExamExeciseUIData.examduration = mRemain;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQuestion != null) {
			// Cancelling stops pending handler requests from calling back into the destroyed
			// fragment.
			mQuestion.Cancel();
		}
	}
}
