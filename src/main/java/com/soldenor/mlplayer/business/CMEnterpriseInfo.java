package com.soldenor.mlplayer.business;

/**
 * Enterprise information used by CMLogin. Placeholder until issue 3.
 */
public class CMEnterpriseInfo {
	public CMEnterpriseInfo() {
	}
}
