/*
 * Shows the version and size of a downloadable package that CMWetools fetches, and offers a button
 * that downloads or installs it. onActivityCreated hides the button and starts the request.
 * OnUpdateDataFinish, called back through IMUpdateDataListener, fills the labels, stores strurl
 * and fileName, and only then shows the button. The click handler depends on those two fields. It
 * does nothing new while CMWeService is running. If fileName already exists in the update
 * directory, it asks whether to install or download again. Otherwise it passes the URL and name to
 * CMWeService.
 */
package com.soldenor.mlplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMWetools;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.alertdialog.SweetAlertDialog;
import com.soldenor.mlplayer.utils.FileUtils;

import java.io.File;
import java.util.List;

public class CMWeToolsFragment extends BaseFragment implements IMCommon.IMUpdateDataListener  {
	/**
	 * Created with this fragment as its listener, so the fetched results arrive through
	 * OnUpdateDataFinish.
	 */
	private CMWetools wetools  = new CMWetools(this);
	private TextView weversion = null;
	private TextView wesize    = null;
	private Button downbutton = null;
	/**
	 * strurl and fileName are set only by a successful OnUpdateDataFinish; the button that uses
	 * them stays hidden until that moment.
	 */
	private String strurl    = null;
	String fileName = null;
	public CMWeToolsFragment() {
		super();
	}
	public static CMWeToolsFragment newInstance(Bundle bd) {
		CMWeToolsFragment f = new CMWeToolsFragment();
		f.setArguments(bd);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.we_coure_tools, container, false);
	}
	
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String  title=null;
		if (getArguments() != null) {
			title = getArguments().getString("title");
		}
		// A missing or empty "title" argument falls back to the course_we string resource.
		if (title == null || title.length() == 0) {
			setTitle(R.string.course_we);
		}
		else{
			setTitle(title);
		}
		setLeftBack();
		setRightNaviNone();

		weversion = (TextView)getView().findViewById(R.id.weversion);
		wesize    = (TextView)getView().findViewById(R.id.wesize);
		downbutton = (Button)getView().findViewById(R.id.down_button);
		// Hidden before the request starts so it cannot be tapped while strurl and fileName are
		// still unset.
		downbutton.setVisibility(View.GONE);
		wetools.GetWetool();
		downbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Matches the exact class name against the running services, so a tap during a
				// download only shows a toast instead of starting a second one.
				if(isServiceRunning(getActivity(),"com.soldenor.mlplayer.CMWeService"))
				{
					Toast.makeText(getActivity(), getString(R.string.we_downing), Toast.LENGTH_LONG).show();
				}else {
					// Built the same way as in openApkfile, so the dialog's install choice opens
					// exactly the file checked here.
					File weFile = new File(FileUtils.getAppUpdateDir(), fileName);
					if (weFile.exists()) {
						// Confirm starts the download again over the existing file; cancel
						// installs the copy already on disk.
						new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
								.setTitleText(getString(R.string.we_exists))
								.setContentText(getString(R.string.we_exists_desc))
								.setCancelText(getString(R.string.we_install))
								.setConfirmText(getString(R.string.we_redownload))
								.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										Intent intent = new Intent();
										intent.setClass(getActivity(), CMWeService.class);
										intent.putExtra("titleId", R.string.course_we);
										intent.putExtra("strUrl", strurl);
										intent.putExtra("fileName", fileName);
										getActivity().startService(intent);
										sweetAlertDialog.dismiss();
									}
									// 点击跳转到升级包安装
								}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										openApkfile();
										sweetAlertDialog.dismiss();
									}
								}).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), CMWeService.class);
						intent.putExtra("titleId", R.string.course_we);
						intent.putExtra("strUrl", strurl);
						intent.putExtra("fileName", fileName);
						getActivity().startService(intent);
					}
				}

			}
		});

	}
	/**
	 * Passes a file URI with the Android package-archive MIME type to ACTION_VIEW, so the system
	 * picks an activity that handles that type.
	 */
	private void openApkfile() {
		File weFile = new File(FileUtils.getAppUpdateDir(), fileName);
		Uri uri = Uri.fromFile(weFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		getActivity().startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		String strpackgagename = CMGlobal.getInstance().readPropertiesURL("wePackage");
		boolean installed=checkApkExist(strpackgagename);  // we浏览器已安装
		if(installed)
		{
		}
		
	}
	/**
	 * Returns true only when the package manager finds the name; a null or empty name and
	 * NameNotFoundException both give false.
	 */
	public boolean checkApkExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getActivity().getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Looks through every running service (Integer.MAX_VALUE removes the limit) for an exact
	 * class-name match; an empty list returns false at once.
	 */
	public boolean isServiceRunning(Context context,String className) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)
		context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList
		= activityManager.getRunningServices(Integer.MAX_VALUE);
		if (!(serviceList.size()>0)) {
		return false;
		}
		for (int i=0; i<serviceList.size(); i++) {
		if (serviceList.get(i).service.getClassName().equals(className) ==true) {
		isRunning = true;
		break;
		}
		}
		return isRunning;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}
	@Override
	public void OnUpdateDataFinish(int Result) {
		// The callback can arrive after the view is torn down, so it returns before touching
		// widgets that no longer exist.
		if (getView() == null) {
			return;
		}
		if (Result == IMCommon.TResult.ESuccess) {
			strurl=wetools.GetWeUrl();
			weversion.setText(String.format(getString(R.string.we_version), wetools.GetWeversion()));
			wesize.setText(String.format(getString(R.string.we_size), wetools.GetWesize())  + getString(R.string.we_num));
			downbutton.setVisibility(View.VISIBLE);
			// Example: if course_we is "W" and the version is "1.2", fileName is "W1.2.apk"; this
			// same name links the service download to the later exists check.
			fileName = getString(R.string.course_we) + wetools.GetWeversion() + ".apk";
		}else{
			// On any result other than ESuccess the button is hidden and a network-error toast is
			// shown.
			downbutton.setVisibility(View.GONE);
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		}
	}
	
}
