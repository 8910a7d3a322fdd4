/*
 * Feeds a ListView with LRoom entries of three row kinds, each chosen by parsing the room's msg
 * field. getView reuses or inflates a row of that kind, fills it and wires its taps back to the
 * LiveRoomListFmt, which does the entering, scanning and dialogs. bindRoom is static and takes
 * everything it needs as arguments, so it draws a room card without an adapter instance. pics and
 * picIdexMap are handed to every room's picture grid.
 */
package com.dalvadex.bpo.act.chat.liveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.liveroom.LiveRoomListFmt;
import com.dalvadex.bpo.act.tripshare.AdWebActivity;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.liveroom.LRoomTag;
import com.dalvadex.bpo.model.liveroom.LiveRoomAd;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.circle.CircleImage;
import com.dalvadex.bpo.view.tagview.ShowViewTagAdapter;
import com.dalvadex.bpo.view.tagview.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live-room tab's list. Three kinds of rows: a room card (tap or "enter" enters it, through
 * its products for a service room), an advert (an LRoom whose msg is LiveRoomAd JSON) and the
 * "no result" card that a search without result puts in (cp "SEAR"), which offers scanning a
 * room code or opening a room of one's own.
 */
public class LiveRoomAdapterTest extends BaseAdapter {

	/**
	 * These values are what getItemViewType returns, and they must stay in 0 to getViewTypeCount()
	 * - 1 for ListView's recycling.
	 */
	private static final int TYPE_ROOM = 0;
	private static final int TYPE_AD = 1;
	private static final int TYPE_SEARCH = 2;

	/** Pictures of all rooms for the picture wall, filled by the fragment. */
	public List<PicWall> pics = new ArrayList<PicWall>();
	/**
	 * Passed together with pics to each TripImageGridAdapter built in bindRoom.
	 */
	public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

	private LiveRoomListFmt fmt;
	private List<LRoom> rooms;
	private Context mContext;

