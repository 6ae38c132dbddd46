/*
 * Hosts a fragment handed over through a shared global slot rather than through the intent.
 * onCreate adds the fragment only if it matches the intent's hash, and onResume hooks the fling
 * listener once. OnFling closes the activity with a slide animation, and onBackPressed asks the
 * fragment first.
 */
package com.soldenor.mlplayer.phone;

import android.os.Bundle;
import android.view.View;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.ui.FrameLayoutCustom;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.OnFlingListener;

/**
 * Shows the fragment held in CMGlobal.mDetailFragment (the "hash" extra names it) as the whole
 * content view. A fling with orientation 2 over its flingcontainer closes it; Back goes to the
 * fragment first.
 */
public class DetailActivity extends BaseActivity implements OnFlingListener {

	private BaseFragment fragment;
	/**
	 * Set after the first onResume, so the fling container is looked up once per activity.
	 */
	private boolean mCheckFlingView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			fragment = CMGlobal.getInstance().mDetailFragment;
			// A slot that holds another fragment than the one this intent was started for closes
			// the activity.
			if (fragment == null || fragment.hashCode() != getIntent().getIntExtra("hash", 0)) {
				finish();
				return;
			}
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment)
					.commit();
		} else {
			// Restored by the system: the fragment it showed can't be had again.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mCheckFlingView) {
			// Looked up in onResume, after the fragment's view is in the window. Any other view
			// type, or no such view, leaves flings unhandled.
			View v = getWindow().getDecorView().findViewById(R.id.flingcontainer);
			if (v instanceof LinearLayoutCustom) {
				((LinearLayoutCustom) v).setOnFlingListener(this);
			} else if (v instanceof FrameLayoutCustom) {
				((FrameLayoutCustom) v).setOnFlingListener(this);
			}
			mCheckFlingView = true;
		}
	}

	@Override
	public void OnFling(int orientation) {
		if (orientation == 2) {
			finish();
			// Called after finish so that the closing transition uses these animations.
			CMGlobal.overridePendingTransition(this, R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onBackPressed() {
		// A fragment that returns true has handled Back itself, and the activity stays open.
		if (fragment != null && fragment.onBackPressed()) return;
		super.onBackPressed();
	}
}
