package com.soldenor.mlplayer.business;

/**
 * Item parameter of CMMyInfo. Placeholder until issue 3.
 */
public class TDummyItem {
	public TDummyItem() {
	}
}
