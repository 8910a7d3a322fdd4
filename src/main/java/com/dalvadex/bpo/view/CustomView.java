package com.dalvadex.bpo.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.liveroom.list.LiveRoomListMAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.pdu.preview.others.LineProductOtherPreViewAct;
import com.dalvadex.bpo.act.tripshare.AdWebActivity;
import com.dalvadex.bpo.act.tripshare.TripShareFmt;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.liveroom.NewAdLrg;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.List;

/**
 * The grid advert ("宫格") of the trip-share feed: one picture cell with a title per advert, two
 * or three to a row. A tap follows the advert's aType like the main screen's adverts do.
 */
public class CustomView extends LinearLayout {

	public CustomView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Rebuilds the grid. A non-null listener receives every tap (the cell's tag is its NewAdLrg);
	 * without one, a tap opens the advert's target through the feed fragment.
	 */
	public void setDatas(List<NewAdLrg> datas, final View.OnClickListener listener, final TripShareFmt fmt) {
		removeAllViews();
		if (datas == null || datas.size() == 0) {
			return;
		}
		// Two or four cells read best as 2 per row; other counts use 3.
		int columns = (datas.size() == 2 || datas.size() == 4) ? 2 : 3;
		LinearLayout row = null;
		for (int i = 0; i < datas.size(); i++) {
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			NewAdLrg ad = datas.get(i);
			View cell = LayoutInflater.from(getContext()).inflate(R.layout.view_item_custom_cell, row, false);
			ImageView iv = (ImageView) cell.findViewById(R.id.view_iv_custom_pic);
			TextView tv = (TextView) cell.findViewById(R.id.view_tv_custom_title);
			if (!StringUtils.isEmpty(ad.getPic())) {
				ImageLoader.getInstance().displayImage(ad.getPic(), iv, ImageUtil.getImageOptionsInstance());
			}
			tv.setText(ad.getTitle());
			cell.setTag(ad);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(v);
					} else {
						open(fmt, (NewAdLrg) v.getTag());
					}
				}
			});
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Empty weights keep the cells of a short last row the same width as the others.
		int rest = datas.size() % columns;
		for (int i = 0; rest > 0 && i < columns - rest; i++) {
			row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
		}
	}

	/**
	 * aType: "U" web page, "T" product preview, "R" enter a room, "S" a list of rooms, "O" a
	 * friend's profile, "P" a product chat; anything else does nothing.
	 */
	private void open(TripShareFmt fmt, NewAdLrg ad) {
		if (ad == null || ad.getaType() == null) {
			return;
		}
		Context ctx = getContext();
		String type = ad.getaType();
		if ("U".equals(type)) {
			if (!StringUtils.isEmpty(ad.getCont())) {
				Intent intent = new Intent(ctx, AdWebActivity.class);
				intent.putExtra("url", ad.getCont());
				ctx.startActivity(intent);
			}
		} else if ("T".equals(type)) {
			Intent intent = new Intent(ctx, LineProductOtherPreViewAct.class);
			intent.putExtra("tid", ad.getCont());
			intent.putExtra("tp", "S");
			intent.putExtra("isrec", "Y");
			ctx.startActivity(intent);
		} else if ("R".equals(type)) {
			fmt.enterRoom(ad.getCont());
		} else if ("S".equals(type)) {
			Intent intent = new Intent(ctx, LiveRoomListMAct.class);
			intent.putExtra("title", ad.getTitle());
			intent.putExtra("cont", ad.getCont());
			ctx.startActivity(intent);
		} else if ("O".equals(type)) {
			Intent intent = new Intent(ctx, FriendInfoAct.class);
			intent.putExtra("oid", ad.getCont());
			ctx.startActivity(intent);
		} else if ("P".equals(type)) {
			XcbGoods goods = XcbGoods.fromJson(ad.getCont());
			if (goods != null) {
				fmt.onItemClick(goods, "INTRO");
			}
		}
	}
}
