/*
 * Shows one question and its answers in a single list. The question is a header view filled from a
 * CMQAList holding one item, and the answers are the list rows from a CMQuestionDetail. A refresh
 * asks both sources for the question ID. Each source reports to its own listener, so the header
 * fills when the question arrives and the rows fill when the answers do. Only the answers page:
 * load more and hasMore go to the detail alone.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.CMQuestionDetail;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TAnswerItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

/**
 * 问题详情: the question (CMQAList.GetQuestionbyId) above its answers (CMQuestionDetail.GetDetail,
 * the best answer first), pull to refresh and load more.
 */
public class CMQDetailFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		XListView.IXListViewListener {

	private String sQuestionID;
	private CMQAList m_pQuestion = null;
	private CMQuestionDetail m_pDetail = null;
	private XListView mlistView = null;
	private View mHead = null;
	private AnswerAdapter mAdapter = null;

	public static CMQDetailFragment newInstance(String sQuestionID) {
		CMQDetailFragment f = new CMQDetailFragment();
		Bundle bd = new Bundle();
		bd.putString("questionid", sQuestionID);
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.questiondetail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sQuestionID = getArguments().getString("questionid");
		setTitle(R.string.qadetail);
		setLeftBack();
		m_pQuestion = new CMQAList();
		// 问题本身: its own list of one item
		m_pQuestion.SetListener(new IMCommon.IMUpdateDataListener() {
			@Override
			public void OnUpdateDataProgress(int nPercent) {
			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				// An empty result leaves the header hidden.
				if (getView() != null && m_pQuestion.size() > 0) {
					ShowQuestion(m_pQuestion.get(0));
				}
			}
		}, null, null);
		// The fragment itself is the detail's listener, so the answers' finish comes to
		// OnUpdateDataFinish.
		m_pDetail = new CMQuestionDetail(this, null, null);

		mlistView = (XListView) getView().findViewById(R.id.list);
		mHead = LayoutInflater.from(getActivity()).inflate(R.layout.qadetail_listitem, mlistView, false);
		// Hidden until the question arrives, so an empty header never shows.
		mHead.setVisibility(View.GONE);
		// The header is added as not selectable, and the adapter below counts only answers.
		mlistView.addHeaderView(mHead, null, false);
		mAdapter = new AnswerAdapter(getActivity());
		mlistView.setAdapter(mAdapter);
		mlistView.setPullLoadEnable(true);
		mlistView.setPullRefreshEnable(true);
		mlistView.setXListViewListener(this);
		// The first fetch starts from the refresh header rather than from a direct call.
		mlistView.showHeadViewForRefresh();
	}

	private void ShowQuestion(TQAItem item) {
		// The header reuses the question row's shared fields, then adds the full text, the
		// resolved mark and the picture.
		CMQAListFragment.SetQuestion(mHead, item);
		((TextView) mHead.findViewById(R.id.qadetailtext)).setText(item.GetQuestion());
		mHead.findViewById(R.id.resolve).setVisibility(item.GetIsresolved() ? View.VISIBLE : View.GONE);
		ImageView pic = (ImageView) mHead.findViewById(R.id.qaimage);
		pic.setVisibility(item.GetPic_url().length() > 0 ? View.VISIBLE : View.GONE);
		if (item.GetPic_url().length() > 0) {
			WebImageCache.getInstance().loadBitmap(pic, item.GetPic_url(), R.drawable.image_defpicbig);
		}
		mHead.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		// Both sources are cancelled so that no finish arrives after the view is gone; the
		// listeners also check getView in case one still does.
		m_pQuestion.Cancel();
		m_pDetail.Cancel();
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// A refresh reloads both the question and its answers.
		m_pQuestion.GetQuestionbyId(sQuestionID);
		m_pDetail.GetDetail(sQuestionID);
	}

	@Override
	public void onLoadMore() {
		m_pDetail.RequestMore();
	}

	@Override
	public boolean hasMore() {
		// Only the answers decide whether the footer can load more.
		return !m_pDetail.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		if (getView() != null && mlistView != null) {
			mlistView.stopLoadMore();
			mlistView.stopRefresh();
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
	}

	private class AnswerAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public AnswerAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Rows are answers only; the header is not counted here.
			return m_pDetail.size();
		}

		@Override
		public Object getItem(int position) {
			return m_pDetail.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_qaanswer, parent, false);
			}
			TAnswerItem item = m_pDetail.get(position);
			WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.headimage),
					item.GetAnswerer_icon(), R.drawable.image_defuser);
			((TextView) convertView.findViewById(R.id.name)).setText(item.GetAnswerer_fullname());
			((TextView) convertView.findViewById(R.id.answer)).setText(item.GetAnswer());
			((TextView) convertView.findViewById(R.id.pubdate)).setText(item.GetPubdate());
			((TextView) convertView.findViewById(R.id.pv)).setText(getString(R.string.qapv, item.GetPV()));
			// Rows are reused, so the best mark is set both ways.
			convertView.findViewById(R.id.qadebest).setVisibility(item.GetIsbest() ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
