// Stand-in for the camera QR code reader (the ZXing capture screen): there is no camera here. It
// answers at once: RESULT_OK with the text of the code put in front of it (setCode, read once) in
// the extra "SCAN_RESULT", or RESULT_CANCELED when there is none.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	private static String sCode = null;

	public static void setCode(String code) {
		sCode = code;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sCode != null) {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", sCode));
		} else {
			setResult(RESULT_CANCELED);
		}
		sCode = null;
		finish();
	}
}
