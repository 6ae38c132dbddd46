package com.soldenor.mlplayer.business;

/**
 * The download queue. Placeholder until issue 6.
 */
public class CMCourseDownload {
	public static CMCourseDownload GetInstance() {
		throw new UnsupportedOperationException("issue 6");
	}

	public int Append(CMCourseInfo info) {
		throw new UnsupportedOperationException("issue 6");
	}
}
