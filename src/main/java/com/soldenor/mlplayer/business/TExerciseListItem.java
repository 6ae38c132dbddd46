package com.soldenor.mlplayer.business;

/**
 * An exercise of the exercise list. Placeholder until issue 8.
 */
public class TExerciseListItem {
	public TExerciseListItem() {
	}

	public String GetID() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String GetTitle() {
		throw new UnsupportedOperationException("issue 8");
	}

	public int GetCurIndex() {
		throw new UnsupportedOperationException("issue 8");
	}

	public int GetQuestioncount() {
		throw new UnsupportedOperationException("issue 8");
	}

	public int GetUncompletecount() {
		throw new UnsupportedOperationException("issue 8");
	}

	public int GetUsercompletecount() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String GetCategory() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String GetDesc() {
		throw new UnsupportedOperationException("issue 8");
	}

	public String GetPubdate() {
		throw new UnsupportedOperationException("issue 8");
	}
}
