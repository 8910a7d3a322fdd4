package com.dalvadex.bpo.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.picwall.PicWallAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of a message's (or a room's) pictures. An empty entry is a blank cell that keeps the
 * grid's shape; a tap on a picture opens the picture wall built from pics/picIdexMap at that
 * picture.
 */
public class TripImageGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> imgs;
	private DisplayImageOptions options;
	private List<PicWall> pics;
	private Map<String, Integer> picIdexMap;

	/**
	 * msg and picType name the message and the kind of grid ("TYPE_SHARE", "TYPE_LIVE", ...);
	 * pictures are shown and opened the same way for every kind.
	 */
	public TripImageGridAdapter(Context context, GMsg msg, List<String> imgs, DisplayImageOptions options,
			List<PicWall> pics, Map<String, Integer> picIdexMap, String picType) {
		this.mContext = context;
		this.imgs = imgs;
		this.options = options;
		this.pics = pics;
		this.picIdexMap = picIdexMap;
	}

	@Override
	public int getCount() {
		return imgs == null ? 0 : imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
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
		ImageView iv = (ImageView) convertView.findViewById(R.id.view_iv_img_grid);
		final String img = imgs.get(position);
		if (StringUtils.isEmpty(img)) {
			iv.setVisibility(View.INVISIBLE);
			iv.setOnClickListener(null);
			iv.setClickable(false);
			return convertView;
		}
		iv.setVisibility(View.VISIBLE);
		// Pictures not uploaded yet are local paths.
		ImageLoader.getInstance().displayImage(StringUtils.isHttp(img) ? img : "file://" + img, iv, options);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openWall(img);
			}
		});
		return convertView;
	}

	private void openWall(String img) {
		List<PicWall> wall = pics;
		Map<String, Integer> map = picIdexMap;
		// A wall that does not hold this picture is built from the grid's own pictures.
		if (wall == null || map == null || !map.containsKey(img)) {
			List<String> own = new ArrayList<String>();
			for (String s : imgs) {
				if (!StringUtils.isEmpty(s)) {
					own.add(s);
				}
			}
			wall = new ArrayList<PicWall>();
			map = new HashMap<String, Integer>();
			PicWallUtils.setPicWallFromPersonImg(own, wall, map);
		}
		// The chat and the feed keep voice clips playing while the wall is open.
		String action = mContext instanceof GroupChatAct ? "com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC"
				: "com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC_GLOBAL";
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(action));
		Integer index = map.get(img);
		PicWallAct.start(mContext, wall, index == null ? 0 : index);
	}
}
