/*
 * Shows a special topic screen: a top image over a list of items fed by a CMSpecialTopic handler
 * held in the inner adapter. onCreate copies the shared item from mBrowserUIData.
 * onActivityCreated builds the list, calls LoadData and shows a wait indicator. The adapter's
 * OnUpdateDataFinish ends the wait, redraws the list and then either loads the top image or shows
 * a notice. The adapter is an inner class, so it reaches the fragment's image and view directly.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMSpecialTopic;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.WebImageCache;

public class CMSpecialTopicFragment extends BaseFragment {
	private ListView mList = null;
	private ImageView mImage = null;
	private CMSpecialTopicAdapter mAdapter;
	TBrowserItem mItem = null;

	public static CMSpecialTopicFragment newInstance() {
		return new CMSpecialTopicFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The item is copied into a new object, so replacing mBrowserUIData.item later does not
		// change this screen's copy.
		TBrowserItem item = CMGlobal.getInstance().mBrowserUIData.item;
		if (item != null) {
			mItem = new TBrowserItem();
			mItem.CopyFromTBrowserItem(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.specialtopic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();
		setRightNaviNone();
		setTitle(getString(R.string.specialtopic));
		
		mImage = (ImageView) getView().findViewById(R.id.topimage);
		mList = (ListView) getView().findViewById(R.id.list);
		mAdapter = new CMSpecialTopicAdapter(getActivity(), "");
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.SelectItem((TBrowserItem) mList.getAdapter().getItem(position));
			}
		});
		// LoadData runs before startWait. The wait is ended by cancelWait in OnUpdateDataFinish.
		mAdapter.LoadData(true);
		startWait();

	}
	public class CMSpecialTopicAdapter extends ItemAdapter implements IMCommon.IMUpdateDataListener {
		private int mCurPos = 0;
		ViewFlipper mFlipper = null;
		TextView mHeadTitle = null;
		RadioGroup mHeadRadio = null;
		View mHead = null;
		/**
		 * Set when there are no items or a refresh is asked for, and cleared when a result
		 * arrives.
		 */
		private boolean mbLoading = false;

		public CMSpecialTopicAdapter(Context c, String type) {
			super(c, type);
		}

		public void SetCurPos(int npos) {
			mCurPos = npos;
		}

		public int GetCurPos() {
			return mCurPos;
		}

		public void LoadData(boolean bRefresh) {
			// The handler is created on the first call and is given this adapter.
			if (mContenthandler == null)
				mContenthandler = new CMSpecialTopic(this);
			if (mContenthandler.size() <= 0 || bRefresh) {
				mbLoading = true;
			}
			notifyDataSetChanged();
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// cancelWait runs even when the view is gone, so the wait indicator is always ended.
			CMSpecialTopicFragment.this.cancelWait();
			if (CMSpecialTopicFragment.this.getView() != null) {

				mbLoading = false;
				notifyDataSetChanged();
				// ESuccess, and ENothing for an empty category, both load the top image; ENothing also
				// shows a notice, and any other result shows a network error.
				if (Result != IMCommon.TResult.ESuccess && Result != IMCommon.TResult.ENothing) {
					Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.networkerr),
							Toast.LENGTH_SHORT).show();
				} else {
					WebImageCache.getInstance()
							.loadBitmap(CMSpecialTopicFragment.this.mImage, ((CMSpecialTopic) mContenthandler).GetImage(), 0);
					if (Result == IMCommon.TResult.ENothing) {
						Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_empty),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void OnFinish(int Result, int nID) {
			super.OnFinish(Result, nID);
			if (Result == IMCommon.TResult.ESuccess) {
				// A success redraws the top image.
				CMSpecialTopicFragment.this.mImage.invalidate();
			}
		}
	}
}
