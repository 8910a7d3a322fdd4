/*
 * Binds the picker's thumbnail file paths to grid cells whose look depends on three fields of
 * VideoListAct, read afresh on every bind: isEdit, isSeletedVideo and seletedPosition. After
 * changing them, the screen must refresh the list so cells are rebound. Delete taps go back to the
 * screen by position through deleteFile.
 */
package com.dalvadex.bpo.act.chat.video;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.utils.ImageUtil;

import java.util.List;

/**
 * Cells of the local video picker: the thumbnail, or for the selected cell the playback
 * surface with a "send" label; in edit mode each cell has a delete button.
 */
public class VideoListAdapter extends BaseAdapter {

	private VideoListAct act;
	private List<String> imgs;

	public VideoListAdapter(VideoListAct act, List<String> imgs) {
		this.act = act;
		this.imgs = imgs;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are inflated once and their views cached in a ViewHolder tag, so reused cells skip
		// the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.view_item_video_list, parent, false);
			holder = new ViewHolder();
			holder.iv_img = (ImageView) convertView.findViewById(R.id.view_iv_video_img);
			holder.sfv_play_view = (SurfaceView) convertView.findViewById(R.id.view_sfv_video_play);
			holder.tv_send = (TextView) convertView.findViewById(R.id.view_tv_video_send);
			holder.iv_del = (ImageView) convertView.findViewById(R.id.view_iv_video_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The screen plays the chosen video once its surface exists.
		holder.sfv_play_view.getHolder().addCallback(act);
		ImageLoader.getInstance().displayImage("file://" + imgs.get(position), holder.iv_img,
				ImageUtil.getImageOptionsInstance());
		// Example: with isEdit false, isSeletedVideo true and seletedPosition 2, only the cell at
		// position 2 swaps its thumbnail for the surface and send label, and in edit mode no cell
		// does.
		boolean selected = !act.isEdit && act.isSeletedVideo && act.seletedPosition == position;
		holder.iv_img.setVisibility(selected ? View.GONE : View.VISIBLE);
		holder.sfv_play_view.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.tv_send.setVisibility(selected ? View.VISIBLE : View.GONE);
		// Visibility and listener are set in both branches because a recycled cell would otherwise
		// keep the delete button state of its last position.
		if (act.isEdit) {
			holder.iv_del.setVisibility(View.VISIBLE);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.deleteFile(position);
				}
			});
		} else {
			holder.iv_del.setVisibility(View.GONE);
			holder.iv_del.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * The views of one cell, kept as the cell's tag.
	 */
	public static class ViewHolder {
		public ImageView iv_img;
		public SurfaceView sfv_play_view;
		public TextView tv_send;
		public ImageView iv_del;
	}
}
