/*
 * Builds and binds one chat list row for a goods order confirmation message. getView reuses the
 * recycled row only when its tag is the holder type; otherwise it inflates the layout, looks up
 * each child view into a GlobalGoodsPayInfoHolder and stores the holder as the view's tag.
 * goodsPayInfoFillData then parses the message body into XcbGoodsPayInfo. It fills the right half
 * when the sender is the current user and the left half otherwise, and it calls addTag only for
 * the left half to draw tag avatars. Click handlers open a web page, a text viewer or send a local
 * broadcast asking for audio playback, and they read their data from view tags at click time.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.send.BtnWebAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.goods.XcbGoodsPayInfo;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.HttpUtil;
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
 * Holds only static methods, so it keeps no state between rows; all per-row state lives in the
 * holder attached to each row view.
 */
public class GlobalGoodsConfirmView {

	/**
	 * The act parameter supplies the context and the group state read while binding (gp,
	 * forbidden, adminIds, isSingleChat). uoid is the current user's id; it picks the side and is
	 * compared with the payer id. lastLts is compared with the message's getGlts() to decide
	 * whether the date header shows. The returned view may be a newly inflated one rather than v,
	 * so the caller must use the return value.
	 */
	public static View getView(final GroupChatAct act, String uoid, View v,
			final GMsg gMsg, LoginUser fLoginUser, long lastLts){
		GlobalGoodsPayInfoHolder holder ;
		// A null view means the list has no row to recycle, so the layout is inflated and every
		// child is looked up once.
		if (null == v) {
			holder = new GlobalGoodsPayInfoHolder();
			// With a null root, the layout parameters declared on the layout's root element are
			// not resolved against a parent at inflation time.
			v = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_global_goods_confirm, null);
			holder.iv_head_left = (CircleImage) v
					.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) v
					.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) v.findViewById(R.id.tv_date);

			holder.tv_name_left = (TextView) v.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) v
					.findViewById(R.id.ll_msg_left);

			holder.tv_name_right = (TextView) v
					.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) v
					.findViewById(R.id.ll_msg_right);

			holder.iv_head_bg_left = (ImageView) v
					.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) v
					.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) v
					.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) v
					.findViewById(R.id.ll_identy_right);
			holder.ll_confirm_left = (LinearLayout) v
					.findViewById(R.id.ll_confirm_left);
			holder.tv_cnt_left = (TextView) v
					.findViewById(R.id.tv_cnt_left);
			holder.tv_confirm_left = (TextView) v
					.findViewById(R.id.tv_confirm_left);
			holder.ll_tv_confirm_left = (LinearLayout) v
					.findViewById(R.id.ll_tv_confirm_left);
			holder.tv_samt_left = (TextView) v
					.findViewById(R.id.tv_samt_left);
			holder.tv_ctn_left = (TextView) v.findViewById(R.id.tv_ctn_left);

			holder.gv_photo_left = (MyGridView)v.findViewById(R.id.gv_photo_left);

			holder.ll_left_audio_dis_id = (LinearLayout) v
					.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id = (ImageView) v
					.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id = (TextView) v
					.findViewById(R.id.tv_left_audio_time_id);

			holder.tv_order_code_left = (TextView)v.findViewById(R.id.tv_order_code_left);
			holder.iv_head_order_left = (CircleImage) v
					.findViewById(R.id.iv_head_order_left);
			holder.tv_order_by_who_left = (TextView) v
					.findViewById(R.id.tv_order_by_who_left);
			holder.tv_order_price_left = (TextView) v
					.findViewById(R.id.tv_order_price_left);
			holder.tv_goods_style_left = (TextView) v
					.findViewById(R.id.tv_goods_style_left);
			holder.tv_person_left = (TextView) v
					.findViewById(R.id.tv_person_left);
			holder.tv_addres_left = (TextView) v
					.findViewById(R.id.tv_addres_left);
			holder.tv_phone_left = (TextView) v
					.findViewById(R.id.tv_phone_left);

			holder.ll_confirm_right = (LinearLayout) v
					.findViewById(R.id.ll_confirm_right);
			holder.tv_cnt_right = (TextView) v
					.findViewById(R.id.tv_cnt_right);
			holder.tv_confirm_right = (TextView) v
					.findViewById(R.id.tv_confirm_right);
			holder.ll_tv_confirm_right = (LinearLayout) v
					.findViewById(R.id.ll_tv_confirm_right);

			holder.tv_samt_right = (TextView) v
					.findViewById(R.id.tv_samt_right);
			holder.tv_ctn_right = (TextView) v
					.findViewById(R.id.tv_ctn_right);

			holder.gv_photo_right = (MyGridView)v.findViewById(R.id.gv_photo_right);

			holder.ll_right_audio_dis_id = (LinearLayout) v
					.findViewById(R.id.ll_right_audio_dis_id);
			holder.iv_right_audio_speeker_id = (ImageView) v
					.findViewById(R.id.iv_right_audio_speeker_id);
			holder.tv_right_audio_time_id = (TextView) v
					.findViewById(R.id.tv_right_audio_time_id);

			holder.tv_order_code_right = (TextView)v.findViewById(R.id.tv_order_code_right);
			holder.iv_head_order_right = (CircleImage) v
					.findViewById(R.id.iv_head_order_right);
			holder.tv_order_by_who_right = (TextView) v
					.findViewById(R.id.tv_order_by_who_right);
			holder.tv_order_price_right = (TextView) v
					.findViewById(R.id.tv_order_price_right);
			holder.tv_goods_style_right = (TextView) v
					.findViewById(R.id.tv_goods_style_right);
			holder.tv_person_right = (TextView) v
					.findViewById(R.id.tv_person_right);
			holder.tv_addres_right = (TextView) v
					.findViewById(R.id.tv_addres_right);
			holder.tv_phone_right = (TextView) v
					.findViewById(R.id.tv_phone_right);

			holder.iv_identy_left = (ImageView) v
					.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) v
					.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) v
					.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) v
					.findViewById(R.id.tv_identy_right);

			holder.v_line_confirm_left = v
					.findViewById(R.id.v_line_confirm_left);
			holder.v_line_confirm_right = v
					.findViewById(R.id.v_line_confirm_right);

			holder.ll_tags = (LinearLayout) v
					.findViewById(R.id.ll_tags);

			holder.iv_head_left_f = (RoundAngleFImageView) v
					.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) v
					.findViewById(R.id.iv_head_right_offical);
			// Keeping the holder as the tag lets later calls for this recycled row skip all
			// findViewById lookups.
			v.setTag(holder);
		} else {
			// The list can hand over a row that was built for another message type. That row has a
			// different tag and lacks these ids, so casting or reusing it would fail, and a fresh
			// row is built instead.
			if (v.getTag() instanceof GlobalGoodsPayInfoHolder) {
				holder = (GlobalGoodsPayInfoHolder) v.getTag();
			} else {
				// These lookups duplicate the first branch, so a view added to the holder must be
				// looked up in both places or recycled-but-foreign rows will leave it null.
				holder = new GlobalGoodsPayInfoHolder();
				v = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_global_goods_confirm, null);
				holder.iv_head_left = (CircleImage) v
						.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) v
						.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) v.findViewById(R.id.tv_date);

				holder.tv_name_left = (TextView) v
						.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) v
						.findViewById(R.id.ll_msg_left);

				holder.tv_name_right = (TextView) v
						.findViewById(R.id.tv_name_right);
				holder.ll_msg_right = (LinearLayout) v
						.findViewById(R.id.ll_msg_right);

				holder.iv_head_bg_left = (ImageView) v
						.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) v
						.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) v
						.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) v
						.findViewById(R.id.ll_identy_right);
				holder.ll_confirm_left = (LinearLayout) v
						.findViewById(R.id.ll_confirm_left);
				holder.tv_cnt_left = (TextView) v
						.findViewById(R.id.tv_cnt_left);
				holder.tv_confirm_left = (TextView) v
						.findViewById(R.id.tv_confirm_left);
				holder.ll_tv_confirm_left = (LinearLayout) v
						.findViewById(R.id.ll_tv_confirm_left);
				holder.tv_samt_left = (TextView) v
						.findViewById(R.id.tv_samt_left);
				holder.tv_ctn_left = (TextView) v.findViewById(R.id.tv_ctn_left);

				holder.gv_photo_left = (MyGridView)v.findViewById(R.id.gv_photo_left);

				holder.ll_left_audio_dis_id = (LinearLayout) v
						.findViewById(R.id.ll_left_audio_dis_id);
				holder.iv_left_audio_speeker_id = (ImageView) v
						.findViewById(R.id.iv_left_audio_speeker_id);
				holder.tv_left_audio_time_id = (TextView) v
						.findViewById(R.id.tv_left_audio_time_id);

				holder.tv_order_code_left = (TextView)v.findViewById(R.id.tv_order_code_left);
				holder.iv_head_order_left = (CircleImage) v
						.findViewById(R.id.iv_head_order_left);
				holder.tv_order_by_who_left = (TextView) v
						.findViewById(R.id.tv_order_by_who_left);
				holder.tv_order_price_left = (TextView) v
						.findViewById(R.id.tv_order_price_left);
				holder.tv_goods_style_left = (TextView) v
						.findViewById(R.id.tv_goods_style_left);
				holder.tv_person_left = (TextView) v
						.findViewById(R.id.tv_person_left);
				holder.tv_addres_left = (TextView) v
						.findViewById(R.id.tv_addres_left);
				holder.tv_phone_left = (TextView) v
						.findViewById(R.id.tv_phone_left);

				holder.ll_confirm_right = (LinearLayout) v
						.findViewById(R.id.ll_confirm_right);
				holder.tv_cnt_right = (TextView) v
						.findViewById(R.id.tv_cnt_right);
				holder.tv_confirm_right = (TextView) v
						.findViewById(R.id.tv_confirm_right);
				holder.ll_tv_confirm_right = (LinearLayout) v
						.findViewById(R.id.ll_tv_confirm_right);

				holder.tv_samt_right = (TextView) v
						.findViewById(R.id.tv_samt_right);
				holder.tv_ctn_right = (TextView) v
						.findViewById(R.id.tv_ctn_right);

				holder.gv_photo_right = (MyGridView)v.findViewById(R.id.gv_photo_right);

				holder.ll_right_audio_dis_id = (LinearLayout) v
						.findViewById(R.id.ll_right_audio_dis_id);
				holder.iv_right_audio_speeker_id = (ImageView) v
						.findViewById(R.id.iv_right_audio_speeker_id);
				holder.tv_right_audio_time_id = (TextView) v
						.findViewById(R.id.tv_right_audio_time_id);

				holder.tv_order_code_right = (TextView)v.findViewById(R.id.tv_order_code_right);
				holder.iv_head_order_right = (CircleImage) v
						.findViewById(R.id.iv_head_order_right);
				holder.tv_order_by_who_right = (TextView) v
						.findViewById(R.id.tv_order_by_who_right);
				holder.tv_order_price_right = (TextView) v
						.findViewById(R.id.tv_order_price_right);
				holder.tv_goods_style_right = (TextView) v
						.findViewById(R.id.tv_goods_style_right);
				holder.tv_person_right = (TextView) v
						.findViewById(R.id.tv_person_right);
				holder.tv_addres_right = (TextView) v
						.findViewById(R.id.tv_addres_right);
				holder.tv_phone_right = (TextView) v
						.findViewById(R.id.tv_phone_right);

				holder.iv_identy_left = (ImageView) v
						.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) v
						.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) v
						.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) v
						.findViewById(R.id.tv_identy_right);

				holder.v_line_confirm_left = v
						.findViewById(R.id.v_line_confirm_left);
				holder.v_line_confirm_right = v
						.findViewById(R.id.v_line_confirm_right);

				holder.ll_tags = (LinearLayout) v
						.findViewById(R.id.ll_tags);

				holder.iv_head_left_f = (RoundAngleFImageView) v
						.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) v
						.findViewById(R.id.iv_head_right_offical);
				v.setTag(holder);
			}
		}
		// Binding runs on every path, whether the row was reused or newly inflated, because a
		// recycled row still shows the previous message's data.
		goodsPayInfoFillData(act, uoid, holder, gMsg, fLoginUser, lastLts);
		return v;
	}
	/**
	 * Fills one half of the row from gMsg and leaves the other half hidden. Both halves follow the
	 * same steps: buyer avatar and name, order fields, product text, image grid, audio, amount,
	 * count and confirm button. The main difference is which view carries the confirm click.
	 */
	private static void goodsPayInfoFillData(final GroupChatAct act, final String uoid,
			GlobalGoodsPayInfoHolder holder, final GMsg gMsg, final LoginUser fLoginUser,
			final long lastLts) {
		// Stores the bound message on the date view, so code that holds only that view can get its
		// message.
		holder.tv_date.setTag(gMsg);
		// The date header shows only when lts is positive and either lastLts is -1 or lastLts
		// differs from this message's glts. For example, lastLts -1 shows it, while lastLts equal
		// to glts hides it. A zero lts always hides it.
		if (gMsg.getLts() > 0
				&& (lastLts != gMsg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// A time from today shows only hours and minutes; any other day gets the full
			// date-and-time format.
			if (DateUtil.isToday(gMsg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(
						gMsg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(gMsg.getLts(),
						FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}

		// When the body is empty, gpi stays null and the final else hides both halves, so only the
		// date header can remain.
		XcbGoodsPayInfo gpi = null ;
		if (!StringUtils.isEmpty(gMsg.getMsg())) {
			gpi = XcbGoodsPayInfo.fromJson(gMsg.getMsg());
		}
		if (gpi != null) {
			// uoid must not be null here because equals is called on it. A matching sender id
			// means the current user sent the message, and it is drawn on the right.
			if (uoid.equals(gMsg.getOid())) {
				holder.ll_msg_left.setVisibility(View.GONE);
				holder.ll_msg_right.setVisibility(View.VISIBLE);
				// The avatar, identity badge and head background are delegated to ChatHeadUtil
				// with the side given as "right".
				ChatHeadUtil.setUserAvatar(act, fLoginUser, act.gp, gMsg,act.forbidden,act.adminIds, "right",
						holder.iv_head_bg_right, holder.ll_identy_right,
						holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right,
						holder.iv_head_right_f,true);
				// The current user's own name is cleared and hidden, and only the left side shows
				// a sender name.
				holder.tv_name_right.setText("");
				holder.tv_name_right.setVisibility(View.GONE);

				// Buyer block. If the payer id equals the current user, the user's own image and
				// name are shown. Any other non-empty payer gets the group's icon and name. If
				// either id is empty, the placeholder head and the anonymous label are used. Null
				// image or name values fall back the same way inside each branch.
				if (!StringUtils.isEmpty(gpi.getPayOpenId()) && !StringUtils.isEmpty(uoid)) {
					if (gpi.getPayOpenId().equals(uoid)){
						if (fLoginUser != null && fLoginUser.getImg() != null){
							ImageLoader.getInstance().displayImage(
									StringUtils.getThumbBmpUrl(fLoginUser.getImg()), holder.iv_head_order_right,
									ImageUtil.getHeadOptionsInstance());
						}else {
							holder.iv_head_order_right.setImageResource(R.drawable.head_no_c);
						}
						if (fLoginUser != null && fLoginUser.getNm() != null){
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by , fLoginUser.getNm()));
						}else {
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by , act.getString(R.string.lb_anonymous_user)));
						}
					}else {
						if (act.gp != null && act.gp.getIco() != null){
							ImageLoader.getInstance().displayImage(
									StringUtils.getThumbBmpUrl(act.gp.getIco()), holder.iv_head_order_right,
									ImageUtil.getHeadOptionsInstance());
						}else {
							holder.iv_head_order_right.setImageResource(R.drawable.head_no_c);
						}
						if (act.gp != null && act.gp.getNm() != null){
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by , act.gp.getNm()));
						}else {
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by , act.getString(R.string.lb_anonymous_user)));
						}
					}
				}else{
					holder.iv_head_order_right.setImageResource(R.drawable.head_no_c);
					holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by , act.getString(R.string.lb_anonymous_user)));
				}

				// An empty string is passed when there is no order code, so the format argument is
				// still supplied and the label prefix stays visible.
				if (!TextUtils.isEmpty(gpi.getOrderCode())){
					holder.tv_order_code_right.setText(act.getString(R.string.lb_order_code , gpi.getOrderCode()));
				}else {
					holder.tv_order_code_right.setText(act.getString(R.string.lb_order_code , ""));
				}
				// The amount is truncated toward zero by intValue, so 99.9 is shown as 99.
				holder.tv_order_price_right.setText(act.getString(R.string.lb_price , Double.valueOf(gpi.getAmt()).intValue()));

				// Each optional field is hidden only when it is null; an empty string still makes
				// the field visible with empty text.
				if (gpi.getSkuName() != null){
					holder.tv_goods_style_right.setVisibility(View.VISIBLE);
					holder.tv_goods_style_right.setText(gpi.getSkuName());
				}else {
					holder.tv_goods_style_right.setVisibility(View.GONE);
				}
				if (gpi.getuName() != null){
					holder.tv_person_right.setVisibility(View.VISIBLE);
					holder.tv_person_right.setText(gpi.getuName());
				}else {
					holder.tv_person_right.setVisibility(View.GONE);
				}

				if (gpi.getAddr() != null){
					holder.tv_addres_right.setVisibility(View.VISIBLE);
					holder.tv_addres_right.setText(gpi.getAddr());
				}else {
					holder.tv_addres_right.setVisibility(View.GONE);
				}
				if (gpi.getMobile() != null){
					holder.tv_phone_right.setVisibility(View.VISIBLE);
					holder.tv_phone_right.setText(gpi.getMobile());
				}else {
					holder.tv_phone_right.setVisibility(View.GONE);
				}

				// The click handler reads the text back from the clicked view rather than
				// capturing gpi, so it always uses whatever this recycled view currently shows.
				// The else branch clears the text and removes the listener so an old product stays
				// neither visible nor clickable.
				if (!StringUtils.isEmpty(gpi.getProdName())) {
					holder.tv_ctn_right.setText(gpi.getProdName());
					holder.tv_ctn_right.setVisibility(View.VISIBLE);
					holder.tv_ctn_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String con = ((TextView)v).getText().toString();
							if (!StringUtils.isEmpty(con)) {
								Intent intent = new Intent(act,
										MsgConViewAct.class);
								intent.putExtra("txt", con);
								act.startActivity(intent);
							}
						}
					});
				} else {
					holder.tv_ctn_right.setText("");
					holder.tv_ctn_right.setOnClickListener(null);
					holder.tv_ctn_right.setVisibility(View.GONE);
				}
				// One image gets a 2-column grid and any larger count gets 3 columns.
				if (gpi.getImgs() != null && gpi.getImgs().size() > 0){
					int size = gpi.getImgs().size();
					if (size == 1){
						holder.gv_photo_right.setNumColumns(2);
					}else {
						holder.gv_photo_right.setNumColumns(3);
					}
					// A new list and index map are created on each bind and filled from the
					// message. The same holder fields serve both halves, so the adapter below
					// always gets the current message's pictures.
					holder.pics = new ArrayList<PicWall>();
					holder.picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(gMsg, holder.pics, holder.picIdexMap);
					// The list is copied so the insertion below does not change gpi's own image
					// list.
					List<String> tempImgs = new ArrayList<>(gpi.getImgs());
					// With exactly four images, an empty entry is inserted at index 2, which makes
					// five entries. In the 3-column grid this gives row one image0, image1 and the
					// empty cell, then row two image2 and image3, which lays the four out as two
					// by two.
					if (tempImgs.size() == 4){
						tempImgs.add(2 , "");
					}
					// A new adapter is built on each bind instead of updating the old one, and it
					// is kept in the holder.
					holder.tigAdapter = new TripImageGridAdapter(act,
							gMsg, tempImgs,ImageUtil.getImageOptionsInstance(), holder.pics,
							holder.picIdexMap, "PIC_TYPE_GOODS_PIC");
					holder.gv_photo_right.setAdapter(holder.tigAdapter);
					holder.gv_photo_right.setVisibility(View.VISIBLE);;
				}else {
					holder.gv_photo_right.setVisibility(View.GONE);
				}

				// The audio block is hidden first and shown again only when the voice field is
				// non-empty, so a recycled row does not keep a previous message's player.
				holder.ll_right_audio_dis_id.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(gpi.getVc())) {// 显示音频组件
					final XcbGoodsPayInfo info = gpi;
					holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
					// An isPlay value of 1 marks this message as the one playing, so the speaker
					// image is replaced with the animation resource and started. The cast to
					// AnimationDrawable requires that resource to be an animation list. Any other
					// value gets the static icon.
					if (1 == gMsg.getIsPlay()) {
						holder.iv_right_audio_speeker_id
								.setImageResource(R.anim.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) holder.iv_right_audio_speeker_id
								.getDrawable();
						dd.start();
					} else {
						holder.iv_right_audio_speeker_id.setAnimation(null);
						holder.iv_right_audio_speeker_id
								.setImageResource(R.drawable.icon_voice03);
					}
					// Shows the duration followed by two single quotes, for example 12 becomes
					// 12''.
					holder.tv_right_audio_time_id.setText(gpi.getSec() + "''");
					// Playback runs outside this class. The click sends a local broadcast with the
					// fixed action, the audio uri and the message id, which lets a receiver tell
					// which message is playing.
					holder.ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 播放
							Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", info.getVc());
							player.putExtra("gmid", gMsg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						}
					});
				}
				// Uses the same truncation as the price label, turned into a string for the
				// currency format, so 120.5 shows as 120.
				holder.tv_samt_right.setText(act.getString(R.string.lb_rmb, String.valueOf(Double.valueOf(gpi.getAmt()).intValue())));

				// The count and the unit are joined with no space, so a count of 2 and a unit of
				// "pcs" give "2pcs". Without a unit, the count alone is shown.
				if (!StringUtils.isEmpty(gpi.getProdUnit())) {
					holder.tv_cnt_right.setText(gpi.getCnt()
							+ gpi.getProdUnit());
				} else {
					holder.tv_cnt_right
							.setText(String.valueOf(gpi.getCnt()));
				}

				// The confirm button carries gpi as its tag, and its handlers read it from there,
				// so a click acts on the data bound most recently.
				holder.tv_confirm_right.setTag(gpi);
				holder.tv_confirm_right.setVisibility(View.VISIBLE);

				// There are three button states. When shipping is confirmed ("Y"), the confirmed
				// label shows with no margins, a transparent background on the orange container,
				// and a click still opens the confirm page. When it is not confirmed and the
				// current user is the payer, a clickable confirm button shows with margins on a
				// white container. Otherwise a label shows that cannot be clicked.
				if ("Y".equals(gpi.getShippingConfirm()) ) {
					holder.tv_confirm_right.setText(R.string.lb_confirmed_order);
					holder.tv_confirm_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_confirm_right.getLayoutParams();
					lp.setMargins(0,0,0,0);
					holder.tv_confirm_right.setLayoutParams(lp);

					holder.tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					holder.ll_tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));

					holder.tv_confirm_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							XcbGoodsPayInfo g = (XcbGoodsPayInfo) v.getTag();
							Intent intent = new Intent(act , BtnWebAct.class);
							// The access token is appended only when HttpUtil recognises the URL
							// as a service URL. It is joined with "&", which expects the URL to
							// already hold a query string. Any other URL opens unchanged.
							intent.putExtra("url" , HttpUtil.isServiceUrl(g.getConfirmUrl()) ? g.getConfirmUrl() + "&access_token="
									+ LoginDao.getToken() : g.getConfirmUrl());
							intent.putExtra("title" , g.getProdName());
							act.startActivity(intent);
						}
					});
				} else {
					holder.tv_confirm_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					if (!StringUtils.isEmpty(gpi.getPayOpenId()) && gpi.getPayOpenId().equals(uoid)){
						holder.tv_confirm_right.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								XcbGoodsPayInfo g = (XcbGoodsPayInfo) v.getTag();

								Intent intent = new Intent(act , BtnWebAct.class);
								intent.putExtra("url" , HttpUtil.isServiceUrl(g.getConfirmUrl()) ? g.getConfirmUrl() + "&access_token="
										+ LoginDao.getToken() : g.getConfirmUrl());
								intent.putExtra("title" , g.getProdName());
								act.startActivity(intent);
							}
						});
						holder.tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.btn_confirm_receive_goods_ff4400));
						holder.tv_confirm_right.setText(R.string.lb_confirm_order);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_confirm_right.getLayoutParams();
						// setMargins takes pixels, so these 15-unit margins are raw pixels and not
						// density-scaled values.
						lp.setMargins(15,15,15,15);
						holder.tv_confirm_right.setLayoutParams(lp);
						holder.ll_tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd__ffffff));
					}else {
						// The listener is removed so a recycled row that was the payer's earlier
						// does not stay clickable.
						holder.tv_confirm_right.setOnClickListener(null);
						holder.tv_confirm_right.setText(R.string.lb_confirm_receive_for_buyer);

						holder.tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_confirm_right.getLayoutParams();
						lp.setMargins(0,0,0,0);
						holder.tv_confirm_right.setLayoutParams(lp);
						holder.ll_tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
					}
				}
			}else {
				// A message from anyone else is drawn on the left with the sender's avatar, up to
				// three tag avatars and a sender name.
				holder.ll_msg_left.setVisibility(View.VISIBLE);
				holder.ll_msg_right.setVisibility(View.GONE);
				ChatHeadUtil.setUserAvatar(act, fLoginUser,act.gp, gMsg, act.forbidden,act.adminIds, "left",
						holder.iv_head_bg_left, holder.ll_identy_left,
						holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left,holder.iv_head_left_f,true);
				addTag(act , gMsg ,holder);
				// The name comes from the nickname lookup by sender id first, then from the
				// message's own name, and is empty if both are missing.
				String nkm = ChatHeadUtil.getUserNickName(gMsg.getOid());
				if (!StringUtils.isEmpty(nkm)) {
					holder.tv_name_left.setText(nkm);
				} else {
					if (!StringUtils.isEmpty(gMsg.getNm())) {
						holder.tv_name_left.setText(gMsg.getNm());
					}else {
						holder.tv_name_left.setText("");
					}
				}
				// One-to-one chats hide the sender name.
				if (act.isSingleChat) {
					holder.tv_name_left.setVisibility(View.GONE);
				}

				// The buyer block uses the same rules as on the right side, but it fills the left
				// views.
				if (!StringUtils.isEmpty(gpi.getPayOpenId()) && !StringUtils.isEmpty(uoid)) {
					if (gpi.getPayOpenId().equals(uoid)){
						if (fLoginUser != null && fLoginUser.getImg() != null){
							ImageLoader.getInstance().displayImage(
									StringUtils.getThumbBmpUrl(fLoginUser.getImg()), holder.iv_head_order_left,
									ImageUtil.getHeadOptionsInstance());
						}else {
							holder.iv_head_order_left.setImageResource(R.drawable.head_no_c);
						}
						if (fLoginUser != null && fLoginUser.getNm() != null){
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by , fLoginUser.getNm()));
						}else {
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by , act.getString(R.string.lb_anonymous_user)));
						}
					}else {
						if (act.gp != null && act.gp.getIco() != null){
							ImageLoader.getInstance().displayImage(
									StringUtils.getThumbBmpUrl(act.gp.getIco()), holder.iv_head_order_left,
									ImageUtil.getHeadOptionsInstance());
						}else {
							holder.iv_head_order_left.setImageResource(R.drawable.head_no_c);
						}
						if (act.gp != null && act.gp.getNm() != null){
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by , act.gp.getNm()));
						}else {
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by , act.getString(R.string.lb_anonymous_user)));
						}
					}
				}else{
					holder.iv_head_order_left.setImageResource(R.drawable.head_no_c);
					holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by , act.getString(R.string.lb_anonymous_user)));
				}

				if (!TextUtils.isEmpty(gpi.getOrderCode())){
					holder.tv_order_code_left.setText(act.getString(R.string.lb_order_code , gpi.getOrderCode()));
				}else {
					holder.tv_order_code_left.setText(act.getString(R.string.lb_order_code , ""));
				}
				holder.tv_order_price_left.setText(act.getString(R.string.lb_price , Double.valueOf(gpi.getAmt()).intValue()));

				if (gpi.getSkuName() != null){
					holder.tv_goods_style_left.setVisibility(View.VISIBLE);
					holder.tv_goods_style_left.setText(gpi.getSkuName());
				}else {
					holder.tv_goods_style_left.setVisibility(View.GONE);
				}
				if (gpi.getuName() != null){
					holder.tv_person_left.setVisibility(View.VISIBLE);
					holder.tv_person_left.setText(gpi.getuName());
				}else {
					holder.tv_person_left.setVisibility(View.GONE);
				}

				if (gpi.getAddr() != null){
					holder.tv_addres_left.setVisibility(View.VISIBLE);
					holder.tv_addres_left.setText(gpi.getAddr());
				}else {
					holder.tv_addres_left.setVisibility(View.GONE);
				}
				if (gpi.getMobile() != null){
					holder.tv_phone_left.setVisibility(View.VISIBLE);
					holder.tv_phone_left.setText(gpi.getMobile());
				}else {
					holder.tv_phone_left.setVisibility(View.GONE);
				}

				if (!StringUtils.isEmpty(gpi.getProdName())) {
					holder.tv_ctn_left.setText(gpi.getProdName());
					holder.tv_ctn_left.setVisibility(View.VISIBLE);
					holder.tv_ctn_left.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String con = ((TextView)v).getText().toString();
							if (!StringUtils.isEmpty(con)) {
								Intent intent = new Intent(act,
										MsgConViewAct.class);
								intent.putExtra("txt", con);
								act.startActivity(intent);
							}
						}
					});
				} else {
					holder.tv_ctn_left.setText("");
					holder.tv_ctn_left.setOnClickListener(null);
					holder.tv_ctn_left.setVisibility(View.GONE);
				}
				// The image grid follows the same rules as on the right. It shares the holder's
				// pics and picIdexMap fields, which are rebuilt here for this message.
				if (gpi.getImgs() != null && gpi.getImgs().size() > 0){
					int size = gpi.getImgs().size();
					if (size == 1){
						holder.gv_photo_left.setNumColumns(2);
					}else {
						holder.gv_photo_left.setNumColumns(3);
					}
					holder.pics = new ArrayList<PicWall>();
					holder.picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(gMsg, holder.pics, holder.picIdexMap);
					List<String> tempImgs = new ArrayList<>(gpi.getImgs());
					if (tempImgs.size() == 4){
						tempImgs.add(2 , "");
					}
					holder.tigAdapter = new TripImageGridAdapter(act,
							gMsg, tempImgs,ImageUtil.getImageOptionsInstance(), holder.pics,
							holder.picIdexMap, "PIC_TYPE_GOODS_PIC");
					holder.gv_photo_left.setAdapter(holder.tigAdapter);
					holder.gv_photo_left.setVisibility(View.VISIBLE);;
				}else {
					holder.gv_photo_left.setVisibility(View.GONE);
				}

				// Hidden first so a recycled row only shows audio when this message has a voice
				// field.
				holder.ll_left_audio_dis_id.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(gpi.getVc())) {// 显示音频组件
					final XcbGoodsPayInfo info = gpi;
					holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
					if (1 == gMsg.getIsPlay()) {
						holder.iv_left_audio_speeker_id
								.setImageResource(R.anim.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_speeker_id
								.getDrawable();
						dd.start();
					} else {
						holder.iv_left_audio_speeker_id
								.setAnimation(null);
						holder.iv_left_audio_speeker_id
								.setImageResource(R.drawable.icon_voice03);
					}
					holder.tv_left_audio_time_id.setText(gpi.getSec() + "''");
					holder.ll_left_audio_dis_id
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// 播放
									Intent player = new Intent(
											"com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
									player.putExtra("amrUri", info.getVc());
									player.putExtra("gmid", gMsg.getGmid());
									LocalBroadcastManager
											.getInstance(act)
											.sendBroadcast(
													player);
								}
							});
				}
				// The amount is truncated to an integer the same way as on the right side.
				holder.tv_samt_left.setText(act.getString(R.string.lb_rmb, String.valueOf(Double.valueOf(gpi.getAmt()).intValue())));
				if (!StringUtils.isEmpty(gpi.getProdUnit())) {
					holder.tv_cnt_left.setText(gpi.getCnt()
							+ gpi.getProdUnit());
				} else {
					holder.tv_cnt_left
							.setText(String.valueOf(gpi.getCnt()));
				}

				// On the left, the tag and the click listeners are set on the ll_confirm_left
				// container instead of the button text. The handlers therefore read gpi from the
				// container's tag, and the whole container is the click target.
				holder.ll_confirm_left.setTag(gpi);
				holder.tv_confirm_left.setVisibility(View.VISIBLE);
				if ("Y".equals(gpi.getShippingConfirm()) ) {
					holder.tv_confirm_left.setText(R.string.lb_confirmed_order);
					holder.tv_confirm_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_confirm_left.getLayoutParams();
					lp.setMargins(0,0,0,0);
					holder.tv_confirm_left.setLayoutParams(lp);

					holder.tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					holder.ll_tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));

					holder.ll_confirm_left.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							XcbGoodsPayInfo g = (XcbGoodsPayInfo) v.getTag();
							Intent intent = new Intent(act , BtnWebAct.class);
							intent.putExtra("url" , HttpUtil.isServiceUrl(g.getConfirmUrl()) ? g.getConfirmUrl() + "&access_token="
									+ LoginDao.getToken() : g.getConfirmUrl());
							intent.putExtra("title" , g.getProdName());
							act.startActivity(intent);
						}
					});
				} else {
					holder.tv_confirm_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					// The payer can confirm from either side. When the current user is not the
					// payer, a waiting label shows here instead of the right side's buyer label,
					// and the container's listener is removed.
					if (!StringUtils.isEmpty(gpi.getPayOpenId()) && gpi.getPayOpenId().equals(uoid)){
						holder.ll_confirm_left.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								XcbGoodsPayInfo g = (XcbGoodsPayInfo) v.getTag();
								Intent intent = new Intent(act , BtnWebAct.class);
								intent.putExtra("url" , HttpUtil.isServiceUrl(g.getConfirmUrl()) ? g.getConfirmUrl() + "&access_token="
										+ LoginDao.getToken() : g.getConfirmUrl());
								intent.putExtra("title" , g.getProdName());
								act.startActivity(intent);
							}
						});
						holder.tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.btn_confirm_receive_goods_ff4400));
						holder.tv_confirm_left.setText(R.string.lb_confirm_order);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_confirm_left.getLayoutParams();
						lp.setMargins(15,15,15,15);
						holder.tv_confirm_left.setLayoutParams(lp);
						holder.ll_tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd__ffffff));
					}else {
						holder.tv_confirm_left.setText(R.string.lb_to_be_confirm);

						holder.ll_confirm_left.setOnClickListener(null);
						holder.tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_confirm_left.getLayoutParams();
						lp.setMargins(0,0,0,0);
						holder.tv_confirm_left.setLayoutParams(lp);
						holder.ll_tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
					}
				}
			}
		} else {
			// Both halves are hidden when the body did not parse into order info, which leaves at
			// most the date header.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the child views of one inflated row so binding does no lookups. It also keeps
	 * per-bind image state (pics, picIdexMap, tigAdapter), which is replaced each time a message
	 * with images is bound.
	 */
	static final class GlobalGoodsPayInfoHolder {
		public CircleImage iv_head_left;

		public CircleImage iv_head_right;

		public TextView tv_date;

		public TextView tv_name_left;

		public LinearLayout ll_msg_left;

		public TextView tv_name_right;

		public LinearLayout ll_msg_right;

		public ImageView iv_head_bg_left;

		public LinearLayout ll_identy_left;

		public ImageView iv_head_bg_right;

		public LinearLayout ll_identy_right;

		public LinearLayout ll_confirm_left;
		public TextView tv_cnt_left;
		public TextView tv_confirm_left;
		public LinearLayout ll_tv_confirm_left;
		public TextView tv_samt_left;
		public TextView tv_ctn_left;
		public MyGridView gv_photo_left;
		/**
		 * Filled from the message by PicWallUtils and passed to the grid adapter. The left and
		 * right grids share these fields.
		 */
		public List<PicWall> pics;
		public Map<String, Integer> picIdexMap;

		public LinearLayout ll_left_audio_dis_id;
		public ImageView iv_left_audio_speeker_id;
		public TextView tv_left_audio_time_id;

		public CircleImage iv_head_order_left;
		public TextView tv_order_by_who_left;
		public TextView tv_order_code_left;
		public TextView tv_order_price_left;
		public TextView tv_goods_style_left;
		public TextView tv_person_left;
		public TextView tv_addres_left;
		public TextView tv_phone_left;

		public CircleImage iv_head_order_right;
		public TextView tv_order_by_who_right;
		public TextView tv_order_code_right;
		public TextView tv_order_price_right;
		public TextView tv_goods_style_right;
		public TextView tv_person_right;
		public TextView tv_addres_right;
		public TextView tv_phone_right;

		public LinearLayout ll_confirm_right;
		public TextView tv_cnt_right;
		public TextView tv_confirm_right;
		public LinearLayout ll_tv_confirm_right;
		public TextView tv_samt_right;
		public TextView tv_ctn_right;

		public MyGridView gv_photo_right;

		public LinearLayout ll_right_audio_dis_id;
		public ImageView iv_right_audio_speeker_id;
		public TextView tv_right_audio_time_id;

		public ImageView iv_identy_left;// 标签
		public TextView tv_identy_left;// 标签
		public ImageView iv_identy_right;// 标签
		public TextView tv_identy_right;// 标签

		public View v_line_confirm_left;
		public View v_line_confirm_right;

		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;

		public TripImageGridAdapter tigAdapter;
		/**
		 * Private, but still reachable from the enclosing class, which is how addTag clears and
		 * fills it. It holds the tag avatars shown on the left side only.
		 */
		private LinearLayout ll_tags;
	}

	/**
	 * Parses the message's tags JSON into OrgTags and draws at most the first three as small
	 * avatars in ll_tags. For example, five tags give three avatars and none are drawn for an
	 * empty or missing tags string.
	 */
	private static void addTag(final GroupChatAct chatAct, final GMsg gMsg, GlobalGoodsPayInfoHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<>();
		// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
		// builds OrgTags elements instead of untyped maps.
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if(!StringUtils.isEmpty(gMsg.getTags())){
			// The result may be null, for example for the JSON literal null, which is why the size
			// check below also tests for null.
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}

		// Clearing the container first is required because the row is recycled. Without it, the
		// avatars would pile up on every bind.
		holder.ll_tags.removeAllViews();
		if (tags != null && tags.size() > 0){
			int count ;
			// Caps the loop at three, so count is the smaller of three and the list size.
			if (tags.size() >= 3){
				count = 3;
			}else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++){
				final OrgTags orgTags = tags.get(i);
				// Passing the parent with attach set to false resolves the item's layout
				// parameters against ll_tags without adding it; addView attaches it at the end of
				// the loop body.
				View v = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar , holder.ll_tags , false);
				ImageView mImg = (ImageView) v.findViewById(R.id.iv_head_offical);
				// A null tag entry, or one without an image, shows the placeholder head.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())){
					ImageLoader.getInstance().displayImage(orgTags.getImg(),mImg, ImageUtil.getHeadFOptionsInstance());
				}else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// An avatar is clickable only when its tag has a URL. The tag object is stored on
				// the image so the listener reads it from the clicked view, and without a URL the
				// image is disabled.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())){
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrgTags orTags = (OrgTags) v.getTag();
							// The tag URL is opened as given, with no access token appended,
							// unlike the confirm links above.
							Intent intent = new Intent(chatAct , ShareStatWebAct.class);
							intent.putExtra("url" , orTags.getUrl());
							chatAct.startActivity(intent);
						}
					});
				}else {
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(v);
			}
		}
	}
}
