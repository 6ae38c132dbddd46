/*
 * Shows one of the user's trainings as text fields above a tabbed pager, reading the training from
 * CMGlobal's train UI data in onCreate. The caller, such as CMMyTrainListFragment on a row tap,
 * must fill that slot before creating this fragment. The pager's FragmentPagerAdapter builds each
 * page from the TABS entry at its position and gives it the training's id: a course browser page
 * for content, a survey list for the survey tab, and an exam centre page for both exam and
 * exercise.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMSurveyListFragment;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;

/**
 * A training of mine (CMGlobal.mTrainUIData.mytrainItem): its fields, and tabs with the training
 * modes of the content, exam, exercise and survey pages.
 */
public class CMTrainDetailsFragment extends BaseFragment {
	// 标签页: 课程, 考试, 练习, 调查
	private static final int[] TABS = { R.string.train_content, R.string.examlist, R.string.exercisecategory,
			R.string.survey };

	/**
	 * Captured once in onCreate, so a later reassignment of the global slot does not change an
	 * open details page.
	 */
	private TMyTrainItem mItem = null;
	private MyAdapter mAdapter = null;
	private ViewPagerCustom mViewPager = null;

	public static CMTrainDetailsFragment newInstance() {
		return new CMTrainDetailsFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItem = CMGlobal.getInstance().mTrainUIData.mytrainItem;
		// Built on the child fragment manager, so the pages belong to this fragment rather than to
		// the activity.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.train_details, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.train_details);
		setLeftBack();
		setRightNaviNone();
		// mItem must be non-null by now, or every line below fails.
		View v = getView();
		((TextView) v.findViewById(R.id.train_title)).setText(mItem.GetTitle());
		((TextView) v.findViewById(R.id.train_num)).setText(getString(R.string.train_num, mItem.GetNum()));
		((TextView) v.findViewById(R.id.train_time)).setText(getString(R.string.train_time, mItem.GetStarttime(),
				mItem.GetEndtime()));
		((TextView) v.findViewById(R.id.train_address)).setText(getString(R.string.train_address, mItem.GetAddress()));
		((TextView) v.findViewById(R.id.train_membe_count)).setText(getString(R.string.train_member,
				mItem.GetMembercount()));
		((TextView) v.findViewById(R.id.train_content)).setText(mItem.GetDesc());

		mViewPager = (ViewPagerCustom) v.findViewById(R.id.contentViewPagerCourse);
		mViewPager.setAdapter(mAdapter);
		PagerSlidingTabStrip tab = (PagerSlidingTabStrip) v.findViewById(R.id.tab_bar);
		// The tab strip takes its labels from the adapter's getPageTitle.
		tab.setViewPager(mViewPager);
		tab.setIndicatorColor(getResources().getColor(R.color.titlebar_background));
	}

	@Override
	public void onDestroyView() {
		if (mViewPager != null) {
			// Unbinding lets the pager let go of the adapter when the view is destroyed.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		super.onDestroyView();
	}

	private class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			String sID = mItem.GetID();
			// Switches on the resource id rather than the position, so reordering TABS moves pages
			// without touching this code. Example: position 1 is examlist, which falls to default
			// and passes R.string.examlist on to the exam centre page.
			switch (TABS[position]) {
			case R.string.train_content:
				return CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(CMTrainDetailsFragment.this, "course",
						sID, 0, 1);
			case R.string.survey:
				Bundle bd = new Bundle();
				// The survey list gets mode 1 and this training's id.
				bd.putInt("mode", 1);
				bd.putString("id", sID);
				return CMSurveyListFragment.newInstance(bd);
			default:
				return CMExamCenterFragment.CMEaxmCenterInnerFragment.newInstance(CMTrainDetailsFragment.this,
						TABS[position], 1, sID);
			}
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TABS[position]);
		}
	}
}
