/*
 * Shows one category's children as tabs, each page a list of items with a swipeable head strip of
 * featured images. onActivityCreated reads the factory arguments, resolves the category item from
 * CMCategory, builds the filtered child list and attaches MyAdapter to the pager. MyAdapter builds
 * one CMBrowserInnerFragment per filtered child, or a single page when index is -2. Each page
 * loads through a CMBrowser held by its BrowserAdapter; the list's refresh listener calls
 * LoadData, and OnUpdateDataFinish redraws the list and the head strip. The shake listener held on
 * CMMainUI is stopped in onPause and restarted in onResume for online course pages.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 
 * 浏览Fragment
 * 
 */
public class CMBrowserNewFragment extends BaseFragment {

	/**
	 * Built once in onActivityCreated and kept when the view is recreated, so its cached page
	 * fragments survive.
	 */
	private MyAdapter mAdapter = null;
	/**
	 * Category item whose filtered children become the tabs; stays null when index is -2.
	 */
	CMCategoryItem mItem = null;

	/**
	 * Only ever assigned here, so the pager always opens on the first tab.
	 */
	private int mCurCheckPosition = 0;
	/**
	 * Comes from the "string" argument: used as the title when index is -2, checked for "guide" in
	 * onActivityCreated and for "course" in onResume.
	 */
	private String mKindOrTitle = "";

	private ViewPagerCustom mViewPager = null;
	private PagerSlidingTabStrip rbgTab = null;

	/**
	 * 新建浏览界面
	 * 
	 * @param index
	 *            标识选择的条目
	 * @return 新的浏览Fragment
	 */
	public static CMBrowserNewFragment newInstance(int index, String kindOrTitle) {
		// Arguments are kept by the framework across recreation; no "childIndex" is stored, so
		// onActivityCreated reads its default of -1.
		CMBrowserNewFragment f = new CMBrowserNewFragment();

		// Supply index input as an argument.
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putString("string", kindOrTitle);
		f.setArguments(bd);
		return f;
	}

	/**
	 * 新建浏览界面
	 * 
	 * @param index
	 *            标识选择的条目
	 * @return 新的浏览Fragment
	 */
	public static CMBrowserNewFragment newInstance(int index, int childIndex,
			String kindOrTitle) {
		// Same as the two-argument factory, but also stores a child position so the page shows
		// that child of the top item.
		CMBrowserNewFragment f = new CMBrowserNewFragment();

		// Supply index input as an argument.
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putInt("childIndex", childIndex);
		bd.putString("string", kindOrTitle);
		f.setArguments(bd);
		return f;
	}

	/**
	 * Top-level category position from the arguments, or -2 for the single-list mode; MyAdapter
	 * reads it to choose page count and page type.
	 */
	private int index = 0;

	int childIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.browser_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CMCategory pCat = CMCategory.GetInstance();

		Bundle bd = getArguments();
		if (bd != null) {
			mKindOrTitle = bd.getString("string");
			index = bd.getInt("index");
			// The default -1 applies when the two-argument factory built this fragment.
			childIndex = bd.getInt("childIndex", -1);
		}
		// childIndex is -1 unless the three-argument factory supplied it; index -2 means there is
		// no category item and the page shows a single list titled by mKindOrTitle.
		if (childIndex == -1) {
			if (index != -2) {
				mItem = pCat.GetTopItem(index);
				if (mItem == null)
					return;
			}

		} else {
			mItem = pCat.GetTopItem(index).GetChildItem(childIndex);
		}

		if (index != -2 && childIndex == -1 && mItem == null) {
			mItem = CMCategory.GetInstance().GetTopItem(index);
			if (mItem == null)
				return;
		}

		if (childIndex != -1)
			mItem = CMCategory.GetInstance().GetTopItem(index)
					.GetChildItem(childIndex);

		// A "guide" request whose resolved item is not itself of type guide switches to child 1 of
		// the same top item.
		if (mKindOrTitle != null) {
			if (mKindOrTitle.equalsIgnoreCase("guide")) {
				if (!mItem.GetType().equals("guide")) {
					mItem = CMCategory.GetInstance().GetTopItem(index)
							.GetChildItem(1);
					if (mItem == null)
						return;
				}
			}
		}

