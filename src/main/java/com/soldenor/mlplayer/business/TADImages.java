package com.soldenor.mlplayer.business;

/**
 * Login images used by CMLogin. Placeholder until issue 3.
 */
public class TADImages {
	public TADImages() {
	}
}
