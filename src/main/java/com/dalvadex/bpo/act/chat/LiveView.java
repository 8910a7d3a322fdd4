/*
 * Builds and fills one chat list row for a message whose body is a live room, as either a left or
 * a right bubble. getLiveView reuses the passed row when its tag is a LiveViewHolder and otherwise
 * inflates a new row, then hands off to liveFillData. liveFillData sets the date header and calls
 * showMsg. showMsg parses the body again, picks the side from the group type, owner and adminIds
 * held on GroupChatAct, and binds the room name, anchor, area, up to three images, counts and the
 * enter button. For left bubbles addTag also adds tag avatars. Click handlers read the LRoom back
 * from the view tag, so a recycled row opens the room it currently shows.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so the only state kept between calls is what each row's LiveViewHolder
 * holds.
 */
public class LiveView {

	/**
	 * Adapter-style row factory: view is the recycled row or null, lastLts is compared with the
	 * message's glts to decide the date header, and the returned row is either the one passed in
	 * or a newly inflated one.
	 */
	public static View getLiveView(final GroupChatAct act, String uoid, final ImageLoader mLoader,final DisplayImageOptions head_options,
			final DisplayImageOptions options, View view,final GMsg msg, final LoginUser user,long lastLts) {
		LiveViewHolder holder;
		if (view == null) {
			holder = new LiveViewHolder();
			// With a null root the inflater drops the layout params of the layout's root element,
			// so the list applies its own defaults to the row.
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_live_room, null);
			holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

			holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
			holder.ll_live_left = (LinearLayout) view.findViewById(R.id.ll_cmt_left);
			holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);

			holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
			holder.ll_live_right = (LinearLayout) view.findViewById(R.id.ll_cmt_right);

			holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);

			holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
			holder.tv_desc_left = (TextView) view.findViewById(R.id.tv_comment_all);
			holder.tv_fans_cnt = (TextView) view.findViewById(R.id.tv_fans_cnt);
			holder.tv_reward = (TextView) view.findViewById(R.id.tv_reward);
			holder.tv_red = (TextView) view.findViewById(R.id.tv_red);
			holder.ll_enter_live_room = (LinearLayout) view.findViewById(R.id.ll_enter_live_room);
			holder.lb_enter_live_room_id_l = (TextView) view.findViewById(R.id.lb_enter_live_room_id_l);
			holder.iv_enter_live_room_id_l = (ImageView) view.findViewById(R.id.iv_g_enter_live_room_id_l);

			holder.tv_desc_right = (TextView) view.findViewById(R.id.tv_comment_all_right);
			holder.tv_fans_cnt_right = (TextView) view.findViewById(R.id.tv_fans_cnt_right);
			holder.tv_reward_right = (TextView) view.findViewById(R.id.tv_reward_right);
			holder.tv_red_right = (TextView) view.findViewById(R.id.tv_red_right);
			holder.ll_enter_live_room_right = (LinearLayout) view.findViewById(R.id.ll_enter_live_room_right);
			holder.lb_enter_live_room_id = (TextView) view.findViewById(R.id.lb_enter_live_room_id);
			holder.iv_enter_live_room_id = (ImageView) view.findViewById(R.id.iv_g_enter_live_room_id);

			holder.ll_loc_left = (LinearLayout) view.findViewById(R.id.ll_loc_left);
			holder.tv_loc_left = (TextView) view.findViewById(R.id.tv_loc_left);
			holder.iv_photo_1_left = (ImageView) view.findViewById(R.id.iv_photo_1_left);
			holder.gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);

			holder.ll_loc_right = (LinearLayout) view.findViewById(R.id.ll_loc_right);
			holder.tv_loc_right = (TextView) view.findViewById(R.id.tv_loc_right);
			holder.iv_photo_1_right = (ImageView) view.findViewById(R.id.iv_photo_1_right);
			holder.gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);

			// These two are replaced on every bind that reaches showMsg, so the instances made
			// here only matter until the first bind.
			holder.pics = new ArrayList<PicWall>();
			holder.picIdexMap = new HashMap<String, Integer>();
			holder.tv_builder_left = (TextView) view.findViewById(R.id.tv_builder_left);
			holder.tv_builder_right = (TextView) view.findViewById(R.id.tv_builder_right);

			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

			holder.iv_fv_left = (ImageView) view.findViewById(R.id.iv_fv_left);
			holder.iv_fv_right = (ImageView) view.findViewById(R.id.iv_fv_right);

			// Storing the holder as the tag lets the next call with this row skip every
			// findViewById.
			view.setTag(holder);
		} else {
			// A recycled row tagged with anything else, such as a row built for another message
			// type, is thrown away and a fresh row is inflated with the same lookups as the null
			// case above.
			if (view.getTag() instanceof LiveViewHolder) {
				holder = (LiveViewHolder) view.getTag();
			} else {
				holder = new LiveViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_live_room, null);
				holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

				holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
				holder.ll_live_left = (LinearLayout) view.findViewById(R.id.ll_cmt_left);
				holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);

				holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
				holder.ll_live_right = (LinearLayout) view.findViewById(R.id.ll_cmt_right);

				holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);

				holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);

				holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
				holder.tv_desc_left = (TextView) view.findViewById(R.id.tv_comment_all);
				holder.tv_fans_cnt = (TextView) view.findViewById(R.id.tv_fans_cnt);
				holder.tv_reward = (TextView) view.findViewById(R.id.tv_reward);
				holder.tv_red = (TextView) view.findViewById(R.id.tv_red);
				holder.ll_enter_live_room = (LinearLayout) view.findViewById(R.id.ll_enter_live_room);
				holder.lb_enter_live_room_id_l = (TextView) view.findViewById(R.id.lb_enter_live_room_id_l);
				holder.iv_enter_live_room_id_l = (ImageView) view.findViewById(R.id.iv_g_enter_live_room_id_l);

				holder.tv_desc_right = (TextView) view.findViewById(R.id.tv_comment_all_right);
				holder.tv_fans_cnt_right = (TextView) view.findViewById(R.id.tv_fans_cnt_right);
				holder.tv_reward_right = (TextView) view.findViewById(R.id.tv_reward_right);
				holder.tv_red_right = (TextView) view.findViewById(R.id.tv_red_right);
				holder.ll_enter_live_room_right = (LinearLayout) view.findViewById(R.id.ll_enter_live_room_right);
				holder.lb_enter_live_room_id = (TextView) view.findViewById(R.id.lb_enter_live_room_id);
				holder.iv_enter_live_room_id = (ImageView) view.findViewById(R.id.iv_g_enter_live_room_id);

				holder.ll_loc_left = (LinearLayout) view.findViewById(R.id.ll_loc_left);
				holder.tv_loc_left = (TextView) view.findViewById(R.id.tv_loc_left);
				holder.iv_photo_1_left = (ImageView) view.findViewById(R.id.iv_photo_1_left);
				holder.gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);

				holder.ll_loc_right = (LinearLayout) view.findViewById(R.id.ll_loc_right);
				holder.tv_loc_right = (TextView) view.findViewById(R.id.tv_loc_right);
				holder.iv_photo_1_right = (ImageView) view.findViewById(R.id.iv_photo_1_right);
				holder.gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);

				holder.tv_builder_left = (TextView) view.findViewById(R.id.tv_builder_left);
				holder.tv_builder_right = (TextView) view.findViewById(R.id.tv_builder_right);

				holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);

				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

				holder.iv_fv_left = (ImageView) view.findViewById(R.id.iv_fv_left);
				holder.iv_fv_right = (ImageView) view.findViewById(R.id.iv_fv_right);

				view.setTag(holder);
			}

		}
		// Runs on all three paths, so a reused holder is always rebound with the current message.
		liveFillData(act, uoid, mLoader, head_options, options, holder, msg, user, lastLts);

		return view;
	}

	/**
	 * Shows or hides the date header, then delegates to showMsg. If the body does not parse as an
	 * LRoom, both bubbles are hidden and the date view is left as it is, apart from its tag.
	 */
	private static void liveFillData(final GroupChatAct act, final String uoid,
			final ImageLoader mLoader,final DisplayImageOptions head_options,
			final DisplayImageOptions options, final LiveViewHolder holder,
			final GMsg msg, final LoginUser user,long lastLts) {
		holder.tv_date.setTag(msg);
		final LRoom room = LRoom.fromJson(msg.getMsg());
		if (null != room) {
			// The header shows only when lts is positive and lastLts is -1 or differs from this
			// message's glts. For example, lastLts 1000 with glts 1000 hides it, while lastLts -1
			// shows it whatever glts is. The text itself comes from lts, not glts.
			if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
				holder.tv_date.setVisibility(View.VISIBLE);
				// 获得时间
                if (DateUtil.isToday(msg.getLts())) {
                    // Messages from today show only hours and minutes; older ones use a format
                    // that includes the date.
                    holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
                } else {
                    holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
                }

			} else {
				holder.tv_date.setVisibility(View.GONE);
			}


			showMsg(act,uoid, mLoader, head_options, options, holder, msg, user);

		} else {
			// The header keeps whatever visibility the recycled row had, so an unparsed body can
			// leave an old date showing above an empty row.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}

	}

	/**
	 * Parses the body a second time on its own rather than taking the room from liveFillData. When
	 * act.gp is null every clause of the side test short-circuits before uoid is dereferenced, so
	 * uoid must be non-null only when a group is set.
	 */
	private static void showMsg(final GroupChatAct act,final String uoid, final ImageLoader mLoader,final DisplayImageOptions head_options,
			final DisplayImageOptions options, final LiveViewHolder holder, final GMsg msg,
			final LoginUser user) {

		final LRoom room = LRoom.fromJson(msg.getMsg());
		if (null != room) {


			// Decide whether the message is shown on the right (own side) depending on group type, owner and admins
			if ((null != act.gp&& !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))
					|| ((null != act.gp&& !StringUtils.isEmpty(act.gp.getOid())) && "25"
							.equals(act.gp.getTp()) && uoid.equals(act.gp
							.getOid()) && uoid.equals(msg.getOid()))
					|| (null != act.gp
							&& !StringUtils.isEmpty(act.gp.getOid())
							&& "25".equals(act.gp.getTp())
							&& act.adminIds != null
							&& act.adminIds.size() > 0
							&& act.adminIds.contains(uoid)
							&& uoid.equals(msg
									.getOid()))
					|| ((null != act.gp
							&& !StringUtils.isEmpty(act.gp.getOid())
							&& "25".equals(act.gp.getTp())
							&& !uoid.equals(act.gp.getOid())
							&& act.adminIds != null
							&& act.adminIds.size() > 0
							&& !act.adminIds.contains(uoid)
							&& (!act.gp.getOid().equals(msg
									.getOid())
									&& (act.adminIds != null
											&& act.adminIds.size() > 0 && !act.adminIds.contains(msg
											.getOid())) || uoid
											.equals(msg.getOid()))))
					|| ((null != act.gp
							&& !StringUtils.isEmpty(act.gp.getOid())
							&& "25".equals(act.gp.getTp())
							&& !uoid.equals(act.gp.getOid())
							&& (act.adminIds == null || act.adminIds.size() == 0) && (!act.gp.getOid()
							.equals(msg.getOid()) || uoid.equals(msg
							.getOid()))))
			) {

				// Right side when: the group type is not "25" and the viewer sent it; or the type
				// is "25" and the viewer is the owner or in adminIds and sent it; or the type is
				// "25", the viewer is neither owner nor admin, and the sender is the viewer or is
				// neither owner nor admin. With act.gp null every message goes left. An empty
				// adminIds counts as no admins.
				holder.ll_msg_left.setVisibility(View.GONE);
				// Showing one bubble and hiding the other on every bind is needed because rows are
				// recycled between left and right messages.
				holder.ll_msg_right.setVisibility(View.VISIBLE);
				// ChatHeadUtil fills the right bubble's avatar, background and identity badge from
				// the viewer, the group, the message, act.forbidden and adminIds.
				ChatHeadUtil.setUserAvatar(act,user,act.gp, msg,act.forbidden,act.adminIds
						, "right", holder.iv_head_bg_right,
						holder.ll_identy_right, holder.iv_identy_right,
						holder.tv_identy_right, holder.iv_head_right,
						holder.iv_head_right_f, true);

				// The viewer's own name is never shown on the right side, and it is cleared so
				// text from an earlier binding does not stay behind.
				holder.tv_name_right.setText("");
				holder.tv_name_right.setVisibility(View.GONE);

				if (!StringUtils.isEmpty(room.getNm())) {
					holder.tv_desc_right.setText(room.getNm());
					holder.tv_desc_right.setVisibility(View.VISIBLE);
				} else {
					holder.tv_desc_right.setVisibility(View.GONE);
				}

				if (!StringUtils.isEmpty(room.getUsrNm())) {
					holder.tv_builder_right.setText(act.getString(R.string.lb_anchor) + room.getUsrNm());
					holder.tv_builder_right.setVisibility(View.VISIBLE);
				} else {
					holder.tv_builder_right.setVisibility(View.GONE);
				}

				// The area row is shown only when StringUtils.isEmpty rejects the area and its
				// length is above zero; otherwise it is hidden.
				if (!StringUtils.isEmpty(room.getArea())) {
					holder.tv_loc_right.setText(room.getArea());
					if (room.getArea().length() > 0) {
						holder.ll_loc_right.setVisibility(View.VISIBLE);
					}else{
						holder.ll_loc_right.setVisibility(View.GONE);
					}
				} else {
					holder.ll_loc_right.setVisibility(View.GONE);
				}

				// Copies at most the first three image URLs. The break runs after index 2 has been
				// added, so five images give indexes 0, 1 and 2, and two images give both.
				List<String> imgs = new ArrayList<String>();
				if (null != room.getIgs() && room.getIgs().size() > 0) {
					for (int i = 0; i < room.getIgs().size(); i++) {
						imgs.add(room.getIgs().get(i));
						if (i == 2) {
							break;
						}
					}
				}

				// A fresh list and map on each bind keep a recycled row from carrying the previous
				// message's pictures. They are passed to PicWallUtils with the message and then to
				// the adapter together with the image list.
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				PicWallUtils.setPicWallFromMsgLiveRoom(msg, holder.pics,holder.picIdexMap);
				if (null != imgs && imgs.size() > 0) {
					// A new adapter is built on each bind that has images and is stored in the
					// holder's single tigAdapter field.
					holder.tigAdapter = new TripImageGridAdapter(act, null,
							imgs, options, holder.pics,holder.picIdexMap,
							"PIC_TYPE_TRIPSHARE");
					holder.gv_photo_right.setAdapter(holder.tigAdapter);

					holder.gv_photo_right.setVisibility(View.VISIBLE);

				} else {
					// iv_photo_1_right is only ever hidden here; the branch with images leaves its
					// visibility as it was.
					holder.iv_photo_1_right.setVisibility(View.GONE);
					holder.gv_photo_right.setVisibility(View.GONE);

				}

				// Counts are written as plain numbers, and the reward count gets the literal
				// suffix "人".
				holder.tv_fans_cnt_right.setText(String.valueOf(room.getFansCnt()));
				holder.tv_reward_right.setText(String.valueOf(room.getRewardCnt()) + "人");
				// The threshold is inclusive. A count of 50 gets ic_room_reward_m and
				// color_ff7500, while 49 gets ic_room_reward and color_a1a1a1.
				if (room.getRewardCnt() >= 50) {
					holder.iv_fv_right.setImageResource(R.drawable.ic_room_reward_m);
					holder.tv_reward_right.setTextColor(act.getResources().getColor(R.color.color_ff7500));
				} else {
					holder.iv_fv_right.setImageResource(R.drawable.ic_room_reward);
					holder.tv_reward_right.setTextColor(act.getResources().getColor(R.color.color_a1a1a1));
				}

				// If getRed returns a fractional value, the cast drops the fraction toward zero,
				// so 3.9 shows as 3.
				holder.tv_red_right.setText(String.valueOf((int) room.getRed()));

				// The listener reads the room from the tag rather than capturing it, so it always
				// acts on the room bound last to this row.
				holder.ll_enter_live_room_right.setTag(room);

				holder.ll_enter_live_room_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						LRoom rm = (LRoom) v.getTag();
						if (null != rm) {
							// Only the exact string "Y" sends the user to enterLiveRoomProAct. Any
							// other value, including null, goes to enterRoom.
							if("Y".equals(rm.getIsService())){
								act.enterLiveRoomProAct(rm);
							}else{
								act.enterRoom(rm);
							}
						}
					}
				});

				// Label and icon follow the same "Y" test as the click handler, so the button's
				// look matches where it leads.
				if ("Y".equals(room.getIsService())) {
					holder.lb_enter_live_room_id.setText(act.getString(R.string.lb_enter_live_room_service));
					holder.iv_enter_live_room_id.setImageResource(R.drawable.ic_liveroom_service_new);
				} else {
					holder.lb_enter_live_room_id.setText(act.getString(R.string.lb_enter_live_room));
					holder.iv_enter_live_room_id.setImageResource(R.drawable.icon_live);
				}

				// Returning false leaves the long press unconsumed, so other handling of the same
				// touch can still run after showMoreDialog.
				holder.ll_live_right.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						act.showMoreDialog(msg,null,null);
						return false;
					}
				});

			} else {
				// Left-side branch: it mirrors the right side, with a sender name, tag avatars and
				// the _l or unsuffixed views instead of the _right ones.
				holder.ll_msg_left.setVisibility(View.VISIBLE);
				holder.ll_msg_right.setVisibility(View.GONE);
				ChatHeadUtil.setUserAvatar(act,user,act.gp, msg,act.forbidden,act.adminIds
						, "left", holder.iv_head_bg_left,
						holder.ll_identy_left, holder.iv_identy_left,
						holder.tv_identy_left, holder.iv_head_left,
						holder.iv_head_left_f, true);

				// Tag avatars are built only on this path; the right branch never touches ll_tags.
				addTag(act, msg, holder);

				// The nickname that ChatHeadUtil looks up by sender id wins. Failing that, the
				// message's own name is used. With neither, the text is cleared and the visibility
				// is left as it was.
				String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
				if (!StringUtils.isEmpty(nkm)) {
					holder.tv_name_left.setText(nkm);
					holder.tv_name_left.setVisibility(View.VISIBLE);
				} else {

					if (null != msg && !StringUtils.isEmpty(msg.getNm())) {
						holder.tv_name_left.setText(msg.getNm());
						holder.tv_name_left.setVisibility(View.VISIBLE);
					} else {
						holder.tv_name_left.setText("");
					}

				}

				// In a single chat the name is hidden even when one was found above.
				if (act.isSingleChat) {
					holder.tv_name_left.setVisibility(View.GONE);
				}

				if (act.isSingleChat) {
					holder.tv_name_left.setVisibility(View.GONE);
				}

				// TextUtils.isEmpty treats only null and zero length as empty, while the right
				// side tests the same field with StringUtils.isEmpty.
				if (!TextUtils.isEmpty(room.getNm())) {
					holder.tv_desc_left.setText(room.getNm());
					holder.tv_desc_left.setVisibility(View.VISIBLE);
				} else {
					holder.tv_desc_left.setVisibility(View.GONE);
				}

				if (!StringUtils.isEmpty(room.getUsrNm())) {
					holder.tv_builder_left.setText(act.getString(R.string.lb_anchor)+ room.getUsrNm());
					holder.tv_builder_left.setVisibility(View.VISIBLE);
				} else {
					holder.tv_builder_left.setVisibility(View.GONE);
				}

				if (!StringUtils.isEmpty(room.getArea())) {
					holder.tv_loc_left.setText(room.getArea());
					if (room.getArea().length() > 0) {
						holder.ll_loc_left.setVisibility(View.VISIBLE);
					}else{
						holder.ll_loc_left.setVisibility(View.GONE);
					}
				} else {
					holder.ll_loc_left.setVisibility(View.GONE);
				}

				// Same three-image cap as the right side: the loop stops after index 2.
				List<String> imgs = new ArrayList<String>();
				if (null != room.getIgs() && room.getIgs().size() > 0) {
					for (int i = 0; i < room.getIgs().size(); i++) {
						imgs.add(room.getIgs().get(i));
						if (i == 2) {
							break;
						}
					}
				}

				// Rebuilt per bind for the same reason as on the right side, so a recycled row
				// does not show old pictures.
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				PicWallUtils.setPicWallFromMsgLiveRoom(msg, holder.pics,holder.picIdexMap);
				if (null != imgs && imgs.size() > 0) {
					holder.tigAdapter = new TripImageGridAdapter(act, null,
							imgs, options, holder.pics,holder.picIdexMap,
							"PIC_TYPE_TRIPSHARE");
					holder.gv_photo_left.setAdapter(holder.tigAdapter);

					holder.gv_photo_left.setVisibility(View.VISIBLE);

				} else {
					holder.iv_photo_1_left.setVisibility(View.GONE);
					holder.gv_photo_left.setVisibility(View.GONE);

				}

				holder.tv_fans_cnt.setText(String.valueOf(room.getFansCnt()));
				holder.tv_reward.setText(String.valueOf(room.getRewardCnt()) + "人");

				// Same inclusive threshold of 50 as the right side, here applied to iv_fv_left and
				// tv_reward.
				if (room.getRewardCnt() >= 50) {
					holder.iv_fv_left.setImageResource(R.drawable.ic_room_reward_m);
					holder.tv_reward.setTextColor(act.getResources().getColor(R.color.color_ff7500));
				} else {
					holder.iv_fv_left.setImageResource(R.drawable.ic_room_reward);
					holder.tv_reward.setTextColor(act.getResources().getColor(R.color.color_a1a1a1));
				}

				holder.tv_red.setText(String.valueOf((int) room.getRed()));
				// As on the right side, the room travels in the tag so the click always uses the
				// current binding.
				holder.ll_enter_live_room.setTag(room);
				holder.ll_enter_live_room.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LRoom rm = (LRoom) v.getTag();
						if (null != rm) {
							if("Y".equals(rm.getIsService())){
								act.enterLiveRoomProAct(rm);
							}else{
								act.enterRoom(rm);
							}
						}
					}
				});
				if ("Y".equals(room.getIsService())) {
					holder.lb_enter_live_room_id_l.setText(act.getString(R.string.lb_enter_live_room_service));
					holder.iv_enter_live_room_id_l.setImageResource(R.drawable.ic_liveroom_service_new);
				} else {
					holder.lb_enter_live_room_id_l.setText(act.getString(R.string.lb_enter_live_room));
					holder.iv_enter_live_room_id_l.setImageResource(R.drawable.icon_live);
				}

				// Long press on the left bubble opens the same dialog as on the right and also
				// leaves the event unconsumed.
				holder.ll_live_left.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						act.showMoreDialog(msg,null,null);
						return false;
					}
				});
			}
		}
	}

	/**
	 * Caches one row's views, with most fields paired as left and right counterparts. Only
	 * tigAdapter, pics and picIdexMap change after inflation, and showMsg replaces them on each
	 * bind. ll_tags is private, but the outer class can still reach it.
	 */
	static final class LiveViewHolder {
		public CircleImage iv_head_left, iv_head_right;
		public RoundAngleFImageView iv_head_left_f, iv_head_right_f;

		public ImageView iv_photo_1_left, iv_photo_1_right;
		public TextView tv_desc_left, tv_desc_right, tv_loc_left, tv_loc_right,
				tv_name_left, tv_name_right, tv_date, tv_builder_left,
				tv_builder_right;

		public LinearLayout ll_msg_left, ll_msg_right, ll_loc_left,
				ll_loc_right, ll_live_left, ll_live_right, ll_identy_left,
				ll_identy_right;
		public MyGridView gv_photo_left, gv_photo_right;
		/**
		 * Both grids share this one field, so after a bind it holds only the adapter of the side
		 * that was bound last.
		 */
		public TripImageGridAdapter tigAdapter;
		public List<PicWall> pics;
		public Map<String, Integer> picIdexMap;
		public ImageView iv_head_bg_left, iv_head_bg_right;
		private LinearLayout ll_tags;

		public ImageView iv_identy_left, iv_identy_right;
		public TextView tv_identy_left, tv_identy_right;
		// 直播间
		public ImageView iv_fv_left,iv_fv_right;
		public TextView tv_fans_cnt,tv_reward,  tv_red,tv_reward_right;
		public TextView tv_fans_cnt_right,tv_red_right;

		public LinearLayout ll_enter_live_room,ll_enter_live_room_right;
        public ImageView iv_enter_live_room_id, iv_enter_live_room_id_l;
		public TextView lb_enter_live_room_id,lb_enter_live_room_id_l;

	}

    /**
     * Parses the message's tags JSON into OrgTags and rebuilds the tag avatar strip from it. The
     * strip is cleared first so a recycled row does not pile up avatars from earlier messages.
     */
    private static void addTag(final GroupChatAct chatAct, GMsg gMsg, LiveViewHolder holder) {
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // produce OrgTags items rather than untyped maps.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        // An empty tags string leaves the empty list in place. Gson can return null for some
        // inputs, which is why the size check below also tests for null.
        if (!StringUtils.isEmpty(gMsg.getTags()))
            tags = (ArrayList<OrgTags>) DataGson.getInstance().fromJson(gMsg.getTags(), t);
        holder.ll_tags.removeAllViews();
        if (null != tags && tags.size() > 0) {
            int count;
            // At most three tag avatars are shown
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }

            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflating against ll_tags with attach false applies the container's layout
                // params without adding the view. The view is added at the end of the loop body.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);

                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null entry or one without an image gets the placeholder head_no_f instead of a
                // network load.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(),
                            mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // An avatar is clickable only when its tag has a URL; otherwise it is disabled and
                // does nothing when tapped.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The OrgTags comes back from the view tag, and its URL is sent to
                            // ShareStatWebAct under the extra key "url".
                            OrgTags orTags = (OrgTags) view.getTag();
                            Intent intent = new Intent(chatAct, ShareStatWebAct.class);
                            intent.putExtra("url", orTags.getUrl());
                            chatAct.startActivity(intent);
                        }
                    });
                } else {
                    mImg.setEnabled(false);
                }
                // Each avatar is added in list order, so the first three entries of the parsed
                // list are the ones shown.
                holder.ll_tags.addView(btn);
            }
        }
    }

}
