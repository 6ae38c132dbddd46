/*
 * Lets the user type feedback of up to 50 characters and send it through CMFeedback, keeping an
 * unsent draft in the "feedbackData" shared preferences. A text watcher enables the send button
 * only for non-empty text and updates a remaining-count label. onPause saves the field as the
 * draft, and initSuggestionData restores it when the page starts. Sending first lets
 * CMGlobal.GoLogin intercept the click, then checks the trimmed length, then locks the field and
 * shows a wait until OnRequestFinish. That callback unlocks input, clears the draft on success and
 * closes the page.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMFeedback;
import com.soldenor.mlplayer.business.IMCommon;

public class CMFeedbackFragment extends BaseFragment implements IMCommon.IMSimpleResultListener{
    private CharSequence mText = null;
    private CMFeedback mFeedback = null;
    private EditText mEditSuggestion = null;
    private Button mButCommit = null;
    /**
     * Blocks a second request while one is pending; it is set just before sending and reset in
     * OnRequestFinish.
     */
    private boolean mbcommiting = false;
    /**
     * The watcher compares raw length, but the send check uses trimmed length. For example, 50
     * letters plus two trailing spaces trigger the over-limit toast while typing, yet are accepted
     * on send.
     */
    private static final int mFeedbackmax =50;
    private SharedPreferences mDraftPrefs = null;
    private TextView mCountText = null;
    static CMFeedbackFragment newInstance(Bundle bd) {
        CMFeedbackFragment f = new CMFeedbackFragment();
        f.setArguments(bd);
        return f;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String title = null;
        if(getArguments() != null)
            title =  getArguments().getString("title");
        if(title == null || title.length() == 0)
            title = getString(R.string.feedback);
        setTitle(title);
        setLeftBack();
        mEditSuggestion = (EditText)getView().findViewById(R.id.EditSuggestion);
        mCountText = (TextView)getView().findViewById(R.id.edittext);
        mButCommit = (Button)getView().findViewById(R.id.BtnOk);
        mButCommit.setOnClickListener(mCommitListener);
        // Starts disabled; the draft restored later goes through the watcher and enables it if the
        // draft is non-empty.
        mButCommit.setEnabled(false);
        mEditSuggestion.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 0)
                    mButCommit.setEnabled(false);
                else
                    mButCommit.setEnabled(true);
                // The count can go negative, for example 12 characters show 38 and 55 characters
                // show -5.
                int number = mFeedbackmax-s.length();
                mCountText.setText(String.format(getString(R.string.content_continue), number));
                // onTextChanged has just set mText, so it holds the current text. The toast repeats
                // on every edit while over the limit.
                if (mText.length() > mFeedbackmax) {
                    Toast.makeText(getActivity(),String.format(getString(R.string.content_over), mFeedbackmax ) , Toast.LENGTH_SHORT).show();
                }
            }});
        // Runs after the watcher is attached so that inserting the draft also sets the button
        // state and the count label.
        initSuggestionData();

    }

    @Override
    public void onPause() {
        super.onPause();
        if(mDraftPrefs == null)
        {
            // The preferences are opened lazily, here or in initSuggestionData, whichever runs
            // first.
            mDraftPrefs = getActivity().getSharedPreferences("feedbackData", Activity.MODE_PRIVATE);
        }
        String sText = mEditSuggestion.getText().toString();
        SharedPreferences.Editor editor = mDraftPrefs.edit();
        // Saved even when empty, so a cleared field overwrites an older draft.
        editor.putString("text", sText);
        editor.commit();
    }

    private void initSuggestionData() {
        if(mDraftPrefs == null)
        {
            mDraftPrefs = getActivity().getSharedPreferences("feedbackData", Activity.MODE_PRIVATE);
        }
        String text = mDraftPrefs.getString("text", "");
        SpannableString spannableText = new SpannableString(text);
        // Appends the draft after any text already in the field rather than replacing it.
        mEditSuggestion.getEditableText().insert(mEditSuggestion.getEditableText().length(), spannableText);
    }

    private View.OnClickListener mCommitListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            // When GoLogin returns true, the click ends here and nothing is validated or sent.
            if(CMGlobal.getInstance().GoLogin(v, getActivity()))
                return;
            String sSuggestion = mEditSuggestion.getText().toString().trim();
            if(sSuggestion.length() == 0)
            {
                Toast.makeText(getActivity(), getText(R.string.suggestion_isempty).toString(), Toast.LENGTH_SHORT).show();
                mEditSuggestion.setFocusable(true);
                return;
            }
            else if (sSuggestion.length() > mFeedbackmax ){
                Toast.makeText(getActivity(), getText(R.string.suggestion_over).toString(), Toast.LENGTH_SHORT).show();
                mEditSuggestion.setFocusable(true);

                return;
            }
            if (!mbcommiting) {
                if (mFeedback == null) {
                    mFeedback = new CMFeedback(CMFeedbackFragment.this);
                }
                // The flag and the disabled field are set before the request, so edits and repeat
                // taps cannot change what is being sent.
                mbcommiting = true;
                mEditSuggestion.setEnabled(false);

                mFeedback.CommitFeedback(sSuggestion, "");
                // The wait indicator opened here is closed by cancelWait at the top of
                // OnRequestFinish.
                startWait();
            }
        }
    };

    @Override
    public void OnRequestFinish(int Result) {
        cancelWait();

        mbcommiting = false;
        mEditSuggestion.setEnabled(true);
        // Text and saved draft are cleared only once the feedback is taken, so a failed request
        // keeps them for another try; a page left meanwhile shows nothing. mDraftPrefs was already
        // set by initSuggestionData.
        if (Result == IMCommon.TResult.ESuccess)
            mDraftPrefs.edit().clear().commit();
        if (getView() == null)
            return;

        // ESuccess closes the page. ENotSupportOffline and EMustLogin get their own handling, and
        // any other code the generic network message.
        if (Result == IMCommon.TResult.ESuccess) {
            mEditSuggestion.getEditableText().clear();
            Toast.makeText(getActivity(), getText(R.string.suggestion_success).toString(), Toast.LENGTH_SHORT).show();
            finish();
        } else if (Result == IMCommon.TResult.ENotSupportOffline) {
            // The offline result reuses the network error string, formatted with the feedback page
            // name.
            Toast.makeText(getActivity(), String.format(getString(R.string.networkerr), getString(R.string.feedback)), Toast.LENGTH_SHORT).show();
        } else if(Result == IMCommon.TResult.EMustLogin)
        {
            ((BaseActivity)getActivity()).showLoginDialog();
        }else {
            // Any other non-success code falls back to the unformatted network error string.
            Toast.makeText(getActivity(), getText(R.string.networkerr).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the edit field still exists.
        CMGlobal.HideIME(getActivity(), mEditSuggestion);
        super.onDestroyView();
    }

}
