/*
 * Shows the signed-in user's profile as a head image over a five-row list, refreshes it on demand,
 * and lets the user replace the head image. Profile data comes from the shared CMMyInfo instance,
 * which calls back into OnUpdateDataFinish; that callback rebuilds the rows and reloads the head
 * image. Tapping the head image opens a bottom dialog that hands off to GetPictureUtils. Its
 * selectPicFinish callback starts an upload through CMFileUpload, whose OnRequestFinish deletes
 * the local picture and asks for a profile refresh, so a new image arrives through the same update
 * path.
 */
package com.soldenor.mlplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMFileInfo;
import com.soldenor.mlplayer.business.CMFileUpload;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.ui.ListViewNoScroll;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.mlplayer.utils.GetPictureUtils;

import java.io.File;

public class CMMyCenterNewFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, GetPictureUtils.OnSelectPicFinishListener{

	/**
	 * Shared profile instance; this fragment registers itself as its listener in onActivityCreated
	 * and calls Cancel on it in onDestroyView.
	 */
	private CMMyInfo myInfo = CMMyInfo.GetInstance();
	private MyCenterAdapter mAdapter = null;
	private ListViewNoScroll listview;
	private RoundImageView headImg;
	/**
	 * Built on the first call to imageSelect and reused for every later call.
	 */
	private Dialog popUplodImageSelect = null;
	ProgressBar progressbar = null;
	/**
	 * Created on first use in imageSelect and dropped in onDestroyView, so a later tap creates a
	 * fresh one.
	 */
	private GetPictureUtils mGetPic = null;
	
	public static class CMMyCenterItem
	{
		public String title;
		public String value;

	}
	public class MyCenterAdapter extends ArrayAdapter<CMMyCenterItem>
	{

		private LayoutInflater mInflater = null;
		
		/**
		 * Holds a row's child views so a recycled row skips the findViewById lookups.
		 */
		class ViewApp
		{
			TextView txt;
			TextView value;
			ImageView right;
		}
		
		public MyCenterAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewApp app;
			// A new row is inflated and its views cached in the tag; a recycled row reuses the
			// cached ViewApp.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_center, null);
				app = new ViewApp();
				app.txt = (TextView) convertView.findViewById(R.id.text);
				app.value = (TextView)convertView.findViewById(R.id.value);
				app.right = (ImageView) convertView.findViewById(R.id.rightimage);
				convertView.setTag(app);
			} else {
				app = (ViewApp) convertView.getTag();
			}

