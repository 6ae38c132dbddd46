/*
 * Listens for a shake only while the screen is resumed. The first shake while online starts a
 * short sequence: the glass sound, the two halves moving apart and back, and then the shake course
 * screen pushed into the details area. The listener is stopped at the start of the sequence, so
 * one shake gives one run, and onResume starts it again when the user comes back. The sound pool
 * lives as long as the view and is released in onDestroyView.
 */
package com.soldenor.mlplayer;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.ui.ShakeListener;

/**
 * 摇一摇: its own screen listens for a shake while it is shown; a shake (online) plays the sound,
 * runs the split animation and opens CMShakeCourseFragment, as the course tab of CMMainUI does.
 */
public class CMShakeFragment extends BaseFragment implements
		ShakeListener.OnShakeListener {

	private ShakeListener mShakeListener = null;
	private SoundPool mPool = null;
	private int mSourceId = 0;
	private Animation mAnimation_down;
	private Animation mAnimation_up;
	private Animation mAnimation_one;
	private Animation mAnimation_two;
	private View animone;
	private View animtwo;
	private View vibrater;

	public static CMShakeFragment newInstance(Bundle args) {
		CMShakeFragment f = new CMShakeFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mcmshake, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title comes from the arguments, so newInstance must be given a non-null bundle that
		// holds a title.
		setTitle(getArguments().getString("title"));
		setLeftBack();
		setRightNaviNone();

		mAnimation_down = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_down);
		mAnimation_down.setFillAfter(false);
		mAnimation_up = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_up);
		mAnimation_up.setFillAfter(false);
		mAnimation_one = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_one);
		mAnimation_one.setFillAfter(false);
		// When the closing animation of the first half ends, both halves are hidden together,
		// since only this animation has a listener.
		mAnimation_one.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animone.setVisibility(View.GONE);
				animtwo.setVisibility(View.GONE);
			}
		});
		mAnimation_two = AnimationUtils.loadAnimation(getActivity(), R.anim.y_translate_two);
		mAnimation_two.setFillAfter(false);
		animone = getView().findViewById(R.id.animation_one);
		animtwo = getView().findViewById(R.id.animation_two);
		vibrater = getView().findViewById(R.id.vibrater);

		// Creates a pool of up to ten streams on the system stream. The sound is loaded once here
		// and played by onShake through mSourceId.
		mPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);
		mSourceId = mPool.load(getActivity().getApplication(), R.raw.glass, 0);
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mShakeListener.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		mShakeListener.stop();
	}

	@Override
	public void onDestroyView() {
		mPool.release();
		super.onDestroyView();
	}

	@Override
	public boolean onShake() {
		// Offline, the shake is ignored and false is returned. The listener keeps running, so a
		// later shake is tried again.
		if (new CMGeneral().IsOffline()) {
			return false;
		}
		mShakeListener.stop();
		mPool.play(mSourceId, 0.1f, 0.1f, 0, 0, 1.0f);
		animone.clearAnimation();
		animtwo.clearAnimation();
		vibrater.setVisibility(View.VISIBLE);
		animone.setVisibility(View.VISIBLE);
		animtwo.setVisibility(View.VISIBLE);
		animone.startAnimation(mAnimation_down);
		animtwo.startAnimation(mAnimation_up);
		// Timing: the halves part for 1000 ms, then close with the second pair of animations, and
		// 500 ms after that the course screen is pushed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animone.clearAnimation();
				animtwo.clearAnimation();
				animone.startAnimation(mAnimation_one);
				animtwo.startAnimation(mAnimation_two);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached during the 1.5 s of delays; in that
						// case nothing is pushed.
						if (getActivity() != null) {
							((BaseActivity) getActivity()).PushFragmentToDetails(CMShakeCourseFragment.newInstance());
						}
					}
				}, 500);
			}
		}, 1000);
		return true;
	}
}
