/*
 * Binds a list of picture URLs to grid cells, loading each URL into the cell's image through the
 * shared image loader with the common image options. It keeps no state beyond the list and
 * context, and a reused cell gets its image replaced on each bind.
 */
package com.dalvadex.bpo.act.liveroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.utils.ImageUtil;

import java.util.List;

/**
 * Grid of picture URLs (a room's pictures); taps are left to the grid's item click listener.
 */
public class ImgGridAdapter extends BaseAdapter {

	private List<String> urls;
	private Context mContext;

	public ImgGridAdapter(List<String> urls, Context context) {
		this.urls = urls;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid rather than an exception.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_img_grid, parent, false);
		}
		// The image view is looked up on every bind, since no holder is kept.
		ImageView iv = (ImageView) convertView.findViewById(R.id.view_iv_img_grid);
		ImageLoader.getInstance().displayImage(urls.get(position), iv, ImageUtil.getImageOptionsInstance());
		return convertView;
	}
}
