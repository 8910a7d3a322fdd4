/*
 * Renders a red-packet chat message as either a right-side or a left-side bubble, each with an
 * avatar, a note and, on the left, organisation tags. getRedPacketView reuses or inflates the row
 * and its RedPacketViewHolder. redPacketFillData then sets the time header and parses the JSON
 * body into a RedPacket. showMsg picks the side from the GroupChatAct's group data (gp, adminIds)
 * and attaches the click that opens the packet screen. The click handlers read the message back
 * from the bubble's tag, so they act on whatever message the row was last bound to.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.redpaper.RedPaperTakeAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.msg.RedPacket;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class RedPacketView {

	/**
	 * 红包展示布局
	 */
	public static View getRedPacketView(Context mContext, String uoid,
			final GroupChatAct act, ImageLoader mLoader,
			DisplayImageOptions head_options, View convertView, GMsg msg,
			LoginUser user, long _lts_title) {
		// The holder caches every child view once per inflated row, so later binds skip the
		// findViewById lookups.
		RedPacketViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new RedPacketViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_chat_msg_red_packet, null);

			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.iv_head_left = (CircleImage) convertView
					.findViewById(R.id.iv_head_left);
			viewHolder.tv_name_left = (TextView) convertView
					.findViewById(R.id.tv_name_left);
			viewHolder.ll_left_msg = (LinearLayout) convertView
					.findViewById(R.id.ll_left_msg);
			viewHolder.ll_rp_left = (LinearLayout) convertView
					.findViewById(R.id.ll_rp_left);
			viewHolder.tv_rps_left_note = (TextView) convertView
					.findViewById(R.id.tv_rps_left_note);

			viewHolder.iv_head_right = (CircleImage) convertView
					.findViewById(R.id.iv_head_right);
			viewHolder.tv_name_right = (TextView) convertView
					.findViewById(R.id.tv_name_right);
			viewHolder.ll_right_msg = (LinearLayout) convertView
					.findViewById(R.id.ll_right_msg);
			viewHolder.ll_rp_right = (LinearLayout) convertView
					.findViewById(R.id.ll_rp_right);
			viewHolder.tv_rps_right_note = (TextView) convertView
					.findViewById(R.id.tv_rps_right_note);

			viewHolder.iv_head_bg_left = (ImageView) convertView
					.findViewById(R.id.iv_head_bg_left);
			viewHolder.ll_identy_left = (LinearLayout) convertView
					.findViewById(R.id.ll_identy_left);

			viewHolder.iv_head_bg_right = (ImageView) convertView
					.findViewById(R.id.iv_head_bg_right);
			viewHolder.ll_identy_right = (LinearLayout) convertView
					.findViewById(R.id.ll_identy_right);

			viewHolder.iv_identy_left = (ImageView) convertView
					.findViewById(R.id.iv_identy_left);
			viewHolder.tv_identy_left = (TextView) convertView
					.findViewById(R.id.tv_identy_left);

			viewHolder.iv_identy_right = (ImageView) convertView
					.findViewById(R.id.iv_identy_right);
			viewHolder.tv_identy_right = (TextView) convertView
					.findViewById(R.id.tv_identy_right);

			viewHolder.ll_tags = (LinearLayout) convertView
					.findViewById(R.id.ll_tags);
			//头像 公众号
			viewHolder.iv_head_left_f = (RoundAngleFImageView) convertView
					.findViewById(R.id.iv_head_left_offical);
			viewHolder.iv_head_right_f = (RoundAngleFImageView) convertView
					.findViewById(R.id.iv_head_right_offical);
			
			convertView.setTag(viewHolder);
		} else if (convertView.getTag() instanceof RedPacketViewHolder) {
			viewHolder = (RedPacketViewHolder) convertView.getTag();
		} else {
			// The tag is not a RedPacketViewHolder, so the recycled view belongs to another layout
			// and cannot be reused. A new row is inflated in its place.
			viewHolder = new RedPacketViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_chat_msg_red_packet, null);

			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.iv_head_left = (CircleImage) convertView
					.findViewById(R.id.iv_head_left);
			viewHolder.tv_name_left = (TextView) convertView
					.findViewById(R.id.tv_name_left);
			viewHolder.ll_left_msg = (LinearLayout) convertView
					.findViewById(R.id.ll_left_msg);
			viewHolder.ll_rp_left = (LinearLayout) convertView
					.findViewById(R.id.ll_rp_left);
			viewHolder.tv_rps_left_note = (TextView) convertView
					.findViewById(R.id.tv_rps_left_note);

			viewHolder.iv_head_right = (CircleImage) convertView
					.findViewById(R.id.iv_head_right);
			viewHolder.tv_name_right = (TextView) convertView
					.findViewById(R.id.tv_name_right);
			viewHolder.ll_right_msg = (LinearLayout) convertView
					.findViewById(R.id.ll_right_msg);
			viewHolder.ll_rp_right = (LinearLayout) convertView
					.findViewById(R.id.ll_rp_right);
			viewHolder.tv_rps_right_note = (TextView) convertView
					.findViewById(R.id.tv_rps_right_note);

			viewHolder.iv_head_bg_left = (ImageView) convertView
					.findViewById(R.id.iv_head_bg_left);
			viewHolder.ll_identy_left = (LinearLayout) convertView
					.findViewById(R.id.ll_identy_left);

			viewHolder.iv_head_bg_right = (ImageView) convertView
					.findViewById(R.id.iv_head_bg_right);
			viewHolder.ll_identy_right = (LinearLayout) convertView
					.findViewById(R.id.ll_identy_right);

			viewHolder.iv_identy_left = (ImageView) convertView
					.findViewById(R.id.iv_identy_left);
			viewHolder.tv_identy_left = (TextView) convertView
					.findViewById(R.id.tv_identy_left);

			viewHolder.iv_identy_right = (ImageView) convertView
					.findViewById(R.id.iv_identy_right);
			viewHolder.tv_identy_right = (TextView) convertView
					.findViewById(R.id.tv_identy_right);

			viewHolder.ll_tags = (LinearLayout) convertView
					.findViewById(R.id.ll_tags);
			//头像 公众号
			viewHolder.iv_head_left_f = (RoundAngleFImageView) convertView
					.findViewById(R.id.iv_head_left_offical);
			viewHolder.iv_head_right_f = (RoundAngleFImageView) convertView
					.findViewById(R.id.iv_head_right_offical);
			convertView.setTag(viewHolder);
		}
		// Filling runs on every call, whether the row is new or recycled, so each bind must
		// overwrite every field it may have set before.
		redPacketFillData(mContext, uoid, act, mLoader, head_options,
				viewHolder, msg, user, _lts_title);
		return convertView;
	}

	private static void redPacketFillData(Context mContext, String uoid,
			final GroupChatAct act, ImageLoader mLoader,
			DisplayImageOptions head_options, RedPacketViewHolder holder,
			GMsg msg, LoginUser user, long _lts_title) {
		// The header shows only for a positive timestamp when _lts_title is -1 or differs from the
		// message's group timestamp. For example, lts 1000 with glts equal to _lts_title hides the
		// header.
		if (msg.getLts() > 0
				&& (_lts_title != msg.getGlts() || _lts_title == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);

			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg
						.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(
						msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}

		RedPacket rp = null;
		// An empty body is not parsed, so rp stays null and both bubbles are hidden.
		if (!StringUtils.isEmpty(msg.getMsg())) {
			// If parsing returns null, the else branch below hides both bubbles, just as it does
			// for an empty body.
			rp = RedPacket.fromJson(msg.getMsg());
		}

		if (rp != null) {
			showMsg(act, uoid, mLoader, head_options, holder, msg, user, rp);
		} else {
			holder.ll_left_msg.setVisibility(View.GONE);
			holder.ll_right_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills exactly one bubble and hides the other, so a recycled row never shows both sides. The
	 * user, act.forbidden and act.adminIds are passed straight to ChatHeadUtil for the avatar and
	 * identity badge.
	 */
	private static void showMsg(final GroupChatAct act, String uoid,
			ImageLoader mLoader, DisplayImageOptions head_options,
			RedPacketViewHolder holder, GMsg msg, LoginUser user, RedPacket rp) {

		// Right side when act.gp is set and: the group type is not "25" and the user sent the
		// message; or in a type "25" group with an owner id, the user is the owner or an admin and
		// sent it; or the user is neither owner nor admin and the message is the user's own or
		// comes from someone who is neither owner nor admin; or adminIds is null or empty, the
		// user is not the owner, and the sender is not the owner or is the user. Every other case,
		// including a null act.gp, goes left.
		if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg
				.getOid()))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid())
						&& "25".equals(act.gp.getTp())
						&& uoid.equals(act.gp.getOid()) && uoid.equals(msg
						.getOid()))
				|| (act.gp != null
						&& !StringUtils.isEmpty(act.gp.getOid())
						&& "25".equals(act.gp.getTp())
						&& act.adminIds != null
						&& act.adminIds.size() > 0
						&& act.adminIds.contains(uoid) && uoid.equals(msg
						.getOid()))
				|| (act.gp != null
						&& !StringUtils.isEmpty(act.gp.getOid())
						&& "25".equals(act.gp.getTp())
						&& !uoid.equals(act.gp.getOid())
						&& act.adminIds != null
						&& act.adminIds.size() > 0
						&& !act.adminIds.contains(uoid)
						&& (!act.gp.getOid().equals(msg.getOid())
								&& act.adminIds != null
								&& act.adminIds.size() > 0
								&& !act.adminIds.contains(msg.getOid()) || uoid
								.equals(msg.getOid())))
				|| (act.gp != null
						&& !StringUtils.isEmpty(act.gp.getOid())
						&& "25".equals(act.gp.getTp())
						&& !uoid.equals(act.gp.getOid())
						&& (act.adminIds == null || act.adminIds.size() == 0) && (!act.gp.getOid().equals(
						msg.getOid()) || uoid.equals(msg.getOid())))) {

			// An empty note is written as "" explicitly so a recycled row does not keep the
			// previous message's note.
			if (!StringUtils.isEmpty(rp.getNt())) {
				holder.tv_rps_right_note.setText(rp.getNt());
			} else {
				holder.tv_rps_right_note.setText("");
			}
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden,
					act.adminIds, "right", holder.iv_head_bg_right,
					holder.ll_identy_right, holder.iv_identy_right,
					holder.tv_identy_right, holder.iv_head_right,
					holder.iv_head_right_f,true);

			// Sender names are shown only on the left bubble, so the right-side name is blanked
			// and hidden.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);
			// The bound message is stored on the bubble, and the listener reads it from there when
			// tapped.
			holder.ll_rp_right.setTag(msg);
			holder.ll_rp_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A session whose token_type is "anony" is sent to the login screen instead of
					// opening the packet.
					if (act.token_type != null && "anony".equals(act.token_type)) {
						act.startActivity(new Intent(act, LoginSpeAct.class));
					} else {
						GMsg tagMsg = (GMsg) v.getTag();
						// The body is parsed again at click time; a null result makes the tap do
						// nothing.
						RedPacket rpt = RedPacket.fromJson(tagMsg.getMsg());
						if (rpt != null) {
							// Group chats open RedPaperTakeAct with the packet's sts under the key
							// "sts". Single chats open RedPacketWebActivity and pass that same sts
							// value under the key "lts".
							if (!act.isSingleChat) {
								Intent intent = new Intent(act,
										RedPaperTakeAct.class);
								intent.putExtra("mid", tagMsg.getMid());
								intent.putExtra("sts", rpt.getSts());
								intent.putExtra("sign", rpt.getSign());
								act.startActivity(intent);
							} else {
								Intent rpsIntent = new Intent(act,
										RedPacketWebActivity.class);
								rpsIntent.putExtra("mid", tagMsg.getMid());
								rpsIntent.putExtra("lts", rpt.getSts());
								rpsIntent.putExtra("sign", rpt.getSign());
								act.startActivity(rpsIntent);
							}
						}
					}
				}
			});
			// Setting both visibilities every time matters because the same row may have shown a
			// left bubble before.
			holder.ll_right_msg.setVisibility(View.VISIBLE);
			holder.ll_left_msg.setVisibility(View.GONE);
		} else {
			// Same rule as the right side: an empty note is cleared so no stale text remains.
			if (!StringUtils.isEmpty(rp.getNt())) {
				holder.tv_rps_left_note.setText(rp.getNt());
			} else {
				holder.tv_rps_left_note.setText("");
			}

			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden,
					act.adminIds, "left", holder.iv_head_bg_left,
					holder.ll_identy_left, holder.iv_identy_left,
					holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f,
					true);
			// 添加标签
			addTag(act, msg, holder);
			// 显示平台昵称,否则显示昵称
			String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
			// The nickname from ChatHeadUtil takes priority over msg.getNm(). When both are empty,
			// the text is cleared and the visibility is left as it was.
			if (!StringUtils.isEmpty(nkm)) {
				holder.tv_name_left.setText(nkm);
				holder.tv_name_left.setVisibility(View.VISIBLE);
			} else {
				if (!StringUtils.isEmpty(msg.getNm())) {
					holder.tv_name_left.setText(msg.getNm());
					holder.tv_name_left.setVisibility(View.VISIBLE);
				} else {
					holder.tv_name_left.setText("");
				}
			}

			holder.tv_name_right.setVisibility(View.GONE);
			// This runs after the name logic above, so in a single chat the left name is hidden
			// even when a nickname was found.
			if (act.isSingleChat) {
				holder.tv_name_left.setVisibility(View.GONE);
			}

			holder.ll_rp_left.setTag(msg);
			holder.ll_rp_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (act.token_type != null && "anony".equals(act.token_type)) {
						act.startActivity(new Intent(act, LoginSpeAct.class));
					} else {
						GMsg tagMsg = (GMsg) v.getTag();
						RedPacket rpt = RedPacket.fromJson(tagMsg.getMsg());
						// Unlike the right bubble, the left bubble always opens RedPaperTakeAct,
						// in single chats as well as in group chats.
						if (rpt != null) {
							Intent intent = new Intent(act,
									RedPaperTakeAct.class);
							intent.putExtra("mid", tagMsg.getMid());
							intent.putExtra("sts", rpt.getSts());
							intent.putExtra("sign", rpt.getSign());
							act.startActivity(intent);
						}
					}
				}
			});
			holder.ll_left_msg.setVisibility(View.VISIBLE);
			holder.ll_right_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses the message's tags JSON into a list of OrgTags and shows at most the first three as
	 * small avatars. For example, 5 tags give count 3, and 2 tags give count 2.
	 */
	private static void addTag(final GroupChatAct chatAct, GMsg gMsg,
			RedPacketViewHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// The TypeToken keeps the generic element type, so Gson builds OrgTags objects rather than
		// plain maps.
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		// An empty tags string keeps the empty list. If Gson returns null, the null check below
		// skips drawing any tags.
		if (!StringUtils.isEmpty(gMsg.getTags()))
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);

		// Old tag views are removed first; without this, a recycled row would add new tags on top
		// of those from its last message.
		holder.ll_tags.removeAllViews();
		if (tags != null && tags.size() > 0) {
			int count = 0;
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				View btn = LayoutInflater.from(chatAct).inflate(
						R.layout.item_tags_msg_avatar, holder.ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				
				// A null tag or one without an image URL gets the head_no_f placeholder.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(),
							mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// Only tags that have a url become clickable and open ShareStatWebAct with it. The
				// listener reads the OrgTags from the view's tag, and tags without a url are
				// disabled.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrgTags orTags = (OrgTags) v.getTag();
							Intent intent = new Intent(chatAct,
									ShareStatWebAct.class);
							intent.putExtra("url", orTags.getUrl());
							chatAct.startActivity(intent);
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(btn);
			}
		}
	}

	/**
	 * Fields come in left/right pairs that mirror the two bubbles, and ll_tags is filled only on
	 * the left side.
	 */
	static final class RedPacketViewHolder {
		public TextView tv_date;
		
		public RoundAngleFImageView iv_head_left_f,  iv_head_right_f;
		public CircleImage iv_head_left, iv_head_right;
		public TextView tv_name_left, tv_name_right;
		public TextView tv_rps_left_note, tv_rps_right_note;
		public LinearLayout ll_left_msg, ll_right_msg;
		public LinearLayout ll_rp_left, ll_rp_right;
		public ImageView iv_head_bg_left, iv_head_bg_right;
		public LinearLayout ll_identy_left, ll_identy_right;
		public ImageView iv_identy_left, iv_identy_right;
		public TextView tv_identy_left, tv_identy_right;
		private LinearLayout ll_tags;
	}
}
