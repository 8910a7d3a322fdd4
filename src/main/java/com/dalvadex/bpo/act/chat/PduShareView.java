/*
 * Fills one chat row for a shared-product message. It reuses the holder when the recycled view
 * carries one, and otherwise inflates a fresh row and wraps each side's content in a Card. The
 * message text is parsed as PduShare JSON, and when that gives null both bubbles are hidden.
 * Otherwise the sender's side picks the left or right Card, which gets the cover, texts, like
 * count and icon, plus listeners that pass the message, the parsed product and the list position
 * back to the GroupChatAct.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.PduShare;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RectImageView;

/**
 * Builds or recycles the row of a shared travel product (tp "50"): cover, name, description and
 * a like / forward / more bar. Every action first asks the chat to check that the product is
 * still on sale (checkPdu): a tap previews the product ("1"), like is "0", more is "2" and
 * forward is "3".
 */
public class PduShareView {

	public static View getPduShareView(final GroupChatAct act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, DisplayImageOptions dis_options, View view, final GMsg msg,
			final int position, LoginUser user, long lastLts) {
		PduShareViewHolder holder;
		// The instanceof test keeps a row recycled from another message type from being cast to
		// this holder; such a row is inflated anew instead.
		if (view != null && view.getTag() instanceof PduShareViewHolder) {
			holder = (PduShareViewHolder) view.getTag();
		} else {
			holder = new PduShareViewHolder();
			view = MsgRowUtil.inflate(act, holder, R.layout.view_chat_content_pdu);
			// Both Cards are built once per inflated row and kept in the holder, so later binds
			// reach their views without new lookups.
			holder.left = new Card(holder.content_left);
			holder.right = new Card(holder.content_right);
		}
		// The date runs before the parse check, so it is set even when both bubbles are hidden
		// below.
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		final PduShare p = PduShare.fromJson(msg.getMsg());
		if (p == null) {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
			return view;
		}
		boolean right = MsgRowUtil.isRight(act, uoid, msg);
		MsgRowUtil.showSide(act, holder, msg, user, right);
		MsgRowUtil.showSending(act, holder, msg, right);
		// Only the chosen side's Card is filled; showing or hiding the sides is left to showSide.
		Card c = right ? holder.right : holder.left;
		if (!StringUtils.isEmpty(p.getBg())) {
			mLoader.displayImage(p.getBg(), c.iv_bg, dis_options);
		} else {
			// Setting the placeholder matters on a recycled card, whose ImageView would otherwise
			// keep the previous product's cover.
			c.iv_bg.setImageResource(R.drawable.disc_empty);
		}
		c.tv_name.setText(p.getName());
		c.tv_desc.setText(p.getDesc());
		c.tv_desc.setVisibility(StringUtils.isEmpty(p.getDesc()) ? View.GONE : View.VISIBLE);
		// From 10000 on, likes are shown in units of ten thousand.
		if (msg.getFvr() < 10000) {
			c.tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
		} else {
			// Integer division truncates: 25300 likes gives 2, and the remainder is dropped from
			// the label.
			long fvCnt = msg.getFvr() / 10000;
			c.tv_fv_cnt.setText(act.getString(R.string.lb_start_more_million, fvCnt));
		}
		c.iv_fv.setImageResource("Y".equals(msg.getBf()) ? R.drawable.icon_chat_fv_active : R.drawable.icon_chat_fv);
		// Listeners are replaced on every bind so a recycled card acts on the current msg, p and
		// position, not those it was first built for.
		c.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.checkPdu(msg, p, "1", position);
			}
		});
		c.root.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				act.showMoreDialog(msg, p, null);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		c.ll_fv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A product already liked ignores further taps.
				if (!"Y".equals(msg.getBf())) {
					act.checkPdu(msg, p, "0", position);
				}
			}
		});
		c.tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.checkPdu(msg, p, "3", position);
			}
		});
		c.iv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An anonymous session is sent to the login screen instead of the "2" check.
				if (act.token_type != null && "anony".equals(act.token_type)) {
					act.startActivity(new Intent(act, LoginSpeAct.class));
				} else {
					act.checkPdu(msg, p, "2", position);
				}
			}
		});
		return view;
	}

	/**
	 * The product card of one side.
	 */
	static final class Card {
		/**
		 * ll_fv and tv_share stay plain Views because only click listeners are set on them.
		 */
		View root, ll_fv, tv_share;
		RectImageView iv_bg;
		TextView tv_name, tv_desc, tv_fv_cnt;
		ImageView iv_fv, iv_more;

		Card(View v) {
			root = v;
			iv_bg = (RectImageView) v.findViewById(R.id.view_iv_pdu_bg);
			tv_name = (TextView) v.findViewById(R.id.view_tv_pdu_name);
			tv_desc = (TextView) v.findViewById(R.id.view_tv_pdu_desc);
			ll_fv = v.findViewById(R.id.view_ll_pdu_fv);
			iv_fv = (ImageView) v.findViewById(R.id.view_iv_pdu_fv);
			tv_fv_cnt = (TextView) v.findViewById(R.id.view_tv_pdu_fv_cnt);
			tv_share = v.findViewById(R.id.view_tv_pdu_share);
			iv_more = (ImageView) v.findViewById(R.id.view_iv_pdu_more);
		}
	}

	/**
	 * The row's views, stored as its tag.
	 */
	static final class PduShareViewHolder extends MsgRowUtil.RowHolder {
		Card left, right;
	}
}
