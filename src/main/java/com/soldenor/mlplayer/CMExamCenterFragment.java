/*
 * Shows an exam centre screen whose tabs are read from a string-resource array, with one paged
 * list per tab. The outer fragment builds a FragmentPagerAdapter whose pages are
 * CMEaxmCenterInnerFragment instances. Each page uses its tab's string resource id as its type to
 * pick between an exercise list and an exam list. A page loads data through a CMExerciseList or
 * CMExamList, gets the result back through OnUpdateDataFinish, and shows rows through
 * CMExamListAdapter, which flattens each record into a TListItem. Tapping a row stores the chosen
 * record and its list in CMGlobal and opens CMSurveyMedelFragment as a dialog for a result.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class CMExamCenterFragment extends BaseFragment {

	private int mCurCheckPosition = 0;
	/**
	 * Created in onCreate rather than onActivityCreated, so the cached pages survive across view
	 * re-creation of this fragment.
	 */
	private MyAdapter mAdapter = null;
	/**
	 * Top-level category entry picked by the "index" argument; its title, when non-empty,
	 * overrides the title passed in the arguments.
	 */
	private CMCategoryItem mItem = null;
	private PagerSlidingTabStrip rbgTab = null;
	private ViewPagerCustom mViewPager = null;
	private CMMyInfo m_pMyInfo;
	private String categoryId = null;

	/**
	 * Writes "index" and "categoryId" into the caller's bundle and attaches that same bundle, so
	 * any other keys the caller put there (such as "title") reach onActivityCreated.
	 */
	public static CMExamCenterFragment newInstance(int index, Bundle bundle,
			String categoryId) {
		CMExamCenterFragment f = new CMExamCenterFragment();
		bundle.putInt("index", index);
		bundle.putString("categoryId", categoryId);
		f.setArguments(bundle);
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMCategory pCat = CMCategory.GetInstance();
		mItem = pCat.GetTopItem(getArguments().getInt("index"));
		categoryId = this.getArguments().getString("categoryId");
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.examcenter, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Title precedence: a non-empty category title wins, then a non-empty "title" argument,
		// then the examcenter string resource.
		String title = null;
		if (getArguments() != null) {
			title = getArguments().getString("title");
		}
		title = getArguments().getString("title");
		if (mItem == null || mItem.GetTitle().equals("")) {
			if (title != null && title.length() > 0) {
				setTitle(title);
			} else
				setTitle(getString(R.string.examcenter));
		} else {
			setTitle(mItem.GetTitle());
		}

		// Inside the main UI activity there is no back button; when hosted by any other activity
		// the left nav button goes back.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}
		if (m_pMyInfo == null) {
			m_pMyInfo = CMMyInfo.GetInstance();
		}

		rbgTab = (PagerSlidingTabStrip) getView().findViewById(R.id.tab_bar);

		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExam);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mCurCheckPosition);
		rbgTab.setViewPager(mViewPager);
		rbgTab.setIndicatorColor(getResources().getColor(
				R.color.titlebar_background));
		// A single tab needs no tab strip, so it is hidden and only the one page shows.
		if (mAdapter.getCount() == 1) {
			rbgTab.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Detaching the adapter lets the pager release its pages before the view goes away; the
		// request held by the CMMyInfo singleton is cancelled too.
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		if (m_pMyInfo != null) {
			m_pMyInfo.Cancel();
		}
		rbgTab = null;
		super.onDestroyView();
	}

	/**
	 * When the bundle carries isPush=true, opens the exam detail (type 3, as for exam-list taps)
	 * straight from the bundle's fields, popping everything above it in the details stack.
	 */
	public void isPush(Bundle bundle) {
		if (bundle != null && bundle.getBoolean("isPush")) {
			CMSurveyMedelFragment frag;
			frag = CMSurveyMedelFragment.newInstance(
					3, bundle.getString("id"),
					bundle.getString("title"), bundle.getString("desc"),
					bundle.getString("date"), bundle.getString("category"),
					bundle.getInt("vitecount"),
					bundle.getInt("completecount"),
					bundle.getInt("questioncount"), bundle.getInt("time"),
					bundle.getInt("fullmark"), bundle.getInt("passmark"),
					bundle.getBoolean("iscomplete"), bundle.getString("url"),
					0, null);
			((BaseActivity) getActivity())
					.PushFragmentToDetailsWithPopAll(frag);
		}
	}

	private class MyAdapter extends FragmentPagerAdapter {
		/**
		 * Page cache indexed by position; slots stay null until getItem first builds them.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		/**
		 * String resource ids from R.array.tab_exam_title; each one is both the tab title and the
		 * page type passed to the inner fragment.
		 */
		private ArrayList<Integer> ids = null;

		public MyAdapter(FragmentManager fm) {
			super(fm);
			TypedArray menuArray = getResources().obtainTypedArray(
					R.array.tab_exam_title);
			int count = menuArray.length();
			ids = new ArrayList<Integer>();
			for (int i = 0; i < count; ++i) {
				int strId = menuArray.getResourceId(i, 0);
				ids.add(strId);
			}
			// TypedArray must be recycled once the ids are copied out.
			menuArray.recycle();
		}

		private Fragment newItem(int position) {
			CMEaxmCenterInnerFragment fg = CMEaxmCenterInnerFragment.newInstance(
					CMExamCenterFragment.this, ids.get(position), categoryId);
			// Only the first page registers the activity's login callback, so a completed login
			// refreshes that page alone.
			if (position == 0) {
				fg.setCallBack((BaseActivity) getActivity());
			}
			return fg;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// Returns the cached page when present. Otherwise the list is padded with nulls up to
			// the position: for getItem(2) on an empty cache the list grows to three nulls, then
			// slot 2 receives the new fragment.
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null)
					return f;
			}
			while (mFragments.size() <= position)
				mFragments.add(null);
			f = newItem(position);
			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(ids.get(position));
		}
	}

	/**
	 * Holder pairing a progress bar with a text view.
	 */
	static class ViewFirstLoading {
		ProgressBar pbar;// 进度条
		TextView txt;
	}

	public static class CMEaxmCenterInnerFragment extends PageFragment
			implements IMCommon.IMUpdateDataListener, BaseActivity.OnFragmentResultListener {

		private XListView mlistView = null;
		private CMExamListAdapter mEAdapter;
		private int mType;
		/**
		 * Last count computed by getCount; getItem reads it to return null while the backing list
		 * is empty.
		 */
		private int nCount = -1;
		/**
		 * Most recently built row model. onItemClick reads sIndex and sRankurl from it, which
		 * relies on the adapter's getItem having just rebuilt it for the tapped row.
		 */
		private TListItem lstItem = null;
		private int mode = 0;
		/**
		 * Set when the page is selected but cannot refresh yet; onActivityCreated consumes it to
		 * start the first refresh once the list exists.
		 */
		private boolean mNeedLoad = false;
		private String sTrainId = "";
		private String categoryId = null;

		private CMExerciseList m_Exercise;
		private CMExamList m_pExamList;

		public CMEaxmCenterInnerFragment() {

		}

		public CMEaxmCenterInnerFragment(BaseFragment parent) {
			super(parent);
		}

		public static CMEaxmCenterInnerFragment newInstance(
				BaseFragment parent, int nType, String categoryId) {
			CMEaxmCenterInnerFragment f = new CMEaxmCenterInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putInt("index", nType);
			bd.putInt("mode", 0);
			bd.putString("categoryId", categoryId);
			f.setArguments(bd);
			return f;
		}

		/**
		 * Variant for a training: records mode 1 and the training id, so LoadData asks for the
		 * training's list instead of the category list.
		 */
		public static CMEaxmCenterInnerFragment newInstance(
				BaseFragment parent, int nType, int mode, String sid) {
			CMEaxmCenterInnerFragment f = new CMEaxmCenterInnerFragment(parent);
			Bundle bd = new Bundle();
			bd.putInt("index", nType);
			bd.putInt("mode", 1);
			bd.putString("id", sid);
			f.setArguments(bd);
			return f;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.list, container, false);
		}

		@Override
		public void onDestroyView() {
			if (m_pExamList != null) {
				m_pExamList.Cancel();
			}
			if (m_Exercise != null) {
				m_Exercise.Cancel();
			}
			if (mlistView != null) {
				mlistView.setAdapter(null);
				mlistView = null;
			}
			super.onDestroyView();
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			Bundle bd = getArguments();
			if (bd != null) {
				// A missing training id becomes an empty string before it reaches GetTrainList.
				sTrainId = bd.getString("id");
				if (sTrainId == null)
					sTrainId = "";
				mode = getArguments().getInt("mode", 0);
				categoryId = this.getArguments().getString("categoryId");
				mType = bd.getInt("index");
			}
			mlistView = (XListView) getView().findViewById(R.id.list);
			// The adapter is kept across view re-creation so rows already loaded are shown again
			// without a new request.
			if (mEAdapter == null) {

				mEAdapter = new CMExamListAdapter(getActivity());
			}
			mlistView.setAdapter(mEAdapter);
			mlistView.setPullLoadEnable(true);
			mlistView.setPullRefreshEnable(true);
			// The adapter doubles as the pull listener and the click listener, so refresh,
			// load-more and taps all go through it.
			mlistView.setXListViewListener(mEAdapter);
			mlistView.setOnItemClickListener(mEAdapter);
			mlistView.setEmptyView(getEmptyLayout(1));
			// A pending load runs only if nothing is shown yet; the post defers it until the view
			// is laid out, and the null check covers a view destroyed in the meantime.
			if (mNeedLoad && mEAdapter.getCount() <= 0) {
				mNeedLoad = false;
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mlistView != null) {
							mlistView.showHeadViewForRefresh();
						}
					}
				});
			}

		}

		/**
		 * Registers a login callback on the activity; after login the list refreshes only while
		 * this page still has a view.
		 */
		public void setCallBack(BaseActivity activity) {
			activity.setCallBack(new BaseActivity.LoginCallBack() {
				@Override
				public void request() {
					if (getView() != null && mlistView != null) {
						mlistView.showHeadViewForRefresh();
					}
				}

				@Override
				public boolean finishActivity() {
					return true;
				}
			});
		}

		/**
		 * Called from the empty layout; restarts loading through the list's refresh header.
		 */
		@Override
		protected void emptyRefresh() {
			mlistView.showHeadViewForRefresh();
			super.emptyRefresh();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Redraws rows on return, so completion state changed elsewhere shows up.
			if (mEAdapter != null) {
				mEAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Picks the data source from the page type, creating it once and reusing it, and
		 * re-registering this fragment as listener so OnUpdateDataFinish fires when the request
		 * ends. Types other than the two tabs load nothing.
		 */
		public void LoadData(boolean bRefresh) {
			switch (mType) {
			case R.string.exercisecategory:
				if (m_Exercise == null) {
					m_Exercise = new CMExerciseList();
				}
				m_Exercise.SetListener(this);
				// The exercise branch re-reads mode from the arguments; the exam branch uses the
				// field set in onActivityCreated.
				mode = getArguments().getInt("mode", 0);
				if (mode == 1) {
					m_Exercise.GetTrainList(sTrainId);
				} else {
					m_Exercise.GetList(categoryId);
				}
				break;
			case R.string.examlist:
				if (m_pExamList == null)
					m_pExamList = new CMExamList();
				m_pExamList.SetListener(this);
				if (mode == 1) {
					m_pExamList.GetTrainList(sTrainId);
				} else {
					m_pExamList.GetList(categoryId);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {

		}

		/**
		 * Ends the wait indicator in every case, but touches the list only while the view exists.
		 * It stops both the refresh and the load-more spinners, since either pull may have started
		 * the request.
		 */
		public void OnUpdateDataFinish(int Result) {
			cancelWait();
			if (getView() != null) {
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
				mEAdapter.notifyDataSetChanged();
				if (mlistView != null) {
					mlistView.setDividerHeight(1);
				}
				showCallbackMsg(Result);
			}
		}

		@Override
		protected void onSelected() {
			// An empty page with a live view refreshes at once (posted after layout). Otherwise it
			// only sets mNeedLoad, which onActivityCreated acts on solely when the adapter is
			// still empty.
			if (getView() != null && mEAdapter != null && mEAdapter.getCount() == 0) {
				mNeedLoad = false;
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mlistView != null) {
							mlistView.showHeadViewForRefresh();
						}
					}
				});
			} else {
				mNeedLoad = true;
			}
		}

		private class CMExamListAdapter extends BaseAdapter implements
				AdapterView.OnItemClickListener, XListView.IXListViewListener {
			private LayoutInflater mInflater = null;
			public boolean isRefresh = false;

			public CMExamListAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled row views; the child views are looked up again on every call.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_examlist,
							parent, false);
				}
				ImageView img = (ImageView) convertView
						.findViewById(R.id.image);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				TextView detail = (TextView) convertView.findViewById(R.id.detail);
				TListItem item = (TListItem) getItem(position);
				text.setText(item.sTitle);

				// Detail text may hold HTML markup, so it goes through Html.fromHtml.
				detail.setText(Html.fromHtml(item.sDetail));
				switch (mType) {
				case R.string.exercisecategory:
					WebImageCache.getInstance().loadBitmap(img, null,
							R.drawable.image_exercise_left);
					break;
				// Exam rows pick the completed or pending icon and hide the detail line and the
				// gap view.
				case R.string.examlist:
					if (item.IsComplete){
						WebImageCache.getInstance().loadBitmap(img, null,
								R.drawable.image_examcompleted_left);
					}else {
						WebImageCache.getInstance().loadBitmap(img, null,
								R.drawable.image_exam_left);
					}
					detail.setVisibility(View.GONE);
					convertView.findViewById(R.id.gapview).setVisibility(View.GONE);
					break;
				}

				return convertView;
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CMSurveyMedelFragment fragment;
				// The list adapter is wrapped with a header, so positions are offset by one
				TListItem item = (TListItem) mlistView.getAdapter().getItem(position);
				// Null for the header or footer rows, which have no data item.
				if (item == null)
					return;
				switch (mType) {
				case R.string.exercisecategory:
					// The data lists are indexed from zero without the header, hence position - 1:
					// tapping the first data row (position 1) reads element 0.
					TExerciseListItem execise = m_Exercise.get(position - 1);
					// The chosen record and its whole list are handed to the detail screen through
					// the CMGlobal singleton rather than through arguments.
					CMGlobal.getInstance().mExamExeciseUIData.exciseitem = execise;
					CMGlobal.getInstance().mExamExeciseUIData.exexiselist = m_Exercise;
					fragment = CMSurveyMedelFragment.newInstance(
							2, item.sID,
							item.sTitle, item.sDesc, item.sDate, item.sCategory,
							item.sUsercompletecount, item.sCompleteCount,
							item.sTotal, 0, 0, 0, false, "", lstItem.sIndex, null);

					((BaseActivity) getActivity()).startDialogFragmentForResult(
							fragment, 1, CMEaxmCenterInnerFragment.this);
					break;
				case R.string.examlist:
					TExamListItem examitem = m_pExamList.get(position - 1);
					CMGlobal.getInstance().mExamExeciseUIData.examitem = examitem;
					CMGlobal.getInstance().mExamExeciseUIData.examelist = m_pExamList;
					// Exam detail (type 3) carries timing, marks, completion and the rank URL;
					// exercise detail (type 2) passes zeros and an empty URL for those.
					fragment = CMSurveyMedelFragment.newInstance(
							3, item.sID,
							item.sTitle, item.sDesc, item.sDate, item.sCategory,
							item.sUsercompletecount, item.sCompleteCount,
							item.sTotal, item.sTime, item.sTotalCredit,
							item.sPassCredit, item.IsComplete, lstItem.sRankurl, lstItem.sIndex, null);
					((BaseActivity) getActivity()).startDialogFragmentForResult(
							fragment, 1, CMEaxmCenterInnerFragment.this);
					break;
				default:
				}
			}

			@Override
			public int getCount() {
				// Recomputed on every call and stored in nCount; it stays 0 when the source has
				// not been created or the type is unknown.
				nCount = 0;
				switch (mType) {
				case R.string.exercisecategory:
					if (m_Exercise != null) {
						nCount = m_Exercise.size();
					}
					break;
				case R.string.examlist:
					if (m_pExamList != null) {
						nCount = m_pExamList.size();
					}
					break;
				default:
					break;
				}
				return nCount;
			}

			@Override
			public Object getItem(int position) {
				switch (mType) {
				case R.string.exercisecategory:
					// Builds a fresh TListItem on each call and also stores it in lstItem.
					TExerciseListItem item= m_Exercise.get(position);
					if (item != null) {
						lstItem = new TListItem();
						lstItem.sID = item.GetID();
						lstItem.sTitle = item.GetTitle();
						lstItem.sIndex = item.GetCurIndex();
						// Done questions = total - uncompleted; with 20 questions and 5
						// uncompleted the format receives 15 and 20.
						lstItem.sDetail = String.format(
								getString(R.string.exam_exercise_detail),
								item.GetQuestioncount()- item.GetUncompletecount(),
								item.GetQuestioncount());
						lstItem.sCategory = item.GetCategory();
						lstItem.sDesc = item.GetDesc();
						lstItem.sDate = item.GetPubdate();
						lstItem.sTotal = item.GetQuestioncount();
						lstItem.sUsercompletecount = item.GetUsercompletecount();
						lstItem.sCompleteCount = item.GetQuestioncount() - item.GetUncompletecount();
					}
					if (nCount == 0) {
						lstItem = null;
					}
					break;
				case R.string.examlist:
					TExamListItem examItem = m_pExamList.get(position);
					if (examItem != null) {
						lstItem = new TListItem();
						lstItem.sID = examItem.GetID();
						lstItem.sTitle = examItem.GetTitle();
						lstItem.IsComplete = examItem.GetIsComplete();
						lstItem.sIndex = examItem.GetCurrIndex();
						lstItem.sCategory = examItem.GetCategory();
						lstItem.sDesc = examItem.GetDesc();
						lstItem.sDate = examItem.GetPubdate();
						lstItem.sCompleteCount = examItem.GetRequirecount();
						lstItem.sUsercompletecount = examItem.GetUsercompletecount();
						lstItem.sTotal = examItem.GetQuestioncount();
						lstItem.sTotalCredit = examItem.GetFullmark();
						lstItem.sPassCredit = examItem.GetPassmark();
						lstItem.sTime = examItem.GetDuration();
						lstItem.IsComplete = examItem.GetIsComplete();
						lstItem.sRankurl = examItem.GetRankurl();

						// Completed exams show the score string followed by "，" and the completion
						// time; an empty completion time uses the examjustnow string instead.
						if (lstItem.IsComplete) {
							int scores = examItem.GetTestscores();
							String detail;
							if (examItem.GetCompletetime().equals("")) {
								detail = "，" + getString(R.string.exam_examlist_detail3,getString(R.string.examjustnow));
							}else {
								detail = "，" + getString(R.string.exam_examlist_detail3,examItem.GetCompletetime());
							}
							detail = getString(R.string.exam_examlist_detail2,scores) + detail;
							lstItem.sDetail = detail;
						}else {
							// Pending exams show the required count and the number done; required
							// 10 and uncompleted 4 gives 10 and 6.
							lstItem.sDetail = getString(R.string.exam_examlist_detail1, examItem.GetRequirecount(),
									examItem.GetRequirecount() - examItem.GetUncompletecount());
						}
					}
					if (nCount == 0) {
						lstItem = null;
					}
					break;
				}
				return lstItem;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Reloads from the first page of the current source and marks the adapter as
			 * refreshing.
			 */
			@Override
			public void onRefresh() {
				LoadData(true);
				isRefresh = true;
			}

			@Override
			public void onLoadMore() {
				// Asks the active list for its next page; nothing happens if the list was never
				// created.
				switch (mType) {
				case R.string.exercisecategory:
					if (m_Exercise != null)
						m_Exercise.RequestMore();
					break;
				case R.string.examlist:
					if (m_pExamList != null)
						m_pExamList.RequestMore();
					break;
				default:
					break;
				}
			}

			@Override
			public boolean hasMore() {
				boolean hasmore = false;
				switch (mType) {
				case R.string.exercisecategory:
					if (m_Exercise != null) {
						hasmore = !m_Exercise.IsEnd();
					}
					break;
				case R.string.examlist:
					if (m_pExamList != null) {
						hasmore = !m_pExamList.IsEnd();
					}
					break;
				default:
					break;
				}
				return hasmore;
			}
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			// Result code 1 from the detail dialog triggers a reload through the header; the rows
			// are redrawn after any result.
			if (resultCode==1) {
				mlistView.showHeadViewForRefresh();
			}
			mEAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flat row model that both exercise and exam records are mapped into, so one adapter and one
	 * detail call serve both tabs.
	 */
	private static class TListItem {
		public String sID;
		public String sTitle;
		public String sDetail;
		/**
		 * For exercises, questions done; for exams, the required count.
		 */
		public int sCompleteCount;
		public int sTotal;
		public int sTotalCredit;
		public int sPassCredit;
		public int sTime;
		/**
		 * Current-position index from the record, passed on to the detail screen.
		 */
		public int sIndex;
		public int sUsercompletecount;
		public boolean IsComplete = false;
		public String sDesc;
		public String sDate;
		public String sCategory;
		public String sRankurl;
	}
}
