/*
 * Extends the search screen with a grid of hot tags, loaded from a separate CMBrowser. The
 * parent's onActivityCreated sets up the search first, so this layout must hold the search views
 * as well as the grid. A tapped tag opens TagCourseFragment with its title and ID. The tag browser
 * reports only to the grid's adapter.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;

/**
 * 课程搜索: the keyword search of CMSearchFragment over one type ("course") with the hot tags
 * above the results; a tag opens its courses (TagCourseFragment).
 */
public class CMSearchNewFragment extends CMSearchFragment {

	/**
	 * Kept across view recreation, so tags that were already fetched are not requested again.
	 */
	private CMBrowser mTags = null;
	private TagAdapter mTagAdapter = null;

	public static CMSearchNewFragment newInstance(String sType) {
		CMSearchNewFragment f = new CMSearchNewFragment();
		Bundle bd = new Bundle();
		bd.putString("type", sType);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search_new, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must run first, because it wires the search box and the result list that this layout
		// also contains.
		super.onActivityCreated(savedInstanceState);
		GridView grid = (GridView) getView().findViewById(R.id.gridview);
		if (mTagAdapter == null) {
			mTagAdapter = new TagAdapter();
		}
		grid.setAdapter(mTagAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Grid positions index the tag list directly, because the grid has no header rows.
				TBrowserItem item = mTags.get(position);
				TagCourseFragment fragment = TagCourseFragment.newInstance(
						item.GetMarkTitle(), item.GetMarkID());
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		});
		if (mTags == null) {
			mTags = new CMBrowser(new IMCommon.IMUpdateDataListener() {
				@Override
				public void OnUpdateDataProgress(int nPercent) {
				}

				@Override
				public void OnUpdateDataFinish(int Result) {
					// Only redraws the grid; no message is shown for the tag result.
					mTagAdapter.notifyDataSetChanged();
				}
			});
		}
		// Tags are requested only while none are held, for example after an earlier fetch that
		// returned nothing.
		if (mTags.size() == 0) {
			mTags.RequestHotTag();
		}
	}

	@Override
	public void onDestroyView() {
		if (mTags != null) {
			// Cancels a pending tag request; the parent then cancels the search.
			mTags.Cancel();
		}
		super.onDestroyView();
	}

	// 热门标签
	private class TagAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTags == null ? 0 : mTags.size();
		}

		@Override
		public Object getItem(int position) {
			return mTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The item layout's root is itself the TextView, as the cast below requires.
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.search_new_item, parent, false);
			}
			((TextView) convertView).setText(mTags.get(position).GetMarkTitle());
			return convertView;
		}
	}
}
