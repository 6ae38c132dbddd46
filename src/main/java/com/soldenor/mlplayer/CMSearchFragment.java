/*
 * Runs a keyword search and lists the results, paging with the list footer. The button stores the
 * trimmed keyword and shows the refresh header. The list's refresh is handled by
 * ResultAdapter.onRefresh, which runs LoadData through a Runnable, and LoadData asks a CMBrowser
 * for the type and keyword. That browser is stored in the adapter's mContenthandler, so the
 * adapter draws and pages its rows, and a tapped row hands it on to the browser screen's shared
 * data.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

import me.maxwin.view.XListView;

/**
 * 搜索: a keyword search within one type (2: news) with a result list whose rows open as the
 * lists do. An empty keyword is refused; no result shows searchempty in the empty view.
 */
public class CMSearchFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener {

	private EditText mEdit = null;
	private XListView mlistView = null;
	private ResultAdapter mAdapter = null;
	private LinearLayout mEmptyLayout = null;
	/**
	 * Package-visible; set from the arguments in onCreate.
	 */
	String mType = new String();
	private String mKey = "";

	public static CMSearchFragment newInstance(int nType) {
		CMSearchFragment f = new CMSearchFragment();
		Bundle bd = new Bundle();
		// Type 2 maps to "news", and any other number maps to "course".
		bd.putString("type", nType == 2 ? "news" : "course");
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.search);
		setLeftBack();
		setRightNaviNone();

		mEmptyLayout = getEmptyLayout(1);
		mEdit = (EditText) getView().findViewById(R.id.EditSearch);
		getView().findViewById(R.id.Btnsearch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The keyword is trimmed, so a keyword of only spaces counts as empty.
						String key = mEdit.getText().toString().trim();
						if (key.length() == 0) {
							Toast.makeText(getActivity(), getString(R.string.search_empty),
									Toast.LENGTH_SHORT).show();
							return;
						}
						mKey = key;
						// Hides the empty view left by the previous search before the new one
						// loads.
						mEmptyLayout.setVisibility(View.GONE);
						mlistView.showHeadViewForRefresh();
					}
				});

		// The adapter survives view recreation and keeps its results and its browser.
		if (mAdapter == null) {
			mAdapter = new ResultAdapter(getActivity(), mType, new Runnable() {
				@Override
				public void run() {
					LoadData();
				}
			});
		}
		mlistView = (XListView) getView().findViewById(R.id.listSearch);
		// Pull-to-refresh is off, so a search starts only from the button.
		mlistView.setPullRefreshEnable(false);
		mlistView.setPullLoadEnable(true);
		mlistView.setAdapter(mAdapter);
		mlistView.setXListViewListener(mAdapter);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// header and footer rows give null
				mAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Cancels an active search so that its finish does not reach the destroyed list.
		if (mAdapter.mContenthandler != null) {
			mAdapter.mContenthandler.Cancel();
		}
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
	}

	private void LoadData() {
		// The browser is made on the first search and then reused, with this fragment as its
		// listener.
		if (mAdapter.mContenthandler == null) {
			mAdapter.mContenthandler = new CMBrowser(this);
		}
		((CMBrowser) mAdapter.mContenthandler).RequestSearch(mType, mKey);
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			mlistView.stopLoadMore();
			mlistView.stopRefresh();
			mAdapter.notifyDataSetChanged();
			// This is the only place the empty view is made visible again.
			if (Result == IMCommon.TResult.ENothing) {
				mEmptyLayout.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.searchempty);
			}
			showCallbackMsg(Result);
		}
	}

	/**
	 * Rows of a CMBrowser list as the lists show them (ItemAdapter); the list's refresh runs
	 * mLoad, its footer asks for the next page.
	 */
	static class ResultAdapter extends ItemAdapter implements
			XListView.IXListViewListener {
		private Runnable mLoad;

		public ResultAdapter(Context c, String type, Runnable load) {
			super(c, type);
			mLoad = load;
		}

		@Override
		public void SelectItem(TBrowserItem item) {
			if (item != null) {
				// The browser screen reads its list from the shared global data, so the list is
				// stored there before the item opens.
				CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
				super.SelectItem(item);
			}
		}

		@Override
		public void onRefresh() {
			// A refresh always restarts the search with the stored type and keyword.
			mLoad.run();
		}

		@Override
		public void onLoadMore() {
			if (mContenthandler != null) {
				mContenthandler.RequestMore();
			}
		}

		@Override
		public boolean hasMore() {
			// False before the first search.
			return mContenthandler != null && !mContenthandler.IsEnd();
		}
	}
}
