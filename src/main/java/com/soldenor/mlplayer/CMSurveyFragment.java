/*
 * Loads a survey paper through CMQuestionhandler and walks the user through it with back and next
 * buttons, redrawing the current question each time the index or an answer changes. A written
 * answer stays in the edit box until keepText copies it into the handler, so every navigation step
 * calls keepText first. mLoaded keeps the buttons inactive until the paper arrives, and
 * mCommitting blocks a second commit while one is in flight. The handler reports loading through
 * OnUpdateDataFinish and the commit through OnRequestFinish, and it is cancelled when the fragment
 * is destroyed.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
 * 调查答题: a survey's questions one by one (single or multiple choice, or a written answer). A
 * question must be answered before the next one; on the last one the button submits after a
 * confirmation. A survey the user has completed does not open again (the server answers EDuplicaterating).
 */
public class CMSurveyFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
	private boolean mLoaded = false;
	private boolean mCommitting = false;
	private CMQuestionhandler mQuestion = null;
	private TextView mCategoryText = null;
	private TextView mQuestionText = null;
	private LinearLayout mOptions = null;
	private EditText mAnswerEdit = null;
	private Button mNextButton = null;

	public static CMSurveyFragment newInstance(String sID, String sTitle) {
		CMSurveyFragment f = new CMSurveyFragment();
		Bundle b = new Bundle();
		b.putString("id", sID);
		b.putString("title", sTitle);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.survey, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title"));
		setLeftBack();
		setRightNaviNone();
		mCategoryText = (TextView) getView().findViewById(R.id.txtcategory);
		mQuestionText = (TextView) getView().findViewById(R.id.txtquestion);
		mOptions = (LinearLayout) getView().findViewById(R.id.linearLayout1);
		mAnswerEdit = (EditText) getView().findViewById(R.id.edtanswer);
		mNextButton = (Button) getView().findViewById(R.id.butnext);
		getView().findViewById(R.id.butlast).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoaded) {
					return;
				}
				// Stores the written answer before the index moves; otherwise it would be lost
				// when showQuestion refills the box.
				keepText();
				if (mQuestion.isFirst()) {
					Toast.makeText(getActivity(), getString(R.string.survey_begin), Toast.LENGTH_SHORT).show();
				} else {
					mQuestion.SetCurIndex(mQuestion.GetCurIndex() - 1);
					showQuestion();
				}
			}
		});
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLoaded) {
					return;
				}
				keepText();
				// Completeness is checked after keepText, so a written answer typed just now
				// counts.
				if (!mQuestion.IsQuestionComplete(mQuestion.GetCurIndex())) {
					Toast.makeText(getActivity(), getString(R.string.survey_noempty), Toast.LENGTH_SHORT).show();
				} else if (mQuestion.isLast()) {
					confirmCommit();
				} else {
					mQuestion.SetCurIndex(mQuestion.GetCurIndex() + 1);
					showQuestion();
				}
			}
		});
		// The handler is kept across view recreation, so the paper is requested only the first
		// time.
		if (mQuestion == null) {
			mQuestion = new CMQuestionhandler();
			mQuestion.SetListener(this, this);
			mQuestion.GetPaper("survey", getArguments().getString("id"));
			startWait();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		if (getView() == null) {
			return;
		}
		// An empty paper counts as a failure even on success, since there would be no question to
		// show.
		if (Result == IMCommon.TResult.ESuccess && mQuestion.size() > 0) {
			mLoaded = true;
			showQuestion();
			return;
		}
		// Any other result closes the screen. EDuplicaterating gets the completed text and every
		// other result gets the generic failure text.
		toastStr = getString(Result == IMCommon.TResult.EDuplicaterating ? R.string.survey_completed : R.string.getsurveyfailed);
		showCallbackMsg(Result);
		finish();
	}

	private void showQuestion() {
		TQuestionItem item = new TQuestionItem();
		mQuestion.GetCurItem(item);
		// The header shows position and total: for example, index 2 of 5 questions gives 3/5,
		// followed by the category.
		mCategoryText.setText((mQuestion.GetCurIndex() + 1) + "/" + mQuestion.size() + "  " + item.GetCategory());
		mQuestionText.setText(item.GetTitle());
		boolean multiple = item.GetType().equals("multiple");
		boolean text = item.GetType().equals("text");
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mOptions.removeAllViews();
		// Options are rebuilt from scratch on every call. Each click stores the answer in the
		// handler and redraws, so the checked states shown always come from the handler, not from
		// the buttons themselves.
		for (int i = 0; i < mQuestion.GetItemOptionCount(); i++) {
			TOption option = new TOption();
			mQuestion.GetItemOption(i, option);
			CompoundButton button = (CompoundButton) inflater.inflate(multiple ? R.layout.listitem_multiple_choice
					: R.layout.listitem_single_choice, mOptions, false);
			// Options are lettered from A, so option 2 is shown as "C." followed by its title.
			button.setText((char) ('A' + i) + ". " + option.GetTitle());
			button.setChecked(option.GetIsChecked());
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mQuestion.SetAnswer(index, ((CompoundButton) v).isChecked());
					showQuestion();
				}
			});
			mOptions.addView(button);
		}
		mAnswerEdit.setVisibility(text ? View.VISIBLE : View.GONE);
		if (text) {
			mAnswerEdit.setText(item.GetMyAnswer());
		}
		mNextButton.setText(mQuestion.isLast() ? R.string.survey_end : R.string.survey_next);
	}

	// 问答题: 离开本题时记下写的答案
	private void keepText() {
		TQuestionItem item = new TQuestionItem();
		mQuestion.GetCurItem(item);
		if (item.GetType().equals("text")) {
			mQuestion.SetAnswer(mAnswerEdit.getText().toString());
		}
	}

	private void confirmCommit() {
		mAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
				.setContentText(getString(R.string.comfirmuploadsurvey))
				.setCancelText(getString(R.string.cancel))
				.setConfirmText(getString(R.string.OK))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						// A second confirmation while a commit is pending does nothing;
						// OnRequestFinish clears the flag.
						if (!mCommitting) {
							mCommitting = true;
							startWait();
							mQuestion.Commit();
						}
					}
				});
		mAlertDialog.show();
	}

	@Override
	public void OnRequestFinish(int ret) {
		// The flag is cleared before the view check, so a failed commit can be retried.
		mCommitting = false;
		cancelWait();
		if (getView() == null) {
			return;
		}
		if (ret == IMCommon.TResult.ESuccess) {
			Toast.makeText(getActivity(), getString(R.string.commitexamsuccess), Toast.LENGTH_SHORT).show();
			((BaseActivity) getActivity()).setFragmentResult(RESULT_OK);
			finish();
		} else {
			if (ret == IMCommon.TResult.EDuplicaterating) {
				toastStr = getString(R.string.survey_completed);
			}
			showCallbackMsg(ret);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQuestion != null) {
			mQuestion.Cancel();
		}
	}
}
