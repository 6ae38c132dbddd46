/*
 * Lists the score kinds from a string array and opens a query screen for the one tapped, passing
 * its title, this screen's type and its index as the category.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldenor.jwdg.R;

/**
 * 成绩查询: the kinds of score (score_category); a kind opens the query with its position as
 * the category.
 */
public class CMScoreListFragment extends BaseFragment {
	public static CMScoreListFragment newInstance(Bundle args) {
		CMScoreListFragment f = new CMScoreListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.score_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getArguments().getString("title"));
		setLeftBack();
		setRightNaviNone();
		// Final so that the click listener can read the titles by position.
		final String[] kinds = getResources().getStringArray(R.array.score_category);
		ListView list = (ListView) getView().findViewById(R.id.score_list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, kinds));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bd = new Bundle();
				bd.putString("title", kinds[position]);
				// The type is passed on unchanged from this screen's own arguments.
				bd.putString("type", getArguments().getString("type"));
				// Example: the third kind is sent as category "2", the string form of its
				// zero-based index.
				bd.putString("category", String.valueOf(position));
				((BaseActivity) getActivity()).PushFragmentToDetails(CMQueryFragment.newInstance(bd));
			}
		});
	}
}
