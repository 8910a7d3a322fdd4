package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The two-sided chat row (layout view_item_chat_row) shared by the single picture, voice,
 * location, product share, BS goods and unknown-type rows: date header, avatars, name, tag
 * avatars, the sending spinner and a content area on each side into which the row view puts its
 * own content layout. The side and date rules are the ones every row of the chat uses.
 */
final class MsgRowUtil {

	private MsgRowUtil() {
	}

	/**
	 * The views of one two-sided row; each row view keeps its own holder subclass as the tag.
	 */
	static class RowHolder {
		TextView tv_date;
		LinearLayout ll_msg_left, ll_msg_right;
		CircleImage iv_head_left, iv_head_right;
		RoundAngleFImageView iv_head_left_f, iv_head_right_f;
		ImageView iv_head_bg_left, iv_head_bg_right;
		LinearLayout ll_identy_left, ll_identy_right;
		ImageView iv_identy_left, iv_identy_right;
		TextView tv_identy_left, tv_identy_right;
		TextView tv_name_left, tv_name_right;
		LinearLayout ll_tags;
		View pb_sending;
		/** The content layout inflated on each side. */
		View content_left, content_right;
	}

	/**
	 * Inflates the row with contentLayout on both sides and fills the holder's row views.
	 */
	static View inflate(GroupChatAct act, RowHolder h, int contentLayout) {
		View v = LayoutInflater.from(act).inflate(R.layout.view_item_chat_row, null);
		h.tv_date = (TextView) v.findViewById(R.id.tv_date);
		h.ll_msg_left = (LinearLayout) v.findViewById(R.id.ll_msg_left);
		h.ll_msg_right = (LinearLayout) v.findViewById(R.id.ll_msg_right);
		h.iv_head_left = (CircleImage) v.findViewById(R.id.iv_head_left);
		h.iv_head_right = (CircleImage) v.findViewById(R.id.iv_head_right);
		h.iv_head_left_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_left_offical);
		h.iv_head_right_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_right_offical);
		h.iv_head_bg_left = (ImageView) v.findViewById(R.id.iv_head_bg_left);
		h.iv_head_bg_right = (ImageView) v.findViewById(R.id.iv_head_bg_right);
		h.ll_identy_left = (LinearLayout) v.findViewById(R.id.ll_identy_left);
		h.ll_identy_right = (LinearLayout) v.findViewById(R.id.ll_identy_right);
		h.iv_identy_left = (ImageView) v.findViewById(R.id.iv_identy_left);
		h.iv_identy_right = (ImageView) v.findViewById(R.id.iv_identy_right);
		h.tv_identy_left = (TextView) v.findViewById(R.id.tv_identy_left);
		h.tv_identy_right = (TextView) v.findViewById(R.id.tv_identy_right);
		h.tv_name_left = (TextView) v.findViewById(R.id.tv_name_left);
		h.tv_name_right = (TextView) v.findViewById(R.id.tv_name_right);
		h.ll_tags = (LinearLayout) v.findViewById(R.id.ll_tags);
		h.pb_sending = v.findViewById(R.id.view_pb_sending);
		FrameLayout left = (FrameLayout) v.findViewById(R.id.view_fl_content_left);
		FrameLayout right = (FrameLayout) v.findViewById(R.id.view_fl_content_right);
		h.content_left = LayoutInflater.from(act).inflate(contentLayout, left, false);
		h.content_right = LayoutInflater.from(act).inflate(contentLayout, right, false);
		left.addView(h.content_left);
		right.addView(h.content_right);
		v.setTag(h);
		return v;
	}

	/**
	 * The date header: shown when lts is positive and lastLts is -1 or differs from this
	 * message's glts; today's messages show the time only.
	 */
	static void showDate(TextView tv_date, GMsg msg, long lastLts) {
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			tv_date.setVisibility(View.VISIBLE);
			if (DateUtil.isToday(msg.getLts())) {
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			tv_date.setVisibility(View.GONE);
		}
	}

	/**
	 * Whether the message goes on the right (the viewer's side). Outside type "25" rooms only the
	 * viewer's own messages do. In a "25" room the owner and admins see their own messages
	 * right; a plain member sees right their own messages and those of senders who are neither
	 * owner nor admin.
	 */
	static boolean isRight(GroupChatAct act, String uoid, GMsg msg) {
		if (act.gp == null) {
			return false;
		}
		if (!"25".equals(act.gp.getTp())) {
			return uoid.equals(msg.getOid());
		}
		String owner = act.gp.getOid();
		if (StringUtils.isEmpty(owner)) {
			return false;
		}
		boolean mine = uoid.equals(msg.getOid());
		if (uoid.equals(owner)) {
			return mine;
		}
		if (act.adminIds == null) {
			return !owner.equals(msg.getOid()) || mine;
		}
		if (act.adminIds.size() == 0) {
			return mine || !owner.equals(msg.getOid());
		}
		if (act.adminIds.contains(uoid)) {
			return mine;
		}
		return mine || (!owner.equals(msg.getOid()) && !act.adminIds.contains(msg.getOid()));
	}

	/**
	 * The bubble of a text-like message, as the text rows choose it: green for the viewer's own
	 * messages, blue on the left for the owner and admins of a type "25" room, else white.
	 */
	static int bubbleRes(GroupChatAct act, String uoid, GMsg msg, boolean right) {
		if (right) {
			return uoid.equals(msg.getOid()) ? R.drawable.img_chat_wallet_right_text_green
					: R.drawable.img_chat_wallet_left_text_white;
		}
		if (act.gp != null && "25".equals(act.gp.getTp()) && (msg.getOid() != null && msg.getOid().equals(act.gp.getOid())
				|| act.adminIds != null && act.adminIds.contains(msg.getOid()))) {
			return R.drawable.img_chat_wallet_right_text_blue;
		}
		return R.drawable.img_chat_wallet_left_text_white;
	}

	/**
	 * Shows one side of the row with its avatar; the left side also gets the sender's name
	 * (hidden in a single chat) and the tag avatars.
	 */
	static void showSide(GroupChatAct act, RowHolder h, GMsg msg, LoginUser user, boolean right) {
		h.ll_msg_right.setVisibility(right ? View.VISIBLE : View.GONE);
		h.ll_msg_left.setVisibility(right ? View.GONE : View.VISIBLE);
		if (right) {
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right",
					h.iv_head_bg_right, h.ll_identy_right, h.iv_identy_right, h.tv_identy_right,
					h.iv_head_right, h.iv_head_right_f, true);
			h.tv_name_right.setText("");
			h.tv_name_right.setVisibility(View.GONE);
			return;
		}
		ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left",
				h.iv_head_bg_left, h.ll_identy_left, h.iv_identy_left, h.tv_identy_left,
				h.iv_head_left, h.iv_head_left_f, true);
		// A locally stored nickname wins over the name in the message.
		String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
		h.tv_name_left.setText(!StringUtils.isEmpty(nkm) ? nkm : (msg.getNm() == null ? "" : msg.getNm()));
		h.tv_name_left.setVisibility(act.isSingleChat ? View.GONE : View.VISIBLE);
		addTag(act, msg, h.ll_tags);
	}

	/**
	 * Up to three organisation tag avatars from the message's tag JSON; one with a url opens it.
	 */
	static void addTag(final GroupChatAct act, GMsg msg, ViewGroup ll_tags) {
		ll_tags.removeAllViews();
		if (StringUtils.isEmpty(msg.getTags())) {
			return;
		}
		List<OrgTags> tags = DataGson.getInstance().fromJson(msg.getTags(), new TypeToken<ArrayList<OrgTags>>() {
		}.getType());
		if (tags == null) {
			return;
		}
		for (int i = 0; i < tags.size() && i < 3; i++) {
			final OrgTags tag = tags.get(i);
			View btn = LayoutInflater.from(act).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
			ImageView img = (ImageView) btn.findViewById(R.id.iv_head_offical);
			if (!StringUtils.isEmpty(tag.getImg())) {
				ImageLoader.getInstance().displayImage(tag.getImg(), img, ImageUtil.getHeadFOptionsInstance());
			} else {
				img.setImageResource(R.drawable.head_no_f);
			}
			if (!StringUtils.isEmpty(tag.getUrl())) {
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act, ShareStatWebAct.class);
						intent.putExtra("url", tag.getUrl());
						act.startActivity(intent);
					}
				});
			}
			ll_tags.addView(btn);
		}
	}

	/**
	 * The sending spinner of an own message that still has a tmpid: on its first bind the
	 * message is marked committing and the chat's 30 s timer is started, which clears the mark.
	 */
	static void showSending(GroupChatAct act, RowHolder h, GMsg msg, boolean right) {
		if (!right || StringUtils.isEmpty(msg.getTmpid())) {
			h.pb_sending.setVisibility(View.GONE);
			return;
		}
		if (!act.countMap.containsKey(msg.getTmpid())) {
			msg.setCommitting(true);
			act.addLoadCount(msg.getTmpid());
		}
		h.pb_sending.setVisibility(msg.isCommitting() ? View.VISIBLE : View.GONE);
	}
}
