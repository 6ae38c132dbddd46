/*
 * Downloads an application update, shows its progress and then hands the file to the package
 * installer. The download starts only when the launching intent carries bAsk set to false, either
 * from onCreate when the global update address is empty or from onNewIntent. A single CMUpdate
 * reports progress and completion back to this activity; success opens the installer and closes
 * the screen, and failure shows a toast. Closing or collecting the activity cancels any download
 * still in progress.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMUpdate;
import com.soldenor.mlplayer.business.IMCommon;

import java.io.File;

public class CMUpdateUI extends BaseActivity implements IMCommon.IMUpdateDataListener {
	/**
	 * Created on the first Update call and reused by later ones.
	 */
	private CMUpdate mUpdate = null;
	// 如下是界面控件
	private ProgressBar m_pProgress = null;
	private TextView percent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update);
		setTitle(R.string.up_title);
		
		// 初始化界面控件
		percent = (TextView) findViewById(R.id.percent);
		m_pProgress = (ProgressBar) findViewById(R.id.progress);
		// A 0–100 scale matches the percentages passed to OnUpdateDataProgress.
		m_pProgress.setMax(100);
		m_pProgress.setProgress(0);
		// With a non-empty update address nothing starts here; a later intent delivered through
		// onNewIntent can start it.
		if (CMGlobal.getInstance().GetUpdateUrl().length() <= 0) {
			StartUpdate();
		}
	}
	
	protected void onDestroy() {
		// a download left running would still open the installer for this closed screen
		if (mUpdate != null) {
			mUpdate.Cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void finalize() {
		if (mUpdate != null) {
			mUpdate.Cancel();
			mUpdate = null;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes StartUpdate read the new extras rather than those from
		// launch.
		setIntent(intent);
		StartUpdate();
	}
	
	private void StartUpdate() {
		Intent it = getIntent();
		// A missing extra counts as true, so the download does not start.
		boolean bAsk = it.getBooleanExtra("bAsk", true);
		if (bAsk == false) {
			Update();
		}
	}
	
	private void Update() {
		if (mUpdate == null) {
			mUpdate = new CMUpdate(this);
		}
		if (mUpdate.Update()) {
			
		} else {
			
		}
	}
	
	// 进度回调
	public void OnUpdateDataProgress(int nPercent) {
		// 设置进度
		m_pProgress.setProgress(nPercent);
		// The percentage fills the progress string, for example 42 for a bar that is 42 of 100.
		percent.setText(String.format(getString(R.string.progress), nPercent));
	}
	
	// 完成回调
	public void OnUpdateDataFinish(int Result) {
		// 准备执行升级文件
		if (Result == IMCommon.TResult.ESuccess) {
			// ESuccess means the file at GetPathName is complete. It is opened as an APK and this
			// screen closes.
			String sPathName = mUpdate.GetPathName();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(sPathName)),
					"application/vnd.android.package-archive");
			startActivity(install);
			finish();
		} else {
			// On failure the screen stays open with the bar left at its last value.
			Toast.makeText(this, getString(R.string.up_failure), Toast.LENGTH_LONG).show();
		}
	}
	
	private View.OnClickListener mUpdateListener = new View.OnClickListener() {
		public void onClick(View v) {
			Update();
		}
	};
}
