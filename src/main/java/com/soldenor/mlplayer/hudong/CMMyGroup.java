package com.soldenor.mlplayer.hudong;

/**
 * The groups of the user. Placeholder until issue 12.
 */
public class CMMyGroup {
	public static CMMyGroup getInstance() {
		throw new UnsupportedOperationException("issue 12");
	}

	public int size() {
		throw new UnsupportedOperationException("issue 12");
	}

	public void requestGroupList() {
		throw new UnsupportedOperationException("issue 12");
	}

	public void clear() {
		throw new UnsupportedOperationException("issue 12");
	}
}
