/*
 * Adapts the TBrowserItem list of a CMContenthandler to a ListView, with the row style chosen by
 * the type string. "news" and "guide" use a compact news layout. Any other type uses a course
 * layout with a tag, view and comment counts and a description. The owner assigns mContenthandler
 * after construction, and the list is empty until then. Rows are recycled through ViewHolder tags.
 * Selection goes to CMGlobal navigation, and a successful finish redraws the list.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.jwdg.R;
import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.WebImageCache;

public class ItemAdapter extends BaseAdapter {
	Context mContext = null;
	/**
	 * Public and null until assigned; getCount treats null as empty, but getItem and getView need
	 * it set.
	 */
	public CMContenthandler mContenthandler = null;
	private String mType="";
	LayoutInflater mInflater = null;

	public ItemAdapter(Context context,String type) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mType=type;
	}

	@Override
	public int getCount() {
		return (mContenthandler == null) ? 0 : mContenthandler.size();
	}

	@Override
	public Object getItem(int position) {
		return mContenthandler.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final TBrowserItem item;
		// mType is fixed for each adapter, so a recycled view's holder always matches the layout
		// chosen here.
		if (convertView == null) {
			if(mType.equals("news")||mType.equals("guide")){
				convertView = mInflater.inflate(R.layout.listitem_browser, null);
				holder = new ViewHolder();
				holder.leftimage = (ImageView) convertView.findViewById(R.id.leftimage);
				holder.newsvc = (TextView)convertView.findViewById(R.id.newsvc);
				holder.newsintroduce = (TextView)convertView.findViewById(R.id.newsintroduce);
				holder.pubdate=(TextView)convertView.findViewById(R.id.pubdate);
				holder.newstitle = (TextView) convertView.findViewById(R.id.newstitle);
				convertView.setTag(holder);
			}else{
				convertView = mInflater.inflate(R.layout.new_listitem_browser, null);
				holder = new ViewHolder();
				holder.view =convertView.findViewById(R.id.view);
				holder.title = (TextView) convertView
						.findViewById(R.id.course_title);
				holder.tag = (TextView) convertView
						.findViewById(R.id.courese_title_tag);
				holder.newsintroduce = (TextView) convertView.findViewById(R.id.course_text_introduce);
				holder.leftimage = (ImageView) convertView.findViewById(R.id.course_imageview);
				holder.imagelinear = (LinearLayout) convertView.findViewById(R.id.imagelinear);
				holder.comment = (TextView)convertView.findViewById(R.id.course_comment);
				holder.vc = (TextView)convertView.findViewById(R.id.course_pv);
				holder.pubdate = (TextView)convertView.findViewById(R.id.course_date);
				convertView.setTag(holder);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(mType.equals("news")||mType.equals("guide")){
			final TBrowserItem newsItem = mContenthandler.get(position);
			// An empty image string hides the thumbnail; visibility is set in both branches
			// because rows are recycled.
			if (newsItem.GetImage().equals("")) {
				holder.leftimage.setVisibility(View.GONE);
			} else {
				holder.leftimage.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(
						holder.leftimage, newsItem.GetImage(), 0);
			}
			holder.pubdate.setText(newsItem.GetPubdate());
			holder.newsintroduce.setText(newsItem.GetBrief().trim());
			holder.newstitle.setText(newsItem.GetTitle());
			holder.newsvc.setText(String.format(mContext.getString(R.string.newspvl), String.valueOf(newsItem.GetVC())));
		}else{
			item = (TBrowserItem) getItem(position);
			item.Refresh();
			// Loads the thumbnail, with image_defcoursebig as the fallback resource.
			WebImageCache.getInstance().loadBitmap(holder.leftimage, item.GetThumbs(),
					R.drawable.image_defcoursebig);
			holder.title.setText(item.GetTitle());
			// Only items with a non-empty mark ID get a clickable tag that opens TagCourseFragment
			// for that mark. Otherwise the tag is hidden and cleared, so a recycled row shows no
			// stale tag.
			if(item.GetMarkID()!=null&&!item.GetMarkID().equals(""))
			{
				holder.tag.setVisibility(View.VISIBLE);
				holder.tag.setText(item.GetMarkTitle());
				holder.tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Requires mContext to be a BaseActivity, because the new fragment is
						// pushed through it.
						TagCourseFragment fragment =TagCourseFragment.newInstance(item.GetMarkTitle(), item.GetMarkID());
						((BaseActivity) mContext).PushFragmentToDetails(fragment);
					}
				});

			}else
			{
				holder.tag.setVisibility(View.GONE);
				holder.tag.setText("");
			}			
			holder.vc.setText(String.format(mContext.getString(R.string.courese_main_look), String.valueOf(item.GetVC())));
			holder.comment.setText(String.format(mContext.getString(R.string.courese_main_comment), String.valueOf(item.GetCommentcount())));
			holder.pubdate.setText(item.GetPubdate());
			// A null or empty description hides the introduction line for this row.
			if (item.GetDescription() == null || item.GetDescription().equals(""))
				holder.newsintroduce.setVisibility(View.GONE);
			else{
				holder.newsintroduce.setVisibility(View.VISIBLE);
				holder.newsintroduce.setText(item.GetDescription());
			}
		}
		return convertView;
	}

	public void SelectItem(TBrowserItem item) {
		// Navigation is left entirely to CMGlobal, using the inflater's context.
		CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
	}

	public void OnFinish(int Result, int nID) {
		// Only a successful result redraws the list; any other result leaves it unchanged.
		if (Result == IMCommon.TResult.ESuccess) {
			notifyDataSetChanged();
		}
	}

	static class ViewMore {
		TextView txt;
		Button Btnmore;
		ProgressBar pbar;
	}

	/**
	 * Which fields are filled depends on the layout: news rows use newstitle and newsvc, and
	 * course rows use title, tag, vc and comment.
	 */
	static class ViewHolder {
		View view;
		TextView title;
		TextView vc, pv;
		LinearLayout imagelinear;
		ImageView leftimage;
		ImageView specialtopic;
		TextView tag, pubdate,newstitle,newsvc,newsintroduce,comment;
	}
}
