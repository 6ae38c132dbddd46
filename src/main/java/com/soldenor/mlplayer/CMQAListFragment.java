/*
 * Hosts the question-and-answer screen: a pager of three list pages under a tab strip, plus a
 * category chooser opened from the title. onCreate finds the qa node of the category tree and
 * makes the pager adapter. onActivityCreated wires the pager, the tabs, the login callback and the
 * chooser. The chosen category lives in sCategoryID, which the pages read from their parent each
 * time they load, so a switch needs only a new value, ShowCategory, and a Reload of page 0. Each
 * inner page owns a CMQAList, loads when first selected or when asked to reload, and draws its
 * rows through SetQuestion, which the detail screen also uses.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;

import java.util.ArrayList;

import me.maxwin.view.XListView;

/**
 * 问答: tabs of the latest, the popular and my questions. The title opens the category chooser;
 * a chosen category shows only its questions (tabs hidden), "all questions" brings the tabs back.
 */
public class CMQAListFragment extends BaseFragment {

	/**
	 * Tab titles by page index. Their count is the page count, and each page index is also the
	 * load type of that inner page.
	 */
	private static final int[] TABS = { R.string.qasaw, R.string.qasqs, R.string.myqadetail };

	private MyAdapter mAdapter = null;
	private PagerSlidingTabStrip rbgTab = null;
	private ViewPagerCustom mViewPager = null;
	private CMCategoryItem mQACategory = null;
	private String sTitle = null;
	/**
	 * Package-visible because the inner pages read it in LoadData; null means no category is
	 * chosen.
	 */
	String sCategoryID = null;