	public LiveRoomAdapterTest(MyApp app, LiveRoomListFmt fmt, List<LRoom> rooms) {
		this.fmt = fmt;
		this.rooms = rooms;
		// Taken from fmt.getActivity() once, so the fragment must already be attached when the
		// adapter is made.
		this.mContext = fmt.getActivity();
	}

	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of TYPE_ constants, or ListView could hand a row of one kind to
		// another.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		LRoom room = rooms.get(position);
		// A room with no msg is a plain room card without any parsing.
		if (StringUtils.isEmpty(room.getMsg())) {
			return TYPE_ROOM;
		}
		LiveRoomAd ad = LiveRoomAd.fromJson(room.getMsg());
		// Example: msg with cp "SEAR" gives TYPE_SEARCH, cp "R" gives TYPE_AD, and a msg that
		// fromJson turns into null falls back to TYPE_ROOM.
		return ad == null ? TYPE_ROOM : "SEAR".equals(ad.getCp()) ? TYPE_SEARCH : TYPE_AD;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LRoom room = rooms.get(position);
		int type = getItemViewType(position);
		if (type == TYPE_ROOM) {
			RoomHolder holder;
			// ListView only hands back a convertView of the same view type, so the tag found here
			// is a RoomHolder.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_liveroom, parent, false);
				holder = new RoomHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RoomHolder) convertView.getTag();
			}
			bindRoom(mContext, holder, room, pics, picIdexMap);
			// One listener serves both the whole card and the enter button; a service room ("Y")
			// goes to its products, any other room is entered directly.
			View.OnClickListener enter = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("Y".equals(room.getIsService())) {
						fmt.enterLiveRoomProAct(room);
					} else {
						fmt.enterRoom(room);
					}
				}
			};
			convertView.setOnClickListener(enter);
			holder.tv_enter.setOnClickListener(enter);
			return convertView;
		}
		// Parsed again from the same msg; for the two non-room types getItemViewType already got a
		// non-null ad from it.
		final LiveRoomAd ad = LiveRoomAd.fromJson(room.getMsg());
		if (type == TYPE_SEARCH) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_liveroom_search, parent, false);
			}
			((TextView) convertView.findViewById(R.id.view_tv_search_none)).setText(
					mContext.getString(R.string.view_lb_search_none, ad.getTitle() == null ? "" : ad.getTitle()));
			// Both listeners are set on every bind, including for a reused row.
			convertView.findViewById(R.id.view_tv_search_scan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fmt.enterScanAct();
				}
			});
			convertView.findViewById(R.id.view_tv_search_bs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fmt.showBsDiaolg();
				}
			});
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_liveroom_ad, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.view_iv_ad_pic);
		TextView tv = (TextView) convertView.findViewById(R.id.view_tv_ad_title);
		// The room's own img takes precedence over the advert's pic.
		String pic = !StringUtils.isEmpty(room.getImg()) ? room.getImg() : ad.getPic();
		ImageLoader.getInstance().displayImage(pic, iv, ImageUtil.getImageOptionsInstance());
		tv.setText(ad.getTitle());
		tv.setVisibility(StringUtils.isEmpty(ad.getTitle()) ? View.GONE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cp "R": the url holds a room number; other adverts open their url as a web page.
				if ("R".equals(ad.getCp())) {
					// For cp "R" the url string itself is passed to enterRoom as the room number.
					fmt.enterRoom(ad.getUrl());
				} else if (!StringUtils.isEmpty(ad.getUrl())) {
					// The advert's raw msg is wrapped in a GMsg with tp "100" and sent along with
					// the url to AdWebActivity.
					GMsg gMsg = new GMsg();
					gMsg.setTp("100");
					gMsg.setMsg(room.getMsg());
					Intent intent = new Intent(mContext, AdWebActivity.class);
					intent.putExtra("url", ad.getUrl());
					intent.putExtra("msg", gMsg);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Draws one room card; the caller sets what its taps do.
	 */
	public static void bindRoom(Context ctx, RoomHolder h, LRoom room, List<PicWall> pics, Map<String, Integer> picIdexMap) {
		// Same head fallback as the circle strip: the room's img, else the first entry of igs.
		String head = room.getImg();
		if (StringUtils.isEmpty(head) && room.getIgs() != null && room.getIgs().size() > 0) {
			head = room.getIgs().get(0);
		}
		ImageLoader.getInstance().displayImage(head, h.iv_head, ImageUtil.getHeadOptionsInstance());
		h.tv_name.setText(room.getNm());
		if (!StringUtils.isEmpty(room.getUsrNm())) {
			h.tv_anchor.setText(ctx.getString(R.string.lb_anchor) + room.getUsrNm());
			h.tv_anchor.setVisibility(View.VISIBLE);
		} else {
			h.tv_anchor.setVisibility(View.GONE);
		}
		// Only the exact value "Y" shows the official badge.
		h.ll_official.setVisibility("Y".equals(room.getIsOffical()) ? View.VISIBLE : View.GONE);
		List<LRoomTag> tags = room.getTags();
		if (tags != null && tags.size() > 0) {
			// A new tag adapter per bind; with no tags the adapter is cleared so a recycled card
			// drops the previous room's tags.
			h.tag_view.setAdapter(new ShowViewTagAdapter(tags, ctx));
			h.tag_view.setVisibility(View.VISIBLE);
		} else {
			h.tag_view.setAdapter(null);
			h.tag_view.setVisibility(View.GONE);
		}
		// At most three pictures are shown.
		List<String> imgs = new ArrayList<String>();
		if (room.getIgs() != null) {
			// Stops at whichever comes first, the list's end or three: igs of five entries gives
			// the first three.
			for (int i = 0; i < room.getIgs().size() && i < 3; i++) {
				imgs.add(room.getIgs().get(i));
			}
		}
		if (imgs.size() > 0) {
			h.gv_photo.setAdapter(new TripImageGridAdapter(ctx, null, imgs, ImageUtil.getImageOptionsInstance(),
					pics, picIdexMap, "TYPE_LIVE"));
			h.gv_photo.setVisibility(View.VISIBLE);
		} else {
			// Hidden rather than cleared, so a recycled grid keeps its old adapter but is not
			// shown.
			h.gv_photo.setVisibility(View.GONE);
		}
		h.tv_area.setText(room.getArea());
		h.tv_area.setVisibility(StringUtils.isEmpty(room.getArea()) ? View.GONE : View.VISIBLE);
		h.tv_fans.setText(ctx.getString(R.string.lb_fans_cnt, String.valueOf(room.getFansCnt())));
		if (!StringUtils.isEmpty(room.getReadCnt())) {
			h.tv_read.setText(room.getReadCnt());
		} else {
			h.tv_read.setText("0");
		}
		// readCntColor is hex without '#'; "ff8000" marks a room the user has looked at.
		if (!StringUtils.isEmpty(room.getReadCntColor())) {
			// The stored hex gets a '#' prefix before parsing, so "ff8000" becomes "#ff8000".
			h.tv_read.setTextColor(Color.parseColor("#" + room.getReadCntColor()));
		} else {
			h.tv_read.setTextColor(ctx.getResources().getColor(R.color.color_a1a1a1));
		}
		// The looked icon needs the exact string "ff8000"; "FF8000" colours the text the same but
		// shows the not-looked icon.
		h.iv_read.setImageResource("ff8000".equals(room.getReadCntColor()) ? R.drawable.icon_liveroom_looked
				: R.drawable.icon_liveroom_no_look);
		// 50 or more rewards, or a red amount of 50 or more, is highlighted.
		h.tv_reward.setText(room.getRewardCnt() + ctx.getString(R.string.lb_people));
		// Example: 50 rewards are highlighted, 49 are not.
		boolean many = room.getRewardCnt() >= 50;
		h.tv_reward.setTextColor(ctx.getResources().getColor(many ? R.color.color_ff7500 : R.color.color_a1a1a1));
		h.iv_reward.setImageResource(many ? R.drawable.ic_room_reward_m : R.drawable.ic_room_reward);
		// The amount is truncated for display but compared unrounded below: 49.9 shows 49 and
		// stays grey, and 50.5 shows 50 in the highlight colour.
		h.tv_red.setText(ctx.getString(R.string.lb_rmb, String.valueOf((int) room.getRed())));
		h.tv_red.setTextColor(ctx.getResources().getColor(room.getRed() >= 50 ? R.color.color_ff7500 : R.color.color_a1a1a1));
		// The label follows the same isService test as the enter listener in getView.
		h.tv_enter.setText(ctx.getString("Y".equals(room.getIsService()) ? R.string.lb_enter_live_room_service
				: R.string.lb_enter_live_room));
	}

	/**
	 * The views of a room card (layout view_item_liveroom).
	 */
	public static final class RoomHolder {
		CircleImage iv_head;
		TextView tv_name, tv_anchor, tv_area, tv_fans, tv_read, tv_reward, tv_red;
		public TextView tv_enter;
		View ll_official;
		TagFlowLayout tag_view;
		MyGridView gv_photo;
		ImageView iv_read, iv_reward;

		/**
		 * All views are looked up once here and reused on every bind of the row.
		 */
		public RoomHolder(View v) {
			iv_head = (CircleImage) v.findViewById(R.id.view_iv_room_head);
			tv_name = (TextView) v.findViewById(R.id.view_tv_room_name);
			tv_anchor = (TextView) v.findViewById(R.id.view_tv_room_anchor);
			ll_official = v.findViewById(R.id.view_ll_room_official);
			tag_view = (TagFlowLayout) v.findViewById(R.id.view_tag_room);
			gv_photo = (MyGridView) v.findViewById(R.id.view_gv_room_photo);
			tv_area = (TextView) v.findViewById(R.id.view_tv_room_area);
			tv_fans = (TextView) v.findViewById(R.id.view_tv_room_fans);
			iv_read = (ImageView) v.findViewById(R.id.view_iv_room_read);
			tv_read = (TextView) v.findViewById(R.id.view_tv_room_read);
			iv_reward = (ImageView) v.findViewById(R.id.view_iv_room_reward);
			tv_reward = (TextView) v.findViewById(R.id.view_tv_room_reward);
			tv_red = (TextView) v.findViewById(R.id.view_tv_room_red);
			tv_enter = (TextView) v.findViewById(R.id.view_tv_room_enter);
		}
	}
}
