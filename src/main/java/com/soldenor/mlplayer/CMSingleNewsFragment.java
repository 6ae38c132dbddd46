/*
 * Lists browser items in a pull-to-refresh XListView with a swipeable image carousel header built
 * from the content handler's head items. The fragment owns the views and lifecycle, while the
 * static BrowserAdapter holds the CMBrowser handler, fills the list, drives the carousel and
 * answers the XListView's refresh and load-more callbacks. A pull calls the adapter's onRefresh,
 * which calls the fragment's LoadData to issue the request. The handler's results reach
 * OnUpdateDataFinish on the fragment, which stops the list spinners and refreshes the views. On
 * success the adapter's OnFinish rebuilds the carousel, and the adapter reaches the fragment only
 * through a weak reference.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * Shows a pull-to-refresh list of browser items with an optional image carousel header. The mode
 * argument picks the request: 0 uses Request or RequestPositionCourse, 1 uses RequestTrain.
 */
public class CMSingleNewsFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener {

	private XListView mlistView = null;
	private BrowserAdapter mAdapter = null;
	private String mType = new String();
	private String mID = new String();
	private String title = new String();
	private CMBrowser mBrowser = null;
	private LinearLayout mEmptyLayout = null;
	/**
	 * Read from the arguments; the value -2 makes the first automatic refresh run with isRefresh
	 * true.
	 */
	int index = 0;
	/**
	 * Read from the "mode" argument in onActivityCreated, not in onCreate; 1 routes LoadData to
	 * RequestTrain.
	 */
	private int mMode = 0;// 0-Browser,1-Train

	/**
	 * Stores mode 0, so LoadData uses Request, or RequestPositionCourse when the ID is empty.
	 */
	public static CMSingleNewsFragment newInstance(String title, String sType,
			String sID, int index) {
		CMSingleNewsFragment f = new CMSingleNewsFragment();

		Bundle bd = new Bundle();
		bd.putString("type", sType);
		bd.putString("id", sID);
		bd.putString("title", title);
		bd.putInt("mode", 0);
		bd.putInt("index", index);
		f.setArguments(bd);

		return f;
	}

	/**
	 * Stores mode 1 in the arguments, which routes LoadData to RequestTrain.
	 */
	public static CMSingleNewsFragment newInstance(String title, String sType,
			String sID, int index, int mode) {
		CMSingleNewsFragment f = new CMSingleNewsFragment();

		Bundle bd = new Bundle();
		bd.putString("type", sType);
		bd.putString("title", title);
		bd.putString("id", sID);
		bd.putInt("mode", 1);
		bd.putInt("index", index);
		f.setArguments(bd);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if (bd != null) {

			mType = bd.getString("type");
			mID = bd.getString("id");
			title = bd.getString("title");
			index = bd.getInt("index");

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.single_news, container, false);
	}

