/*
 * Feeds a grid with one TextView cell per LRoomHeadTag, showing the tag name and marking
 * recommended tags through the view's selected state.
 */
package com.dalvadex.bpo.act.liveroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.liveroom.LRoomHeadTag;

import java.util.List;

/**
 * Grid of hot tag names for the live-room tab's quick filter; a recommended tag is highlighted.
 */
public class TagGridAdapter extends BaseAdapter {

	private List<LRoomHeadTag> tags;
	private Context mContext;

	public TagGridAdapter(List<LRoomHeadTag> tags, Context context) {
		this.tags = tags;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of failing; getItem and getView still expect a
		// list.
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The inflated layout's root must itself be a TextView, because the cell is cast
			// straight to one below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_tag_grid, parent, false);
		}
		TextView tv = (TextView) convertView;
		LRoomHeadTag tag = tags.get(position);
		tv.setText(tag.getTagName());
		// The selected state is set on every bind, so a recycled cell never keeps the previous
		// tag's highlight.
		tv.setSelected(1 == tag.getRecommend());
		return convertView;
	}
}
