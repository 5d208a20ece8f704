/*
 * List adapter for GroupFeed rows. The row filling lives in the static bind, so the detail
 * screen's header can reuse it on the same layout.
 */
package com.renmeren.kaoba.activity.feed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.util.StringUtil;

/**
 * Rows of a bank's feeds: author, text, picture, time and the comment and praise counts.
 */
public class FeedAdapter extends BaseListAdapter<GroupFeed> {

	public FeedAdapter(Context context, Handler handler, AbsListView listView) {
		super(handler, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so bind must set every field, including the photo's visibility, for
		// each item.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.feed_item, parent, false);
		GroupFeed feed = getItem(position);
		// bind multiplies feed.time by 1000L, so the product is a long whatever the field's type.
		// Example: 1500000000 × 1000 would overflow an int.
		bind(view, feed);
		return view;
	}

	/**
	 * Fills a feed_item (also the feed detail's header) with the feed.
	 */
	static void bind(View view, GroupFeed feed) {
		((TextView) view.findViewById(R.id.feed_nickname)).setText(feed.nickname);
		((TextView) view.findViewById(R.id.feed_content)).setText(feed.content);
		((TextView) view.findViewById(R.id.feed_time)).setText(StringUtil.formatTime(feed.time * 1000L));
		((TextView) view.findViewById(R.id.feed_counts)).setText("评论 " + feed.commentCount + "   赞 " + feed.praiseCount);
		ImageView photo = (ImageView) view.findViewById(R.id.feed_photo);
		// A null or empty photo hides the image. The else branch sets VISIBLE again because a
		// recycled row may have been hidden.
		if (StringUtil.isNullOrEmpty(feed.photo)) {
			photo.setVisibility(View.GONE);
		} else {
			photo.setVisibility(View.VISIBLE);
			ImageWorkFactory.getImageWorker().loadImage(feed.photo, photo);
		}
	}

	@Override
	protected void recycleView(View view) {
	}
}
