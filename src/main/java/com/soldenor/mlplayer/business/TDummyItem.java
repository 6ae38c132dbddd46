/*
 * An empty type with only a no-argument constructor, holding no state.
 */
package com.soldenor.mlplayer.business;

/**
 * Item parameter of CMMyInfo.
 */
public class TDummyItem {
	public TDummyItem() {
	}
}
