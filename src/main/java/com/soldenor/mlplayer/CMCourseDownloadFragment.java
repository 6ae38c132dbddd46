/*
 * Displays the CMCourseDownload singleton's queue, reading each row's title, state and percent by
 * position on every bind. The fragment registers as the singleton's listener in onResume and
 * unregisters only in onDestroy, so progress that arrives while it is paused still redraws the
 * list whenever the view exists. The row buttons call Pause, Resume and Remove on the singleton by
 * position and redraw at once. Tapping a finished row opens it through Open.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCoursewareItem;

/**
 * The downloads: each courseware with its progress; pause, resume and delete; a downloaded one
 * opens from the device (media in the player, pages in the web view).
 */
public class CMCourseDownloadFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {
	private ListView mlistView = null;
	private DownloadAdapter mAdapter = null;

	public static CMCourseDownloadFragment newInstance(Bundle args) {
		CMCourseDownloadFragment f = new CMCourseDownloadFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.coursedownload, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getArguments();
		// A "title" argument overrides the default mydownload title; the arguments may also be
		// null.
		if (extras != null && extras.getString("title") != null) {
			setTitle(extras.getString("title"));
		} else {
			setTitle(R.string.mydownload);
		}
		setLeftBack();
		setRightNaviNone();

		mAdapter = new DownloadAdapter();
		mlistView = (ListView) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		mlistView.setEmptyView(getEmptyLayout(1));
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows in the DONE state respond to a tap; rows in other states change
				// through their buttons.
				if (CMCourseDownload.GetInstance().GetState(position) == CMCourseDownload.DONE) {
					Open(position);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registering and redrawing here picks up progress made while another screen was in
		// front.
		CMCourseDownload.GetInstance().SetListener(this);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		CMCourseDownload.GetInstance().SetListener(null);
		super.onDestroy();
	}

	// 打开本地文件: 音视频用播放器, 其它按类型打开
	private void Open(int position) {
		CMCourseDownload down = CMCourseDownload.GetInstance();
		TCoursewareItem item = down.get(position);
		String type = item.GetType();
		if (type.equalsIgnoreCase("video/3mv") || type.equalsIgnoreCase("audio/3ma")
				|| type.equalsIgnoreCase("audio/aac") || type.equalsIgnoreCase("video/mp4")) {
			// Media goes to CMVideoUI. The item is placed in CMGlobal's mPlayUIData, and the local
			// file name from GetFileName is passed together with the url, type and title. Every
			// other type goes to NavgateItem with its position.
			CMGlobal.getInstance().mPlayUIData.item = item;
			Intent it = new Intent(getActivity(), CMVideoUI.class);
			it.putExtra("url", item.GetUrl());
			it.putExtra("type", type);
			it.putExtra("title", item.GetTitle());
			it.putExtra("filename", down.GetFileName(position));
			startActivity(it);
		} else {
			CMGlobal.getInstance().NavgateItem(getActivity(), item, position);
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
		// Each progress tick redraws the whole list; the getView check skips ticks after the view
		// is gone, while registration lasts until onDestroy.
		if (getView() != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class DownloadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return CMCourseDownload.GetInstance().GetItemCount();
		}

		@Override
		public Object getItem(int position) {
			return CMCourseDownload.GetInstance().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The ViewHolder keeps each row's child views, which are looked up once, when the row
			// is inflated.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_courseware, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				holder.pause = (Button) convertView.findViewById(R.id.pause);
				holder.play = (Button) convertView.findViewById(R.id.play);
				holder.delete = (Button) convertView.findViewById(R.id.deletbutton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CMCourseDownload down = CMCourseDownload.GetInstance();
			int state = down.GetState(position);
			holder.title.setText(down.get(position).GetTitle());
			holder.progress.setProgress(down.GetPercent(position));
			// DONE and FAIL have fixed status text; every other state shows GetPercent through the
			// progress format string.
			if (state == CMCourseDownload.DONE) {
				holder.state.setText(R.string.we_finishdown);
			} else if (state == CMCourseDownload.FAIL) {
				holder.state.setText(R.string.we_downfail);
			} else {
				holder.state.setText(String.format(getString(R.string.progress), down.GetPercent(position)));
			}
			// The bar is hidden only for DONE, so a failed row keeps its bar at the last percent.
			holder.progress.setVisibility(state == CMCourseDownload.DONE ? View.GONE : View.VISIBLE);
			// 下载中可暂停, 暂停或失败可继续
			holder.pause.setVisibility(state == CMCourseDownload.WAIT || state == CMCourseDownload.DOWNLOADING ? View.VISIBLE : View.GONE);
			// A DONE row shows neither pause nor resume, and the delete button is visible in every
			// state.
			holder.play.setVisibility(state == CMCourseDownload.PAUSE || state == CMCourseDownload.FAIL ? View.VISIBLE : View.GONE);
			// Listeners are reattached on every bind, so a reused row acts on its current
			// position, which is captured as final.
			holder.pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					down.Pause(position);
					notifyDataSetChanged();
				}
			});
			holder.play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					down.Resume(position);
					notifyDataSetChanged();
				}
			});
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Remove's result decides only whether the toast appears; the list redraws
					// either way, and the rows after a removed one move up one position.
					if (down.Remove(position)) {
						Toast.makeText(getActivity(), getString(R.string.succefulldelete), Toast.LENGTH_SHORT).show();
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView state;
			ProgressBar progress;
			Button pause;
			Button play;
			Button delete;
		}
	}
}
