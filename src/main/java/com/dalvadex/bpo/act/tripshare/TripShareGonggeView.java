/*
 * Builds or reuses a list row for an announcement message, showing a title and a CustomView filled
 * with NewAdLrg entries parsed from the message JSON. getView reuses the view it is given only
 * when that view's tag holds a GonggeViewHolder, and otherwise inflates a new row. fillData then
 * binds the GMsg to the holder. An empty message body hides both the title and the CustomView.
 */
package com.dalvadex.bpo.act.tripshare;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.liveroom.LiveRoomNewAd;
import com.dalvadex.bpo.model.liveroom.NewAdLrg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.CustomView;

import java.util.List;

/**
 * 首页公告展示View
 */
public class TripShareGonggeView {

	/**
	 * 加载首页分享界面的公告内容控件
	 * @param act
	 * @param view
	 * @param msg
	 * @return
	 */
	public static View getView(TripShareFmt act , String uoid , View view ,
			GMsg msg) {
		GonggeViewHolder gonggeViewHolder;
		if (view == null) {
			gonggeViewHolder = new GonggeViewHolder();
			view = LayoutInflater.from(act.getActivity()).inflate(
					R.layout.act_live_hot_new, null);
			gonggeViewHolder.customView = (CustomView) view
					.findViewById(R.id.customview);
			gonggeViewHolder.tv_title = (TextView) view
					.findViewById(R.id.tv_title);
			view.setTag(gonggeViewHolder);
		} else {
			// A recycled view from another row type carries a different tag, so a new row is
			// inflated instead of casting the wrong holder.
			if (view.getTag() instanceof GonggeViewHolder) {
				gonggeViewHolder = (GonggeViewHolder) view.getTag();
			} else {
				gonggeViewHolder = new GonggeViewHolder();
				view = LayoutInflater.from(act.getActivity()).inflate(
						R.layout.act_live_hot_new, null);
				gonggeViewHolder.customView = (CustomView) view
						.findViewById(R.id.customview);
				gonggeViewHolder.tv_title = (TextView) view
						.findViewById(R.id.tv_title);
				view.setTag(gonggeViewHolder);
			}
		}
		fillData(act , gonggeViewHolder, view, msg);
		
		return view;
	}

	/**
	 * 加载数据
	 * @param gonggeViewHolder
	 * @param view
	 */
	private static void fillData(final TripShareFmt act , GonggeViewHolder gonggeViewHolder, View view,
			GMsg msg) {
		// msg itself must not be null; only its body is checked for being empty.
		if (!StringUtils.isEmpty(msg.getMsg())) {
			gonggeViewHolder.customView.setVisibility(View.VISIBLE);
			// Either parse can yield null. In that case the title is hidden and the CustomView
			// gets no new data.
			LiveRoomNewAd roomAd = LiveRoomNewAd.fromJson(msg.getMsg());
			final List<NewAdLrg> liveRooms = roomAd != null ? roomAd.getLrg() : null;
			final LiveRoomNewAd roomNewAd = LiveRoomNewAd.fromJson(msg.getMsg());
			// A missing or empty title hides the TextView, so a recycled row does not show an
			// earlier announcement's title.
			if (roomNewAd != null && !StringUtils.isEmpty(roomNewAd.getTitle())) {
				gonggeViewHolder.tv_title.setVisibility(View.VISIBLE);
				gonggeViewHolder.tv_title.setText(roomNewAd.getTitle());
			} else {
				gonggeViewHolder.tv_title.setVisibility(View.GONE);
			}
			if (roomNewAd != null && roomNewAd.getLrg() != null) {
				// The CustomView is filled only when there is at least one entry. With an empty
				// list it stays visible with whatever data it held before.
				if (liveRooms != null && liveRooms.size() > 0) {
					gonggeViewHolder.customView.setDatas(liveRooms, null, act);
				}
			}
		} else {
			gonggeViewHolder.tv_title.setVisibility(View.GONE);
			gonggeViewHolder.customView.setVisibility(View.GONE);
		}
	}

	/**
	 * view缓存
	 *
	 */
	static final class GonggeViewHolder {
		public CustomView customView;
		public TextView tv_title;
	}

}
