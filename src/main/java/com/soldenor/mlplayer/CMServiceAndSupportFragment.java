/*
 * Shows the service and support page and lets the user dial or text the number shown in the phone
 * field. Both buttons share one listener, which reads the number at click time and picks the
 * action by the id of the clicked view.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;

/**
 * The service and support page, shown in phone.DialogActivity: the service phone, which the user
 * can call or send a message to, and the service mail and QQ.
 */
public class CMServiceAndSupportFragment extends BaseFragment {
	private TextView mPhone = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.servicesuport, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.servicesupport);
		setLeftBack();
		setRightNaviNone();
		mPhone = (TextView) getView().findViewById(R.id.text_phone);
		getView().findViewById(R.id.phone).setOnClickListener(mClickListener);
		getView().findViewById(R.id.sms).setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The number is read from the screen on every click, so whatever the layout shows is
			// what gets used. Trimming means a field of only spaces counts as empty and gives the
			// toast instead of a call.
			String sNumber = mPhone.getText().toString().trim();
			if (sNumber.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.nophonenumber), Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.phone) {
				CMGlobal.getInstance().MakeCall(getActivity(), sNumber);
			} else {
				CMGlobal.getInstance().OpenSMSG(getActivity(), sNumber);
			}
		}
	};
}
