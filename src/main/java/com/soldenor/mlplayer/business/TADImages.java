/*
 * An empty holder with no fields; constructing it does nothing.
 */
package com.soldenor.mlplayer.business;

/**
 * Login images used by CMLogin.
 */
public class TADImages {
	public TADImages() {
	}
}
