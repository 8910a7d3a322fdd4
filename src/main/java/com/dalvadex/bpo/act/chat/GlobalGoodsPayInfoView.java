/*
 * Builds and fills one chat-list row for a goods order message, showing product, price, shipping,
 * recipient and payment state. getGlobalGoodsPayInfoView reuses a recycled row when its tag is a
 * GlobalGoodsPayInfoHolder. Otherwise it inflates the layout and caches every child view in a new
 * holder stored as the row's tag, then always hands that holder to goodsPayInfoFillData. That
 * method parses the message body into an XcbGoodsPayInfo and fills the right bubble when the
 * sender's oid equals the passed oid, or the left bubble otherwise. Because rows are recycled,
 * most fields are written in both branches of each check so nothing from an earlier message
 * lingers. addTag draws up to three tag avatars on left-side rows, and getUrl builds the
 * order-detail address opened when a paid order is tapped.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.mine.MyWebAct;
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
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own: every method is static, and all per-row data lives in the holder
 * attached to the row view, so one call fully describes one row.
 */
public class GlobalGoodsPayInfoView {

	/**
	 * 订单
	 */
	public static View getGlobalGoodsPayInfoView(GroupChatAct act,String oid,ImageLoader mLoader, DisplayImageOptions head_options, View view, GMsg msg,LoginUser user, long lastLts) {
		// The holder is either built fresh below or taken from a recycled view's tag; either way
		// it ends up non-null before binding.
		GlobalGoodsPayInfoHolder holder = null;
		// A null view means there is no row to recycle. Inflating with a null parent means the XML
		// root's layout_ attributes are not applied.
		if (view == null) {
			holder = new GlobalGoodsPayInfoHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_global_goods_pay_info, null);
			holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

			holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
			holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);

			holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left =  (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right =  (ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right =  (LinearLayout) view.findViewById(R.id.ll_identy_right);

			holder.ll_pay_left=(LinearLayout) view.findViewById(R.id.ll_pay_left);
			holder.tv_cnt_left=(TextView) view.findViewById(R.id.tv_cnt_left);
			holder.tv_free_postage_left=(TextView) view.findViewById(R.id.tv_free_postage_left);
			holder.tv_rec_addr_left=(TextView) view.findViewById(R.id.tv_rec_addr_left);
			holder.tv_rec_name_left=(TextView) view.findViewById(R.id.tv_rec_name_left);
			holder.tv_rec_tel_left=(TextView) view.findViewById(R.id.tv_rec_tel_left);
			holder.tv_pay_left=(TextView) view.findViewById(R.id.tv_pay_left);
			holder.ll_tv_pay_left=(LinearLayout) view.findViewById(R.id.ll_tv_pay_left);
			holder.tv_samt_left=(TextView) view.findViewById(R.id.tv_samt_left);
			holder.tv_ctn_left=(TextView) view.findViewById(R.id.tv_ctn_left);
			holder.gv_photo_left=(MyGridView) view.findViewById(R.id.gv_photo_left);
			holder.ll_left_audio_dis_id=(LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id=(ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id=(TextView) view.findViewById(R.id.tv_left_audio_time_id);
			holder.tv_order_code_left=(TextView) view.findViewById(R.id.tv_order_code_left);


			holder.ll_pay_right=(LinearLayout) view.findViewById(R.id.ll_pay_right);
			holder.tv_cnt_right=(TextView) view.findViewById(R.id.tv_cnt_right);
			holder.tv_free_postage_right=(TextView) view.findViewById(R.id.tv_free_postage_right);
			holder.tv_rec_addr_right=(TextView) view.findViewById(R.id.tv_rec_addr_right);
			holder.tv_rec_name_right=(TextView) view.findViewById(R.id.tv_rec_name_right);
			holder.tv_rec_tel_right=(TextView) view.findViewById(R.id.tv_rec_tel_right);
			holder.tv_pay_right=(TextView) view.findViewById(R.id.tv_pay_right);
			holder.ll_tv_pay_right=(LinearLayout) view.findViewById(R.id.ll_tv_pay_right);
			holder.tv_samt_right=(TextView) view.findViewById(R.id.tv_samt_right);
			holder.tv_ctn_right=(TextView) view.findViewById(R.id.tv_ctn_right);
			holder.gv_photo_right=(MyGridView) view.findViewById(R.id.gv_photo_right);
			holder.ll_right_audio_dis_id=(LinearLayout) view.findViewById(R.id.ll_right_audio_dis_id);
			holder.iv_right_audio_speeker_id=(ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
			holder.tv_right_audio_time_id=(TextView) view.findViewById(R.id.tv_right_audio_time_id);
			holder.tv_order_code_right=(TextView) view.findViewById(R.id.tv_order_code_right);
			
			holder.iv_identy_left=(ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left=(TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right=(ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right=(TextView) view.findViewById(R.id.tv_identy_right);
			
			holder.vv_rec_note_line_right=view.findViewById(R.id.vv_rec_note_line_right);
			holder.lln_rec_note_right=(LinearLayout) view.findViewById(R.id.lln_rec_note_right);
			holder.tv_rec_note_right=(TextView) view.findViewById(R.id.tv_rec_note_right);
			
			holder.vv_rec_note_line_left=view.findViewById(R.id.vv_rec_note_line_left);
			holder.lln_rec_note_left=(LinearLayout) view.findViewById(R.id.lln_rec_note_left);
			holder.tv_rec_note_left=(TextView) view.findViewById(R.id.tv_rec_note_left);
			
			holder.tv_goods_style_left=(TextView) view.findViewById(R.id.tv_goods_style_left);
			holder.tv_goods_style_right=(TextView) view.findViewById(R.id.tv_goods_style_right);
			
			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			holder.iv_head_left_f = (RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
			
			holder.ll_address_left = (LinearLayout) view.findViewById(R.id.ll_address_left);
			holder.ll_address_right = (LinearLayout) view.findViewById(R.id.ll_address_right);
			
			holder.iv_head_order_left = (ImageView) view.findViewById(R.id.iv_head_order_left);
			holder.iv_head_order_right = (ImageView) view.findViewById(R.id.iv_head_order_right);
			holder.tv_order_by_who_left = (TextView) view.findViewById(R.id.tv_order_by_who_left);
			holder.tv_order_by_who_right = (TextView) view.findViewById(R.id.tv_order_by_who_right);
			holder.tv_order_price_left = (TextView) view.findViewById(R.id.tv_order_price_left);
			holder.tv_order_price_right = (TextView) view.findViewById(R.id.tv_order_price_right);
			
			holder.ll_discount_left = (LinearLayout) view.findViewById(R.id.ll_discount_left);
			holder.ll_discount_right = (LinearLayout) view.findViewById(R.id.ll_discount_right);
			holder.ll_normal_left = (LinearLayout) view.findViewById(R.id.ll_normal_left);
			holder.ll_normal_right = (LinearLayout) view.findViewById(R.id.ll_normal_right);
			holder.tv_sale_amout_left = (TextView) view.findViewById(R.id.tv_sale_amout_left);
			holder.tv_sale_amout_right = (TextView) view.findViewById(R.id.tv_sale_amout_right);
			holder.tv_pay_amout_left = (TextView) view.findViewById(R.id.tv_pay_amout_left);
			holder.tv_pay_amout_right = (TextView) view.findViewById(R.id.tv_pay_amout_right);
			holder.tv_note_left = (TextView) view.findViewById(R.id.tv_note_left);
			holder.tv_note_right = (TextView) view.findViewById(R.id.tv_note_right);
			
			// Keeping the holder as the tag lets the recycled branch skip every findViewById call
			// on the next bind of this row.
			view.setTag(holder);
		} else {
			// A recycled row can come from another message type that shares the list. Only a view
			// tagged with this holder type has the expected layout; any other view is replaced by
			// a fresh inflation identical to the null case.
			if(view.getTag() instanceof GlobalGoodsPayInfoHolder){
				holder = (GlobalGoodsPayInfoHolder) view.getTag();
			}else{
				holder = new GlobalGoodsPayInfoHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_global_goods_pay_info, null);
				holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

				holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
				holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
				holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);

				holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left =  (LinearLayout) view.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right =  (ImageView) view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right =  (LinearLayout) view.findViewById(R.id.ll_identy_right);

				holder.ll_pay_left=(LinearLayout) view.findViewById(R.id.ll_pay_left);
				holder.tv_cnt_left=(TextView) view.findViewById(R.id.tv_cnt_left);
				holder.tv_free_postage_left=(TextView) view.findViewById(R.id.tv_free_postage_left);
				holder.tv_rec_addr_left=(TextView) view.findViewById(R.id.tv_rec_addr_left);
				holder.tv_rec_name_left=(TextView) view.findViewById(R.id.tv_rec_name_left);
				holder.tv_rec_tel_left=(TextView) view.findViewById(R.id.tv_rec_tel_left);
				holder.tv_pay_left=(TextView) view.findViewById(R.id.tv_pay_left);
				holder.ll_tv_pay_left=(LinearLayout) view.findViewById(R.id.ll_tv_pay_left);
				holder.tv_samt_left=(TextView) view.findViewById(R.id.tv_samt_left);
				holder.tv_ctn_left=(TextView) view.findViewById(R.id.tv_ctn_left);
				holder.gv_photo_left=(MyGridView) view.findViewById(R.id.gv_photo_left);
				holder.ll_left_audio_dis_id=(LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
				holder.iv_left_audio_speeker_id=(ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
				holder.tv_left_audio_time_id=(TextView) view.findViewById(R.id.tv_left_audio_time_id);
				holder.tv_order_code_left=(TextView) view.findViewById(R.id.tv_order_code_left);


				holder.ll_pay_right=(LinearLayout) view.findViewById(R.id.ll_pay_right);
				holder.tv_cnt_right=(TextView) view.findViewById(R.id.tv_cnt_right);
				holder.tv_free_postage_right=(TextView) view.findViewById(R.id.tv_free_postage_right);
				holder.tv_rec_addr_right=(TextView) view.findViewById(R.id.tv_rec_addr_right);
				holder.tv_rec_name_right=(TextView) view.findViewById(R.id.tv_rec_name_right);
				holder.tv_rec_tel_right=(TextView) view.findViewById(R.id.tv_rec_tel_right);
				holder.tv_pay_right=(TextView) view.findViewById(R.id.tv_pay_right);
				holder.ll_tv_pay_right=(LinearLayout) view.findViewById(R.id.ll_tv_pay_right);
				holder.tv_samt_right=(TextView) view.findViewById(R.id.tv_samt_right);
				holder.tv_ctn_right=(TextView) view.findViewById(R.id.tv_ctn_right);
				holder.gv_photo_right=(MyGridView) view.findViewById(R.id.gv_photo_right);
				holder.ll_right_audio_dis_id=(LinearLayout) view.findViewById(R.id.ll_right_audio_dis_id);
				holder.iv_right_audio_speeker_id=(ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
				holder.tv_right_audio_time_id=(TextView) view.findViewById(R.id.tv_right_audio_time_id);
				holder.tv_order_code_right=(TextView) view.findViewById(R.id.tv_order_code_right);
				
				holder.iv_identy_left=(ImageView) view.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left=(TextView) view.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right=(ImageView) view.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right=(TextView) view.findViewById(R.id.tv_identy_right);
				
				holder.vv_rec_note_line_right=view.findViewById(R.id.vv_rec_note_line_right);
				holder.lln_rec_note_right=(LinearLayout) view.findViewById(R.id.lln_rec_note_right);
				holder.tv_rec_note_right=(TextView) view.findViewById(R.id.tv_rec_note_right);
				
				holder.vv_rec_note_line_left=view.findViewById(R.id.vv_rec_note_line_left);
				holder.lln_rec_note_left=(LinearLayout) view.findViewById(R.id.lln_rec_note_left);
				holder.tv_rec_note_left=(TextView) view.findViewById(R.id.tv_rec_note_left);
				
				holder.tv_goods_style_left=(TextView) view.findViewById(R.id.tv_goods_style_left);
				holder.tv_goods_style_right=(TextView) view.findViewById(R.id.tv_goods_style_right);
				
				holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
				holder.iv_head_left_f = (RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
				
				holder.ll_address_left = (LinearLayout) view.findViewById(R.id.ll_address_left);
				holder.ll_address_right = (LinearLayout) view.findViewById(R.id.ll_address_right);
				
				holder.iv_head_order_left = (ImageView) view.findViewById(R.id.iv_head_order_left);
				holder.iv_head_order_right = (ImageView) view.findViewById(R.id.iv_head_order_right);
				holder.tv_order_by_who_left = (TextView) view.findViewById(R.id.tv_order_by_who_left);
				holder.tv_order_by_who_right = (TextView) view.findViewById(R.id.tv_order_by_who_right);
				holder.tv_order_price_left = (TextView) view.findViewById(R.id.tv_order_price_left);
				holder.tv_order_price_right = (TextView) view.findViewById(R.id.tv_order_price_right);
				
				holder.ll_discount_left = (LinearLayout) view.findViewById(R.id.ll_discount_left);
				holder.ll_discount_right = (LinearLayout) view.findViewById(R.id.ll_discount_right);
				holder.ll_normal_left = (LinearLayout) view.findViewById(R.id.ll_normal_left);
				holder.ll_normal_right = (LinearLayout) view.findViewById(R.id.ll_normal_right);
				holder.tv_sale_amout_left = (TextView) view.findViewById(R.id.tv_sale_amout_left);
				holder.tv_sale_amout_right = (TextView) view.findViewById(R.id.tv_sale_amout_right);
				holder.tv_pay_amout_left = (TextView) view.findViewById(R.id.tv_pay_amout_left);
				holder.tv_pay_amout_right = (TextView) view.findViewById(R.id.tv_pay_amout_right);
				holder.tv_note_left = (TextView) view.findViewById(R.id.tv_note_left);
				holder.tv_note_right = (TextView) view.findViewById(R.id.tv_note_right);
				
				view.setTag(holder);
			}
		}

		// Binding runs for new and reused rows alike, so the fill step must overwrite whatever the
		// previous message left in these views.
		goodsPayInfoFillData(act,oid,mLoader, head_options, holder,msg,user, lastLts);

		return view;
	}

	/**
	 * Preconditions: msg must be non-null, and oid must be non-null whenever the body parses,
	 * because oid.equals is called on it. lastLts is compared with msg.getGlts() to decide whether
	 * the date header shows, and -1 forces it to show.
	 */
	private static void goodsPayInfoFillData(final GroupChatAct act,String oid,ImageLoader mLoader, DisplayImageOptions head_options, final GlobalGoodsPayInfoHolder holder,final GMsg msg,LoginUser user, long lastLts) {

		// Keeps the message on the date view so it can be read back from the row later.
		holder.tv_date.setTag(msg);
		// The header needs a positive timestamp and either lastLts of -1 or lastLts different from
		// glts. For example, lastLts 1000 with glts 1000 hides it, while glts 2000 shows it. The
		// text shown comes from lts, not glts.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts()||lastLts==-1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only hours and minutes; older ones use the full
			// date-and-time format.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}

		// When the message body is empty, gpi stays null and both bubbles are hidden.
		XcbGoodsPayInfo gpi=null;
		if(!StringUtils.isEmpty(msg.getMsg())){
			gpi=XcbGoodsPayInfo.fromJson(msg.getMsg());
		}

		// If parsing yields null, the row is treated like an empty body and the final else hides
		// both bubbles.
		if(gpi!=null){
			// The right bubble is used when the message's oid equals the oid passed in. Every
			// other sender gets the left bubble, which also carries tags and a nickname.
			if (oid.equals(msg.getOid())) {
				holder.ll_msg_left.setVisibility(View.GONE);
				holder.ll_msg_right.setVisibility(View.VISIBLE);
				
				// Avatar, avatar background and identity badge are delegated to ChatHeadUtil, with
				// the "right" flag choosing the side.
				ChatHeadUtil.setUserAvatar(act, user,act.gp, msg, act.forbidden, act.adminIds, "right", holder.iv_head_bg_right,
						holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right,holder.iv_head_right_f,true);
				
				// The right bubble never shows a sender name, so the name is cleared as well as
				// hidden.
				holder.tv_name_right.setText("");
				holder.tv_name_right.setVisibility(View.GONE);
				
				
				// With no order code the label is still filled, using an empty argument, so a
				// recycled row never keeps an older code.
				if (!TextUtils.isEmpty(gpi.getOrderCode())) {
					holder.tv_order_code_right.setText(act.getString(R.string.lb_order_code,gpi.getOrderCode()));
				} else {
					holder.tv_order_code_right.setText(act.getString(R.string.lb_order_code,""));
				}
				
				
				// The listener reads the text from the clicked view instead of capturing gpi, so
				// the text opened in MsgConViewAct under "txt" always matches what is displayed.
				if(!StringUtils.isEmpty(gpi.getProdName())){
					holder.tv_ctn_right.setText(gpi.getProdName());
					holder.tv_ctn_right.setVisibility(View.VISIBLE);
					holder.tv_ctn_right.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String con=((TextView)v).getText().toString();
							if(!StringUtils.isEmpty(con)){
								Intent intent=new Intent(act,MsgConViewAct.class);
								intent.putExtra("txt", con);
								act.startActivity(intent);
							}
						}});
				}else{
					// The listener is cleared along with the text so a recycled row cannot open an
					// earlier product name.
					holder.tv_ctn_right.setText("");
					holder.tv_ctn_right.setOnClickListener(null);
					holder.tv_ctn_right.setVisibility(View.GONE);
				}
				// Grid width: exactly one image uses 2 columns, and any larger count uses 3.
				if(gpi.getImgs()!=null&&gpi.getImgs().size()>0){
					int size=gpi.getImgs().size();
					 if(size==1){
						holder.gv_photo_right.setNumColumns(2);
					}else{
						holder.gv_photo_right.setNumColumns(3);
					}
					// Fresh lists on every bind. PicWallUtils fills them from msg, and the same
					// instances are passed to the adapter below.
					holder.pics=new ArrayList<PicWall>();
					holder.picIdexMap=new HashMap<String,Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
	                // The copy keeps the insertion out of gpi's own list. With exactly four images
	                // an empty entry goes in at index 2, giving a,b,"",c,d. In three columns the
	                // empty entry takes the third cell of the first row, leaving c and d on the
	                // second.
	                List<String> tempImgs=new ArrayList<String>(gpi.getImgs());
	                if(tempImgs.size()==4){
	                	tempImgs.add(2, "");
	                }
					// A new adapter is built on each bind and kept on the holder, replacing the
					// one from any previous message.
					holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs,
							ImageUtil.getImageOptionsInstance(), holder.pics, holder.picIdexMap,"PIC_TYPE_GOODS_PIC");
					holder.gv_photo_right.setAdapter(holder.tigAdapter);
					holder.gv_photo_right.setVisibility(View.VISIBLE);
				}else{
					holder.gv_photo_right.setVisibility(View.GONE);
				}
				
				// The voice block is hidden first and shown only when a voice URI is present,
				// which resets recycled rows.
				holder.ll_right_audio_dis_id.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(gpi.getVc())){
					holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
					// An isPlay of 1 starts the speaker animation. The cast assumes the anim
					// resource is an animation list. Any other value shows the static speaker
					// icon.
					if(1==msg.getIsPlay()){
						holder.iv_right_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) holder.iv_right_audio_speeker_id.getDrawable();
						dd.start();
					}else{
						holder.iv_right_audio_speeker_id.setAnimation(null);
						holder.iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					// Duration in seconds followed by two apostrophes; for example, 12 shows as
					// 12''.
					holder.tv_right_audio_time_id.setText(new StringBuilder(String.valueOf(gpi.getSec())).append("''").toString());
					// A final copy is needed so the anonymous listener can capture the parsed
					// info.
					final XcbGoodsPayInfo info=gpi;
					holder.ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Playback is requested through a local broadcast carrying the audio
							// URI and message id; whichever receiver is registered for that action
							// does the playing.
							Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", info.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						}
					});
				}
				// A SKU id containing "discount" (case-sensitive substring) switches the row to
				// the discount layout and note label. Any other id, including empty, uses the
				// normal layout.
				if(gpi!=null&&!StringUtils.isEmpty(gpi.getSkuId())&&gpi.getSkuId().contains("discount")){
					holder.ll_discount_right.setVisibility(View.VISIBLE);
					holder.ll_normal_right.setVisibility(View.GONE);
					holder.tv_note_right.setText(act.getResources().getString(R.string.lb_discount_detail));
				}else{
					holder.ll_discount_right.setVisibility(View.GONE);
					holder.ll_normal_right.setVisibility(View.VISIBLE);
					holder.tv_note_right.setText(act.getResources().getString(R.string.lb_rec_note));
				}
				
				
				// The original price is amt plus cutAmt, rounded half-up to two decimals. For
				// example, amt 88.5 and cutAmt 11.456 give 99.956, shown as 99.96.
				holder.tv_sale_amout_right.setText(act.getString(R.string.lb_rmb, new BigDecimal(gpi.getAmt()+gpi.getCutAmt()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
				// The paid amount is amt as given, without the rounding applied to the original
				// price.
				holder.tv_pay_amout_right.setText(act.getString(R.string.lb_rmb, gpi.getAmt()));
				
				holder.tv_goods_style_right.setText(gpi.getSkuName());
				holder.tv_samt_right.setText(act.getString(R.string.lb_rmb, gpi.getSingleAmt()));
				// Count and unit are joined without a space; for example, count 3 and unit "pcs"
				// give "3pcs". With no unit, only the number shows.
				if(!StringUtils.isEmpty(gpi.getProdUnit())){
					holder.tv_cnt_right.setText(new StringBuilder(String.valueOf(gpi.getCnt())).append(gpi.getProdUnit()).toString());
				}else{
					holder.tv_cnt_right.setText(String.valueOf(gpi.getCnt()));
				}
				
				// The address block is hidden only when the shipping text exactly equals the
				// lb_no_post string. Any other text, or no text, keeps it visible.
				if(!StringUtils.isEmpty(gpi.getShipping())){
					holder.tv_free_postage_right.setText(gpi.getShipping());
					if(act.getString(R.string.lb_no_post).equals(gpi.getShipping())){
						//无邮费
						holder.ll_address_right.setVisibility(View.GONE);
					}else{
						holder.ll_address_right.setVisibility(View.VISIBLE);
					}
				}else{
					holder.tv_free_postage_right.setText("");
					holder.ll_address_right.setVisibility(View.VISIBLE);
				}
				
				// Missing recipient fields are written as empty text so a recycled row never shows
				// the previous recipient.
				if(!StringUtils.isEmpty(gpi.getAddr())){
					holder.tv_rec_addr_right.setText(gpi.getAddr());
				}else{
					holder.tv_rec_addr_right.setText("");
				}
				if(!StringUtils.isEmpty(gpi.getuName())){
					holder.tv_rec_name_right.setText(gpi.getuName());
				}else{
					holder.tv_rec_name_right.setText("");
				}
				if(!StringUtils.isEmpty(gpi.getMobile())){
					holder.tv_rec_tel_right.setText(gpi.getMobile());
				}else{
					holder.tv_rec_tel_right.setText("");
				}
				
				// The parsed info is stored on the pay container so that container's click
				// listener reads this message's state at click time.
				holder.ll_pay_right.setTag(gpi);
				
				// The remark divider and block are toggled together, so an empty remark leaves no
				// stray separator.
				if(TextUtils.isEmpty(gpi.getRemark())){
					// #设置留言尾部
					holder.vv_rec_note_line_right.setVisibility(View.GONE);
					holder.lln_rec_note_right.setVisibility(View.GONE);
				}else{
					holder.vv_rec_note_line_right.setVisibility(View.VISIBLE);
					holder.lln_rec_note_right.setVisibility(View.VISIBLE);
					holder.tv_rec_note_right.setText(gpi.getRemark());
				}
				
				// #设置下单人信息
				// #判断下单人是否是当事人
				if(!StringUtils.isEmpty(gpi.getPayOpenId())&&!StringUtils.isEmpty(oid)){
					// #是当事人
					if(gpi.getPayOpenId().equals(oid)){
						// #显示当事人头像、名称
						if(user!=null&&user.getImg()!=null){
							// Loaded asynchronously as a thumbnail through the ImageLoader
							// singleton with head display options.
							ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(user.getImg()), holder.iv_head_order_right,ImageUtil.getHeadOptionsInstance());
						}else{
							holder.iv_head_order_right.setImageResource(R.drawable.head_no_c);
						}
						if(user!=null&&user.getNm()!=null){
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, user.getNm()));
						}else{
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
						}
					}else{
						// #是非当事人
						// #显示来自于对方
						if(act.gp!=null&&act.gp.getIco()!=null){
							// Here the group object act.gp supplies the icon and name.
							ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(act.gp.getIco()), holder.iv_head_order_right,ImageUtil.getHeadOptionsInstance());
						}else{
							holder.iv_head_order_right.setImageResource(R.drawable.head_no_c);
						}
						if(act.gp!=null&&act.gp.getNm()!=null){
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.gp.getNm()));
						}else{
							holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
						}
					}
				}else{
					// #显示匿名用户
					holder.iv_head_order_right.setImageResource(R.drawable.head_no_c);
					holder.tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
				}
				
				// #设置订单价
				holder.tv_order_price_right.setText(act.getString(R.string.lb_price, gpi.getAmt()));
				
				// #判断是否已支付
				if("Y".equals(gpi.getPayStatus())){// #显示订单已支付
					holder.tv_pay_right.setText(act.getString(R.string.lb_be_paid_amount,String.valueOf(gpi.getAmt())));
					holder.tv_pay_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					holder.tv_pay_right.setOnClickListener(null);
					holder.tv_pay_right.setFocusable(false);
					holder.tv_pay_right.setEnabled(false);
					holder.tv_pay_right.setClickable(false);
					holder.tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					// The cast requires the pay text's parent in the layout to be a LinearLayout.
					// Margins given to setMargins are in pixels.
					LinearLayout.LayoutParams lp=(LayoutParams) holder.tv_pay_right.getLayoutParams();
					
					// Paid sub-states are checked in this order. First, any non-null shipping
					// number, even an empty one, shows "paid" for discount SKUs or "shipped"
					// otherwise. Second, a payer id equal to oid shows the buyer's paid text.
					// Otherwise the paid amount shows on its own button background with 15-pixel
					// margins.
					if(gpi.getShippingNo()!=null){
						lp.setMargins(0, 0, 0, 0);
						holder.tv_pay_right.setLayoutParams(lp);
						if(gpi!=null&&!StringUtils.isEmpty(gpi.getSkuId())&&gpi.getSkuId().contains("discount")){
							holder.tv_pay_right.setText(act.getString(R.string.lb_paid));
						}else{
							holder.tv_pay_right.setText(act.getString(R.string.lb_sended_goods));
						}
						holder.ll_tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
					}else if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(oid)){
						lp.setMargins(0, 0, 0, 0);
						holder.tv_pay_right.setLayoutParams(lp);
						holder.tv_pay_right.setText(act.getString(R.string.lb_be_paid_amount_buyer,String.valueOf(gpi.getAmt())));
						holder.ll_tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
					}else{
						lp.setMargins(15, 15, 15, 15);
						holder.tv_pay_right.setLayoutParams(lp);
						holder.tv_pay_right.setText(act.getString(R.string.lb_be_paid_amount,String.valueOf(gpi.getAmt())));
						holder.tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.btn_confirm_receive_goods_ff4400));
						holder.ll_tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					}
					
					
					// The listener takes the info from the view's tag at click time. Because it
					// re-checks "Y", a listener left on a recycled row whose order is now unpaid
					// does nothing.
					holder.ll_pay_right.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							XcbGoodsPayInfo payInfo=(XcbGoodsPayInfo) v.getTag();
							
