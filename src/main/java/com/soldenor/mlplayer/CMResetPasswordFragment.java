/*
 * Lets the user change their password by entering the old password, the new one and a
 * confirmation. The click listener validates the fields in order and sends the old and new values
 * through a CMResetPassword it creates on first use. During the request the fields and button are
 * disabled and a wait indicator shows. OnRequestFinish undoes both and reports the outcome,
 * closing the screen on success.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMResetPassword;
import com.soldenor.mlplayer.business.IMCommon;

public class CMResetPasswordFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener {
	private EditText mEditOld = null;
	private EditText mEditNew = null;
	private EditText mEditCfm = null;
	private Button mCommit = null;
	/**
	 * Created on the first valid submit and reused afterwards; it reports back through
	 * OnRequestFinish on this fragment.
	 */
	private CMResetPassword mResetPassword;

	public static CMResetPasswordFragment newInstance() {
		return new CMResetPasswordFragment();
	}

	private View.OnClickListener mPwdChgListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: old, new, confirmation, then match; the first failure shows its
			// toast and returns. All checks use trimmed text, so whitespace-only fields count as
			// empty and "abc " matches "abc".
			if (mEditOld.getText().toString().trim().length() == 0) {
				Toast.makeText(
						getActivity(),
						getText(R.string.nooldpassword).toString(),
						Toast.LENGTH_SHORT).show();
				mEditOld.setFocusable(true);
				return;
			}

			if (mEditNew.getText().toString().trim().length() == 0) {
				Toast.makeText(
						getActivity(),
						getText(R.string.nonewpassword).toString(),
						Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}

			// An empty confirmation gets the same passworddiff message as a mismatch.
			if (mEditCfm.getText().toString().trim().length() == 0) {
				Toast.makeText(
						getActivity(),
						getText(R.string.passworddiff).toString(),
						Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}

			if (!mEditCfm.getText().toString().trim()
					.equals(mEditNew.getText().toString().trim())) {
				Toast.makeText(
						getActivity(),
						getText(R.string.passworddiff).toString(),
						Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}

			if (mResetPassword == null) {
				mResetPassword = new CMResetPassword(
						CMResetPasswordFragment.this);
			}

			// Disabling the form blocks a second submit while the request is pending;
			// OnRequestFinish re-enables it for every result.
			mEditOld.setEnabled(false);
			mEditNew.setEnabled(false);
			mEditCfm.setEnabled(false);
			mCommit.setEnabled(false);
			// The trimmed values are sent, matching what was validated.
			mResetPassword.Commit(mEditOld.getText().toString().trim(),
					mEditNew.getText().toString().trim());
			startWait();
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.resetpassword, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menupwdchange);
		setLeftBack();
		setRight2NaviNone();

		mEditOld = (EditText) getView().findViewById(R.id.EditOldPassword);
		mEditNew = (EditText) getView().findViewById(R.id.EditNewPassword);
		mEditCfm = (EditText) getView().findViewById(R.id.EditCfmPassword);
		mCommit = (Button) getView().findViewById(R.id.BtnOk);
		mCommit.setOnClickListener(mPwdChgListener);
	}

	@Override
	public void OnRequestFinish(int Result) {
		// The controls are restored before the result is checked, so after a failure the form
		// stays editable for another try.
		cancelWait();
		mEditOld.setEnabled(true);
		mEditNew.setEnabled(true);
		mEditCfm.setEnabled(true);
		mCommit.setEnabled(true);
		// Success closes the screen. ENotSupportOffline fills the network error text with the screen
		// title, and any other code shows the generic change error.
		if (Result == IMCommon.TResult.ESuccess) {
			Toast.makeText(
					getActivity(),
					getText(R.string.pwdchangesuccess).toString(),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if (Result == IMCommon.TResult.ENotSupportOffline)
				Toast.makeText(
						getActivity(),
						String.format(
								getString(R.string.networkerr),
								getText(R.string.menupwdchange).toString()),
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(
						getActivity(),
						getText(R.string.pwdchangeerror).toString(),
						Toast.LENGTH_SHORT).show();
		}

	}
}
