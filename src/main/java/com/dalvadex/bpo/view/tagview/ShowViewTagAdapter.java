/*
 * Supplies one chip per room tag to a flow layout: getView inflates the chip layout only when no
 * view is passed in and shows the tag's name, and getCount treats a null list as empty.
 */
package com.dalvadex.bpo.view.tagview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.liveroom.LRoomTag;

import java.util.List;

/**
 * Adapter of a room's tags for TagFlowLayout: one chip per tag name.
 */
public class ShowViewTagAdapter extends BaseAdapter {

	private List<LRoomTag> tags;
	private Context mContext;

	public ShowViewTagAdapter(List<LRoomTag> tags, Context context) {
		this.tags = tags;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this expects a non-null list and a position below getCount.
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The chip layout's root must be a TextView, since the cast below sets its text directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_tag_flow, parent, false);
		}
		((TextView) convertView).setText(tags.get(position).getTag());
		return convertView;
	}
}
