/*
 * Calls onSelected whenever the pager marks this page visible, so subclasses override it to do
 * their loading. The parent passed to the second constructor is ignored.
 */
package com.soldenor.mlplayer;

/**
 * A page of a pager (FragmentPagerAdapter): onSelected runs each time it becomes the current page,
 * also before its view exists.
 */
public class PageFragment extends BaseFragment {
	public PageFragment() {
	}

	public PageFragment(BaseFragment parent) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			onSelected();
		}
	}

	protected void onSelected() {
	}
}
