package com.soldenor.mlplayer;

/**
 * A page of a pager; onSelected runs when it becomes the current page. Placeholder until issue 4.
 */
public class PageFragment extends BaseFragment {
	public PageFragment() {
	}

	public PageFragment(BaseFragment parent) {
	}

	protected void onSelected() {
		throw new UnsupportedOperationException("issue 4");
	}
}
