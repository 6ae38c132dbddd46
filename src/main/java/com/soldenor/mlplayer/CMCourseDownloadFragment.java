package com.soldenor.mlplayer;

import android.os.Bundle;

/**
 * The downloads. Placeholder until issue 6.
 */
public class CMCourseDownloadFragment extends BaseFragment {
	public static CMCourseDownloadFragment newInstance(Bundle args) {
		throw new UnsupportedOperationException("issue 6");
	}
}
