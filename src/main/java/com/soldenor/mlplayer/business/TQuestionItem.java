package com.soldenor.mlplayer.business;

/**
 * A full question of a paper. Placeholder until issue 8.
 */
public class TQuestionItem {
	public TQuestionItem() {
	}
}