	/**
	 * nType is not stored; only the category and the title go into the arguments.
	 */
	public static CMQAListFragment newInstance(int nType, String sCategoryID, String sTitle) {
		CMQAListFragment f = new CMQAListFragment();
		Bundle bd = new Bundle();
		bd.putString("categoryid", sCategoryID);
		bd.putString("title", sTitle);
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCategoryID = getArguments().getString("categoryid");
		// Null when the tree has no qa node; later code checks for that before using it.
		mQACategory = FindQA(CMCategory.GetInstance());
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	// 问答的分类: the children of the first qa node of the tree (top items, then their children)
	private static CMCategoryItem FindQA(CMCategory pCat) {
		// Each top item is checked before its own children. Example: top 0 is not qa but its child
		// 1 is, so child 1 wins over every later top item. The type matches when it contains "qa"
		// anywhere.
		for (int i = 0; i < pCat.TopItemCount(); i++) {
			CMCategoryItem top = pCat.GetTopItem(i);
			if (top.GetType().contains("qa")) {
				return top;
			}
			for (int k = 0; k < top.ChildItemCount(); k++) {
				if (top.GetChildItem(k).GetType().contains("qa")) {
					return top.GetChildItem(k);
				}
			}
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.qalist, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sTitle = getArguments().getString("title");
		// With no title argument, the qa node's title is used when it is non-empty, otherwise the
		// string quesqa.
		if (TextUtils.isEmpty(sTitle)) {
			sTitle = mQACategory != null && mQACategory.GetTitle().length() > 0 ? mQACategory.GetTitle()
					: getString(R.string.quesqa);
		}
		// Inside the main screen there is no back button; when the screen is opened anywhere else,
		// it gets one.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}

		rbgTab = (PagerSlidingTabStrip) getView().findViewById(R.id.tab_bar);
		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerQA);
		mViewPager.setAdapter(mAdapter);
		rbgTab.setViewPager(mViewPager);
		rbgTab.setIndicatorColor(getResources().getColor(R.color.titlebar_background));
		// ShowCategory uses rbgTab and mViewPager, so it must come after both are found.
		ShowCategory();
		// 登录后重新加载当前页
		((BaseActivity) getActivity()).setCallBack(new BaseActivity.LoginCallBack() {
			@Override
			public void request() {
				// The view may be gone when the callback fires, and then nothing is reloaded.
				if (mViewPager != null) {
					((CMQAListInnerFragment) mAdapter.getItem(mViewPager.getCurrentItem())).Reload();
				}
			}

			@Override
			public boolean finishActivity() {
				return true;
			}
		});

		// The chooser exists only when the qa node has children. Its list is "all questions"
		// followed by each child title, so list index i maps to child i - 1.
		if (mQACategory != null && mQACategory.ChildItemCount() > 0) {
			final ArrayList<String> list = new ArrayList<String>();
			list.add(getString(R.string.allquestion));
			for (int i = 0; i < mQACategory.ChildItemCount(); i++) {
				list.add(mQACategory.GetChildItem(i).GetTitle());
			}
			setTitleDrawable(R.drawable.top_ic_qaspread);
			setTitleOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updatePopCenter(list);
					setPopCenterItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							dismissPopCenter();
							// Example: position 0 clears the category and brings the tabs back,
							// and position 2 selects child 1's ID. Only page 0 reloads, because
							// only that page lists by category.
							sCategoryID = position == 0 ? null : mQACategory.GetChildItem(position - 1).GetID();
							ShowCategory();
							((CMQAListInnerFragment) mAdapter.getItem(0)).Reload();
						}
					});
					setPopCenterOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// The popup can be dismissed after the view is gone, when the title
							// can no longer be changed.
							if (getView() != null) {
								setTitleDrawable(R.drawable.top_ic_qaspread);
							}
						}
					});
					// The title shows the shrink arrow while the popup is open and the spread
					// arrow again once it is dismissed.
					setTitleDrawable(R.drawable.top_ic_qashrink);
					showPopCenter();
				}
			});
		}
	}

	// 选了分类: only the first page, listing that category; no category: the tabs
	private void ShowCategory() {
		String title = sTitle;
		// The loop runs only when there is both a category and a qa node; an ID that matches no
		// child keeps sTitle.
		for (int i = 0; sCategoryID != null && mQACategory != null && i < mQACategory.ChildItemCount(); i++) {
			if (sCategoryID.equals(mQACategory.GetChildItem(i).GetID())) {
				title = mQACategory.GetChildItem(i).GetTitle();
			}
		}
		setTitle(title);
		// With a category chosen, the tabs hide and swiping is off, so the user stays on page 0.
		rbgTab.setVisibility(sCategoryID == null ? View.VISIBLE : View.GONE);
		mViewPager.setSwipable(sCategoryID == null);
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onDestroyView() {
		if (mViewPager != null) {
			// Nulling the pager makes the login callback, which checks mViewPager, skip its reload
			// once the view is gone.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		rbgTab = null;
		// The category popup is closed so that it does not outlive the view.
		dismissPopCenter();
		super.onDestroyView();
	}

	private class MyAdapter extends FragmentPagerAdapter {
		/**
		 * Pages are made once and kept, so getItem with the same index always returns the same
		 * object; the login callback and the chooser cast that object to CMQAListInnerFragment.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Every lower index is filled too, so asking for page 2 first makes pages 0, 1 and 2
			// with types 0, 1 and 2.
			while (mFragments.size() <= position) {
				mFragments.add(CMQAListInnerFragment.newInstance(CMQAListFragment.this, mFragments.size()));
			}
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TABS[position]);
		}
	}

	/**
	 * One page: 0 the latest (or the chosen category), 1 the popular, 2 my questions.
	 */
	public static class CMQAListInnerFragment extends PageFragment implements
			IMCommon.IMUpdateDataListener {

		private XListView mlistView = null;
		private QAAdapter mQAAdapter = null;
		private CMQAList m_pQAList = null;
		/**
		 * Read in onActivityCreated; LoadData treats any value other than 1 or 2 as the latest
		 * page or the category page.
		 */
		private int mType;
		/**
		 * Set when a load is wanted but there is no view yet, or when a selected page already has
		 * rows; onActivityCreated acts on it.
		 */
		private boolean mNeedLoad = false;

		public CMQAListInnerFragment() {
		}

		public CMQAListInnerFragment(BaseFragment parent) {
			super(parent);
		}

		public static CMQAListInnerFragment newInstance(BaseFragment parent, int nType) {
			CMQAListInnerFragment f = new CMQAListInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putInt("type", nType);
			f.setArguments(bd);
			return f;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mType = getArguments().getInt("type");
			mlistView = (XListView) getView().findViewById(R.id.list);
			// The adapter is kept when the view is recreated, so rows already loaded show again
			// without a new fetch.
			if (mQAAdapter == null) {
				mQAAdapter = new QAAdapter(getActivity());
			}
			mlistView.setAdapter(mQAAdapter);
			mlistView.setPullLoadEnable(true);
			mlistView.setPullRefreshEnable(true);
			mlistView.setXListViewListener(mQAAdapter);
			mlistView.setOnItemClickListener(mQAAdapter);
			mlistView.setEmptyView(getEmptyLayout(1));
			// A pending load runs only if the list is still empty.
			if (mNeedLoad && mQAAdapter.getCount() <= 0) {
				mNeedLoad = false;
				Reload();
			}
		}

		@Override
		public void onDestroyView() {
			if (m_pQAList != null) {
				// Cancels any request in flight, so its finish does not arrive for a view that is
				// going away.
				m_pQAList.Cancel();
			}
			if (mlistView != null) {
				mlistView.setAdapter(null);
				mlistView = null;
			}
			super.onDestroyView();
		}

		@Override
		protected void emptyRefresh() {
			mlistView.showHeadViewForRefresh();
			super.emptyRefresh();
		}

		@Override
		protected void onSelected() {
			// Selecting a page loads it when it has a view and no rows. Otherwise the load is
			// deferred to onActivityCreated, which also requires an empty list, so a page that
			// already has rows is not fetched again.
			if (getView() != null && mQAAdapter != null && mQAAdapter.getCount() == 0) {
				mNeedLoad = false;
				Reload();
			} else {
				mNeedLoad = true;
			}
		}

		void Reload() {
			// Without a view, the reload waits for onActivityCreated.
			if (getView() == null) {
				mNeedLoad = true;
				return;
			}
			// The header is shown rather than LoadData being called here; the fetching itself is
			// done by the adapter's onRefresh.
			getView().post(new Runnable() {
				@Override
				public void run() {
					if (mlistView != null) {
						mlistView.showHeadViewForRefresh();
					}
				}
			});
		}

		public void LoadData() {
			// The list is made on the first load and reused for every later load and for paging.
			if (m_pQAList == null) {
				m_pQAList = new CMQAList();
				m_pQAList.SetListener(this, null, null);
			}
			// The category is read at load time, so a change made by the parent applies from the
			// next load on.
			String sCategoryID = ((CMQAListFragment) getParentFragment()).sCategoryID;
			// The type decides the request, and the category matters only on page 0.
			if (mType == 1) {
				m_pQAList.GetHot();
			} else if (mType == 2) {
				m_pQAList.GetMyQuestion();
			} else if (sCategoryID != null) {
				m_pQAList.GetByCategory(sCategoryID);
			} else {
				m_pQAList.GetNew();
			}
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			// The wait ends whether or not the view still exists.
			cancelWait();
			if (getView() != null && mlistView != null) {
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				mQAAdapter.notifyDataSetChanged();
				showCallbackMsg(Result);
			}
		}

		private class QAAdapter extends BaseAdapter implements
				AdapterView.OnItemClickListener, XListView.IXListViewListener {
			private LayoutInflater mInflater = null;

			public QAAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				// Returns 0 until the first load has made the list.
				return m_pQAList == null ? 0 : m_pQAList.size();
			}

			@Override
			public Object getItem(int position) {
				return m_pQAList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_qalist, parent, false);
				}
				TQAItem item = m_pQAList.get(position);
				// The shared fields are filled first, then the row's own question text and
				// thumbnail.
				SetQuestion(convertView, item);
				((TextView) convertView.findViewById(R.id.question)).setText(item.GetQuestion());
				ImageView pic = (ImageView) convertView.findViewById(R.id.qaimage);
				// Rows are reused, so the picture is hidden explicitly when an item has no
				// thumbnail.
				pic.setVisibility(item.GetThumburl().length() > 0 ? View.VISIBLE : View.GONE);
				if (item.GetThumburl().length() > 0) {
					WebImageCache.getInstance().loadBitmap(pic, item.GetThumburl(), R.drawable.image_defpicbig);
				}
				return convertView;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the list's header row, so the item is taken from the list's
				// own adapter. Header and footer rows give null and are ignored.
				TQAItem item = (TQAItem) parent.getAdapter().getItem(position);
				if (item == null) {
					return;
				}
				((BaseActivity) getActivity()).PushFragmentToDetails(CMQDetailFragment.newInstance(item.GetID()));
			}

			@Override
			public void onRefresh() {
				LoadData();
			}

			@Override
			public void onLoadMore() {
				// Paging before the first load does nothing.
				if (m_pQAList != null) {
					m_pQAList.RequestMore();
				}
			}

			@Override
			public boolean hasMore() {
				// False before the first load and after the last page.
				return m_pQAList != null && !m_pQAList.IsEnd();
			}
		}
	}

	/** The parts a question row and the question detail share: asker, date, category, answers, reward. */
	static void SetQuestion(View v, TQAItem item) {
		WebImageCache.getInstance().loadBitmap((ImageView) v.findViewById(R.id.headimage),
				item.GetQuestioner_icon(), R.drawable.image_defuser);
		((TextView) v.findViewById(R.id.name)).setText(item.GetQuestioner_fullname());
		((TextView) v.findViewById(R.id.pubdate)).setText(item.GetPubdate());
		((TextView) v.findViewById(R.id.qacategorytext)).setText(item.GetQcategorytitle());
		((TextView) v.findViewById(R.id.answer)).setText(v.getContext().getString(R.string.answqa,
				item.GetAnswercount()));
		TextView value = (TextView) v.findViewById(R.id.value);
		// Hidden when the reward is 0 or less; the text is set either way.
		value.setVisibility(item.GetValue() > 0 ? View.VISIBLE : View.GONE);
		value.setText(v.getContext().getString(R.string.wantedvalue, item.GetValue()));
	}
}
