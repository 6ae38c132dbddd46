package com.soldenor.mlplayer.business;

/**
 * Counts of pending items. Placeholder until issue 3.
 */
public class CMUnDone {
	public static CMUnDone GetInstance() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int size() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean GetUnDone() {
		throw new UnsupportedOperationException("issue 3");
	}
}
