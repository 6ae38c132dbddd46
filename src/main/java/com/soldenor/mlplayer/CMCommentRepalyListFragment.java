/*
 * Shows one comment, passed in through the arguments, and the replies loaded for it. A CMComment
 * is created with this fragment as its data, result and rating listener, and it drives three
 * flows. The list's pull-to-refresh and load-more call RequestReplyList and RequestMore, and the
 * data comes back in OnUpdateDataFinish. The reply bar's SendReply comes back in OnRequestFinish,
 * and the like button's CommentLike comes back in OnRating. Every callback returns early once the
 * view is gone.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TCommentItem;
import com.soldenor.mlplayer.ui.WebImageCache;

import me.maxwin.view.XListView;

/**
 * A comment and its replies: the root comment (with its like), the replies, paged, and the reply
 * bar (hidden when comments are disabled). The comment list reloads on return.
 */
public class CMCommentRepalyListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener, XListView.IXListViewListener {

	/**
	 * This is the longest trimmed reply that may be sent; a reply of 501 characters only shows the
	 * content_over toast.
	 */
	private static final int COMMENT_MAX = 500;

	private CMComment mComment = null;
	private XListView mListReplay = null;
	private ReplayAdapter mAdapter = null;
	private EditText mEditReplay = null;
	private Button mBtnCommit = null;
	private Button mPv = null;
	private Button mPvp = null;
	private TextView mCount = null;
	private String msFlag = null;
	private String msID = null;
	private String msCommentID = null;
	/**
	 * The reply count shown in the header. It starts from the "replay" argument and grows by one
	 * for each successful reply, without reading the count from the server again.
	 */
	private int mReplay = 0;

