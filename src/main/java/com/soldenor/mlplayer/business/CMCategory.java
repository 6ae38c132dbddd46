package com.soldenor.mlplayer.business;

/**
 * The navigation tree of categories. Placeholder until issue 3.
 */
public class CMCategory {
	public static CMCategory GetInstance() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean GetCacheData() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int GetItemCount() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean UpdateCategoryList() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int TopItemCount() {
		throw new UnsupportedOperationException("issue 3");
	}

	public CMCategoryItem GetTopItem(int nIndex) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean GetItem(int nIndex, CMCategoryItem item) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void Cancel() {
		throw new UnsupportedOperationException("issue 3");
	}
}
