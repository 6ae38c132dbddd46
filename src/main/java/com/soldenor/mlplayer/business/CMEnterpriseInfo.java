/*
 * Holds no state; constructing it does nothing.
 */
package com.soldenor.mlplayer.business;

/**
 * Enterprise information used by CMLogin.
 */
public class CMEnterpriseInfo {
	public CMEnterpriseInfo() {
	}
}
