package com.soldenor.mlplayer;

/**
 * The left drawer: the user card and the menu. Placeholder until issue 4.
 */
public class MainMenuFragment extends BaseFragment {
	public void updateUndo() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void updateView() {
		throw new UnsupportedOperationException("issue 4");
	}
}
