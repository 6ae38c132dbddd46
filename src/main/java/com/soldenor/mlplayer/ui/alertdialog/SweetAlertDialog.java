package com.soldenor.mlplayer.ui.alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The app's alert dialog: normal 0, error 1, warning 3, progress 5. Placeholder until issue 4.
 */
public class SweetAlertDialog extends Dialog {
	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
	}

	public SweetAlertDialog setTitleText(String text) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog setContentText(String text) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog setCancelText(String text) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog setConfirmText(String text) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void changeAlertType(int alertType) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog setLoginLayout(boolean login) {
		throw new UnsupportedOperationException("issue 4");
	}

	public SweetAlertDialog addView(View view) {
		throw new UnsupportedOperationException("issue 4");
	}
}