	/**
	 * Cancels any pending request on the handler, then detaches the list and the header from the
	 * adapter, because the adapter is kept when the view is destroyed.
	 */
	@Override
	public void onDestroyView() {

		if (mBrowser != null) {
			mBrowser.Cancel();
		}
		if (mAdapter.mContenthandler != null) {
			mAdapter.mContenthandler.Cancel();
		}
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		mAdapter.SetHeadView(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {

		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(title);
		mMode = getArguments().getInt("mode", 0);
		mEmptyLayout = getEmptyLayout(1);

		mlistView = (XListView) getView().findViewById(R.id.list);

		mlistView.setOnItemClickListener(mClicklistener);

		// The header is inflated against the list for its layout params but not attached;
		// addHeaderView has to run before setAdapter.
		View head = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_browser, mlistView, false);
		mlistView.setPullLoadEnable(true);
		mlistView.setPullRefreshEnable(true);
		
		// The adapter survives view recreation, so a returning fragment reuses its loaded items
		// and UpdateHeadView refills the new header from them.
		if (mAdapter == null)
			mAdapter = new BrowserAdapter(getActivity(), mType, this);
		mlistView.addHeaderView(head);
		mAdapter.SetHeadView(head);
		mAdapter.UpdateHeadView();
		mlistView.setAdapter(mAdapter);
		mlistView.setXListViewListener(mAdapter);
		// With nothing loaded, the first refresh is posted so it runs after the view is laid out.
		if (mAdapter.getTotalCount() == 0) {
			getView().post(new Runnable() {

				@Override
				public void run() {
					// With -2, the LoadData that follows skips the immediate notifyDataSetChanged.
					if (index == -2) {
						mAdapter.isRefresh = true;
					}
					else {
						mAdapter.isRefresh = false;
					}
					mEmptyLayout.setVisibility(View.GONE);
					if (mlistView != null) {
						
						mlistView.showHeadViewForRefresh();
					}
				}
			});

		} else if (mAdapter.getTotalCount() == 0) {
			mEmptyLayout.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void emptyRefresh() {
		super.emptyRefresh();
		// A retry from the empty layout goes through the same refresh header as a pull.
		mlistView.showHeadViewForRefresh();
	}

	/**
	 * Creates the handler once and shares it: mBrowser and mAdapter.mContenthandler are the same
	 * object. The listener is set again on each load so results reach this fragment. A false
	 * bRefresh redraws the list at once.
	 */
	public void LoadData(boolean bRefresh) {
		if (mAdapter.mContenthandler == null)
			mAdapter.mContenthandler = new CMBrowser(this);
		mAdapter.mContenthandler.SetListener(this, null);
		mBrowser = (CMBrowser) mAdapter.mContenthandler;
		mBrowser.SetRequestType(0);
		if (mMode == 1) {
			mBrowser.RequestTrain(mType,mID);
		}
		else
		{
			// An empty mID selects RequestPositionCourse, which takes no type or ID.
			if (mID.equals(""))
				mBrowser.RequestPositionCourse();
			else
				mBrowser.Request(mType, mID);
		}
		if (!bRefresh)
			mAdapter.notifyDataSetChanged();
	}

	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The item comes from the list's own adapter, whose positions count the header rows as
			// well as the items.
			if (mAdapter != null)
				mAdapter.SelectItem((TBrowserItem) mlistView.getAdapter().getItem(position));
		}
	};

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	/**
	 * The getView check skips all UI work when the view was destroyed before the result came back.
	 * Both spinners are stopped because the result may answer a refresh or a load-more.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		if (getView() != null) {
			
			mlistView.stopLoadMore();
			mlistView.stopRefresh();
			mAdapter.notifyDataSetChanged();
			mAdapter.UpdateHeadView();
			// Course lists keep the layout's divider; every other type gets a one-pixel divider.
			if (!mType.equals("course"))
				mlistView.setDividerHeight(1);
			// A count of zero, list and head items together, shows the empty layout.
			if (mAdapter != null && mAdapter.getTotalCount() <= 0) {
				mEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				mEmptyLayout.setVisibility(View.GONE);
			}
			showCallbackMsg(Result);
		}
	}
	
	/**
	 * Being static, the adapter holds the fragment only through fragWeak, so the adapter can
	 * outlive the fragment's view.
	 */
	public static class BrowserAdapter extends ItemAdapter implements ViewPager.OnPageChangeListener,XListView.IXListViewListener {
		private int mCurPos = -1;
		View mHead = null;
		ViewPagerCustom mFlipper = null;
		TextView mHeadTitle = null;
		RadioGroup mHeadRadio = null;
		String mStype = new String();
		/**
		 * Index of the shown carousel page; it picks the checked radio, the title and the item
		 * that a tap on the image opens.
		 */
		int mHeadIndex = 0;
		Animation mAnims[] = new Animation[4];
		WeakReference<CMSingleNewsFragment> fragWeak = null;
		/**
		 * onRefresh passes this to LoadData and then sets it true, so after the first pull every
		 * later pull skips the immediate redraw.
		 */
		public boolean isRefresh = false;
		
		public BrowserAdapter(Context c, String type,CMSingleNewsFragment fragment) {
			super(c, type);
			mStype = type;
			fragWeak = new WeakReference<CMSingleNewsFragment>(fragment);
			mAnims[0] = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
			mAnims[1] = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
			mAnims[2] = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
			mAnims[3] = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
		}

		public void SetCurPos(int npos) {
			mCurPos = npos;
		}

		public int GetCurPos() {
			return mCurPos;
		}
		
		public int getTotalCount()
		{
			// Counts list items plus head items, e.g. 10 and 3 give 13; it is 0 until a handler
			// exists.
			return (mContenthandler == null ? 0 : mContenthandler.size() + mContenthandler.head_size());
		}

		/**
		 * A null head clears every header reference. A non-null head stays hidden until
		 * UpdateHeadView finds head items.
		 */
		public void SetHeadView(View head) {
			if (head != null) {
				mHead = head.findViewById(R.id.head);
				if (mHead != null) {
					mFlipper = (ViewPagerCustom) mHead.findViewById(R.id.headfliper);
					{
						FrameLayout.LayoutParams old = (FrameLayout.LayoutParams)mFlipper.getLayoutParams();
						// The pager height is CMGlobal.mWidth*17/32 with integer division, e.g.
						// 1080 gives 18360/32 = 573.
						old.height = CMGlobal.mWidth*17/32;
						mFlipper.setLayoutParams(old);
					}
					mHeadTitle = (TextView) mHead.findViewById(R.id.headtitle);
					mHeadRadio = (RadioGroup) mHead.findViewById(R.id.headradio);
				} else {
					mFlipper = null;
					mHeadTitle = null;
					mHeadRadio = null;
				}
				mHead.setVisibility(View.GONE);
			} else {
				mHead = null;
				mFlipper = null;
				mHeadTitle = null;
				mHeadRadio = null;
			}
		}

		/**
		 * Rebuilds the carousel pages and indicator radios on every call. An mHeadIndex left from a
		 * longer list starts again at 0, because the radio at that index is clicked.
		 */
		public void UpdateHeadView() {
			if (mContenthandler == null) {
				if (mHead != null)
					mHead.setVisibility(View.GONE);
				return;
			}
			int count = mContenthandler.head_size();
			if (count > 0 && mHead != null) {
				mHead.setVisibility(View.VISIBLE);
				// A new pager adapter is built on each call, so the pages always match the current
				// head items.
				MyAdapter adapter = new MyAdapter();
				mHeadRadio.removeAllViews();
				if (mHeadIndex >= count)
					mHeadIndex = 0;

				for (int i = 0; i < count; i++) {
					TBrowserItem item = mContenthandler.head_get(i);
					adapter.addItem(item.GetLargeimage());
					RadioButton radio = (RadioButton) mInflater.inflate(R.layout.radio_head, null);
					mHeadRadio.addView(radio, i);
					if (mHeadIndex == i)
						mHeadTitle.setText(item.GetTitle());

				}
				// A single page cannot be swiped.
				if (count==1)
					mFlipper.setSwipable(false);
				else 
					mFlipper.setSwipable(true);
				mFlipper.setAdapter(adapter);
				mFlipper.setOnPageChangeListener(this);
				mFlipper.setCurrentItem(mHeadIndex);
				// Clicking the radio checks it within the RadioGroup, which unchecks the one
				// checked before.
				mHeadRadio.getChildAt(mHeadIndex).performClick();

			} else if (mHead != null) {
				mHead.setVisibility(View.GONE);
			}
		}

		/**
		 * Each page is an image view loaded from one head item's large image URL, in head order.
		 */
		class MyAdapter extends PagerAdapter {

			private ArrayList<String> mList = new ArrayList<String>();

			public void clearItem() {
				if (mList != null)
					mList.clear();
			}

			public void addItem(String v) {
				mList.add(v);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				String v = mList.get(position);
				ImageView imgView = (ImageView) mInflater.inflate(R.layout.list_header_image, null);
				WebImageCache.getInstance().loadBitmap(imgView, v, R.drawable.image_defpicbig);
				((ViewPager) container).addView(imgView);
				// The tap opens the item at mHeadIndex, which onPageSelected keeps equal to the
				// shown page. Any course item opens course info, whatever its model.
				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						TBrowserItem item = mContenthandler.head_get(mHeadIndex);
						if (item.GetFlag().equals("course")) {
							CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
							CMGlobal.getInstance().mBrowserUIData.item = item;

							CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(),
									item.GetModel());
							((BaseActivity) mInflater.getContext()).PushFragmentToDetails(fragment);
							
						} else
							CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
					}
				});
				return imgView;
			}

			@Override
			public int getCount() {

				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {

				// instantiateItem returns the view itself as the page key, so an identity check is
				// enough.
				return view == object;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Keeps the radio and the title in step with a swipe.
		 */
		@Override
		public void onPageSelected(int position) {
			mHeadIndex = position;
			mHeadRadio.getChildAt(mHeadIndex).performClick();

			TBrowserItem item = mContenthandler.head_get(mHeadIndex);
			mHeadTitle.setText(item.GetTitle());
		}

		@Override
		public void OnFinish(int Result, int nID) {
			super.OnFinish(Result, nID);
			// Only a successful result rebuilds the carousel.
			if (Result == IMCommon.TResult.ESuccess) {
				UpdateHeadView();
			}

		}

		/**
		 * Only a course with model 0 opens course info in the details pane, after storing the
		 * handler and the item in mBrowserUIData. Every other item, including courses with another
		 * model, goes to NavgateItem. A null item, as from a header row, does nothing beyond
		 * storing the handler.
		 */
		@Override
		public void SelectItem(TBrowserItem item) {
			CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;

			if (item != null) {
				if (item.GetFlag().equals("course") && item.GetModel() == 0) {
					CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
					CMGlobal.getInstance().mBrowserUIData.item = item;

					CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, item.GetID(),
							item.GetModel());
					((BaseActivity) mInflater.getContext()).PushFragmentToDetails(fragment);
					
				} else {
					CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
				}

			}
		}

		@Override
		public void onRefresh() {
			// The fragment is reached through fragWeak, and the empty layout is hidden while the
			// request runs.
			fragWeak.get().LoadData(isRefresh);
			fragWeak.get().mEmptyLayout.setVisibility(View.GONE);
			isRefresh = true;
		}

		@Override
		public void onLoadMore() {
			if(mContenthandler != null){
				// Asks the same handler for the next page; the result comes back through
				// OnUpdateDataFinish.
				mContenthandler.RequestMore();
			}
		}

		@Override
		public boolean hasMore() {
			// False until a handler exists, then true until the handler reports IsEnd.
			return mContenthandler == null ? false : !mContenthandler.IsEnd();
		}
			
	}
}
