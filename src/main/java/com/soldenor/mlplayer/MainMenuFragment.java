/*
 * Builds the left menu from the title array, pairs each row with an icon by position, and sends
 * each tap to the screen for that position. updateView refreshes the user card from CMMyInfo and
 * redraws the rows. updateUndo asks CMUnDone for pending counts, and its finish callback calls
 * updateView again, so the sign-in row shows the new count read from the shared category tree.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMUnDone;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;

/**
 * The left drawer of the main screen: the user card (opens my centre, after the login dialog when
 * nobody is logged in), the menu of R.array.left_menu_list_title, and settings, feedback and
 * service and support at the bottom. Every entry opens its screen in a DetailActivity, service and
 * support in a DialogActivity.
 */
public class MainMenuFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	// 菜单图标，与 left_menu_list_title 一一对应
	private static final int[] ICONS = { R.drawable.left_menu_favorite, R.drawable.left_menu_down,
			R.drawable.left_menu_recent, R.drawable.left_menu_train, R.drawable.left_menu_signin,
			R.drawable.left_menu_workcouser };
	/**
	 * Row index of the sign-in entry. It is both a case in openItem and the only row whose badge
	 * shows a count.
	 */
	private static final int SIGNIN = 4;

	private RoundImageView mHeadImage = null;
	private TextView mName = null;
	private TextView mCredit = null;
	private MenuAdapter mAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_left_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		mHeadImage = (RoundImageView) v.findViewById(R.id.headimage);
		mName = (TextView) v.findViewById(R.id.textname);
		mCredit = (TextView) v.findViewById(R.id.textcredit);
		ListView list = (ListView) v.findViewById(R.id.list);
		mAdapter = new MenuAdapter(getResources().getStringArray(R.array.left_menu_list_title));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text of the tapped row is passed along, so screens opened with a title show
				// that text.
				openItem(position, (String) mAdapter.getItem(position));
			}
		});
		v.findViewById(R.id.center_layout).setOnClickListener(mClickListener);
		v.findViewById(R.id.setting).setOnClickListener(mClickListener);
		v.findViewById(R.id.feedback).setOnClickListener(mClickListener);
		v.findViewById(R.id.service).setOnClickListener(mClickListener);
		updateView();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseActivity act = (BaseActivity) getActivity();
			switch (v.getId()) {
			case R.id.center_layout:
				// My centre is pushed only when GoLogin returns false; otherwise this tap does
				// nothing more here.
				if (!CMGlobal.getInstance().GoLogin(v, act)) {
					act.PushFragmentToDetails(CMMyCenterNewFragment.newInstance());
				}
				break;
			case R.id.setting:
				act.PushFragmentToDetails(CMSettingFragment.newInstance(new Bundle()));
				break;
			case R.id.feedback:
				Bundle bd = new Bundle();
				bd.putString("title", getString(R.string.feedback));
				act.PushFragmentToDetails(CMFeedbackFragment.newInstance(bd));
				break;
			case R.id.service:
				// Service and support is the only entry pushed as a dialog rather than as a
				// details screen.
				act.PushFragmentToDialogs(new CMServiceAndSupportFragment());
				break;
			}
		}
	};

	private void openItem(int position, String title) {
		BaseFragment fragment = null;
		Bundle bd = new Bundle();
		bd.putString("title", title);
		// Cases follow the order of the title array and of ICONS. A position beyond 5 leaves
		// fragment null, and the tap does nothing.
		switch (position) {
		case 0:
			fragment = CMFavoriteFragment.newInstance(title);
			break;
		case 1:
			fragment = CMCourseDownloadFragment.newInstance(bd);
			break;
		case 2:
			fragment = CMRecentContentFragment.newInstance(title);
			break;
		case 3:
			fragment = CMMyTrainListFragment.newInstance();
			break;
		case SIGNIN:
			fragment = CMSignListFragment.newInstance(bd);
			break;
		case 5:
			fragment = CMWorkingFragment.newInstance(title);
			break;
		}
		if (fragment != null) {
			((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
		}
	}

	/**
	 * The user card and the badges; does nothing before the view exists.
	 */
	public void updateView() {
		// The finish callback also calls this method, and it can come before the view exists or
		// after the view is gone.
		if (getView() == null) {
			return;
		}
		CMMyInfo info = CMMyInfo.GetInstance();
		// The card is filled only when a session id exists and the user info has been fetched;
		// otherwise it shows the login prompt and the default head.
		if (new CMGeneral().IsSidExist() && info.isFetched()) {
			mName.setText(info.GetFullName());
			mCredit.setText(getString(R.string.credit) + info.GetCredit());
			WebImageCache.getInstance().loadBitmap(mHeadImage, info.GetHeadimage(), R.drawable.image_defuserround_fg);
		} else {
			mName.setText(R.string.login);
			mCredit.setText("");
			WebImageCache.getInstance().loadBitmap(mHeadImage, null, R.drawable.image_defuserround_fg);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks the server for the pending counts; the sign-in entry shows its count.
	 */
	public void updateUndo() {
		if (new CMGeneral().IsSidExist()) {
			CMUnDone unDone = CMUnDone.GetInstance();
			// CMUnDone is shared, so this fragment becomes its listener and gets
			// OnUpdateDataFinish when the counts arrive.
			unDone.SetListener(this);
			unDone.GetUnDone();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		updateView();
	}

	// 待签到个数：CMUnDone 写在分类 train_signin 的条目里
	private int getSigninCount() {
		// Without a session no count is shown. Otherwise a two-level walk returns the count of the
		// first child of type train_signin, or 0 when there is none.
		if (!new CMGeneral().IsSidExist()) {
			return 0;
		}
		CMCategory cat = CMCategory.GetInstance();
		for (int i = 0; i < cat.TopItemCount(); i++) {
			CMCategoryItem top = cat.GetTopItem(i);
			for (int j = 0; j < top.ChildItemCount(); j++) {
				if ("train_signin".equals(top.GetChildItem(j).GetType())) {
					return top.GetChildItem(j).GetItemcount();
				}
			}
		}
		return 0;
	}

	private class MenuAdapter extends BaseAdapter {
		private final String[] mTitles;

		MenuAdapter(String[] titles) {
			mTitles = titles;
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_main_head, parent, false);
			}
			((ImageView) WebImageCache.get(convertView, R.id.leftimage)).setImageResource(ICONS[position]);
			((TextView) WebImageCache.get(convertView, R.id.text)).setText(mTitles[position]);
			TextView value = (TextView) WebImageCache.get(convertView, R.id.value);
			// Only the sign-in row looks up a count, and a count of 0 hides the badge.
			int count = position == SIGNIN ? getSigninCount() : 0;
			value.setText(String.valueOf(count));
			value.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
