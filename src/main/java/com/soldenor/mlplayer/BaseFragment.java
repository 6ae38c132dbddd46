/*
 * A DialogFragment base that gives subclasses one set of helpers for a shared title bar, a loading
 * view, an empty or error placeholder, result toasts and a dropdown list under the title. The
 * title bar views (title text, radio group, left, right and second right buttons) are looked up by
 * id on first use and cached in fields. onDestroyView clears that cache so the next view is looked
 * up fresh. The loading and empty views are looked up once in onActivityCreated, so their helpers
 * do nothing before then. The dropdown must be built with updatePopCenter before its listener
 * setters are called.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;

import java.util.List;

public class BaseFragment extends DialogFragment {

	/**
	 * Cached title text view, filled by whichever title setter runs first and shared by all of
	 * them; showPopCenter anchors to it.
	 */
	private TextView mTitleView = null;
	
	private Button mLeftNav = null;
	private Button mRightNav = null;
	private Button mRightNav2 = null;
	
	private LinearLayout mLoading = null;
	
	/**
	 * Dropdown list, created lazily by updatePopCenter and reused for later lists.
	 */
	private ListDialog mPopCenter = null;
	
	/**
	 * Set only by updateleftImage; it stays null if the layout has no leftroundimage view.
	 */
	private ImageView leftImage=null;

	protected SweetAlertDialog mAlertDialog = null;
	LinearLayout emptyLayout = null;
	TextView emptyText = null;


	/**
	 * Same values as the Activity result codes.
	 */
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_OK = -1;
	public static final int RESULT_FIRST_USER = 1;

	/**
	 * Message for the next showCallbackMsg call; that call clears it whether or not it was shown.
	 */
	protected String toastStr = null;

	/**
	 * On pad layouts only this fragment is popped off the back stack; otherwise the whole hosting
	 * activity finishes.
	 */
	public void finish() {
		if (CMGlobal.getInstance().IsPad()) {
			getFragmentManager().popBackStack();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Needs the fragment view: getView() is null before onCreateView and after onDestroyView, and
	 * a call then throws. If the layout has no titletext view, the call is silently ignored.
	 */
	public void setTitle(CharSequence title) {
		if (mTitleView == null) {
			View v = getView().findViewById(R.id.titletext);
			if (v == null)
				return;
			mTitleView = (TextView) v;
		}

		mTitleView.setText(title);
	}
	/**
	 * Shared by setGroupTitle and setRadioGroupListener, which both look it up lazily in the same
	 * way.
	 */
	private RadioGroup titleGroup;
	public void setGroupTitle(){
		if (titleGroup == null) {
			View v = getView().findViewById(R.id.radiogroupmessage);
			if (v == null)
				return;
			titleGroup = (RadioGroup) v;
		}

		titleGroup.setVisibility(View.VISIBLE);
	}
	
	public void setRadioGroupListener(RadioGroup.OnCheckedChangeListener changeListener){
		if (titleGroup == null) {
			View v = getView().findViewById(R.id.radiogroupmessage);
			if (v == null)
				return;
			titleGroup = (RadioGroup) v;
		}
		titleGroup.setOnCheckedChangeListener(changeListener);
	}

	/**
	 * Resolves the string through the activity, so the fragment must be attached.
	 */
	public void setTitle(int title) {
		setTitle(getActivity().getString(title));
	}

	/**
	 * Puts the drawable to the right of the text with a 5 px gap.
	 */
	public void setTitleDrawable(int drawble) {
		if (mTitleView == null) {
			View v = getView().findViewById(R.id.titletext);
			if (v == null)
				return;
			mTitleView = (TextView) v;
		}
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawble, 0);
		mTitleView.setCompoundDrawablePadding(5);
	}

	public void setTitleOnclickListener(View.OnClickListener clickListener) {
		if (mTitleView == null) {
			View v = getView().findViewById(R.id.titletext);
			if (v == null)
				return;
			mTitleView = (TextView) v;
		}
		mTitleView.setOnClickListener(clickListener);
	}

	/**
	 * Sets the back image and makes the left button close this screen through finish().
	 */
	public void setLeftBack() {
		this.setLeftNaviImg(R.drawable.top_button_back);
		this.setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * INVISIBLE keeps the button's space in the bar, unlike setRight2NaviNone, which uses GONE.
	 */
	public void setLeftNavNone() {
		if (mLeftNav == null) {
			View v = getView().findViewById(R.id.leftbutton);
			if (v == null)
				return;
			mLeftNav = (Button) v;
		}
		mLeftNav.setVisibility(View.INVISIBLE);
		mLeftNav.setEnabled(false);
	}

	/**
	 * The text background replaces any image set by setLeftNaviImg; both setters show and
	 * re-enable the button that setLeftNavNone disabled.
	 */
	public void setLeftNaviTxt(CharSequence text) {
		if (mLeftNav == null) {
			View v = getView().findViewById(R.id.leftbutton);
			if (v == null)
				return;
			mLeftNav = (Button) v;
		}
		mLeftNav.setText(text);
		mLeftNav.setBackgroundResource(R.drawable.top_button_text_left);
		mLeftNav.setVisibility(View.VISIBLE);
		mLeftNav.setEnabled(true);
	}

	public void setLeftNaviImg(int resid) {
		if (mLeftNav == null) {
			View v = getView().findViewById(R.id.leftbutton);
			if (v == null)
				return;
			mLeftNav = (Button) v;
		}
		mLeftNav.setBackgroundResource(resid);
		mLeftNav.setVisibility(View.VISIBLE);
		mLeftNav.setEnabled(true);
	}

	public void setLeftOnClick(View.OnClickListener listener) {
		if (mLeftNav == null) {
			View v = getView().findViewById(R.id.leftbutton);
			if (v == null)
				return;
			mLeftNav = (Button) v;
		}
		mLeftNav.setOnClickListener(listener);
	}

	public void setRightNaviNone() {
		if (mRightNav == null) {
			View v = getView().findViewById(R.id.rightbutton);
			if (v == null)
				return;
			mRightNav = (Button) v;
		}
		mRightNav.setVisibility(View.INVISIBLE);
		mRightNav.setEnabled(false);
	}

	/**
	 * Uses the right-hand text background, which setRight2NaviTxt also uses.
	 */
	public void setRightNaviTxt(CharSequence text) {
		if (mRightNav == null) {
			View v = getView().findViewById(R.id.rightbutton);
			if (v == null)
				return;
			mRightNav = (Button) v;
		}
		mRightNav.setText(text);
		mRightNav.setBackgroundResource(R.drawable.top_button_text_right);
		mRightNav.setVisibility(View.VISIBLE);
		mRightNav.setEnabled(true);
	}

	public void setRightNaviImg(int resid) {
		if (mRightNav == null) {
			View v = getView().findViewById(R.id.rightbutton);
			if (v == null)
				return;
			mRightNav = (Button) v;
		}
		mRightNav.setBackgroundResource(resid);
		mRightNav.setVisibility(View.VISIBLE);
		mRightNav.setEnabled(true);
	}

	public void setRightOnClick(View.OnClickListener listener) {
		if (mRightNav == null) {
			View v = getView().findViewById(R.id.rightbutton);
			if (v == null)
				return;
			mRightNav = (Button) v;
		}
		mRightNav.setOnClickListener(listener);
	}

	/**
	 * GONE removes the button from layout so the bar closes the gap; the other two buttons are
	 * only hidden.
	 */
	public void setRight2NaviNone() {
		if (mRightNav2 == null) {
			View v = getView().findViewById(R.id.rightbutton2);
			if (v == null)
				return;
			mRightNav2 = (Button) v;
		}
		mRightNav2.setVisibility(View.GONE);
		mRightNav2.setEnabled(false);
	}

	public void setRight2NaviTxt(CharSequence text) {
		if (mRightNav2 == null) {
			View v = getView().findViewById(R.id.rightbutton2);
			if (v == null)
				return;
			mRightNav2 = (Button) v;
		}
		mRightNav2.setText(text);
		mRightNav2.setBackgroundResource(R.drawable.top_button_text_right);
		mRightNav2.setVisibility(View.VISIBLE);
		mRightNav2.setEnabled(true);
	}

	public void setRight2NaviImg(int resid) {
		if (mRightNav2 == null) {
			View v = getView().findViewById(R.id.rightbutton2);
			if (v == null)
				return;
			mRightNav2 = (Button) v;
		}
		mRightNav2.setBackgroundResource(resid);
		mRightNav2.setVisibility(View.VISIBLE);
		mRightNav2.setEnabled(true);
	}

	public void setRight2OnClick(View.OnClickListener listener) {
		if (mRightNav2 == null) {
			View v = getView().findViewById(R.id.rightbutton2);
			if (v == null)
				return;
			mRightNav2 = (Button) v;
		}
		mRightNav2.setOnClickListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No dialog frame is drawn when this fragment is shown as a dialog.
		setStyle(STYLE_NO_FRAME, 0);
	}

	@Override
	public void onDestroyView() {
		// The cached views belong to the view being destroyed. Nulling them makes the setters look
		// the views up again in the next view instead of touching stale ones. The popup list hangs
		// under the title of this view, so it closes with it.
		dismissPopCenter();
		// Runs before the fields are nulled, since the buttons can no longer be reached
		// afterwards.
		CMGlobal.RecycleBmp(mLeftNav);
		CMGlobal.RecycleBmp(mRightNav);
		CMGlobal.RecycleBmp(mRightNav2);

		titleGroup = null;
		mTitleView = null;
		mLeftNav = null;
		mRightNav = null;
		mRightNav2 = null;

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The avatar's click handler casts the activity to CMMainUI, so it is only set up under
		// that host.
		if(getActivity() instanceof CMMainUI){
		updateleftImage();
		}
		// Each of these stays null if the layout lacks the id; the helpers that use them check for
		// that.
		mLoading = (LinearLayout) getView().findViewById(R.id.dialog_view);

		emptyLayout = (LinearLayout) getView().findViewById(R.id.emptyLayout);
		emptyText = (TextView) getView().findViewById(R.id.emptyText);
	}

	/**
	 * The cast assumes leftroundimage is a RoundImageView. The head image comes from CMMyInfo,
	 * with the round default drawable shown until it loads or if it fails.
	 */
	public void updateleftImage() {
		leftImage = (RoundImageView) getView().findViewById(R.id.leftroundimage);
		if (leftImage != null) {
			CMMyInfo myInfo = CMMyInfo.GetInstance();
			leftImage.setVisibility(View.VISIBLE);
			WebImageCache.getInstance().loadBitmap(leftImage,
					myInfo.GetHeadimage(), R.drawable.image_defuserround_fg);
			leftImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CMMainUI)getActivity()).OpenLeftMenu();
					
				}
			});
		}
	}

	/**
	 * Does nothing until updateleftImage has found the avatar view.
	 */
	public void setLeftImageAlpha(float alpha) {
		if (leftImage != null) {
			ViewHelper.setAlpha(leftImage, alpha);
		}
	}

	/**
	 * Configures the placeholder but never changes its visibility; the caller does. For example,
	 * View.GONE gives the search-fail text, no icon, no click and wrap-content size. View.VISIBLE
	 * gives the network text with a refresh icon, fills the parent and calls emptyRefresh on tap.
	 * It assumes emptyText exists whenever emptyLayout does, and returns null if the layout has no
	 * emptyLayout view.
	 */
	protected LinearLayout getEmptyLayout(int repBtnVisable) {
		if (emptyLayout != null) {
			ViewGroup.LayoutParams param = emptyLayout.getLayoutParams();
			if (repBtnVisable != View.VISIBLE) {
				emptyText.setText(R.string.contacts_search_fail);
				emptyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				emptyLayout.setClickable(false);
				emptyLayout.setBackgroundResource(R.color.transparent);
				param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				emptyText.setText(R.string.web_interd);
				emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.but_webrefresh_fg, 0, 0);
				emptyLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						emptyRefresh();
					}
				});
				param.width = ViewGroup.LayoutParams.MATCH_PARENT;
				param.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			emptyLayout.setLayoutParams(param);
		}
		return emptyLayout;
	}

	/**
	 * Base behaviour only hides the placeholder; it is protected so a subclass can add its own
	 * reload step.
	 */
	protected void emptyRefresh() {
		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows at most one toast per call, then clears toastStr. ESuccess and ENothing leave toastStr
	 * as set, so a message prepared beforehand still shows. ENetTimeout always replaces it with the
	 * network error. The listed error codes toast only if toastStr was set, otherwise nothing
	 * shows. EMustLogin forces the first-login text. Any other code falls back to the network error
	 * only when nothing was set.
	 */
	protected void showCallbackMsg(int result) {
		if (result != IMCommon.TResult.ESuccess
				&& result != IMCommon.TResult.ENothing) {
			if (result == IMCommon.TResult.ENetTimeout) {
				toastStr = getString(R.string.networkerr);
			} else if (result == IMCommon.TResult.EGroupInexistence
					|| result == IMCommon.TResult.ENoPowerCourse
					|| result == IMCommon.TResult.ETimeNotStart
					|| result == IMCommon.TResult.ETimeEnd
					|| result == IMCommon.TResult.EBeCancel
					|| result == IMCommon.TResult.ENotBelong
					|| result == IMCommon.TResult.EOutNum
					|| result == IMCommon.TResult.EDuplicaterating) {
				// these codes only show a message that was set beforehand
			} else if (result == IMCommon.TResult.EMustLogin) {
				toastStr = getString(R.string.firstlogin);
			} else {
				if (toastStr == null) {
					toastStr = getString(R.string.networkerr);
				}
			}
		}

		if (toastStr != null) {
			Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
		}
		// Cleared even when nothing showed, so an old message never carries over to a later
		// result.
		toastStr = null;
	}

	/**
	 * 开始等待
	 */
	public void startWait() {
		if (mLoading != null) {
			mLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止等待
	 */
	public void cancelWait() {
		if (mLoading != null) {
			mLoading.setVisibility(View.GONE);
		}
	}

	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Inner class, not static: it uses the fragment's getActivity() and getResources(), so the
	 * fragment must be attached while it is built and filled.
	 */
	private class ListDialog extends PopupWindow {

		private ListView mListView;
		private Context mContext;

		public ListDialog(Context context) {
			super(context);
			mContext = context;
			create();
		}

		private void create() {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.qacategorychoice, null);
			mListView = (ListView) view.findViewById(R.id.qalistview);
			mListView.setDivider(null);
			setContentView(view);

			// Touches outside the popup close it, and the focusable setting lets it take key input
			// such as back. A background drawable is needed for outside touches to dismiss a
			// PopupWindow on older platforms, so a transparent one is set.
			this.setOutsideTouchable(true);
			this.setFocusable(true);
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		/**
		 * Width is always the fixed dimension. Height wraps the items unless the list is long.
		 */
		public void setList(List<String> list) {
			mListView.setAdapter(new ArrayAdapter<String>(getActivity(),
					R.layout.qacategorychoiceitem, R.id.itemtextview, list));
			int w = getResources().getDimensionPixelSize(
					R.dimen.pop_categort_width);
			int h = ViewGroup.LayoutParams.WRAP_CONTENT;
			// With 6 items the popup wraps its content; with 7 or more it takes the fixed height
			// and the list scrolls.
			if (list.size() >= 7) {
				h = getResources().getDimensionPixelSize(
						R.dimen.pop_categort_height);
			}
			setWidth(w);
			setHeight(h);
		}

		public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
			mListView.setOnItemClickListener(listener);
		}

	}

	public void updatePopCenter(List<String> list) {
		if (mPopCenter == null) {
			mPopCenter = new ListDialog(getActivity());
		}
		mPopCenter.setList(list);
	}

	/**
	 * Throws if updatePopCenter has not been called yet.
	 */
	public void setPopCenterItemClickListener(AdapterView.OnItemClickListener listener) {
		mPopCenter.setOnItemClickListener(listener);
	}

	/**
	 * The x offset centres the popup under the title: with a 300 px popup and a 200 px title, x =
	 * -(300 - 200) / 2 = -50, and the popup sits 10 px below. A title setter must have cached
	 * mTitleView first, or this throws.
	 */
	public void showPopCenter() {
		if (mPopCenter != null) {
			mPopCenter
					.showAsDropDown(
							mTitleView,
							-(getResources().getDimensionPixelSize(R.dimen.pop_categort_width) - mTitleView
									.getWidth()) / 2, 10);
		}
	}

	public void dismissPopCenter() {
		if (mPopCenter != null) {
			mPopCenter.dismiss();
		}
	}

	/**
	 * Like the item listener setter, this needs updatePopCenter to have run first.
	 */
	public void setPopCenterOnDismissListener(PopupWindow.OnDismissListener listener) {
		mPopCenter.setOnDismissListener(listener);
	}

	/**
	 * Holder whose fields are set once in the constructor and are readable within this package.
	 */
	public static class GRIDITEM {
		public GRIDITEM(String id, String icon, String title) {
			this.id = id;
			this.icon = icon;
			this.title = title;
		}

		String id;
		String icon;
		String title;

	}

	/**
	 * Receives the selected position together with the item at that position.
	 */
	public interface OnItemSelectListener {
		public void onItemSelect(int index, GRIDITEM item);
	}

}
