/*
 * Binds a goods message row in a product chat on MsgRowUtil's shared two-sided row. The goods
 * layout is inflated on both sides and wrapped in a Card each, and only the card of the side
 * chosen by MsgRowUtil.isRight is filled. After the date, side, avatar and sending state are set,
 * the card shows the text, a picture grid through TripImageGridAdapter, an optional voice clip and
 * the price. Its buy button leads to sign-in, to a cannot-buy notice or to order creation.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds or recycles the row of a goods message (tp "11") inside a product's own chat (group
 * otp "BS"): text, pictures, voice clip, suggested price and a "buy" button. There is no
 * "introduce" button, since the chat already is the product's.
 */
public class GlobalGoodsInfoBSView {

	public static View getTripShareView(final GroupChatAct act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, DisplayImageOptions options, View view, final GMsg msg,
			int position, LoginUser user, long lastLts) {
		GoodsBSViewHolder holder;
		// The instanceof check keeps rows of other types, whose tag is another holder, from being
		// reused here.
		if (view != null && view.getTag() instanceof GoodsBSViewHolder) {
			holder = (GoodsBSViewHolder) view.getTag();
		} else {
			holder = new GoodsBSViewHolder();
			view = MsgRowUtil.inflate(act, holder, R.layout.view_chat_content_goods_bs);
			holder.left = new Card(holder.content_left);
			holder.right = new Card(holder.content_right);
		}
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		// An empty payload skips parsing; a null result hides both sides and leaves only the date
		// header.
		final XcbGoods goods = StringUtils.isEmpty(msg.getMsg()) ? null : XcbGoods.fromJson(msg.getMsg());
		if (goods == null) {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
			return view;
		}
		boolean right = MsgRowUtil.isRight(act, uoid, msg);
		MsgRowUtil.showSide(act, holder, msg, user, right);
		MsgRowUtil.showSending(act, holder, msg, right);
		Card c = right ? holder.right : holder.left;
		if (!StringUtils.isEmpty(goods.getCon())) {
			c.tv_con.setText(goods.getCon());
			c.tv_con.setVisibility(View.VISIBLE);
		} else {
			c.tv_con.setVisibility(View.GONE);
		}
		// A tap opens the full text in MsgConViewAct; a long press opens the same more dialog as
		// the other rows.
		c.tv_con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, MsgConViewAct.class);
				intent.putExtra("txt", goods.getCon());
				act.startActivity(intent);
			}
		});
		c.tv_con.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				act.showMoreDialog(msg, null, null);
				return true;
			}
		});
		if (goods.getImgs() != null && goods.getImgs().size() > 0) {
			// One picture uses two columns; four get a blank third cell so they show as 2 + 2.
			c.gv_photo.setNumColumns(goods.getImgs().size() == 1 ? 2 : 3);
			List<PicWall> pics = new ArrayList<PicWall>();
			HashMap<String, Integer> picIdexMap = new HashMap<String, Integer>();
			// pics and picIdexMap are filled from the message; TripImageGridAdapter falls back to
			// the grid's own pictures when the map lacks a tapped one.
			PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
			// The list is copied before padding, so the goods object's own list is not changed;
			// for example [a,b,c,d] becomes [a,b,"",c,d].
			List<String> imgs = new ArrayList<String>(goods.getImgs());
			if (imgs.size() == 4) {
				imgs.add(2, "");
			}
			c.gv_photo.setAdapter(new TripImageGridAdapter(act, msg, imgs, options, pics, picIdexMap, "PIC_TYPE_GOODS_PIC"));
			c.gv_photo.setVisibility(View.VISIBLE);
		} else {
			c.gv_photo.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(goods.getVc())) {
			c.ll_audio.setVisibility(View.VISIBLE);
			// isPlay 1 marks the clip the chat reports as playing, so its speaker animates;
			// otherwise a recycled row is reset to the still icon.
			if (1 == msg.getIsPlay()) {
				c.iv_audio.setImageResource(R.anim.anim_audio_share_speeker);
				((AnimationDrawable) c.iv_audio.getDrawable()).start();
			} else {
				c.iv_audio.setImageResource(R.drawable.icon_voice03);
			}
			c.tv_audio_sec.setText(goods.getSec() + "''");
			c.ll_audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This row uses the share audio action, not the group one the voice rows send,
					// and passes the message's gmid along with the clip.
					Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
					player.putExtra("amrUri", goods.getVc());
					player.putExtra("gmid", msg.getGmid());
					LocalBroadcastManager.getInstance(act).sendBroadcast(player);
				}
			});
		} else {
			c.ll_audio.setVisibility(View.GONE);
		}
		// The suggested price is shown in whole yuan, with the unit when there is one.
		if (goods.getSuggestPrice() > 0) {
			// The price is cast to int, so 12.9 shows as 12, followed by "/" and the unit when one
			// is set.
			StringBuilder sb = new StringBuilder(act.getString(R.string.lb_paper_amount_rmb_2,
					String.valueOf((int) goods.getSuggestPrice())));
			if (!StringUtils.isEmpty(goods.getProdUnit())) {
				sb.append("/").append(goods.getProdUnit());
			}
			c.tv_price.setText(sb.toString());
		} else {
			// A zero or negative price clears the text, which a recycled row would otherwise keep.
			c.tv_price.setText("");
		}
		c.tv_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anonymous viewers go to sign-in first, goods that XcbGoods.goodsIsEmpty reports
				// empty only show a notice, and any other goods open CreatePreOrderAct.
				if (act.token_type != null && "anony".equals(act.token_type)) {
					act.startActivity(new Intent(act, LoginSpeAct.class));
				} else if (XcbGoods.goodsIsEmpty(goods)) {
					DialogUtils.showMessage(act, act.getString(R.string.lb_goods_un_buy));
				} else {
					Intent orderIntent = new Intent(act, CreatePreOrderAct.class);
					// In a single chat the message's sender is passed as suggestOid when it is
					// known.
					if (act.isSingleChat && !StringUtils.isEmpty(msg.getOid())) {
						orderIntent.putExtra("suggestOid", msg.getOid());
					}
					orderIntent.putExtra("prod", goods);
					act.startActivity(orderIntent);
				}
			}
		});
		return view;
	}

	/**
	 * The goods card of one side.
	 */
	static final class Card {
		TextView tv_con, tv_audio_sec, tv_price, tv_buy;
		MyGridView gv_photo;
		View ll_audio;
		ImageView iv_audio;

		/**
		 * The views are looked up inside one side's content layout, so the left and right cards
		 * hold separate views with the same ids.
		 */
		Card(View v) {
			tv_con = (TextView) v.findViewById(R.id.view_tv_goods_con);
			gv_photo = (MyGridView) v.findViewById(R.id.view_gv_goods_photo);
			ll_audio = v.findViewById(R.id.view_ll_goods_audio);
			iv_audio = (ImageView) v.findViewById(R.id.view_iv_goods_audio);
			tv_audio_sec = (TextView) v.findViewById(R.id.view_tv_goods_audio_sec);
			tv_price = (TextView) v.findViewById(R.id.view_tv_goods_price);
			tv_buy = (TextView) v.findViewById(R.id.view_tv_goods_buy);
		}
	}

	/**
	 * The row's views, stored as its tag.
	 */
	static final class GoodsBSViewHolder extends MsgRowUtil.RowHolder {
		Card left, right;
	}
}
