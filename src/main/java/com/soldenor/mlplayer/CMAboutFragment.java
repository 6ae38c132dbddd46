/*
 * Inflates the about layout and, once the activity exists, sets the title, a back button on the
 * left and no right-side control, then fills a single text view.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.jwdg.R;

/**
 * The about page: the app's name and version, the service phone and the copyright.
 */
public class CMAboutFragment extends BaseFragment {
	public static CMAboutFragment newInstance() {
		return new CMAboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.about);
		setLeftBack();
		setRightNaviNone();
		TextView about = (TextView) getView().findViewById(R.id.about);
		// The text is the app name, then " V", then the abouttext string, so abouttext holds
		// everything that follows the V.
		about.setText(getString(R.string.app_name) + " V" + getString(R.string.abouttext));
	}
}
