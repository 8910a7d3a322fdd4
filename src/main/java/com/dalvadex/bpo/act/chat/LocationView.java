/*
 * Binds a location message row on MsgRowUtil's shared two-sided row. The location layout is
 * inflated on both sides, and the chosen side's map, place name and optional text are filled from
 * the parsed TripShare. The tap and long-press listeners sit on that side's whole content card, so
 * they work whichever parts are shown.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.tripshare.TripShareLocationDetailAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.utils.StringUtils;

/**
 * Builds or recycles the row of a location message (tp "30"). Its payload is a TripShare: place
 * name (sta), lng/lat, an optional text (con) and an optional map picture (imgs[0]). A tap opens
 * the location detail as the trip-share rows do (anonymous users go to sign-in); a long press
 * opens the message's "more" dialog.
 */
public class LocationView {

	public static View getLocationView(final GroupChatAct act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, DisplayImageOptions dis_options, View view, final GMsg msg,
			int position, LoginUser user, long lastLts) {
		LocationViewHolder holder;
		// Reuse needs this holder as the tag; rows of other types are inflated afresh.
		if (view != null && view.getTag() instanceof LocationViewHolder) {
			holder = (LocationViewHolder) view.getTag();
		} else {
			holder = new LocationViewHolder();
			view = MsgRowUtil.inflate(act, holder, R.layout.view_chat_content_location);
			holder.iv_map_left = (ImageView) holder.content_left.findViewById(R.id.view_iv_location_map);
			holder.iv_map_right = (ImageView) holder.content_right.findViewById(R.id.view_iv_location_map);
			holder.tv_place_left = (TextView) holder.content_left.findViewById(R.id.view_tv_location_name);
			holder.tv_place_right = (TextView) holder.content_right.findViewById(R.id.view_tv_location_name);
			holder.tv_addr_left = (TextView) holder.content_left.findViewById(R.id.view_tv_location_addr);
			holder.tv_addr_right = (TextView) holder.content_right.findViewById(R.id.view_tv_location_addr);
		}
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		final TripShare ts = TripShare.fromJson(msg.getMsg());
		// An unparsable payload hides both sides and leaves only the date header.
		if (ts == null) {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
			return view;
		}
		boolean right = MsgRowUtil.isRight(act, uoid, msg);
		MsgRowUtil.showSide(act, holder, msg, user, right);
		MsgRowUtil.showSending(act, holder, msg, right);
		ImageView map = right ? holder.iv_map_right : holder.iv_map_left;
		TextView name = right ? holder.tv_place_right : holder.tv_place_left;
		TextView addr = right ? holder.tv_addr_right : holder.tv_addr_left;
		// The map is shown only for a non-empty first picture; any further pictures in imgs are
		// ignored.
		if (ts.getImgs() != null && ts.getImgs().size() > 0 && !StringUtils.isEmpty(ts.getImgs().get(0))) {
			// Uses the caller's loader with the dis_options display options, not the avatar
			// options.
			mLoader.displayImage(ts.getImgs().get(0), map, dis_options);
			map.setVisibility(View.VISIBLE);
		} else {
			map.setVisibility(View.GONE);
		}
		name.setText(ts.getSta());
		addr.setText(ts.getCon());
		// The address line collapses when con is empty, leaving just the map and the place name.
		addr.setVisibility(StringUtils.isEmpty(ts.getCon()) ? View.GONE : View.VISIBLE);
		// The listeners are set again on each bind, so a recycled row never keeps another
		// message's location.
		View card = right ? holder.content_right : holder.content_left;
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A token_type of "anony" marks an anonymous viewer, who is sent to sign-in
				// instead of the detail screen.
				if (act.token_type != null && "anony".equals(act.token_type)) {
					act.startActivity(new Intent(act, LoginSpeAct.class));
				} else {
					Intent intent = new Intent(act, TripShareLocationDetailAct.class);
					intent.putExtra("ts", ts);
					// The room's name and type are passed only when the chat has a group loaded.
					if (act.gp != null) {
						intent.putExtra("name", act.gp.getNm());
						intent.putExtra("gpType", act.gp.getTp());
					}
					act.startActivity(intent);
				}
			}
		});
		// Returning true consumes the long press, so no tap follows it.
		card.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				act.showMoreDialog(msg, null, null);
				return true;
			}
		});
		return view;
	}

	/**
	 * The row's views, stored as its tag.
	 */
	static final class LocationViewHolder extends MsgRowUtil.RowHolder {
		ImageView iv_map_left, iv_map_right;
		TextView tv_place_left, tv_place_right, tv_addr_left, tv_addr_right;
	}
}
