/*
 * Builds and fills one chat list row that shows a shared goods item inside a GroupChatAct.
 * getGlobalGoodsInfoView reuses the passed row when its tag is a GlobalGoodsInfoHolder. Otherwise
 * it inflates item_chat_msg_global_goods_info and caches the child views in a new holder.
 * goodsInfoFillData then sets the date header and parses the message text into an XcbGoods.
 * showMsg picks the left or right bubble, fills the text, image grid, voice clip and price, and
 * wires clicks that open the full text, play audio, open the goods chat or start a pre-order,
 * while addTag adds up to three tag avatars on the left. Fields of the passed GroupChatAct (gp,
 * adminIds, forbidden, isSingleChat, token_type) are read when the row is bound or clicked.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalGoodsInfoView {
	
	/**
	 * A NumberFormat for the default locale, shared through a static field. NumberFormat instances
	 * are not synchronized, so using this one from more than one thread needs outside locking.
	 */
	public static final NumberFormat NBF = NumberFormat.getInstance();

	/**
	 * Returns the view the caller must place in the list, which can differ from genrView. A null
	 * genrView, or one whose tag is not a GlobalGoodsInfoHolder (a row inflated for another
	 * message type), leads to a fresh inflate. Each child view is then looked up once and stored
	 * in the holder, so later binds of the same row skip findViewById. Binding always goes through
	 * goodsInfoFillData, whether the row is new or reused.
	 */
	public static View getGlobalGoodsInfoView(final GroupChatAct act,String uoid,ImageLoader mLoader,DisplayImageOptions head_options,DisplayImageOptions options,
			View genrView,final GMsg msg, final int position,LoginUser user,long lastLts) {
		GlobalGoodsInfoHolder holder = null;
		if (genrView == null) {
			holder = new GlobalGoodsInfoHolder();
			// Inflating with a null parent means the layout params on the layout's root are not
			// applied; the list sets its own params when it adds the row.
			genrView = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_global_goods_info, null);
			holder.iv_head_left = (CircleImage) genrView .findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) genrView.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) genrView.findViewById(R.id.tv_date);
			holder.tv_name_left = (TextView) genrView.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) genrView.findViewById(R.id.ll_msg_left);
			holder.tv_ctn_left = (TextView) genrView.findViewById(R.id.tv_ctn_left);
			holder.gv_photo_left = (MyGridView) genrView.findViewById(R.id.gv_photo_left);
			holder.tv_name_right = (TextView) genrView.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) genrView.findViewById(R.id.ll_msg_right);
			holder.tv_ctn_right = (TextView) genrView.findViewById(R.id.tv_ctn_right);
			holder.gv_photo_right = (MyGridView) genrView.findViewById(R.id.gv_photo_right);
			holder.iv_head_bg_left = (ImageView) genrView.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) genrView.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) genrView.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) genrView.findViewById(R.id.ll_identy_right);
			holder.iv_identy_left = (ImageView) genrView.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) genrView.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) genrView.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) genrView.findViewById(R.id.tv_identy_right);
			holder.ll_left_audio_dis_id = (LinearLayout) genrView.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id = (ImageView) genrView.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id = (TextView) genrView.findViewById(R.id.tv_left_audio_time_id);
			holder.ll_right_audio_dis_id = (LinearLayout) genrView.findViewById(R.id.ll_right_audio_dis_id);
			holder.iv_right_audio_speeker_id = (ImageView) genrView.findViewById(R.id.iv_right_audio_speeker_id);
			holder.tv_right_audio_time_id = (TextView) genrView.findViewById(R.id.tv_right_audio_time_id);
			holder.tv_s_price_right = (TextView) genrView.findViewById(R.id.tv_s_price_right);
			holder.tv_s_price_left =  (TextView) genrView.findViewById(R.id.tv_s_price_left);
			holder.ll_tags =  (LinearLayout) genrView.findViewById(R.id.ll_tags);
			holder.iv_head_left_f = (RoundAngleFImageView) genrView.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) genrView.findViewById(R.id.iv_head_right_offical);
			holder.ll_introduce_id_left = (LinearLayout) genrView.findViewById(R.id.ll_introduce_id_left);
			holder.ll_introduce_id_right = (LinearLayout) genrView.findViewById(R.id.ll_introduce_id_right);
			holder.ll_order_id_left = (LinearLayout) genrView.findViewById(R.id.ll_order_id_left);
			holder.ll_order_id_right = (LinearLayout) genrView.findViewById(R.id.ll_order_id_right);
			holder.tv_buy_type_left = (TextView) genrView.findViewById(R.id.tv_buy_type_left);
			holder.tv_buy_type_right = (TextView) genrView.findViewById(R.id.tv_buy_type_right);
			// Empty picture collections; showMsg replaces them with new ones whenever the goods
			// item has images.
			holder.pics = new ArrayList<PicWall>();
			holder.picIdexMap = new HashMap<String, Integer>();
			
			// The holder is stored as the tag, so the instanceof check below can recognise this
			// row when the list hands it back.
			genrView.setTag(holder);
		} else {
			// Lists can pass back a recycled row of another layout, so the tag's type is checked
			// before the cast to avoid a ClassCastException.
			if (genrView.getTag() instanceof GlobalGoodsInfoHolder) {
				holder = (GlobalGoodsInfoHolder) genrView.getTag();
			} else {
				holder = new GlobalGoodsInfoHolder();
				genrView = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_global_goods_info, null);
				holder.iv_head_left = (CircleImage) genrView.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) genrView.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) genrView.findViewById(R.id.tv_date);
				holder.tv_name_left = (TextView) genrView .findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) genrView.findViewById(R.id.ll_msg_left);
				holder.tv_ctn_left = (TextView) genrView.findViewById(R.id.tv_ctn_left);
				holder.gv_photo_left = (MyGridView) genrView.findViewById(R.id.gv_photo_left);
				holder.tv_name_right = (TextView) genrView.findViewById(R.id.tv_name_right);
				holder.ll_msg_right = (LinearLayout) genrView .findViewById(R.id.ll_msg_right);
				holder.tv_ctn_right = (TextView) genrView.findViewById(R.id.tv_ctn_right);
				holder.gv_photo_right = (MyGridView) genrView.findViewById(R.id.gv_photo_right);
				holder.iv_head_bg_left = (ImageView) genrView.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) genrView.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) genrView.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) genrView.findViewById(R.id.ll_identy_right);
				holder.iv_identy_left = (ImageView) genrView.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) genrView.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) genrView.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) genrView.findViewById(R.id.tv_identy_right);
				holder.ll_left_audio_dis_id = (LinearLayout) genrView.findViewById(R.id.ll_left_audio_dis_id);
				holder.iv_left_audio_speeker_id = (ImageView) genrView.findViewById(R.id.iv_left_audio_speeker_id);
				holder.tv_left_audio_time_id = (TextView) genrView.findViewById(R.id.tv_left_audio_time_id);
				holder.ll_right_audio_dis_id = (LinearLayout) genrView.findViewById(R.id.ll_right_audio_dis_id);
				holder.iv_right_audio_speeker_id = (ImageView) genrView.findViewById(R.id.iv_right_audio_speeker_id);
				holder.tv_right_audio_time_id = (TextView) genrView.findViewById(R.id.tv_right_audio_time_id);
				holder.ll_tags =  (LinearLayout) genrView.findViewById(R.id.ll_tags);
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				holder.tv_s_price_right = (TextView) genrView.findViewById(R.id.tv_s_price_right);
				holder.tv_s_price_left =  (TextView) genrView.findViewById(R.id.tv_s_price_left);
				holder.iv_head_left_f = (RoundAngleFImageView) genrView.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) genrView.findViewById(R.id.iv_head_right_offical);
				
				holder.ll_introduce_id_left = (LinearLayout) genrView.findViewById(R.id.ll_introduce_id_left);
				holder.ll_introduce_id_right = (LinearLayout) genrView.findViewById(R.id.ll_introduce_id_right);
				holder.ll_order_id_left = (LinearLayout) genrView.findViewById(R.id.ll_order_id_left);
				holder.ll_order_id_right = (LinearLayout) genrView.findViewById(R.id.ll_order_id_right);
				holder.tv_buy_type_left = (TextView) genrView.findViewById(R.id.tv_buy_type_left);
				holder.tv_buy_type_right = (TextView) genrView.findViewById(R.id.tv_buy_type_right);
				
				genrView.setTag(holder);
			}
		}
		
		goodsInfoFillData(act,uoid,mLoader,head_options,options,holder,msg,position,user,lastLts);
		
		return genrView;
	}

	/**
	 * Fills a row that is already bound to a holder. Every view that showMsg might have changed
	 * for an earlier message is set again here or in showMsg, because the row may be recycled.
	 * uoid, user and the image options are passed through to showMsg unchanged.
	 */
	private static void goodsInfoFillData(final GroupChatAct act,String uoid,final ImageLoader mLoader,final DisplayImageOptions head_options,final DisplayImageOptions options,GlobalGoodsInfoHolder holder,final GMsg msg,int position,final LoginUser user,long lastLts) {
		// The message is stored as the date view's tag on every bind, even when the date is
		// hidden.
		holder.tv_date.setTag(msg);
		// The date shows only for a positive lts, and only when lastLts is -1 or differs from this
		// message's glts. For example, lts 1000 with lastLts -1 shows it, lastLts equal to glts
		// hides it, and lts 0 always hides it.
		if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)){
			holder.tv_date.setVisibility(View.VISIBLE);
			// Today's times use FormatUitl.sdf_HHMM; other days use FormatUitl.sdf_YYYYMMDD_HHSS
			// through getTimeToS_DateByLong.
			if(DateUtil.isToday(msg.getLts())){
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		}else{
			holder.tv_date.setVisibility(View.GONE);
		}
		
		final XcbGoods ts;
		// Only messages whose text is non-empty and yields a non-null XcbGoods are rendered.
		// Otherwise both bubbles are hidden.
		if(!StringUtils.isEmpty(msg.getMsg())){
			ts = XcbGoods.fromJson(msg.getMsg());
		}else{
			ts = null;
		}
		if(ts!=null){
			showMsg(act,uoid,mLoader, head_options, options, holder, msg, user, ts);
		}else{
			// With no goods, both bubbles are hidden, but the date header set above can still
			// show.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Chooses the side for the row. With act.gp null every message goes left. Outside club groups
	 * (tp 25) only the viewer's own messages (uoid equals msg oid) go right. In a club group the
	 * group oid must be non-empty. Messages go right when the viewer is the owner or an admin and
	 * sent them. They also go right when the viewer is a plain member and the sender is neither
	 * the owner nor an admin. With adminIds null or empty, they go right when the sender is not
	 * the owner. uoid must be non-null, since equals is called on it.
	 */
	private static void showMsg(final GroupChatAct act,String uoid,ImageLoader mLoader,final DisplayImageOptions head_options,final DisplayImageOptions options,final GlobalGoodsInfoHolder holder,final GMsg msg,final LoginUser user,final XcbGoods ts){
		/**
		 * 普通群：用户自己的消息在右边，其他人的消息在左边
		 * 俱乐部群（tp为25）：按群主、管理员身份决定消息显示在右边还是左边
		 */

		if (
				(act.gp!=null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid())) || 
				(act.gp!=null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid())) ||
				(act.gp!=null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds!=null && act.adminIds.size()>0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid())) ||
				(act.gp!=null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds!=null && act.adminIds.size()>0 && !act.adminIds.contains(uoid) && ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds!=null && act.adminIds.size()>0 && !act.adminIds.contains(msg.getOid()) ) || uoid.equals(msg.getOid())))	||
				(act.gp!=null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && (act.adminIds==null || act.adminIds.size()==0) &&(( !act.gp.getOid().equals(msg.getOid()) || uoid.equals(msg.getOid())))) 
				) {
			// Worked case for a club group (tp "25") with owner A and adminIds [B], seen by plain
			// member C. A message from D passes the fourth clause and goes right. A message from B
			// or from A fails it and goes left. Owner A viewing sees only their own messages on
			// the right, through the second clause.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);

			// The "right" side argument selects the right-hand head, identity and frame views
			// passed after it.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f,true);

			// The right bubble never shows a sender name; the text is cleared as well as hidden,
			// so a recycled row keeps no stale name.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);
			// The buy label is set on every bind rather than left to the layout.
			holder.tv_buy_type_right.setText(act.getString(R.string.lb_buy_now));
			
			if (!StringUtils.isEmpty(ts.getCon())) {
				holder.tv_ctn_right.setText(ts.getCon());
				holder.tv_ctn_right.setVisibility(View.VISIBLE);
				// The click handler reads the text from the clicked view at click time, not from
				// ts, and opens MsgConViewAct only when that text is non-empty.
				holder.tv_ctn_right.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String con = ((TextView) v).getText().toString();
								if (!StringUtils.isEmpty(con)) {
									Intent intent = new Intent(act,MsgConViewAct.class);
									intent.putExtra("txt", con);
									act.startActivity(intent);
								}
							}
						});
			} else {
				// Clearing the listener and text matters on recycled rows, where a handler from an
				// earlier message would otherwise stay attached.
				holder.tv_ctn_right.setText("");
				holder.tv_ctn_right.setOnClickListener(null);
				holder.tv_ctn_right.setVisibility(View.GONE);
			}

			// The image URLs are copied before use. tempImgs below is a second copy, so inserting
			// the spacer never changes the list held by the XcbGoods.
			List<String> tempUrl = new ArrayList<String>();

			if (ts.getImgs() != null && ts.getImgs().size() > 0) {
				tempUrl.addAll(ts.getImgs());
			}

			if(tempUrl!=null && tempUrl.size()>0){
				
				int size = tempUrl.size();
				// A single image gets a two-column grid, and any other count gets three columns.
				if (size == 1) {
					holder.gv_photo_right.setNumColumns(2);
				}else{
					holder.gv_photo_right.setNumColumns(3);
				}
				// New collections replace those of the previous message shown in this row;
				// setPicWallFromMsgTripShare fills them from msg before they are handed to the
				// adapter.
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				PicWallUtils.setPicWallFromMsgTripShare(msg,holder.pics,holder.picIdexMap);
				List<String> tempImgs = new ArrayList<String>(tempUrl);
				// With exactly four images an empty string is inserted at index 2. [a,b,c,d]
				// becomes [a,b,"",c,d], so in three columns the first row holds a, b and the blank
				// cell and the second row holds c and d.
				if(tempImgs.size()==4){
					tempImgs.add(2, "");
				}
				// A new adapter is made per bind and stored in the holder, replacing any adapter
				// from the row's earlier message.
				holder.tigAdapter = new TripImageGridAdapter(act, msg,tempImgs,options, holder.pics, holder.picIdexMap,null);
				holder.gv_photo_right.setAdapter(holder.tigAdapter);
				holder.gv_photo_right.setVisibility(View.VISIBLE);
			}else{
				holder.gv_photo_right.setVisibility(View.GONE);
			}
			/**
			 * 设置语音
			 */
			holder.ll_right_audio_dis_id.setVisibility(View.GONE);
			// The audio block is hidden first and shown again only for a non-empty voice URL, so
			// recycled rows lose a stale clip.
			if (!TextUtils.isEmpty(ts.getVc())) {
				holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
				// An isPlay of 1 means playback is shown as running. The getDrawable cast needs
				// anim_audio_share_speeker to inflate as an AnimationDrawable, or a
				// ClassCastException is thrown.
				if (1==msg.getIsPlay()) {
					holder.iv_right_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
					AnimationDrawable dd = (AnimationDrawable) holder.iv_right_audio_speeker_id.getDrawable();
				    dd.start();
				}else{
					// Any other isPlay value shows the static speaker icon in place of the
					// animation.
					holder.iv_right_audio_speeker_id.setAnimation(null);
					holder.iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				}
				// The duration gets two apostrophes appended, so a sec of 12 reads 12''.
				holder.tv_right_audio_time_id.setText(ts.getSec()+"''");
				// The click does not play audio here; it sends a local broadcast carrying the
				// voice URL as amrUri and the message's gmid, for whatever receiver is registered
				// for that action.
				holder.ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", ts.getVc());
						player.putExtra("gmid",msg.getGmid());
						LocalBroadcastManager.getInstance(act).sendBroadcast(player);
					}
				});
			}
			// The price is truncated to a whole number before formatting, so 99.9 becomes "99". A
			// unit of "kg" is then appended as "/kg". A price of zero or less clears the view.
			if(ts.getSuggestPrice()>0){
				StringBuilder sb = new StringBuilder(act.getString(R.string.lb_paper_amount_rmb_2,String.valueOf(Double.valueOf(ts.getSuggestPrice()).intValue())));
				if(!StringUtils.isEmpty(ts.getProdUnit())){
					sb.append("/").append(ts.getProdUnit());
				}
				holder.tv_s_price_right.setText(sb.toString());
			}else{
				holder.tv_s_price_right.setText("");
			}
			
			// The long press is attached even when the text view is hidden, so a recycled row
			// always gets this message's handler.
			holder.tv_ctn_right.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					act.showMoreDialog(msg, null, null);
					// Returning true consumes the long press, so the framework delivers no click
					// when the finger lifts.
					return true;
				}

			});
			
			// The goods item is stored in the view tag, and the click reads it back from there, so
			// the handler always uses the goods bound last.
			holder.ll_introduce_id_right.setTag(ts);
			holder.ll_introduce_id_right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final XcbGoods goods = (XcbGoods) v.getTag();
					// Goods that goodsIsEmpty rejects show the lb_goods_un_scan message, and
					// nothing is opened.
					if(XcbGoods.goodsIsEmpty(goods)){
						DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_scan));
						return;
					}
					// A group for the product is looked up by prodId. When none exists, one is
					// created with fixed defaults (ep "Y", st "N", tp "20", otp "BS"), named after
					// the goods text, and saved before use.
					XcbGp xcbGp = GpDao.getXcbGp(goods.getProdId());
					if(xcbGp==null){
						xcbGp = new XcbGp();
						xcbGp.setGno(goods.getProdId());
						xcbGp.setEp("Y");
						xcbGp.setNm(goods.getCon());
						xcbGp.setSt("N");
						xcbGp.setTp("20");
						xcbGp.setOtp("BS");
						GpDao.saveXcbGp(xcbGp);
					}
					// otp is set to "BS" on the object held here, including one found in the
					// database; no further save follows in this handler.
					xcbGp.setOtp("BS");
					// Handler() with no arguments posts to the looper of the calling thread, here
					// the main thread running the click. After 500 ms the current activity
					// finishes and a new GroupChatAct opens for the product's gno with the goods
					// as "prod".
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							act.finish();
							Intent intent = new Intent(act,GroupChatAct.class);
							intent.putExtra("gno", goods.getProdId());
							intent.putExtra("prod", goods);
							act.startActivity(intent);
						}
					}, 500);
				}
			});
			
			holder.ll_order_id_right.setTag(ts);
			holder.ll_order_id_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final XcbGoods goods = (XcbGoods) v.getTag();
					// An anonymous token ("anony") sends the user to LoginSpeAct, and the goods
					// are not checked.
					if (act.token_type!=null && "anony".equals(act.token_type)) {
						act.startActivity(new Intent(act, LoginSpeAct.class));
					}else{
						// Goods that goodsIsEmpty rejects show lb_goods_un_buy; otherwise
						// CreatePreOrderAct opens with the goods as "prod".
						if(XcbGoods.goodsIsEmpty(goods)){
							DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
						}else{
							Intent orderIntent = new Intent(act,CreatePreOrderAct.class);
							// suggestOid is added only in a one-to-one chat and only when the
							// sender's oid is non-empty.
							if(act.isSingleChat && !StringUtils.isEmpty(msg.getOid())){
								orderIntent.putExtra("suggestOid", msg.getOid());
							}
							orderIntent.putExtra("prod", goods);
							act.startActivity(orderIntent);
						}
					}		
				}
			});
		} else {
			// The left branch mirrors the right one and adds tag avatars and a sender name.
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f,true);
			
			// Tags are rebuilt on each left-side bind; the right side never calls addTag, so
			// ll_tags keeps whatever an earlier bind added.
			addTag(act,msg,holder);

			holder.tv_buy_type_left.setText(act.getString(R.string.lb_buy_now));
			
            // The name comes from ChatHeadUtil's nickname for the sender, then from the message's
            // nm field. With neither, the text is cleared but the visibility is left as it was.
            String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
            if(!StringUtils.isEmpty(nkm)){
               	holder.tv_name_left.setText(nkm);
               	holder.tv_name_left.setVisibility(View.VISIBLE);
            }else if(!StringUtils.isEmpty(msg.getNm())){
            	holder.tv_name_left.setText(msg.getNm());
               	holder.tv_name_left.setVisibility(View.VISIBLE);
            }else{
            	holder.tv_name_left.setText("");
            }
			/**
			 * 一对一聊天时隐藏聊天名称
			 */
			if (act.isSingleChat) {
				holder.tv_name_left.setVisibility(View.GONE);
			}
			
			if (!StringUtils.isEmpty(ts.getCon())) {
				holder.tv_ctn_left.setText(ts.getCon());
				holder.tv_ctn_left.setVisibility(View.VISIBLE);
				holder.tv_ctn_left.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String con = ((TextView) v).getText().toString();
								if (!StringUtils.isEmpty(con)) {
									Intent intent = new Intent(act,MsgConViewAct.class);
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
			
			
			// Unlike the right side, the list from ts is read directly here; tempImgs below is
			// still a copy, so the spacer insert leaves ts unchanged.
			if(ts.getImgs()!=null && ts.getImgs().size()>0){
				int size = ts.getImgs().size();
				if (size == 1) {
					holder.gv_photo_left.setNumColumns(2);
				}else{
					holder.gv_photo_left.setNumColumns(3);
				}
				
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				PicWallUtils.setPicWallFromMsgTripShare(msg,holder.pics,holder.picIdexMap);
				List<String> tempImgs = new ArrayList<String>(ts.getImgs());
				if(tempImgs.size()==4){
					tempImgs.add(2, "");
				}
				holder.tigAdapter = new TripImageGridAdapter(act, msg,tempImgs,options, holder.pics, holder.picIdexMap,null);
				holder.gv_photo_left.setAdapter(holder.tigAdapter);
				holder.gv_photo_left.setVisibility(View.VISIBLE);
			}else{
				holder.gv_photo_left.setVisibility(View.GONE);
			}
			
			
			/**
			 * 设置语音
			 */
			holder.ll_left_audio_dis_id.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(ts.getVc())) {
				holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
				if (1==msg.getIsPlay()) {
					holder.iv_left_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
					AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_speeker_id.getDrawable();
				    dd.start();
				}else{
					holder.iv_left_audio_speeker_id.setAnimation(null);
					holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				}
				holder.tv_left_audio_time_id.setText(ts.getSec()+"''");
				holder.ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", ts.getVc());
						player.putExtra("gmid",msg.getGmid());
						LocalBroadcastManager.getInstance(act).sendBroadcast(player);
					}
				});
			}
			if(ts.getSuggestPrice()>0){
				StringBuilder sb = new StringBuilder(act.getString(R.string.lb_paper_amount_rmb_2,String.valueOf(Double.valueOf(ts.getSuggestPrice()).intValue())));
				if(!StringUtils.isEmpty(ts.getProdUnit())){
					sb.append("/").append(ts.getProdUnit());
				}
				holder.tv_s_price_left.setText(sb.toString());
			}else{
				holder.tv_s_price_left.setText("");
			}
			/**
			 * 长按显示更多操作
			 */
			holder.tv_ctn_left.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, as on the right side.
					act.showMoreDialog(msg, null, null);
					return true;
				}
			});
			
			/**
			 * 介绍
			 */
			holder.ll_introduce_id_left.setTag(ts);
			holder.ll_introduce_id_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final XcbGoods goods = (XcbGoods) v.getTag();
					if(XcbGoods.goodsIsEmpty(goods)){
						DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_scan));
					}else{
						// Same lookup, create and deferred reopen as the right bubble's introduce
						// click, written as an if-else without an early return.
						XcbGp xcbGp = GpDao.getXcbGp(goods.getProdId());
						if(xcbGp==null){
							xcbGp = new XcbGp();
							xcbGp.setGno(goods.getProdId());
							xcbGp.setEp("Y");
							xcbGp.setNm(goods.getCon());
							xcbGp.setSt("N");
							xcbGp.setTp("20");
							xcbGp.setOtp("BS");
							GpDao.saveXcbGp(xcbGp);
						}
						xcbGp.setOtp("BS");
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
							act.finish();
							Intent intent = new Intent(act,GroupChatAct.class);
							intent.putExtra("gno", goods.getProdId());
							intent.putExtra("prod", goods);
							act.startActivity(intent);
							}
						}, 500);
					}
				}
			});
			
			/**
			 * 购买
			 */
			holder.ll_order_id_left.setTag(ts);
			holder.ll_order_id_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final XcbGoods goods = (XcbGoods) v.getTag();
					// Same login check and pre-order start as on the right side.
					if (act.token_type!=null && "anony".equals(act.token_type)) {
						act.startActivity(new Intent(act, LoginSpeAct.class));
					}else{
						if(XcbGoods.goodsIsEmpty(goods)){
							DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
						}else{
							Intent orderIntent = new Intent(act,CreatePreOrderAct.class);
							if(act.isSingleChat && !StringUtils.isEmpty(msg.getOid())){
								orderIntent.putExtra("suggestOid", msg.getOid());
							}
							orderIntent.putExtra("prod", goods);
							act.startActivity(orderIntent);
						}
					}
				}
			});
			
		}
	}

	/**
	 * Parses the message's tags JSON into OrgTags using a Gson TypeToken, since a raw ArrayList
	 * class would lose the element type. Empty tags JSON leaves the empty list, and a null parse
	 * result skips drawing. removeAllViews runs first, so a recycled row keeps no avatars from an
	 * earlier message.
	 */
	private static void addTag(final GroupChatAct chatAct, GMsg gMsg,GlobalGoodsInfoHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		holder.ll_tags.removeAllViews();
		if (tags != null && tags.size() > 0) {
			final int count;
			// At most three tags are drawn; with five tags, only indices 0 to 2 appear.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				// Each avatar is inflated fresh with attachToRoot false, so it takes layout params
				// from ll_tags but is added only by the addView below. Because the view is new, it
				// never carries a click listener from an earlier bind.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags,false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null tag or an empty image URL shows the head_no_f placeholder.
				if(orgTags != null && !StringUtils.isEmpty(orgTags.getImg())){
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				}else{
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// Only tags with a non-empty URL are clickable. The click reads the tag back from
				// the view and opens ShareStatWebAct with that URL; the others are disabled.
				if(orgTags!=null && !StringUtils.isEmpty(orgTags.getUrl())){
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final OrgTags orTags = (OrgTags) v.getTag();
							Intent intent = new Intent(chatAct, ShareStatWebAct.class);
							intent.putExtra("url", orTags.getUrl());
							chatAct.startActivity(intent);
						}
					});
				}else{
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(btn);
			}
		}
	}

	/**
	 * Cache of the row's child views, stored as the row's tag. The _left and _right pairs belong
	 * to the two bubbles, and only one of them is visible after a bind.
	 */
	static final class GlobalGoodsInfoHolder {
		public CircleImage iv_head_left;
		public CircleImage iv_head_right;
		public TextView tv_date;
		public TextView tv_name_left;
		public LinearLayout ll_msg_left;
		public TextView tv_ctn_left;
		public MyGridView gv_photo_left;
		public TextView tv_name_right;
		public LinearLayout ll_msg_right;
		public TextView tv_ctn_right;
		public MyGridView gv_photo_right;
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		public LinearLayout ll_left_audio_dis_id;
		public ImageView iv_left_audio_speeker_id;
		public TextView tv_left_audio_time_id;
		public LinearLayout ll_right_audio_dis_id;
		public ImageView iv_right_audio_speeker_id;
		public TextView tv_right_audio_time_id;
		public TextView tv_s_price_left;
		public TextView tv_s_price_right;
		private LinearLayout ll_tags;
		public RoundAngleFImageView iv_head_left_f;

		private LinearLayout ll_introduce_id_right;
		private LinearLayout ll_introduce_id_left;
		private LinearLayout ll_order_id_left;
		private TextView tv_buy_type_left;
		/**
		 * pics and picIdexMap are replaced on each bind that has images and are passed, with msg,
		 * to the image grid's adapter.
		 */
		public List<PicWall> pics;
		public Map<String,Integer> picIdexMap;
		/**
		 * The adapter last set on whichever image grid was filled; it is replaced on each bind
		 * that has images.
		 */
		public TripImageGridAdapter tigAdapter;
		public RoundAngleFImageView iv_head_right_f;
		private LinearLayout ll_order_id_right;
		private TextView tv_buy_type_right;
	}

}