							// #支付状态为Y时跳转订单详情
							if(payInfo!=null&&"Y".equals(payInfo.getPayStatus())){
								Intent intent=new Intent(act,MyWebAct.class);
								// The URL extra is added only when an order id exists; the title
								// extra is always set.
								if(payInfo!=null&&!StringUtils.isEmpty(payInfo.getOrderId())){
									intent.putExtra("url", getUrl(act.getString(R.string.http_service_url), payInfo.getOrderId()));
								}
								intent.putExtra("title", act.getString(R.string.lb_order_details));
								act.startActivity(intent);
							}
						}
					});
				}else{ // #显示待支付
					// Unpaid state: shows the pay-now text with the amount and starts from
					// 15-pixel margins, which the non-payer case below resets to zero.
					holder.tv_pay_right.setText(act.getString(R.string.lb_pls_pay_1,String.valueOf(gpi.getAmt())));
					holder.tv_pay_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					holder.ll_tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					LinearLayout.LayoutParams lp = (LayoutParams) holder.tv_pay_right.getLayoutParams();
					lp.setMargins(15, 15, 15, 15);
					holder.tv_pay_right.setLayoutParams(lp);
					
					// The pay button is active only for the payer: the tag holds gpi, and a click
					// hands it to act.reqGoodsPayOrder with a green pay background. Everyone else
					// gets an inert text, zero margins and the orange footer.
					if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(oid)){
						holder.tv_pay_right.setTag(gpi);
						holder.tv_pay_right.setEnabled(true);
						holder.tv_pay_right.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								XcbGoodsPayInfo g=(XcbGoodsPayInfo) v.getTag();
								act.reqGoodsPayOrder(g);
							}
						});
						holder.tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
					}else{
						holder.tv_pay_right.setOnClickListener(null);
						// The tag is cleared together with the listener so no stale order info
						// stays on the view.
						holder.tv_pay_right.setTag(null);
						lp.setMargins(0, 0, 0, 0);
						holder.tv_pay_right.setLayoutParams(lp);
						holder.tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
						holder.ll_tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_btm_df9a35));
					}
				}
				
			}else{
				// Left bubble, used for messages from any sender other than oid.
				holder.ll_msg_left.setVisibility(View.VISIBLE);
				holder.ll_msg_right.setVisibility(View.GONE);
				ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", holder.iv_head_bg_left,
						holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left,holder.iv_head_left_f,true);
				// Tags
				addTag(act,msg, holder);
				// Name precedence: the nickname ChatHeadUtil returns for the sender oid, then
				// msg.getNm(), otherwise empty text.
				String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
				if (!StringUtils.isEmpty(nkm)) {
					holder.tv_name_left.setText(nkm);
					holder.tv_name_left.setVisibility(View.VISIBLE);
				} else if (!StringUtils.isEmpty(msg.getNm())) {
					holder.tv_name_left.setText(msg.getNm());
					holder.tv_name_left.setVisibility(View.VISIBLE);
				} else {
					holder.tv_name_left.setText("");
				}
				
				// In single chats the name is hidden whatever the name lookup found.
				if(act.isSingleChat){
					holder.tv_name_left.setVisibility(View.GONE);
				}
				
				// Same order-code handling as the right bubble: an empty argument still overwrites
				// an older code on a recycled row.
				if (!TextUtils.isEmpty(gpi.getOrderCode())) {
					holder.tv_order_code_left.setText(act.getString(R.string.lb_order_code,gpi.getOrderCode()));
				} else {
					holder.tv_order_code_left.setText(act.getString(R.string.lb_order_code,""));
				}
				
				
				
				// The product name opens MsgConViewAct with the displayed text, exactly as on the
				// right side.
				if(!StringUtils.isEmpty(gpi.getProdName())){
					holder.tv_ctn_left.setText(gpi.getProdName());
					holder.tv_ctn_left.setVisibility(View.VISIBLE);
					holder.tv_ctn_left.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String con=((TextView)v).getText().toString();
							if(!StringUtils.isEmpty(con)){
								Intent intent=new Intent(act,MsgConViewAct.class);
								intent.putExtra("txt", con);
								act.startActivity(intent);
							}
						}});
				}else{
					holder.tv_ctn_left.setText("");
					holder.tv_ctn_left.setOnClickListener(null);
					holder.tv_ctn_left.setVisibility(View.GONE);
				}
				// Same image-grid rules as the right bubble: 2 columns for one image, 3 for more,
				// and a blank entry at index 2 when there are four.
				if(gpi.getImgs()!=null&&gpi.getImgs().size()>0){
					int size=gpi.getImgs().size();
					 if(size==1){
						holder.gv_photo_left.setNumColumns(2);
					}else{
						holder.gv_photo_left.setNumColumns(3);
					}
					holder.pics=new ArrayList<PicWall>();
					holder.picIdexMap=new HashMap<String,Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
	                List<String> tempImgs=new ArrayList<String>(gpi.getImgs());
	                if(tempImgs.size()==4){
	                	tempImgs.add(2, "");
	                }
					holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs,
							ImageUtil.getImageOptionsInstance(), holder.pics, holder.picIdexMap,"PIC_TYPE_GOODS_PIC");
					holder.gv_photo_left.setAdapter(holder.tigAdapter);
					holder.gv_photo_left.setVisibility(View.VISIBLE);
				}else{
					holder.gv_photo_left.setVisibility(View.GONE);
				}
				
				// Voice block handled as on the right: hidden by default and shown with duration
				// and playback broadcast only when a voice URI exists.
				holder.ll_left_audio_dis_id.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(gpi.getVc())){
					holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
					if(1==msg.getIsPlay()){
						holder.iv_left_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_speeker_id.getDrawable();
						dd.start();
					}else{
						holder.iv_left_audio_speeker_id.setAnimation(null);
						holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					holder.tv_left_audio_time_id.setText(new StringBuilder(String.valueOf(gpi.getSec())).append("''").toString());
					final XcbGoodsPayInfo info=gpi;
					holder.ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", info.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						}
					});
				}
				// Same discount test as the right bubble, a case-sensitive substring check on the
				// SKU id.
				if(gpi!=null&&!StringUtils.isEmpty(gpi.getSkuId())&&gpi.getSkuId().contains("discount")){
					holder.ll_discount_left.setVisibility(View.VISIBLE);
					holder.ll_normal_left.setVisibility(View.GONE);
					holder.tv_note_left.setText(act.getResources().getString(R.string.lb_discount_detail));
				}else{
					holder.ll_discount_left.setVisibility(View.GONE);
					holder.ll_normal_left.setVisibility(View.VISIBLE);
					holder.tv_note_left.setText(act.getResources().getString(R.string.lb_rec_note));
				}
				
				// Original price is amt plus cutAmt rounded half-up to two places; the paid amount
				// below is amt unrounded.
				holder.tv_sale_amout_left.setText(act.getString(R.string.lb_rmb, new BigDecimal(gpi.getAmt()+gpi.getCutAmt()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
				holder.tv_pay_amout_left.setText(act.getString(R.string.lb_rmb, gpi.getAmt()));
				
				holder.tv_goods_style_left.setText(gpi.getSkuName());
				holder.tv_samt_left.setText(act.getString(R.string.lb_rmb, gpi.getSingleAmt()));
				if(!StringUtils.isEmpty(gpi.getProdUnit())){
					holder.tv_cnt_left.setText(new StringBuilder(String.valueOf(gpi.getCnt())).append(gpi.getProdUnit()).toString());
				}else{
					holder.tv_cnt_left.setText(String.valueOf(gpi.getCnt()));
				}
				
				// As on the right, only a shipping text equal to lb_no_post hides the address
				// block.
				if(!StringUtils.isEmpty(gpi.getShipping())){
					holder.tv_free_postage_left.setText(gpi.getShipping());
					if(act.getString(R.string.lb_no_post).equals(gpi.getShipping())){
						//无邮费
						holder.ll_address_left.setVisibility(View.GONE);
					}else{
						holder.ll_address_left.setVisibility(View.VISIBLE);
					}
				}else{
					holder.tv_free_postage_left.setText("");
					holder.ll_address_left.setVisibility(View.VISIBLE);
				}
				
				if(!StringUtils.isEmpty(gpi.getAddr())){
					holder.tv_rec_addr_left.setText(gpi.getAddr());
				}else{
					holder.tv_rec_addr_left.setText("");
				}
				if(!StringUtils.isEmpty(gpi.getuName())){
					holder.tv_rec_name_left.setText(gpi.getuName());
				}else{
					holder.tv_rec_name_left.setText("");
				}
				if(!StringUtils.isEmpty(gpi.getMobile())){
					holder.tv_rec_tel_left.setText(gpi.getMobile());
				}else{
					holder.tv_rec_tel_left.setText("");
				}
				// Tagging the container with this message's info is what the paid-state click
				// listener below reads.
				holder.ll_pay_left.setTag(gpi);
				
				if(TextUtils.isEmpty(gpi.getRemark())){
					// #设置留言尾部
					holder.vv_rec_note_line_left.setVisibility(View.GONE);
					holder.lln_rec_note_left.setVisibility(View.GONE);
				}else{
					holder.vv_rec_note_line_left.setVisibility(View.VISIBLE);
					holder.lln_rec_note_left.setVisibility(View.VISIBLE);
					holder.tv_rec_note_left.setText(gpi.getRemark());
				}

				// #设置下单人
				// #判断是否是当事人
				if(!StringUtils.isEmpty(gpi.getPayOpenId())&&!StringUtils.isEmpty(oid)){
					// #是当事人
					if(gpi.getPayOpenId().equals(oid)){
						// #显示当事人头像、名称
						if(user!=null&&user.getImg()!=null){
							ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(user.getImg()), holder.iv_head_order_left,ImageUtil.getHeadOptionsInstance());
						}else{
							holder.iv_head_order_left.setImageResource(R.drawable.head_no_c);
						}
						if(user!=null&&user.getNm()!=null){
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, user.getNm()));
						}else{
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
						}
					}else{
						// #是非当事人
						// #显示来自于对方
						if(act.gp!=null&&act.gp.getIco()!=null){
							ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(act.gp.getIco()), holder.iv_head_order_left,ImageUtil.getHeadOptionsInstance());
						}else{
							holder.iv_head_order_left.setImageResource(R.drawable.head_no_c);
						}
						if(act.gp!=null&&act.gp.getNm()!=null){
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.gp.getNm()));
						}else{
							holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
						}
					}
				}else{
					// #显示匿名用户
					holder.iv_head_order_left.setImageResource(R.drawable.head_no_c);
					holder.tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
				}
				
				// #设置订单价
				holder.tv_order_price_left.setText(act.getString(R.string.lb_price, gpi.getAmt()));
				
				// #判断是否已支付
				if("Y".equals(gpi.getPayStatus())){
					// #显示订单已支付
					holder.tv_pay_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					// Paid state on the left: the pay text is made inert just as on the right, and
					// the container handles taps.
					holder.tv_pay_left.setOnClickListener(null);
					holder.tv_pay_left.setFocusable(false);
					holder.tv_pay_left.setEnabled(false);
					holder.tv_pay_left.setClickable(false);
					holder.tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					
					// Unlike the right bubble, margins are zeroed for every paid sub-state before
					// the text is chosen.
					LinearLayout.LayoutParams lp = (LayoutParams) holder.tv_pay_left.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					holder.tv_pay_left.setLayoutParams(lp);
					
					// A non-null shipping number takes precedence, then the payer check, then the
					// plain paid amount with the bd_rc_top_ff4400 footer.
					if(gpi.getShippingNo()!=null){
						if(gpi!=null&&!StringUtils.isEmpty(gpi.getSkuId())&&gpi.getSkuId().contains("discount")){
							holder.tv_pay_left.setText(act.getString(R.string.lb_paid));
						}else{
							holder.tv_pay_left.setText(act.getString(R.string.lb_sended_goods));
						}
						holder.ll_tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
					}else if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(oid)){
						holder.tv_pay_left.setText(act.getString(R.string.lb_be_paid_amount_buyer,String.valueOf(gpi.getAmt())));
						holder.ll_tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
					}else{
						holder.tv_pay_left.setText(act.getString(R.string.lb_be_paid_amount,String.valueOf(gpi.getAmt())));
						holder.ll_tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_top_ff4400));
					}
					
					// Opens order details only when the tagged info is paid and, for the URL
					// extra, has an order id.
					holder.ll_pay_left.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							XcbGoodsPayInfo payInfo=(XcbGoodsPayInfo) v.getTag();
							// #支付状态为Y时跳转订单详情
							if(payInfo!=null&&"Y".equals(payInfo.getPayStatus())){
								Intent intent=new Intent(act,MyWebAct.class);
								if(payInfo!=null&&!StringUtils.isEmpty(payInfo.getOrderId())){
									intent.putExtra("url", getUrl(act.getString(R.string.http_service_url), payInfo.getOrderId()));
								}
								intent.putExtra("title", act.getString(R.string.lb_order_details));
								act.startActivity(intent);
							}
						}
					});
				}else{
					// #显示待支付
					LinearLayout.LayoutParams lp = (LayoutParams) holder.tv_pay_left.getLayoutParams();
					// Unpaid state starts from 15-pixel margins, which the non-payer case below
					// resets to zero.
					lp.setMargins(15, 15, 15, 15);
					holder.tv_pay_left.setLayoutParams(lp);
					
					holder.tv_pay_left.setText(act.getString(R.string.lb_pls_pay_1,String.valueOf(gpi.getAmt())));
					holder.tv_pay_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
					holder.ll_tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
					// For the payer, the focusable, enabled and clickable flags that the paid
					// branch clears are restored, since a recycled row may arrive with them off.
					if(!StringUtils.isEmpty(gpi.getPayOpenId())&&gpi.getPayOpenId().equals(oid)){
						holder.tv_pay_left.setTag(gpi);
						holder.tv_pay_left.setFocusable(true);
						holder.tv_pay_left.setEnabled(true);
						holder.tv_pay_left.setClickable(true);
						
						holder.tv_pay_left.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								XcbGoodsPayInfo g=(XcbGoodsPayInfo) v.getTag();
								act.reqGoodsPayOrder(g);
							}
						});
						holder.tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
					}else{
						// Non-payers get an inert text with no listener or tag, zero margins and
						// the orange footer background.
						holder.tv_pay_left.setOnClickListener(null);
						holder.tv_pay_left.setTag(null);
						lp.setMargins(0, 0, 0, 0);
						holder.tv_pay_left.setLayoutParams(lp);
						holder.tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
						holder.ll_tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_btm_df9a35));
					}
				}
			}
		}else{
			// Reached for an empty or unparsable body: both bubbles are hidden, and only the date
			// header set above can still show.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Tags arrive as a JSON array of OrgTags in msg.getTags(). An empty string leaves the list
	 * empty, so the container is only cleared.
	 */
	private static void addTag(final GroupChatAct chatAct,GMsg gMsg, GlobalGoodsPayInfoHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// The TypeToken carries the generic ArrayList<OrgTags> type that erasure would otherwise
		// lose when Gson parses the array.
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			tags = (ArrayList<OrgTags>) DataGson.getInstance().fromJson(gMsg.getTags(), t);
		} 
		// Tag views from the row's previous message are removed first because the row may be
		// recycled.
		holder.ll_tags.removeAllViews();
		// The null check also covers Gson returning null for a body such as "null".
		if (tags != null && tags.size() > 0) {
			int count = 0;
			// At most the first three tags are shown: 5 tags give 3, and 2 tags give 2.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				OrgTags orgTags = tags.get(i);
				// Inflating against ll_tags with attachToRoot false gives the item proper layout
				// params, and addView at the end attaches it.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null entry or one with no image gets the head_no_f placeholder.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// Only tags with a URL are clickable. The tag object is stored on the image, and a
				// tap opens ShareStatWebAct with that URL.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							OrgTags orTags = (OrgTags) v.getTag();
							Intent intent = new Intent(chatAct, ShareStatWebAct.class);
							intent.putExtra("url", orTags.getUrl());
							chatAct.startActivity(intent);
						}
					});
				} else {
					// Each image is freshly inflated, so disabling it is enough; there is no
					// earlier listener to clear.
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(btn);
			}
		}

	}

	/**
	 * Here oid carries the order id passed by the click listeners. The result is the base URL plus
	 * the fixed getProdOrder path, with ordid and the LoginDao access token appended as-is without
	 * URL encoding. For example, order id 123 gives
	 * base/app/orderSuccess/v2/getProdOrder?ordid=123&access_token= followed by the token.
	 */
	private static String getUrl(String url,String oid){
		StringBuilder sb=new StringBuilder(url);
		sb.append("/app/orderSuccess/v2/getProdOrder").append("?ordid=")
		.append(oid).append("&access_token=")
		.append(LoginDao.getToken());
		return sb.toString();
	}
	
	/**
	 * One holder is created per inflated row and stored as its tag. Field pairs ending in _left
	 * and _right mirror the two bubbles, and only one bubble is visible per bind.
	 */
	final static class GlobalGoodsPayInfoHolder {
		public CircleImage iv_head_left;
		public CircleImage iv_head_right;
		public TextView tv_date;
		
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public TextView tv_name_left;
		
		
		public LinearLayout ll_msg_left;
		
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		public TextView tv_name_right;
		
		public LinearLayout ll_msg_right;


		
		public LinearLayout ll_pay_left;
		public TextView tv_cnt_left;
		public TextView tv_free_postage_left;
		public TextView tv_rec_addr_left;
		public TextView tv_rec_name_left;
		public TextView tv_rec_tel_left;
		public TextView tv_pay_left;
		public LinearLayout ll_tv_pay_left;
		public TextView tv_samt_left;
		public TextView tv_ctn_left;
		public MyGridView gv_photo_left;
		public LinearLayout ll_left_audio_dis_id;
		public ImageView iv_left_audio_speeker_id;
		public TextView tv_left_audio_time_id;
		public TextView tv_order_code_left;
		/**
		 * Data rather than views: the adapter, picture list and index map are replaced on each
		 * bind that has images and are shared by both bubbles.
		 */
		public TripImageGridAdapter tigAdapter;
		public List<PicWall> pics;
		public Map<String, Integer> picIdexMap;
		public TextView tv_rec_note_left;
		public View vv_rec_note_line_left;
		public LinearLayout lln_rec_note_left;
		public TextView tv_goods_style_left;
		public TextView tv_goods_style_right;
		
		
		public LinearLayout ll_pay_right;
		public TextView tv_cnt_right;
		public TextView tv_free_postage_right;
		public TextView tv_rec_addr_right;
		public TextView tv_rec_name_right;
		public TextView tv_rec_tel_right;
		public TextView tv_pay_right;
		public LinearLayout ll_tv_pay_right;
		public TextView tv_samt_right;
		public TextView tv_ctn_right;
		public MyGridView gv_photo_right;
		public LinearLayout ll_right_audio_dis_id;
		public ImageView iv_right_audio_speeker_id;
		public TextView tv_right_audio_time_id;
		public TextView tv_order_code_right;
		public TextView tv_rec_note_right;
		public View vv_rec_note_line_right;
		public LinearLayout lln_rec_note_right;
		
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
		
		/**
		 * Private fields are still reachable from the enclosing class because this is a nested
		 * class of the same top-level class.
		 */
		private LinearLayout ll_tags;
		
		public View v_line_pay_left;
		public View v_line_pay_right;
		
		private LinearLayout ll_address_left;
		private LinearLayout ll_address_right;
		private ImageView iv_head_order_left;
		private ImageView iv_head_order_right;
		private TextView tv_order_by_who_left;
		private TextView tv_order_by_who_right;
		private TextView tv_order_price_left;
		private TextView tv_order_price_right;
		
		private LinearLayout ll_discount_left;
		private LinearLayout ll_discount_right;
		private LinearLayout ll_normal_left;
		private LinearLayout ll_normal_right;
		private TextView tv_sale_amout_left;
		private TextView tv_sale_amout_right;
		private TextView tv_pay_amout_left;
		private TextView tv_pay_amout_right;
		private TextView tv_note_left;
		private TextView tv_note_right;

	}
}
