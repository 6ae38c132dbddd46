package com.soldenor.mlplayer.hudong;

/**
 * Known chat users by jid. Placeholder until issue 12.
 */
public class CMUserList {
	public static CMUserList getInstance() {
		throw new UnsupportedOperationException("issue 12");
	}

	public CMUser getItem(String jid) {
		throw new UnsupportedOperationException("issue 12");
	}

	public void clear() {
		throw new UnsupportedOperationException("issue 12");
	}
}
