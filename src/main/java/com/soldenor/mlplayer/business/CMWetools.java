package com.soldenor.mlplayer.business;

/**
 * Information on the tools app. Placeholder until issue 13.
 */
public class CMWetools {
	public CMWetools(IMCommon.IMUpdateDataListener pListener) {
	}

	public boolean GetWetool() {
		throw new UnsupportedOperationException("issue 13");
	}

	public String GetWeUrl() {
		throw new UnsupportedOperationException("issue 13");
	}

	public String GetWeversion() {
		throw new UnsupportedOperationException("issue 13");
	}

	public String GetWesize() {
		throw new UnsupportedOperationException("issue 13");
	}
}
