/*
 * Application subclass that runs once per process: it publishes itself in CMGlobal.mApp, then
 * builds the single mGlobal.
 */
package com.soldenor.mlplayer;

import android.app.Application;

/**
 * The application: CMGlobal.getInstance() returns the mGlobal made here, so mApp is set first.
 */
public class CMMPlayer extends Application {
	public CMGlobal mGlobal;

	@Override
	public void onCreate() {
		super.onCreate();
		CMGlobal.mApp = this;
		mGlobal = new CMGlobal();
	}
}
