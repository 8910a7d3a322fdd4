/*
 * Builds and fills chat list rows for messages whose body is a JSON share payload carrying text,
 * images, a planned time and an optional voice clip. getSeckillGoodsView reuses or inflates the
 * row and its holder. tripShareFillData then sets the date divider and parses the body. showMsg
 * picks the left or right bubble and fills it, and addTag adds tag icons on the left side only.
 * Rows are recycled, so most views are written on both branches of each check so that a reused row
 * does not keep the previous message's content.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.msg.TripShare;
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
 * 行程分享 消息显示视图
 */
public class SeckillGoodsView {
	/**
	 * Caches the row's child views plus the image-grid data, and is stored as the row's tag so a
	 * recycled row is bound without repeating the findViewById lookups.
	 */
	static final class SeckillGoodsViewHolder {
		public CircleImage iv_head_left;//左边显示上商家认证 个人的认证头像
		public CircleImage iv_head_right;//右边显示用户自己的头像
		public RoundAngleFImageView iv_head_left_f;//左边显示组织的认证头像
		public RoundAngleFImageView iv_head_right_f;//右边显示用户自己的头像
		public ImageView iv_head_bg_left;//显示大v 个人头像
		public LinearLayout ll_identy_left;//认证标识布局
		public ImageView iv_head_bg_right;//显示大v 大v 个人头像
		public  LinearLayout ll_identy_right;//认证标识布局
		public ImageView iv_identy_left;//认证标识
		public TextView tv_identy_left;//认证标识 ---》 【商家】，【官方】
		public ImageView iv_identy_right;//认证标识
		public TextView tv_identy_right;//认证标识 ---》 【商家】，【官方】
		public TextView tv_date;
		public TextView tv_name_left;
		public TextView tv_name_right;
		public LinearLayout ll_msg_left;
		public LinearLayout ll_msg_right;
		public TextView tv_ctn_left;
		public TextView tv_ctn_right;
		public MyGridView gv_photo_left;
		public MyGridView gv_photo_right;
		/**
		 * Right-side planned-time label, filled from the lb_purch_pla string resource on every
		 * bind.
		 */
		public TextView tv_purch_right;
		public TextView tv_purch_left;
		//声音
		public LinearLayout ll_left_audio_dis_id;
		public ImageView iv_left_audio_speeker_id;
		public TextView tv_left_audio_time_id;
		public LinearLayout ll_right_audio_dis_id;
		public ImageView iv_right_audio_speeker_id;
		public TextView tv_right_audio_time_id;
		private LinearLayout ll_tags;//显示标签布局

		/**
		 * Adapter of whichever grid was filled last; a new one replaces it on every bind that
		 * shows images.
		 */
		public TripImageGridAdapter tigAdapter;
		/**
		 * Picture-wall entries built from the message by PicWallUtils and handed to the adapter; a
		 * fresh list is made on each image bind.
		 */
		public List<PicWall> pics;
		/**
		 * Index map filled alongside pics and passed to the same adapter; both are recreated
		 * together.
		 */
		public Map<String, Integer> picIdexMap;
	}

