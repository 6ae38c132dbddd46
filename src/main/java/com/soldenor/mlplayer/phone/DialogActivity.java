/*
 * Shows a fragment that was put in CMGlobal's mDetailFragment, on a screen of its own. The intent
 * may name one of two allowed fragment classes; any other non-null name sends the user back to
 * login. The intent must also carry a "hash" extra matching the fragment's hashCode. After the
 * screen is recreated by the system, the activity closes at once. A matching fling closes it with
 * a slide animation, and back presses reach the fragment before the default handling.
 */
package com.soldenor.mlplayer.phone;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMFindPasswordFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMServiceAndSupportFragment;
import com.soldenor.mlplayer.ui.FrameLayoutCustom;
import com.soldenor.mlplayer.ui.LinearLayoutCustom;
import com.soldenor.mlplayer.ui.OnFlingListener;

public class DialogActivity extends BaseActivity implements OnFlingListener  {

	/**
	 * Intent extra key whose value is compared against the fragment class names in onCreate.
	 */
	public static final String NAME = "name";

	private BaseFragment fragment;
	/**
	 * Makes onResume look up the fling container only once per activity instance. It is set even
	 * when no container is found.
	 */
	private boolean mCheckFlingView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra(NAME);
		// A null name passes this check. Only the service-and-support and find-password class
		// names let a non-null name through.
		if(name != null && !name.equals(CMServiceAndSupportFragment.class.getName()) && !name.equals(CMFindPasswordFragment.class.getName())){
			CMGlobal.getInstance().BackToLogin(this);
			return;
		}
		
		if ( savedInstanceState == null){
			fragment = CMGlobal.getInstance().mDetailFragment;
			// The "hash" extra defaults to 0 when absent. If the global fragment's hashCode
			// differs from it, the activity finishes without adding anything.
			if( fragment.hashCode() != getIntent().getIntExtra("hash", 0)) {
				finish();
				return;				
			}
			// The fragment goes straight into the window's root content view, without a back stack
			// entry.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment)
					.commit();								
		} else {
			// This is corner case, when system destroy this activity, no parent fragment was set;
			// the dialog was selected already, just finish it;			
			Toast.makeText(this, "DetailActivity no branch ", Toast.LENGTH_LONG).show();
			// In this branch the fragment field stays null, so onBackPressed falls through to the
			// default behaviour.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mCheckFlingView) {
			// Only the two custom layout types receive the listener. A view of any other type with
			// this id is left alone.
			View v = getWindow().getDecorView().findViewById(R.id.flingcontainer);
			if (v != null) {
				if (v instanceof LinearLayoutCustom) {
					((LinearLayoutCustom) v).setOnFlingListener(this);
				} else if (v instanceof FrameLayoutCustom) {
					((FrameLayoutCustom) v).setOnFlingListener(this);
				}
			}
			mCheckFlingView = true;
		}
	}

	@Override
	public void OnFling(int orientation) {
		// Only orientation value 2 closes the screen; every other value is ignored. The transition
		// override comes after finish() so that it applies to this exit.
		if (orientation == 2) {
			finish();
			CMGlobal.overridePendingTransition(this, R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning false reports every touch as unhandled by the activity itself.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The fragment gets the back press first. When it returns true, the press is consumed
		// there.
		if(fragment != null && fragment.onBackPressed()) return;
		super.onBackPressed();		
	}	
}
