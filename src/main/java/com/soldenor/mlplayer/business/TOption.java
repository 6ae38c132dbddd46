package com.soldenor.mlplayer.business;

/**
 * An option of a question. Placeholder until issue 8.
 */
public class TOption {
	public TOption() {
	}
}
