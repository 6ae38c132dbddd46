package com.soldenor.mlplayer.business;

/**
 * Session and URL helpers. Placeholder until issue 3.
 */
public class CMGeneral {
	public CMGeneral() {
	}

	public String FormatUrlBySID(String sUrl) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean IsOffline() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean IsSidExist() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean ClearCache() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean ResetPasswordEnabled() {
		throw new UnsupportedOperationException("issue 3");
	}
}