		if (mAdapter == null)
			mAdapter = new MyAdapter(getChildFragmentManager());

		if (index == -2)
			setTitle(mKindOrTitle);
		else
			setTitle(mItem.GetTitle());

		// 从主界面进入时不显示左侧按钮
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}

		// Must run before the pager gets its adapter, because getPageTitle and newItem read
		// filterList through filterField.
		initFilter();

		// 实例化控件
		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerCourse);
		mViewPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		rbgTab = (PagerSlidingTabStrip) getView()
				.findViewById(R.id.radiogroup);
		// Called after setAdapter so the strip can read the adapter's count and page titles.
		rbgTab.setViewPager(mViewPager);

		mViewPager.setCurrentItem(mCurCheckPosition);
		rbgTab.setIndicatorColor(getResources().getColor(
				R.color.titlebar_background));
		// index 为 -2 时隐藏标签栏
		if (index == -2)
			rbgTab.setVisibility(View.GONE);
		// Only pages with a category item get the search button; index -2 gets a back button
		// instead, replacing the left navigation set above.
		if (index != -2) {
			setRightNaviImg(R.drawable.top_button_search);
			setRightOnClick(mSearchListener);
		}

		else {

			setLeftBack();
		}

		// Guide items hide the right button, including the search button just installed.
		if (mItem != null && mItem.GetType().equals("guide")) {
			setRightNaviNone();
		}

	}

	@Override
	public void onPause() {

		super.onPause();
		// The listener is a static shared through CMMainUI; stopping it here pairs with the
		// conditional start in onResume.
		if (CMMainUI.mShakeListerner != null) {

			CMMainUI.mShakeListerner.stop();
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Redraws the tab pages after returning to this screen.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		CMGeneral general = new CMGeneral();
		// Shake is restarted only for course pages, when not offline and when the shake setting is
		// on.
		if (mKindOrTitle.contains("course")) {
			if (!general.IsOffline()) {
				if (CMMainUI.mShakeListerner != null) {
					if (CMSettings.GetInstance().GetShake()) {
						CMMainUI.mShakeListerner.start();
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (mViewPager != null) {
			// Only the view side is dropped; mAdapter itself is kept for the next view.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		super.onDestroyView();
	}

	/**
	 * Course items open CMSearchNewFragment with the item type; all other types open
	 * CMSearchFragment with 2; both clear the details stack first. It is installed only when index
	 * is not -2, so mItem is set.
	 */
	private View.OnClickListener mSearchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mItem.GetType().equals("course")) {
				CMSearchNewFragment fragment = CMSearchNewFragment
						.newInstance(mItem.GetType());
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else {
				CMSearchFragment fragment = CMSearchFragment.newInstance(2);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);

			}
		}
	};

	// FragmentPagerAdapter
	private class MyAdapter extends FragmentPagerAdapter {

		/**
		 * Cache indexed by page position; a null slot is a position not yet built.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * Index -2 gives one list page with an empty ID, which LoadData turns into
		 * RequestPositionCourse. A child with ID "11" gets the training list; any other child gets
		 * a list page for mItem's type and the child's ID.
		 */
		private Fragment newItem(int position) {
			BaseFragment fragment;
			String sID = "";
			if (index == -2)
				fragment = CMBrowserInnerFragment.newInstance(
						CMBrowserNewFragment.this, "course", sID, index);
			else {
				CMCategoryItem pChild = filterField(position);
				if (pChild.GetID().equals("11")) {
					fragment = CMMyTrainListFragment.newInstance(1);
				} else {
					sID = pChild.GetID();
					fragment = CMBrowserInnerFragment.newInstance(
							CMBrowserNewFragment.this, mItem.GetType(), sID,
							index);
				}
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String s = "";
			if (index == -2)
				s = "";
			else {
				CMCategoryItem pChild = filterField(position);
				s = pChild.GetTitle();
			}

			return s;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// Returns the cached instance when one exists. Example: the first call for position 2
			// on an empty cache pads it to three nulls, builds the page and stores it at slot 2.
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			f = newItem(position);
			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			// The filtered count equals filterList's size, which keeps filterField positions in
			// range.
			if (index == -2)
				return 1;
			else
				return getFrontChildItemCount();

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * One tab's list page; the parent fragment is passed to PageFragment's constructor.
	 */
	public static class CMBrowserInnerFragment extends PageFragment implements
			IMCommon.IMUpdateDataListener {

		private XListView mlistView = null;
		private BrowserAdapter mAdapter = null;
		private String mType = new String();
		private String mID = new String();
		private CMBrowser mBrowser = null;
		private LinearLayout mImage = null;
		/**
		 * Set by onSelected when the page is chosen before its data exists; onActivityCreated
		 * consumes it to start the first load once the view is ready.
		 */
		boolean mNeedLoad = false;
		int index = 0;
		/**
		 * 1 means training requests; read from the arguments in onActivityCreated.
		 */
		private int mMode = 0;

		/**
		 * The framework needs a public no-argument constructor to recreate the fragment from its
		 * arguments.
		 */
		public CMBrowserInnerFragment() {

		}

		public CMBrowserInnerFragment(BaseFragment parent) {
			super(parent);

		}

		public static CMBrowserInnerFragment newInstance(BaseFragment parent,
				String sType, String sID, int index) {
			CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putString("type", sType);
			bd.putString("id", sID);
			bd.putInt("mode", 0);
			bd.putInt("index", index);
			f.setArguments(bd);

			return f;
		}

		/*
		 * 培训
		 */
		public static CMBrowserInnerFragment newInstance(BaseFragment parent,
				String sType, String sID, int index, int mode) {
			CMBrowserInnerFragment f = new CMBrowserInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putString("type", sType);
			bd.putString("id", sID);
			bd.putInt("mode", 1);// 培训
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
				index = bd.getInt("index");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list, container, false);
		}

		@Override
		public void onDestroyView() {
			// Pending requests are cancelled so their callbacks do not reach a destroyed view;
			// SetHeadView(null) drops the adapter's references to head views.
			if (mBrowser != null)
				mBrowser.Cancel();
			if (mAdapter.mContenthandler != null)
				mAdapter.mContenthandler.Cancel();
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
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Read here rather than in onCreate; LoadData only runs after this, from the list's
			// refresh listener.
			mMode = getArguments().getInt("mode", 0);

			// Empty-state view, shown when the adapter holds neither list nor head items.
			mImage = getEmptyLayout(1);

			mlistView = (XListView) getView().findViewById(R.id.list);
			mlistView.setOnItemClickListener(mClicklistener);
			// Inflated with the list as parent for layout parameters only; it is added as a header
			// before setAdapter, the order ListView expects.
			View mHead = LayoutInflater.from(getActivity()).inflate(
					R.layout.list_header_browser, mlistView, false);

			mlistView.setPullLoadEnable(true);
			mlistView.setPullRefreshEnable(true);
			// The adapter, and with it its CMBrowser, outlives the view, so data loaded earlier
			// shows again at once.
			if (mAdapter == null)
				mAdapter = new BrowserAdapter(getActivity(), mType, this);
			mlistView.addHeaderView(mHead);
			mAdapter.SetHeadView(mHead);
			mAdapter.UpdateHeadView();
			mlistView.setAdapter(mAdapter);
			mlistView.setXListViewListener(mAdapter);
			// Posted so the refresh starts after the view is laid out; loads run through
			// BrowserAdapter.onRefresh, the list's refresh listener.
			if (mAdapter.getTotalCount() <= 0 && mNeedLoad) {
				mNeedLoad = false;

				getView().post(new Runnable() {

					@Override
					public void run() {
						// Index -2 starts with isRefresh true, so its first load keeps the request
						// type already set; other pages start false, so with a session ID the
						// first load uses request type 1.
						if (index == -2)
							mAdapter.isRefresh = true;
						else
							mAdapter.isRefresh = false;
						mImage.setVisibility(View.GONE);
						if (mlistView != null) {
							mlistView.showHeadViewForRefresh();
						}
					}
				});

			} else if (mAdapter.getTotalCount() == 0) {
				mImage.setVisibility(View.VISIBLE);
			}

		}

		@Override
		// 下拉获取数据
		protected void emptyRefresh() {
			super.emptyRefresh();
			mlistView.showHeadViewForRefresh();
		}

		private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				// With a header added, mlistView.getAdapter() wraps mAdapter, so this position
				// counts header rows and getItem still returns the matching row.
				if (mAdapter != null) {
					mAdapter.SelectItem((TBrowserItem) mlistView.getAdapter()
							.getItem(position));
				}
			}
		};

		/**
		 * One CMBrowser is created and shared as the adapter's content handler. With no session ID
		 * the request type is 0; with one, a first load sets 1 and a refresh keeps the current
		 * type.
		 */
		public void LoadData(boolean bRefresh) {

			if (mAdapter.mContenthandler == null) {
				mAdapter.mContenthandler = new CMBrowser(this);
			}
			// Registers this fragment so the request ends in OnUpdateDataFinish.
			mAdapter.mContenthandler.SetListener(this, null);
			mBrowser = (CMBrowser) mAdapter.mContenthandler;
			if (TextUtils.isEmpty(CMSettings.GetInstance().GetSID())) {

				mBrowser.SetRequestType(0);
			} else {
				if (!bRefresh)
					mBrowser.SetRequestType(1);
			}

			if (mMode == 1) {
				mBrowser.SetRequestType(0);// 培训默认为网络请求
				mBrowser.RequestTrain(mType, mID);
			} else {
				// An empty ID, as given by the index -2 page, requests position courses instead of
				// a category listing.
				if (mID.equals(""))
					mBrowser.RequestPositionCourse();
				else
					mBrowser.Request(mType, mID);
			}
			// Only the first load redraws here; a refresh redraws when the result arrives.
			if (!bRefresh) {

				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {

		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			cancelWait();
			// The result may arrive after the view is gone; then only the wait indicator is
			// cancelled.
			if (this.getView() != null) {
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				mAdapter.notifyDataSetChanged();
				mAdapter.UpdateHeadView();

				if (!mType.equals("course"))
					mlistView.setDividerHeight(1);

				// Clearing the flag keeps a later onActivityCreated from starting a second load.
				mNeedLoad = false;
				// The total includes head items, so a page with only featured items still hides
				// the empty view.
				if (mAdapter != null && mAdapter.getTotalCount() <= 0)
					mImage.setVisibility(View.VISIBLE);
				else {
					mImage.setVisibility(View.GONE);
				}

				showCallbackMsg(Result);
			}
		}

		@Override
		protected void onSelected() { // 第一次进入查询没数据时，重置查询
			// If the view already exists and is empty, the load starts now; otherwise the flag
			// defers it to onActivityCreated, which checks the count again.
			if (getView() != null && mAdapter.getTotalCount() == 0) {
				mNeedLoad = false;
				getView().post(new Runnable() {

					@Override
					public void run() {
						if (index == -2)
							mAdapter.isRefresh = true;
						else
							mAdapter.isRefresh = false;
						mImage.setVisibility(View.GONE);
						if (mlistView != null) {
							mlistView.showHeadViewForRefresh();
						}
					}
				});

			} else {
				mNeedLoad = true;
			}
		}
	}

	/**
	 * Every item gets a filtered list, as getFrontChildItemCount counts it: it leaves out children
	 * whose type is "guide" or whose ID is "115". Index -2 has no item and no list.
	 */
	public void initFilter() {

		// Uses the same test as getFrontChildItemCount, so the tab count and the list size agree.
		if (mItem != null) {
			filterList = new ArrayList<CMCategoryItem>();
			for (int index = 0; index < mItem.FrontChildItemCount(); index++) {
				CMCategoryItem pChild = mItem.GetChildItem(index);
				if (pChild.GetType().equalsIgnoreCase("guide")
						|| pChild.GetID().equalsIgnoreCase("115")) {
					// 应用指南
				} else {
					filterList.add(pChild);
				}
			}
		}

	}

	/**
	 * Stays null until initFilter runs with an item, and always for index -2.
	 */
	private List<CMCategoryItem> filterList = null;

	/**
	 * With a non-empty filtered list, positions index that list; otherwise they index the raw
	 * children.
	 */
	public CMCategoryItem filterField(int position) {
		CMCategoryItem pChild = null;
		if (filterList != null) {
			if (filterList == null || filterList.size() == 0)
				pChild = mItem.GetChildItem(position);
			else
				pChild = filterList.get(position);
		} else
			pChild = mItem.GetChildItem(position);

		return pChild;
	}

	/**
	 * 获取过滤后的子元素数量
	 * 
	 * @return
	 */

	public int getFrontChildItemCount() {
		// Recounted on each call by walking the raw children.
		int childCount = 0;
		for (int position = 0; position < mItem.FrontChildItemCount(); position++) {
			CMCategoryItem pChild = mItem.GetChildItem(position);
			if (pChild.GetType().equalsIgnoreCase("guide")
					|| pChild.GetID().equalsIgnoreCase("115"))
				continue;
			else {
				childCount++;
			}
		}
		return childCount;
	}

	/**
	 * Serves one page's list rows and its head strip, and acts as the list's refresh and load-more
	 * listener and the head pager's page listener.
	 */
	public static class  BrowserAdapter extends ItemAdapter implements
			ViewPager.OnPageChangeListener, XListView.IXListViewListener {

		private int mCurPos = -1;
		View mHead = null;
		ViewPagerCustom mFlipper = null;
		TextView mHeadTitle = null;
		RadioGroup mHeadRadio = null;
		String mStype = new String();
		int mHeadIndex = 0;
		Animation mAnims[] = new Animation[4];
		/**
		 * Weak so the adapter does not hold the page fragment alive; onRefresh dereferences it.
		 */
		WeakReference<CMBrowserInnerFragment> fragWeak = null;
		/**
		 * Passed to LoadData by onRefresh and set true afterwards.
		 */
		public boolean isRefresh = false;

		public BrowserAdapter(Context c, String str,
				CMBrowserInnerFragment fragment) {
			super(c, str);
			mStype = str;
			fragWeak = new WeakReference<CMBrowserInnerFragment>(fragment);
			mAnims[0] = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_in_right);
			mAnims[1] = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_out_left);
			mAnims[2] = AnimationUtils
					.loadAnimation(mContext, R.anim.slide_in_left);
			mAnims[3] = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_out_right);
		}

		public void SetCurPos(int npos) {
			mCurPos = npos;
		}

		public int GetCurPos() {
			return mCurPos;
		}

		/**
		 * Counts list rows plus head items, so either kind makes the page non-empty.
		 */
		public int getTotalCount() {
			return mContenthandler == null ? 0 : mContenthandler.size()
					+ mContenthandler.head_size();// head，热推
		}

		public void SetHeadView(View head) {
			if (head != null) {
				mHead = head.findViewById(R.id.head);
				if (mHead != null) {
					mFlipper = (ViewPagerCustom) mHead
							.findViewById(R.id.headfliper);
					FrameLayout.LayoutParams old = (FrameLayout.LayoutParams) mFlipper
							.getLayoutParams();
					// Height is 17/32 of the screen width; for a width of 1080 that is 18360 / 32
					// = 573 pixels after integer division.
					old.height = (CMGlobal.mWidth * 17 / 32);
					mFlipper.setLayoutParams(old);
					mHeadTitle = (TextView) mHead.findViewById(R.id.headtitle);
					mHeadRadio = (RadioGroup) mHead.findViewById(R.id.headradio);
				} else {
					mFlipper = null;
					mHeadTitle = null;
					mHeadRadio = null;
				}
				// Hidden until UpdateHeadView finds head items.
				mHead.setVisibility(View.GONE);
			} else {
				mHead = null;
				mFlipper = null;
				mHeadTitle = null;
				mHeadRadio = null;
			}
		}

		public void UpdateHeadView() {
			if (mContenthandler == null) {
				if (mHead != null)
					mHead.setVisibility(View.GONE);
			} else {
				// One radio button and one page are rebuilt per head item; an mHeadIndex left
				// from a longer list starts again at 0, so the click further down finds its child.
				int count = mContenthandler.head_size();
				if (count > 0 && mHead != null) {
					mHead.setVisibility(View.VISIBLE);
					// A new pager adapter is built on every update, holding the head images in
					// order.
					BrowserAdapter.MyAdapter adapter = new MyAdapter();
					mHeadRadio.removeAllViews();
					RadioButton radio;
					TBrowserItem item;
					if (mHeadIndex >= count)
						mHeadIndex = 0;
					for (int i = 0; i < count; i++) {

						item = mContenthandler.head_get(i);
						adapter.addItem(item.GetLargeimage());
						radio = (RadioButton) mInflater.inflate(
								R.layout.radio_head, null);
						mHeadRadio.addView(radio, i);
						if (mHeadIndex == i) {
							mHeadTitle.setText(item.GetTitle());
						}
					}
					// A single head item is not swipable.
					if (count == 1) {
						mFlipper.setSwipable(false);
					} else {
						mFlipper.setSwipable(true);
					}
					mFlipper.setAdapter(adapter);
					mFlipper.setOnPageChangeListener(this);
					mFlipper.setCurrentItem(mHeadIndex);
					// Clicking the radio button marks the current head position in the radio
					// group.
					mHeadRadio.getChildAt(mHeadIndex).performClick();
				} else {
					if (mHead != null)
						mHead.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Pages of head images; each page is an ImageView loaded from the item's large image
		 * address.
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
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				String v = mList.get(position);
				ImageView imgView = (ImageView) mInflater.inflate(
						R.layout.list_header_image, null);
				WebImageCache.getInstance().loadBitmap(imgView, v,
						R.drawable.image_defpicbig);
				container.addView(imgView);

				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses mHeadIndex rather than the page's position; onPageSelected keeps
						// them equal for the page on screen.
						TBrowserItem item = mContenthandler.head_get(mHeadIndex);
						// Course items open course details with the browser and item placed in the
						// global UI data; anything else goes through NavgateItem.
						if (item.GetFlag().equals("course")) {

							CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
							CMGlobal.getInstance().mBrowserUIData.item = item;
							CMCourseInfoFragment fragment = CMCourseInfoFragment
									.newInstance(-1, item.GetID(),
											item.GetModel());
							((BaseActivity) mInflater.getContext())
									.PushFragmentToDetails(fragment);

						} else {
							CMGlobal.getInstance().NavgateItem(
									mInflater.getContext(), item, -1);
						}
					}
				});
				return imgView;
			}

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page's key object is its own ImageView, as returned by instantiateItem.
				return arg0 == arg1;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the radio selection and the title in step with the swiped page.
			mHeadIndex = position;
			
			// 选择点
			mHeadRadio.getChildAt(mHeadIndex).performClick();
			// 标题
			TBrowserItem item = mContenthandler.head_get(mHeadIndex);
			mHeadTitle.setText(item.GetTitle());
		}

		@Override
		public void OnFinish(int Result, int nID) {
			super.OnFinish(Result, nID);
			// A result of 0 rebuilds the head strip from the newly loaded head items.
			if (Result == 0) {
				UpdateHeadView();
			}
		}

		@Override
		public void SelectItem(TBrowserItem item) {
			// Only course items with model 0 open course details; other models and flags go
			// through NavgateItem.
			CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
			if (item != null) {
				if (item.GetFlag().equals("course") && item.GetModel() == 0) {

					CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
					CMGlobal.getInstance().mBrowserUIData.item = item;
					CMCourseInfoFragment fragment = CMCourseInfoFragment
							.newInstance(-1, item.GetID(), item.GetModel());

					((BaseActivity) mInflater.getContext())
							.PushFragmentToDetails(fragment);

				} else {
					CMGlobal.getInstance().NavgateItem(mInflater.getContext(),
							item, -1);
				}
			}

		}

		@Override
		public void onRefresh() {
			// Example: for a normal page with a session ID, the first pull passes false so the
			// request type is 1; from then on isRefresh is true and pulls keep that type.
			fragWeak.get().LoadData(isRefresh);
			fragWeak.get().mImage.setVisibility(View.GONE);
			isRefresh = true;
		}

		@Override
		public void onLoadMore() {
			if (mContenthandler != null) {
				// Fetches the next page through the same CMBrowser.
				CMBrowser mBrowser = (CMBrowser) mContenthandler;
				mBrowser.RequestMore();
			}
		}

		@Override
		public boolean hasMore() {
			// More is offered only while the handler exists and reports it has not reached the
			// end.
			return mContenthandler != null && !mContenthandler.IsEnd();
		}

	}

}
