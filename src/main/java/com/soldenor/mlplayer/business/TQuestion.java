package com.soldenor.mlplayer.business;

/**
 * A question of a paper, as CMQuestionhandler lists it. Placeholder until issue 8.
 */
public class TQuestion {
	public TQuestion() {
	}
}