	public static CMCommentRepalyListFragment newInstance(Bundle args) {
		CMCommentRepalyListFragment f = new CMCommentRepalyListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.comentrepaly, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// "sflag", "sid" and "mid" identify the comment in every CMComment call. "image", "name",
		// "content" and "time" fill the header, "bool" and "pv" set the like state, and
		// "enableComment" (default true) shows or hides the reply bar.
		Bundle args = getArguments();
		msFlag = args.getString("sflag");
		msID = args.getString("sid");
		msCommentID = args.getString("mid");
		mReplay = args.getInt("replay");
		setTitle(R.string.replay);
		setLeftBack();

		View v = getView();
		WebImageCache.getInstance().loadBitmap((ImageView) v.findViewById(R.id.leftimage), args.getString("image"), R.drawable.image_defuser);
		((TextView) v.findViewById(R.id.name)).setText(args.getString("name"));
		((TextView) v.findViewById(R.id.comment)).setText(args.getString("content"));
		((TextView) v.findViewById(R.id.datatime)).setText(args.getString("time"));
		mCount = (TextView) v.findViewById(R.id.replaylistcount);
		mCount.setText(String.format(getString(R.string.countrepaly), String.valueOf(mReplay)));
		mPv = (Button) v.findViewById(R.id.pv);
		mPvp = (Button) v.findViewById(R.id.pvp);
		ShowLike(args.getBoolean("bool"), args.getInt("pv"));
		// The button changes to the liked state only when OnRating later reports success; the tap
		// itself only sends the request.
		mPv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mComment.CommentLike(msFlag, msID, "", msCommentID);
			}
		});

		LinearLayout rCommit = (LinearLayout) v.findViewById(R.id.commitrepaly);
		rCommit.setVisibility(args.getBoolean("enableComment", true) ? View.VISIBLE : View.GONE);
		mEditReplay = (EditText) rCommit.findViewById(R.id.edit);
		mEditReplay.setHint(getString(R.string.addrepaly));
		mBtnCommit = (Button) rCommit.findViewById(R.id.replaycomit);
		// The watcher below enables the send button while the box holds at least one character, so
		// a box of spaces still enables it; the listener's trim check then rejects it with a
		// toast.
		mBtnCommit.setEnabled(false);
		mBtnCommit.setOnClickListener(mReplayListener);
		mEditReplay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mBtnCommit.setEnabled(s.length() > 0);
			}
		});

		// An existing CMComment is reused, so a recreated view keeps the reply list already
		// loaded.
		if (mComment == null) {
			mComment = new CMComment(this, this, this);
		}
		mAdapter = new ReplayAdapter();
		mListReplay = (XListView) v.findViewById(R.id.listreplayt);
		mListReplay.setAdapter(mAdapter);
		mListReplay.setPullLoadEnable(true);
		mListReplay.setPullRefreshEnable(true);
		mListReplay.setXListViewListener(this);
		// The list opens in its refreshing state; onRefresh is the only place that requests the
		// reply list.
		mListReplay.showHeadViewForRefresh();
	}

	@Override
	public void onDestroyView() {
		// Cancelling pending requests and nulling mListReplay make any later data callback return
		// early instead of touching a destroyed list.
		if (mComment != null) {
			mComment.Cancel();
		}
		mListReplay = null;
		super.onDestroyView();
	}

	/**
	 * Exactly one button is visible. mPv is clickable and shown before the like; mPvp is always
	 * disabled and shown after it. Both carry the count, so liked=false with pv=3 shows a
	 * clickable "3".
	 */
	private void ShowLike(boolean liked, int pv) {
		mPv.setVisibility(liked ? View.GONE : View.VISIBLE);
		mPvp.setVisibility(liked ? View.VISIBLE : View.GONE);
		mPvp.setEnabled(false);
		mPv.setText(String.valueOf(pv));
		mPvp.setText(String.valueOf(pv));
	}

	private View.OnClickListener mReplayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before validation, so it closes on every tap, even when a
			// toast rejects the text.
			CMGlobal.HideIME(getActivity(), mEditReplay);
			String text = mEditReplay.getText().toString().trim();
			if (text.length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			} else if (text.length() > COMMENT_MAX) {
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			} else if (mComment.SendReply(msFlag, msID, msCommentID, text)) {
				mEditReplay.setText("");
			} else {
				Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onRefresh() {
		mComment.RequestReplyList(msFlag, msID, msCommentID);
	}

	@Override
	public void onLoadMore() {
		mComment.RequestMore();
	}

	@Override
	public boolean hasMore() {
		// Load-more is offered only while CMComment reports further pages, and never before
		// mComment exists.
		return mComment != null && !mComment.IsEnd();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// mListReplay is nulled in onDestroyView, so this also catches a callback that arrives
		// after the view has been torn down.
		if (getView() == null || mListReplay == null) {
			return;
		}
		// Both indicators are stopped because this one callback ends a refresh as well as a
		// load-more.
		mListReplay.stopRefresh();
		mListReplay.stopLoadMore();
		mAdapter.notifyDataSetChanged();
		showCallbackMsg(Result);
	}

	@Override
	public void OnRequestFinish(int Result) {
		if (getView() == null) {
			return;
		}
		if (Result != IMCommon.TResult.ESuccess) {
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		} else {
			// The count is raised locally and the list is refreshed so that the new reply appears.
			// On failure only a toast is shown, because the box was already cleared when the reply
			// was sent.
			mReplay++;
			mCount.setText(String.format(getString(R.string.countrepaly), String.valueOf(mReplay)));
			Toast.makeText(getActivity(), getString(R.string.commentrepalysucess), Toast.LENGTH_SHORT).show();
			mListReplay.showHeadViewForRefresh();
		}
	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		if (getView() == null) {
			return;
		}
		// On success the liked button shows the new count from the server. EDuplicaterating shows
		// a toast and leaves the buttons unchanged.
		if (Result == IMCommon.TResult.ESuccess) {
			ShowLike(true, nNewRating);
		} else if (Result == IMCommon.TResult.EDuplicaterating) {
			Toast.makeText(getActivity(), getString(R.string.commentlikdupli), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
		}
	}

	private class ReplayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mComment == null ? 0 : mComment.GetItemCount();
		}

		@Override
		public Object getItem(int position) {
			// Each call creates a new TCommentItem and has CMComment fill it; nothing is cached
			// here. This is reached only when getCount is non-zero, which requires mComment to be
			// set.
			TCommentItem item = new TCommentItem();
			mComment.GetItem(position, item);
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView but look up their child views on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_coment_repaly, null);
			}
			TCommentItem item = (TCommentItem) getItem(position);
			WebImageCache.getInstance().loadBitmap((ImageView) convertView.findViewById(R.id.leftimage), item.GetHeadImage(), R.drawable.image_defuser);
			((TextView) convertView.findViewById(R.id.name)).setText(item.GetFullName());
			((TextView) convertView.findViewById(R.id.datatime)).setText(item.GetDatetime());
			((TextView) convertView.findViewById(R.id.repalycontent)).setText(item.GetComment());
			return convertView;
		}
	}
}
