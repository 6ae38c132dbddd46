/*
 * Each setter stores its value in a field and, once onCreate has found the views, also applies it
 * to the view. onCreate replays the stored values, so the dialog can be set up before or after it
 * is shown. setLoginLayout re-runs the title, content, cancel and type setters, because each of
 * them sets its view's visibility from the login flag.
 */
package com.soldenor.mlplayer.ui.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.jwdg.R;

/**
 * The app's alert dialog (layout alert_dialog): normal 0, error 1, warning 3, progress 5 (a
 * spinning wheel, no buttons). With setLoginLayout(true) it shows only the views added with
 * addView (the login form). A button with no click listener dismisses the dialog.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
	public static final int ERROR_TYPE = 1;
	public static final int WARNING_TYPE = 3;
	public static final int PROGRESS_TYPE = 5;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private int mAlertType;
	private String mTitleText = null;
	private String mContentText = null;
	private String mCancelText = null;
	private String mConfirmText = null;
	private boolean mLoginLayout = false;
	/**
	 * Kept so that a view given before onCreate can be placed once the login frame exists.
	 */
	private View mAddedView = null;

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private ImageView mCustomImage;
	private FrameLayout mProgressFrame;
	private LinearLayout mLoginFrame;
	private Button mConfirmButton;
	private Button mCancelButton;
	private final ProgressHelper mProgressHelper;

	private OnSweetClickListener mCancelClickListener = null;
	private OnSweetClickListener mConfirmClickListener = null;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		setCancelable(true);
		// Back cancels the dialog; a touch outside does not.
		setCanceledOnTouchOutside(false);
		mProgressHelper = new ProgressHelper(context);
		mAlertType = alertType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);

		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		mCustomImage = (ImageView) findViewById(R.id.custom_image);
		mProgressFrame = (FrameLayout) findViewById(R.id.loading);
		mLoginFrame = (LinearLayout) findViewById(R.id.login_layout);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mProgressHelper.setProgressWheel((ProgressWheel) findViewById(R.id.progressWheel));
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		// The views must be found first, because every setter skips its view while that view is
		// null.
		setConfirmText(mConfirmText);
		setLoginLayout(mLoginLayout);
		if (mAddedView != null) {
			addView(mAddedView);
		}
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		if (mTitleTextView != null) {
			mTitleTextView.setText(text);
			// Hidden when there is no text or when the login form is shown.
			mTitleTextView.setVisibility(text != null && !mLoginLayout ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null) {
			mContentTextView.setText(text);
			mContentTextView.setVisibility(text != null && !mLoginLayout ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	/**
	 * null hides the cancel button.
	 */
	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelButton != null) {
			if (text != null) {
				mCancelButton.setText(text);
			}
			mCancelButton.setVisibility(text != null && !mLoginLayout ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		// A null text leaves the layout's own confirm label in place.
		if (mConfirmButton != null && text != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public void changeAlertType(int alertType) {
		mAlertType = alertType;
		// The confirm button stands for all views here: while it is null onCreate hasn't run, and
		// onCreate later applies the stored type through setLoginLayout.
		if (mConfirmButton == null) {
			return;
		}
		mProgressFrame.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		if (alertType == ERROR_TYPE || alertType == WARNING_TYPE) {
			mCustomImage.setImageResource(android.R.drawable.ic_dialog_alert);
			mCustomImage.setVisibility(View.VISIBLE);
		} else {
			mCustomImage.setVisibility(View.GONE);
		}
		// The confirm button is hidden for the wheel and for the login form; the cancel button is
		// handled by setCancelText.
		mConfirmButton.setVisibility(alertType == PROGRESS_TYPE || mLoginLayout ? View.GONE : View.VISIBLE);
	}

	/**
	 * true: the dialog holds only the views given to addView.
	 */
	public SweetAlertDialog setLoginLayout(boolean login) {
		mLoginLayout = login;
		if (mLoginFrame != null) {
			mLoginFrame.setVisibility(login ? View.VISIBLE : View.GONE);
			setTitleText(mTitleText);
			setContentText(mContentText);
			setCancelText(mCancelText);
			changeAlertType(mAlertType);
		}
		return this;
	}

	public SweetAlertDialog addView(View view) {
		mAddedView = view;
		// A view that already has a parent is not added again, since adding it would throw. Before
		// onCreate the view is only stored, and only the last one given is kept for the replay.
		if (mLoginFrame != null && view.getParent() == null) {
			mLoginFrame.addView(view);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		// A set listener takes the place of dismiss, so it must dismiss the dialog itself if the
		// dialog should close.
		if (v.getId() == R.id.cancel_button) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v.getId() == R.id.confirm_button) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		}
	}
}