	/**
	 * Returns a row for msg, reusing view only when its tag is already this holder type. A null
	 * view, or one tagged with something else such as another row type's holder, gets a fresh
	 * inflation because its children lack these ids. lastLts is passed through and only used to
	 * decide whether the date divider shows.
	 */
	public static View getSeckillGoodsView(final GroupChatAct act, final String uoid, final ImageLoader mLoader,
			final DisplayImageOptions head_options, final DisplayImageOptions options, View view, GMsg msg, final int position,
			final LoginUser user,  long lastLts) {
		SeckillGoodsViewHolder holder = null;
		if (view == null) {
			holder = new SeckillGoodsViewHolder();
			// A null parent is passed, so no parent is used to resolve the root element's layout
			// attributes at inflation time.
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_goods, null);

			holder.iv_head_left = (CircleImage) view
					.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view
					.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) view
					.findViewById(R.id.ll_msg_left);
			holder.tv_ctn_left = (TextView) view.findViewById(R.id.tv_ctn_left);
			holder.gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);
			holder.tv_purch_left = (TextView) view
					.findViewById(R.id.tv_purch_left);
			holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) view
					.findViewById(R.id.ll_msg_right);
			holder.tv_ctn_right = (TextView) view.findViewById(R.id.tv_ctn_right);
			holder.gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);

			holder.iv_head_bg_left=(ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right=(ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
			holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
			holder.tv_purch_right = (TextView) view.findViewById(R.id.tv_purch_right);
			holder.ll_left_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id = (TextView) view.findViewById(R.id.tv_left_audio_time_id);

			holder.ll_right_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_right_audio_dis_id);
			holder.iv_right_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
			holder.tv_right_audio_time_id = (TextView) view.findViewById(R.id.tv_right_audio_time_id);

			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);//标签布局
			holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

			// Empty containers so the holder is usable before any image bind; showMsg replaces
			// them whenever it shows images.
			holder.pics = new ArrayList<PicWall>();
			holder.picIdexMap = new HashMap<String, Integer>();
			// Storing the holder as the tag is what lets the instanceof branch below find it when
			// the view comes back for reuse.
			view.setTag(holder);
		} else if (view.getTag() instanceof SeckillGoodsViewHolder) {
			holder = (SeckillGoodsViewHolder) view.getTag();
		} else {
			// The recycled view belongs to another row type, so it is dropped rather than adapted;
			// these lookups repeat the first branch and must be kept in step with it when a field
			// is added.
			holder = new SeckillGoodsViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_goods, null);
			holder.iv_head_left = (CircleImage) view
					.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view
					.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) view
					.findViewById(R.id.ll_msg_left);
			holder.tv_ctn_left = (TextView) view.findViewById(R.id.tv_ctn_left);
			holder.gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);
			holder.tv_purch_left = (TextView) view
					.findViewById(R.id.tv_purch_left);
			holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) view
					.findViewById(R.id.ll_msg_right);
			holder.tv_ctn_right = (TextView) view.findViewById(R.id.tv_ctn_right);
			holder.gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);
			holder.tv_purch_right = (TextView) view
					.findViewById(R.id.tv_purch_right);

			holder.iv_head_bg_left=(ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right=(ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
			holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

			holder.ll_left_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id = (TextView) view.findViewById(R.id.tv_left_audio_time_id);

			holder.ll_right_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_right_audio_dis_id);
			holder.iv_right_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
			holder.tv_right_audio_time_id = (TextView) view.findViewById(R.id.tv_right_audio_time_id);

			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);//标签布局
			holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

			holder.pics = new ArrayList<PicWall>();
			holder.picIdexMap = new HashMap<String, Integer>();
			view.setTag(holder);
		}
		// The holder now matches the returned view whichever branch ran, so filling only touches
		// holder fields.
		tripShareFillData(act, uoid, mLoader, head_options, options, holder, msg , position, user, lastLts);

		return view;
	}


	/**
	 * Sets the date divider, parses the message body into a TripShare and passes it to showMsg.
	 * The holder and msg must be non-null; lastLts is compared with the message's glts value.
	 */
	private static void tripShareFillData(final GroupChatAct act, final String uoid, final ImageLoader mLoader,
			final DisplayImageOptions head_options, final DisplayImageOptions options,
			final SeckillGoodsViewHolder holder, final GMsg msg ,final int position, final LoginUser user , long lastLts){
		// 时间分割
		holder.tv_date.setTag(msg);
		// The divider shows only for a positive lts, and then when lastLts is -1 or differs from
		// glts. Example: lastLts 1000 with glts 1000 hides it, lastLts -1 shows it whatever glts
		// is, and an lts of 0 hides it.
		if(msg.getLts() > 0 && ( lastLts != msg.getGlts() || lastLts == -1 )){
			holder.tv_date.setVisibility(View.VISIBLE);
			// Messages from an earlier day show date and time; today's show only the sdf_HHMM
			// pattern.
			if (!DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			} else {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}
		}else{
			// Hiding the divider explicitly clears one left visible by a previous message in this
			// recycled row.
			holder.tv_date.setVisibility(View.GONE);
		}

		final TripShare ts;
		// An empty or unparsable message body leaves ts null. Then only the date line is updated,
		// and both bubbles are hidden.
		if (!StringUtils.isEmpty(msg.getMsg())) {
			ts = TripShare.fromJson(msg.getMsg());
		} else {
			ts=null;
		}

		//数据格式错了，暂时不显示
		if (ts != null) {
			showMsg(act, uoid, mLoader, head_options, options, holder, msg, user, ts);
		} else {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}

	}


	/**
	 * Decides which side shows the bubble. The right side (the user's own side) is used when uoid
	 * equals msg.getOid() and act.gp.getTp() is not "25". When act.gp.getTp() is "25", it is used
	 * for uoid's own messages only if uoid equals act.gp.getOid() or is in a non-empty
	 * act.adminIds. If uoid is neither, every message not sent by act.gp.getOid() or an admin also
	 * goes right, and an empty adminIds counts as no admins. With act.gp null, no clause matches
	 * and the message is drawn on the left.
	 */
	private static void showMsg(final GroupChatAct act, final String uoid, final ImageLoader mLoader,
			final DisplayImageOptions head_options, final DisplayImageOptions options, final SeckillGoodsViewHolder holder,
			final GMsg msg, final LoginUser user, final TripShare ts) {
		//判断自己
		if ((act.gp != null && ! "25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))
				||(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid()) )
				||(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() >0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid()))
				||(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && ! uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() >0 && ! act.adminIds.contains(uoid) && (! act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() >0 && ! act.adminIds.contains(msg.getOid()) || uoid.equals(msg.getOid())))
				||(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && ! uoid.equals(act.gp.getOid()) && (act.adminIds == null || act.adminIds.isEmpty()) && (! act.gp.getOid().equals(msg.getOid()) || uoid.equals(msg.getOid()) ) )
				) {
			// The opposite bubble must be hidden because the recycled row may have shown that side
			// last time.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
			// The avatar, badge and identity views of the right side are all handed to
			// ChatHeadUtil with the "right" marker.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg,act.forbidden,act.adminIds,"right" ,holder.iv_head_bg_right,holder.ll_identy_right,holder.iv_identy_right,holder.tv_identy_right,holder.iv_head_right,holder.iv_head_right_f,true);
			//自己
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);//成员信息 群成员暂时不需要显示名称

			if(!StringUtils.isEmpty(ts.getCon())) {
				holder.tv_ctn_right.setText(ts.getCon());
				holder.tv_ctn_right.setVisibility(View.VISIBLE);
				// The listener reads the text from the view at click time and opens MsgConViewAct
				// with it under "txt"; an empty text does nothing.
				holder.tv_ctn_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String con = ( (TextView) v ).getText().toString();
						if (!StringUtils.isEmpty(con)) {
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
				});
			} else {
				// Clearing both the text and the listener keeps a recycled row from opening the
				// previous message's content.
				holder.tv_ctn_right.setText("");
				holder.tv_ctn_right.setOnClickListener(null);
				holder.tv_ctn_right.setVisibility(View.GONE);
			}
			List<String> tempUrl = new ArrayList<String>();
			// Uploaded image URLs take precedence; paths are used only when imgs is null or empty,
			// so a payload with both shows only imgs.
			if (ts.getImgs()!=null && ts.getImgs().size()>0) {
				tempUrl.addAll(ts.getImgs());
			} else if (ts.getPaths()!=null && ts.getPaths().size()>0) {
				tempUrl.addAll(ts.getPaths());
			}
			if(tempUrl != null && tempUrl.size() > 0){
				//显示图片
				final int size = tempUrl.size();
				// One image gets a single column; two or more use three columns.
				if (size == 1) {
					holder.gv_photo_right.setNumColumns(1);
				} else {
					holder.gv_photo_right.setNumColumns(3);
				}
				// New lists on each bind, because the previous message's adapter still holds the
				// old ones.
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
				// Padding a copy leaves tempUrl unchanged.
				List<String> tempImgs = new ArrayList<String>(tempUrl);
				// Four images get a blank entry inserted at index 2, so with three columns
				// [a,b,c,d] becomes [a,b,"",c,d]: the first row holds a, b and the blank, and the
				// second holds c and d.
				if (tempImgs.size() == 4) {
					tempImgs.add(2, "");
				}
				// The adapter receives the padded list together with the pics and index map built
				// from the same message.
				holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap, null);
				holder.gv_photo_right.setAdapter(holder.tigAdapter);
				holder.gv_photo_right.setVisibility(View.VISIBLE);
			}else{
				holder.gv_photo_right.setVisibility(View.GONE);
			}
			//有计划时间
			if(!StringUtils.isEmpty(ts.getSt())) {
				// The label is always set, with an empty argument when st is missing, so a reused
				// row never keeps the old time.
				holder.tv_purch_right.setText(act.getString(R.string.lb_purch_pla, ts.getSt()));
			}else{
				holder.tv_purch_right.setText(act.getString(R.string.lb_purch_pla, ""));
			}

			// The block is hidden first and shown again only when the payload has a voice clip.
			holder.ll_right_audio_dis_id.setVisibility(View.GONE);
			// gone不占地方，invisible占空间地方
			if(!TextUtils.isEmpty(ts.getVc())){
				holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
				// isPlay equal to 1 loads the animated speaker resource and starts it; the cast
				// requires that resource to inflate to an AnimationDrawable.
				if(1 == msg.getIsPlay()){
					//播放
					holder.iv_right_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
					AnimationDrawable dd = (AnimationDrawable)holder.iv_right_audio_speeker_id.getDrawable();
					dd.start();
				} else {
					// Any other isPlay value gets the static speaker icon.
					holder.iv_right_audio_speeker_id.setAnimation(null);
					holder.iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				}
				// Seconds followed by two single quotes, so a sec of 12 shows as 12''.
				holder.tv_right_audio_time_id.setText(String.valueOf(ts.getSec())+"\'\'");
				// Playback is not done here: the click sends a local broadcast with the clip under
				// "amrUri" and the message id under "gmid" to whatever receiver listens for that
				// action.
				holder.ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", ts.getVc());
						player.putExtra("gmid", msg.getGmid());
						LocalBroadcastManager.getInstance(act).sendBroadcast(player);
					}
				});
			}
		} else {
			//他人
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg,act.forbidden,act.adminIds,"left",holder.iv_head_bg_left,holder.ll_identy_left,holder.iv_identy_left,holder.tv_identy_left,holder.iv_head_left,holder.iv_head_left_f,true);
			// Tag icons appear only on the left side; addTag rebuilds them on every left-side
			// bind.
			addTag(act,msg,holder);

			// The name comes from the nickname looked up by sender id, then the message's nm, and
			// is blank when both are empty.
			String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
			if (!StringUtils.isEmpty(nkm)) {
				holder.tv_name_left.setText(nkm);
				holder.tv_name_left.setVisibility(View.VISIBLE);
			} else if (!StringUtils.isEmpty(msg.getNm())){
				holder.tv_name_left.setText(msg.getNm());
				holder.tv_name_left.setVisibility(View.VISIBLE);
			} else {
				holder.tv_name_left.setText("");
			}
			//单聊 隐藏 暂时
			if (act.isSingleChat){
				// In a single chat the name stays hidden even when one was found.
				holder.tv_name_left.setVisibility(View.GONE);
			}
			if(!StringUtils.isEmpty(ts.getCon())) {
				holder.tv_ctn_left.setText(ts.getCon());
				holder.tv_ctn_left.setVisibility(View.VISIBLE);
				// Same click behavior as the right side: the text is read at click time and opened
				// in MsgConViewAct under "txt".
				holder.tv_ctn_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String con = ( (TextView) v ).getText().toString();
						if (!StringUtils.isEmpty(con)) {
							Intent intent = new Intent(act, MsgConViewAct.class);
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
			//显示图片
			if(ts.getImgs()!=null && ts.getImgs().size()>0){
				//显示图片
				final int size = ts.getImgs().size();
				if (size == 1) {
					holder.gv_photo_left.setNumColumns(1);
				} else {
					holder.gv_photo_left.setNumColumns(3);
				}
				// Fresh lists per bind, for the same reason as on the right side.
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
				List<String> tempImgs = new ArrayList<String>(ts.getImgs());
				// Same padding as on the right: four images become five entries with a blank at
				// index 2.
				if (tempImgs.size() == 4) {
					tempImgs.add(2, "");
				}
				holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap, null);
				holder.gv_photo_left.setAdapter(holder.tigAdapter);
				holder.gv_photo_left.setVisibility(View.VISIBLE);
			}else{
				holder.gv_photo_left.setVisibility(View.GONE);
			}
			//有计划时间
			if(!StringUtils.isEmpty(ts.getSt())) {
				// The label is set on both branches so a reused row never keeps the previous time.
				holder.tv_purch_left.setText(act.getString(R.string.lb_purch_pla, ts.getSt()));
			}else{
				holder.tv_purch_left.setText(act.getString(R.string.lb_purch_pla, ""));
			}

			// The block is hidden first and shown only when the payload has a voice clip.
			holder.ll_left_audio_dis_id.setVisibility(View.GONE);
			// gone不占地方，invisible占空间地方
			if(!TextUtils.isEmpty(ts.getVc())){
				holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
				// isPlay equal to 1 starts the speaker animation; any other value shows the static
				// icon.
				if(1 == msg.getIsPlay()){
					//播放
					holder.iv_left_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
					AnimationDrawable dd = (AnimationDrawable)holder.iv_left_audio_speeker_id.getDrawable();
					dd.start();
				} else {
					holder.iv_left_audio_speeker_id.setAnimation(null);
					holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				}
				// Clip length in seconds followed by two single quotes.
				holder.tv_left_audio_time_id.setText(String.valueOf(ts.getSec())+"\'\'");
				// Sends the same local playback broadcast as the right side, keyed by this
				// message's gmid.
				holder.ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", ts.getVc());
						player.putExtra("gmid", msg.getGmid());
						LocalBroadcastManager.getInstance(act).sendBroadcast(player);
					}
				});
			}
		}
	}

	//填充左面的标签
	private static void addTag(final GroupChatAct chatAct, final GMsg gMsg, final SeckillGoodsViewHolder holder) {
		// 标签
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// The TypeToken carries the generic list type, so Gson builds OrgTags elements rather than
		// untyped maps.
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			// A tags body of JSON null gives null here, which the check below handles along with
			// an empty list.
			tags = (ArrayList<OrgTags>) DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		//清空
		holder.ll_tags.removeAllViews();//清空下
		if (tags != null && tags.size() > 0) {
			int count; //3个

			// At most three tags are drawn; with five tags only the first three show.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i); //获取当前的
				// attachToRoot false returns the inflated item itself, sized against ll_tags, and
				// it is added explicitly below.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null entry or a missing image URL falls back to the local placeholder.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else{
					mImg.setImageResource(R.drawable.head_no_f);//显示本地图片
				}
				// Only a non-empty url makes the icon clickable; the OrgTags object is stored as
				// the view tag and read back in onClick, which opens ShareStatWebAct with that url
				// under "url".
				if(orgTags != null && !StringUtils.isEmpty(orgTags.getUrl()) ) {
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrgTags orTags = (OrgTags)v.getTag();
							Intent intent = new Intent(chatAct, ShareStatWebAct.class);
							intent.putExtra("url", orTags.getUrl());
							chatAct.startActivity(intent);
						}
					});
				}else{
					// Without a url the icon is disabled, so taps on it do nothing.
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(btn);
			}

		}
	}

}
