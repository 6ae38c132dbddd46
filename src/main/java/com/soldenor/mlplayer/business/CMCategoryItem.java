package com.soldenor.mlplayer.business;

/**
 * A node of the category tree. Placeholder until issue 3.
 */
public class CMCategoryItem {
	public CMCategoryItem() {
	}

	public String GetID() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String GetTitle() {
		throw new UnsupportedOperationException("issue 3");
	}

	public String GetType() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int ChildItemCount() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int FrontChildItemCount() {
		throw new UnsupportedOperationException("issue 3");
	}

	public CMCategoryItem GetChildItem(int nIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean RemoveChildItem(int nIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int GetItemcount() {
		throw new UnsupportedOperationException("issue 3");
	}
}