			CMMyCenterItem pItem = this.getItem(position);
			if (pItem != null) {
				app.txt.setText(pItem.title);
				// An empty or null value shows the R.string.workname text rather than leaving the
				// cell blank.
				if(TextUtils.isEmpty(pItem.value))
				{
					app.value.setText(getString(R.string.workname));
				}else
				{
					app.value.setText(pItem.value);
				}
				// Only the title row shows the right-hand image, because the title row is the only
				// row that mClicklistener acts on.
				if(pItem.title.equals(getString(R.string.mtitle))) {
					app.right.setVisibility(View.VISIBLE);
				}else {
					app.right.setVisibility(View.INVISIBLE);
				}
			}else
			{
				convertView = null;
			}
			return convertView;
		}
		
	}

	
	public static CMMyCenterNewFragment newInstance() {
		return new CMMyCenterNewFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.myinfo_center, null);
		
		
	}
	
	@Override
	public void onDestroyView() {

		if(mGetPic != null) {
			mGetPic = null;
		}
		if (myInfo != null) {
			myInfo.Cancel();
		}
		if (listview != null) {
			listview.setAdapter(null);
			listview = null;
		}
		super.onDestroyView();
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();
        setTitle(getString(R.string.mycenter1));
		setRightNaviImg(R.drawable.my_push_center);
		setRightOnClick(rightTopListener);
		// The listener must be registered before any refresh starts so that OnUpdateDataFinish
		// reaches this fragment.
		myInfo.SetListener(this);
        headImg = (RoundImageView) getView().findViewById(R.id.headimage);
        listview = (ListViewNoScroll) getView().findViewById(R.id.list);
		progressbar = (ProgressBar) getView().findViewById(R.id.LoadProgress);
		mAdapter = new MyCenterAdapter(getActivity(), 0);
		// Both steps use the data myInfo already holds; the head image loads only if that data has
		// been fetched.
		updateHeadImg();
		loadList();
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageSelect();
				
			}
			
		});
	}
	
	public void imageSelect() {
		if(mGetPic == null) {
			mGetPic = new GetPictureUtils(getActivity(),this);
		}
		// The inflated view is used only when the dialog is first built; later calls show the
		// existing dialog unchanged.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_uplod_select, null);
		if (popUplodImageSelect == null) {
			popUplodImageSelect = new Dialog(getActivity(), R.style.FullHeightDialog);
			Window window = popUplodImageSelect.getWindow();
			window.setGravity(Gravity.BOTTOM);
			popUplodImageSelect.setCanceledOnTouchOutside(true);
			popUplodImageSelect.setContentView(view);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);

			Button albumButton = (Button) view.findViewById(R.id.button_album);
			albumButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The album and camera buttons both pass true to GetPictureUtils; the chosen
					// file comes back through selectPicFinish.
					mGetPic.getPicWithAlbum(true);
					popUplodImageSelect.dismiss();
				}
			});

			Button photographButton = (Button) view.findViewById(R.id.button_photograph);
			photographButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mGetPic.getPicWithPhotograph(true);
					popUplodImageSelect.dismiss();
				}
			});

			Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popUplodImageSelect.isShowing())
						popUplodImageSelect.dismiss();
				}
			});
		}
		popUplodImageSelect.show();
	}
	
	/**
	 * A null or empty path does nothing, so no upload starts and no wait indicator appears.
	 */
	public void imageUpload(String imgPath) {
		if (imgPath != null && imgPath.length() > 0) {
			// Kept in photo so OnRequestFinish can delete the file once the upload ends.
			photo = new File(imgPath);
			CMFileInfo fileInfo = new CMFileInfo();
			fileInfo.UpheadPhoto(imgPath);
			CMFileUpload fileUpload = CMFileUpload.GetInstance();
			// This fragment becomes the upload's listener, so the result arrives in
			// OnRequestFinish, which also ends the startWait below.
			fileUpload.SetListener(this);
			fileUpload.Append(fileInfo);
			startWait();
		}
	}
	
	public void updateHeadImg()
	{
		if(myInfo.isFetched() && headImg != null) {
			// R.drawable.image_defuserround_fg is passed as the fallback image while the remote
			// image loads or if it is missing.
			WebImageCache.getInstance().loadBitmap (headImg, myInfo.GetHeadimage(), R.drawable.image_defuserround_fg);
		}
	}
	
	/**
	 * Five rows in a fixed order: name, gender, position(department), title, credit. The values
	 * are copied into the items now, so OnUpdateDataFinish builds the rows again.
	 */
	private void loadList() {
		
			CMMyCenterItem nameItem = new CMMyCenterItem();
			nameItem.title = getString(R.string.name);
			nameItem.value = myInfo.GetFullName();
			mAdapter.add(nameItem);

			CMMyCenterItem genderItem = new CMMyCenterItem();
			genderItem.title = getString(R.string.gender);
			genderItem.value = myInfo.GetSex();
			mAdapter.add(genderItem);

			CMMyCenterItem positionItem = new CMMyCenterItem();
			positionItem.title = getString(R.string.jobnum);
			// An empty position is replaced by R.string.workname, and the department follows in
			// parentheses. For example, position "Manager" and department "Sales" give
			// "Manager(Sales)".
			positionItem.value = (TextUtils.isEmpty(myInfo.GetPosition())?getString(R.string.workname):myInfo.GetPosition()) + "(" + myInfo.GetDep() + ")";
			mAdapter.add(positionItem);
			
			CMMyCenterItem titleItem = new CMMyCenterItem();
			titleItem.title = getString(R.string.mtitle);
			titleItem.value = myInfo.GetTitle();
			mAdapter.add(titleItem);
			
			CMMyCenterItem creditItem = new CMMyCenterItem();
			creditItem.title = getString(R.string.credit_d);
			creditItem.value = String.valueOf(myInfo.GetCredit());
			mAdapter.add(creditItem);

			if (listview != null && mAdapter != null) {
				listview.setAdapter(mAdapter);
			}
			listview.setVisibility(View.VISIBLE);
			
		listview.setOnItemClickListener(mClicklistener);
			
	}
	
	/**
	 * Shows the progress bar and hides the right button until OnUpdateDataFinish restores both;
	 * the offline check only adds a toast and the update still starts.
	 */
	private View.OnClickListener rightTopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CMGeneral general = new CMGeneral();
			if(general.IsOffline()) 
			{
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
			}
			progressbar.setVisibility(View.VISIBLE);
			setRightNaviNone();
			myInfo.UpdateData();
		}
	};

	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CMMyCenterItem pItem = mAdapter.getItem(position);
			// Rows are matched by their title text, so only the title row opens a page. An empty
			// detail URL does nothing.
			if(pItem.title.equals(getString(R.string.mtitle))) {
				String strUrl = myInfo.GetDetailUrl();
				String strRankUrl = myInfo.GetRankUrl();
				if (!strUrl.equals("")) {
					CMGeneral general = new CMGeneral();
					// Both the detail URL and the rank URL go through FormatUrlBySID before they
					// reach CMWmlMycenterFragment.
					strUrl = general.FormatUrlBySID(strUrl);
					strRankUrl = general.FormatUrlBySID(strRankUrl);
					CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance(strUrl,strRankUrl);
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				}
			}

		}
	};
	
	/**
	 * Path of the picture being uploaded, set by imageUpload.
	 */
	private File photo = null;
	
	/**
	 * The local picture is deleted whatever the result. ESuccess refreshes the profile to pick
	 * up the new head image.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		// A callback that arrives after the view is destroyed is ignored.
		if (getView() != null) {
			cancelWait();
			if (photo != null && photo.exists()) {
				photo.delete();
			}
			if (Result == IMCommon.TResult.ESuccess) {
				Toast.makeText(getActivity(), getString(R.string.uploadheadsuccess), Toast.LENGTH_SHORT)
						.show();
				progressbar.setVisibility(View.VISIBLE);
				setRightNaviNone();
				myInfo.UpdateData();
			} else {
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			// Clearing first matters because loadList only appends; without it each refresh would
			// add another five rows.
			mAdapter.clear();
			// The rows are rebuilt on failure as well, and the button and progress bar are
			// restored in either case.
			loadList();
			progressbar.setVisibility(View.GONE);
			setRightNaviImg(R.drawable.my_push_center);
			if(Result == IMCommon.TResult.ESuccess) {
				// On success the new head image URL goes to the chat list as well as to the head
				// view here.
				CMChatList.getInstance().updateMeIcon(myInfo.GetHeadimage());
				updateHeadImg();
			}else {
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void selectPicFinish(int code,String file) {
		// The code argument is not used; imageUpload ignores a null or empty file.
		imageUpload(file);
	}
}
