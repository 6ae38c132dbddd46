package com.soldenor.mlplayer;

import android.view.Surface;

/**
 * Plays a media URL or file into a surface and reports to its observer. Placeholder until issue 14.
 */
public class CMPlayerUtility {
	public CMPlayerUtility(IMDataInter.IMPlayerUtilityObserver observer) {
	}

	public void SetObserver(IMDataInter.IMPlayerUtilityObserver observer) {
		throw new UnsupportedOperationException("issue 14");
	}

	public boolean Init() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void Close() {
		throw new UnsupportedOperationException("issue 14");
	}

	public boolean OpenUrl(String sUrl, int nType, String sFileName) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void SetSurface(Surface surface, int nWidth, int nHeight) {
		throw new UnsupportedOperationException("issue 14");
	}

	public void Play() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void Pause() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void Stop() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void SetManuPause(boolean bPause) {
		throw new UnsupportedOperationException("issue 14");
	}

	public boolean IsPlaying() {
		throw new UnsupportedOperationException("issue 14");
	}

	public int GetPosition() {
		throw new UnsupportedOperationException("issue 14");
	}

	public int Duration() {
		throw new UnsupportedOperationException("issue 14");
	}

	public void SetPosition(int nPos) {
		throw new UnsupportedOperationException("issue 14");
	}
}
