/*
 * Builds and refreshes the chat-list row for a message whose body is a JSON trip share: text,
 * pictures or a video, a location, its origin, a favourite count and an optional voice clip.
 * getTripShareView reuses or inflates the row and caches its child views in a TripShareViewHolder.
 * tripShareFillData then sets the date header and bubble border and parses the body into a
 * TripShare. showMsg picks the left or right bubble and fills it. Click handlers read state from
 * GroupChatAct (gp, adminIds, forbidden, countMap, token_type) and send local broadcasts for video
 * download, pause and audio playback. The per-message "DOWN_VIDEO_PROGRESS" flag that the pause
 * handler writes to AppConfigDao is read back by the play handler.
 */
package com.dalvadex.bpo.act.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.chat.tripshare.TripShareLocationDetailAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.chat.utils.IntentSpan;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.act.tripshare.theme.TripShareThemeAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.service.LogActionService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.DisplayUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.RectImageView;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static helpers and keeps no fields of its own. All per-row state lives in the
 * TripShareViewHolder stored as the row view's tag, so each call works only on the row it is
 * handed.
 */
public class TripShareView {

	
	/**
	 * Returns the row for one list position, ready to display. The caller must use the returned
	 * view rather than the one passed in, because a new one is inflated when none was given or
	 * when the recycled one belongs to a different layout. lastLts is handed on to decide whether
	 * the date header appears.
	 */
	public static View getTripShareView(final GroupChatAct act, final String uoid, 
			final ImageLoader mLoader, 
			final DisplayImageOptions head_options,
			final DisplayImageOptions options,
			View view, 
			final GMsg msg, 
			final int position,
			LoginUser user, long lastLts) {
	
		//1.初始化viewholder
		final TripShareViewHolder holder;
		// No recycled row is available, so a new one is inflated and every child view is looked up
		// once and cached in a new holder.
		if (view == null) {
			holder = new TripShareViewHolder();
			// Inflating with a null parent means the layout root's own layout_* attributes are not
			// applied; the list gives the row default parameters.
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_trip_share, null);
			holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
			holder.tv_ctn_left = (TextView) view.findViewById(R.id.tv_ctn_left);
			holder.gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);
			holder.ll_fv_left = (LinearLayout) view.findViewById(R.id.ll_fv_left);
			holder.tv_fv_cnt_left = (TextView) view.findViewById(R.id.tv_fv_cnt_left);
			holder.iv_fv_left = (ImageView) view.findViewById(R.id.iv_fv_left);
			holder.ll_discuss_left = (LinearLayout) view.findViewById(R.id.ll_discuss_left);
			holder.ll_share_left = (LinearLayout) view.findViewById(R.id.ll_share_left);
			holder.iv_more_left = (ImageView) view.findViewById(R.id.iv_more_left);
			holder.ll_btm_btn_left = (LinearLayout) view.findViewById(R.id.ll_btm_btn_left);
			holder.rl_location_left = (RelativeLayout) view.findViewById(R.id.rl_location_left);
			holder.tv_location_left = (TextView) view.findViewById(R.id.tv_location_left);
			holder.tv_from_left = (TextView) view.findViewById(R.id.tv_from_left);
			holder.tv_date_left = (TextView) view.findViewById(R.id.tv_date_left);
			holder.v_line_left = view.findViewById(R.id.v_line_left);
			
			holder.rl_location_right = (RelativeLayout) view.findViewById(R.id.rl_location_right);
			holder.tv_location_right = (TextView) view.findViewById(R.id.tv_location_right);
			holder.tv_from_right = (TextView) view.findViewById(R.id.tv_from_right);
			holder.tv_date_right = (TextView) view.findViewById(R.id.tv_date_right);
			holder.v_line_right = view.findViewById(R.id.v_line_right);
			
			
			holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
			holder.tv_ctn_right = (TextView) view.findViewById(R.id.tv_ctn_right);
			holder.gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);
			holder.ll_fv_right = (LinearLayout) view.findViewById(R.id.ll_fv_right);
			holder.tv_fv_cnt_right = (TextView) view.findViewById(R.id.tv_fv_cnt_right);
			holder.iv_fv_right = (ImageView) view.findViewById(R.id.iv_fv_right);
			holder.ll_discuss_right = (LinearLayout) view.findViewById(R.id.ll_discuss_right);
			holder.ll_share_right = (LinearLayout) view.findViewById(R.id.ll_share_right);
			holder.iv_more_right = (ImageView) view.findViewById(R.id.iv_more_right);
			holder.ll_btm_btn_right = (LinearLayout) view.findViewById(R.id.ll_btm_btn_right);
			holder.ll_loading_right = (LinearLayout) view.findViewById(R.id.ll_loading_right);
			holder.iv_roll_right = (ImageView) view.findViewById(R.id.iv_roll_right);
			//头像背景
			holder.iv_head_bg_left=(ImageView)view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left=(LinearLayout) view.findViewById(R.id.ll_identy_left);
			
			//当前用户
			holder.iv_head_bg_right=(ImageView)view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right=(LinearLayout) view.findViewById(R.id.ll_identy_right);
			
			//身份标识
			holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
			
			//语音
			holder.ll_left_audio_dis_id=(LinearLayout)view.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id = (ImageView)view.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id=(TextView)view.findViewById(R.id.tv_left_audio_time_id);
			holder.ll_right_audio_dis_id=(LinearLayout)view.findViewById(R.id.ll_right_audio_dis_id);
			holder.iv_right_audio_speeker_id = (ImageView)view.findViewById(R.id.iv_right_audio_speeker_id);
			holder.tv_right_audio_time_id=(TextView)view.findViewById(R.id.tv_right_audio_time_id);
			
			//视频
			holder.rl_left_play=(RelativeLayout)view.findViewById(R.id.rl_left_play);
			holder.iv_left_pic=(RectImageView)view.findViewById(R.id.iv_left_pic);
			holder.iv_left_play=(ImageView)view.findViewById(R.id.iv_left_play);
			holder.rl_right_play=(RelativeLayout)view.findViewById(R.id.rl_right_play);
			holder.iv_right_pic=(RectImageView)view.findViewById(R.id.iv_right_pic);
			holder.iv_right_play=(ImageView)view.findViewById(R.id.iv_right_play);
			
			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			// The picture collections start empty rather than null, so the holder always has
			// usable collections even before any pictures are bound.
			holder.pics = new ArrayList<PicWall>();
			holder.picIdexMap = new HashMap<String, Integer>();
			
			holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
			
			holder.ll_cmt_left = (LinearLayout) view.findViewById(R.id.ll_cmt_left);
			holder.ll_cmt_right = (LinearLayout) view.findViewById(R.id.ll_cmt_right);
			holder.tv_send_percent = (TextView) view.findViewById(R.id.tv_send);
			
			holder.iv_play_left_pause = (ImageView)view.findViewById(R.id.iv_left_play_pause);
			holder.iv_play_right_pause = (ImageView)view.findViewById(R.id.iv_right_play_pause);
			
			holder.tv_size_left = (TextView) view.findViewById(R.id.tv_size_left);
			holder.tv_size_right = (TextView) view.findViewById(R.id.tv_size_right);
			holder.tv_tm_left = (TextView)  view.findViewById(R.id.tv_tm_left);
			holder.tv_tm_right = (TextView) view.findViewById(R.id.tv_tm_right);
			
			// Storing the holder as the tag lets later calls for recycled rows skip every
			// findViewById lookup.
			view.setTag(holder);
		} else {
			// A recycled row can come from another message type whose tag is a different holder
			// class. Checking instanceof avoids a ClassCastException; in that case the row is
			// thrown away and rebuilt.
			if(view.getTag() instanceof TripShareViewHolder){
				holder = (TripShareViewHolder) view.getTag();
			}else{
				// This block repeats the lookups of the first branch. Any view added to
				// TripShareViewHolder must be looked up in both places, or rows built here will
				// hold null for it.
				holder = new TripShareViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_trip_share, null);
				holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
				holder.tv_ctn_left = (TextView) view.findViewById(R.id.tv_ctn_left);
				holder.gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);
				holder.ll_fv_left = (LinearLayout) view.findViewById(R.id.ll_fv_left);
				holder.tv_fv_cnt_left = (TextView) view.findViewById(R.id.tv_fv_cnt_left);
				holder.iv_fv_left = (ImageView) view.findViewById(R.id.iv_fv_left);
				holder.ll_discuss_left = (LinearLayout) view.findViewById(R.id.ll_discuss_left);
				holder.ll_share_left = (LinearLayout) view.findViewById(R.id.ll_share_left);
				holder.iv_more_left = (ImageView) view.findViewById(R.id.iv_more_left);
				holder.ll_btm_btn_left = (LinearLayout) view.findViewById(R.id.ll_btm_btn_left);
				holder.rl_location_left = (RelativeLayout) view.findViewById(R.id.rl_location_left);
				holder.tv_location_left = (TextView) view.findViewById(R.id.tv_location_left);
				holder.tv_from_left = (TextView) view.findViewById(R.id.tv_from_left);
				holder.tv_date_left = (TextView) view.findViewById(R.id.tv_date_left);
				holder.v_line_left = view.findViewById(R.id.v_line_left);
				
				holder.rl_location_right = (RelativeLayout) view.findViewById(R.id.rl_location_right);
				holder.tv_location_right = (TextView) view.findViewById(R.id.tv_location_right);
				holder.tv_from_right = (TextView) view.findViewById(R.id.tv_from_right);
				holder.tv_date_right = (TextView) view.findViewById(R.id.tv_date_right);
				holder.v_line_right = view.findViewById(R.id.v_line_right);
				
				holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
				holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
				holder.tv_ctn_right = (TextView) view.findViewById(R.id.tv_ctn_right);
				holder.gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);
				holder.ll_fv_right = (LinearLayout) view.findViewById(R.id.ll_fv_right);
				holder.tv_fv_cnt_right = (TextView) view.findViewById(R.id.tv_fv_cnt_right);
				holder.iv_fv_right = (ImageView) view.findViewById(R.id.iv_fv_right);
				holder.ll_discuss_right = (LinearLayout) view.findViewById(R.id.ll_discuss_right);
				holder.ll_share_right = (LinearLayout) view.findViewById(R.id.ll_share_right);
				holder.iv_more_right = (ImageView) view.findViewById(R.id.iv_more_right);
				holder.ll_btm_btn_right = (LinearLayout) view.findViewById(R.id.ll_btm_btn_right);
				holder.ll_loading_right = (LinearLayout) view.findViewById(R.id.ll_loading_right);
				holder.iv_roll_right = (ImageView) view.findViewById(R.id.iv_roll_right);
				//头像背景
				holder.iv_head_bg_left = (ImageView)view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left=(LinearLayout) view.findViewById(R.id.ll_identy_left);
				
				//当前用户
				holder.iv_head_bg_right = (ImageView)view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right=(LinearLayout) view.findViewById(R.id.ll_identy_right);
				
				//身份标识
				holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
				
				//语音
				holder.ll_left_audio_dis_id = (LinearLayout)view.findViewById(R.id.ll_left_audio_dis_id);
				holder.iv_left_audio_speeker_id = (ImageView)view.findViewById(R.id.iv_left_audio_speeker_id);
				holder.tv_left_audio_time_id = (TextView)view.findViewById(R.id.tv_left_audio_time_id);
				holder.ll_right_audio_dis_id = (LinearLayout)view.findViewById(R.id.ll_right_audio_dis_id);
				holder.iv_right_audio_speeker_id = (ImageView)view.findViewById(R.id.iv_right_audio_speeker_id);
				holder.tv_right_audio_time_id = (TextView)view.findViewById(R.id.tv_right_audio_time_id);
				//视频
				holder.rl_left_play = (RelativeLayout)view.findViewById(R.id.rl_left_play);
				holder.iv_left_pic = (RectImageView)view.findViewById(R.id.iv_left_pic);
				holder.iv_left_play = (ImageView)view.findViewById(R.id.iv_left_play);
				holder.rl_right_play = (RelativeLayout)view.findViewById(R.id.rl_right_play);
				holder.iv_right_pic = (RectImageView)view.findViewById(R.id.iv_right_pic);
				holder.iv_right_play = (ImageView)view.findViewById(R.id.iv_right_play);
				
				holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();
				
				holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
				
				holder.ll_cmt_left = (LinearLayout) view.findViewById(R.id.ll_cmt_left);
				holder.ll_cmt_right = (LinearLayout) view.findViewById(R.id.ll_cmt_right);
				holder.tv_send_percent = (TextView) view.findViewById(R.id.tv_send);
				
				holder.iv_play_left_pause = (ImageView)view.findViewById(R.id.iv_left_play_pause);
				holder.iv_play_right_pause = (ImageView)view.findViewById(R.id.iv_right_play_pause);
				
				holder.tv_size_left = (TextView) view.findViewById(R.id.tv_size_left);
				holder.tv_size_right = (TextView) view.findViewById(R.id.tv_size_right);
				holder.tv_tm_left = (TextView)  view.findViewById(R.id.tv_tm_left);
				holder.tv_tm_right = (TextView) view.findViewById(R.id.tv_tm_right);
				
				view.setTag(holder);
			}
		}

		//2.灌入数据
		tripShareFillData(act, uoid, mLoader, head_options, options, holder, msg, position,user,lastLts);
		// This may be a different object from the view argument when a fresh row was inflated.
		return view;
	}
	
	/**
	 * Binds one message to an already prepared holder. First the date header is handled on its
	 * own. Then, only if the body parses into a TripShare, the bubble border is set and showMsg
	 * takes over.
	 */
	private static void tripShareFillData(final GroupChatAct act, final String uoid, 
			final ImageLoader mLoader,
			final DisplayImageOptions head_options,
			final DisplayImageOptions options,
			final TripShareViewHolder holder, 
			final GMsg msg,
			final int position,
			final LoginUser user,
			final long lastLts) {
		//3.1 时间显示
		holder.tv_date.setTag(msg);
		// The header shows when the message has a positive lts and either lastLts is the sentinel
		// -1 or it differs from the message's glts. For example, lastLts = -1 with lts > 0 always
		// shows it, while lts = 0 always hides it.
		if (msg.getLts() > 0
				&& (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// A message from today shows only hours and minutes; older ones use the full
			// date-and-time format.
			if(DateUtil.isToday(msg.getLts())){
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}

		// With an empty message body ts stays null and both bubbles are hidden.
		TripShare ts = null;
		if (!StringUtils.isEmpty(msg.getMsg())) {
			// The message body is expected to be a TripShare JSON document; what fromJson returns
			// decides whether any bubble is shown below.
			ts = TripShare.fromJson(msg.getMsg());
		}

		//4.显示
		if (ts != null) {
			
			//设置背景色
			if(!StringUtils.isEmpty(msg.getCol())){
				int strokeWidth = DisplayUtil.dip2px(act, 2); // 2dp 边框宽度
				int roundRadius = DisplayUtil.dip2px(act, 5); // 5dp 圆角半径
				// Color.parseColor needs a form such as #RRGGBB or #AARRGGBB, so col must hold six
				// or eight hex digits without the leading '#', or parseColor throws
				// IllegalArgumentException.
				int strokeColor = Color.parseColor("#"+msg.getCol());// 边框颜色
				int fillColor = Color.parseColor("#ffffff");// 内部填充颜色
				GradientDrawable gd = new GradientDrawable();// 创建drawable
				gd.setColor(fillColor);
				gd.setCornerRadius(roundRadius);
				gd.setStroke(strokeWidth, strokeColor);
				// Both bubbles share one drawable. When col is empty, the layout's own background
				// is restored.
				holder.ll_cmt_left.setBackground(gd);
				holder.ll_cmt_right.setBackground(gd);
			}else{
				holder.ll_cmt_left.setBackgroundResource(R.drawable.img_chat_wallet_left_text_white);
				holder.ll_cmt_right.setBackgroundResource(R.drawable.img_chat_wallet_left_text_white);
			}
			
			// From here on, showMsg alone decides which of the two bubbles becomes visible.
			showMsg(act, uoid, holder, msg, user, ts,mLoader,options, position, options);
		} else {
			// Both bubbles are hidden, so a recycled row shows neither bubble for a body that does
			// not parse.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
	}
	
	

	/**
	 * Fills whichever bubble the ownership test selects. The right branch also drives the
	 * send-progress UI for pending uploads. The left branch adds tags, a nickname and the buyer
	 * rule. Each branch resets every view it owns, showing or hiding it, because the holder is
	 * reused across messages. Listeners capture msg, ts and holder as final locals, so they act on
	 * the message bound at the moment they were set.
	 */
	private static void showMsg(final GroupChatAct act, String uoid, final TripShareViewHolder holder, final GMsg msg,
			LoginUser user, final TripShare ts,final ImageLoader mLoader,final DisplayImageOptions head_options, final int position,final DisplayImageOptions options) {
		
		// Decides whether this message renders on the right, as the current user's own side. If
		// act.gp is null, every clause fails and the message renders on the left. In a group whose
		// type is not "25", only messages whose oid equals uoid go right. In a type "25" group,
		// the owner (uoid equals the group oid) and listed admins see only their own messages on
		// the right. An ordinary member sees on the right their own messages and those from other
		// non-owner, non-admin senders; with adminIds null or empty, anything not sent by the
		// owner goes right.
		if (act.gp != null 
				&& !"25".equals(act.gp.getTp())
				&& uoid.equals(msg.getOid())
			
			|| (act.gp != null
				&& !StringUtils.isEmpty(act.gp.getOid())
				&& "25".equals(act.gp.getTp())
				&& uoid.equals(act.gp.getOid())
				&& uoid.equals(msg.getOid()))
			
			|| (act.gp != null
				&& !StringUtils.isEmpty(act.gp.getOid())
				&& "25".equals(act.gp.getTp())
				&& act.adminIds != null
				&& act.adminIds.size()>0 
				&& act.adminIds.contains(uoid) 
				&& uoid.equals(msg.getOid())) 
			
			||(act.gp != null
				&& !StringUtils.isEmpty(act.gp.getOid())
				&& "25".equals(act.gp.getTp())
				&& !uoid.equals(act.gp.getOid()) 
				&& act.adminIds != null
				&& act.adminIds.size()>0 
				&& !act.adminIds.contains(uoid)
				&& ((!act.gp.getOid().equals(msg.getOid()) 
						&& act.adminIds != null 
						&& act.adminIds.size()>0 
						&& !act.adminIds.contains(msg.getOid()))
					|| (uoid.equals(msg.getOid())))
				)
				||(act.gp != null
				&& !StringUtils.isEmpty(act.gp.getOid())
				&& "25".equals(act.gp.getTp())
				&& !uoid.equals(act.gp.getOid()) 
				&& (act.adminIds==null||act.adminIds.size()==0)&& (!act.gp.getOid().equals(msg.getOid())|| uoid.equals(msg.getOid())))
				) {//右侧显示
			// Right-side branch. The left bubble is hidden first so a row recycled from a
			// left-side message shows only one bubble.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
	    	
			// The "right" side flag and the right-hand head, background and identity views are
			// passed so ChatHeadUtil styles the right avatar.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg,act.forbidden,act.adminIds, "right", 
					holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right,
					holder.iv_head_right, holder.iv_head_right_f, true);
			
	    	// No sender name is shown on the right bubble; the text is cleared as well so stale
	    	// text from a reuse is not kept.
	    	holder.tv_name_right.setText("");
	    	holder.tv_name_right.setVisibility(View.GONE);

			//消息内容
			if (!StringUtils.isEmpty(ts.getCon())) {

				// A SpannableString is used so a topic link can be attached to part of the text.
				SpannableString s = new SpannableString(ts.getCon());
				// The regex matches a run of non-'#' characters between two '#'. Only the first
				// match becomes a link because find() is called once: in "Day one #Lakes# then
				// #Hills#" only "#Lakes#" is linked.
				Matcher m = Pattern.compile("#[^#]+#").matcher(s);
				if (m.find()) {
					int start = m.start();
					int end = m.end();
					// The link opens the topic screen, adding the group number when the message
					// has one.
					Intent intent = new Intent(act, TripShareThemeAct.class);
					if(!StringUtils.isEmpty(msg.getGno())){
						intent.putExtra("gno", msg.getGno());
					}
					// The title extra is the matched text with both '#' signs kept, for example
					// "#Lakes#".
					intent.putExtra("title", m.group());
					s.setSpan(new IntentSpan(intent), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}

				// A tap on the text, outside the topic link, opens the full-text viewer with the
				// visible text.
				holder.tv_ctn_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// toString() yields the plain characters without spans, so the viewer
						// receives only the text.
						String con = ((TextView) v).getText().toString();
						if (!StringUtils.isEmpty(con)) {
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
				});
				holder.tv_ctn_right.setVisibility(View.VISIBLE);
				holder.tv_ctn_right.setText(s);
				// LinkMovementMethod is needed for the IntentSpan to receive touches; without it
				// the topic would render but not respond.
				holder.tv_ctn_right.setMovementMethod(LinkMovementMethod.getInstance());

			} else {
				// The listener is removed as well as the text, so a recycled row does not open the
				// previous message's text.
				holder.tv_ctn_right.setText("");
				holder.tv_ctn_right.setOnClickListener(null);
				holder.tv_ctn_right.setVisibility(View.GONE);
			}
			
			//图片显示
			List<String> tempUrl =new ArrayList<String>();
			// Remote image URLs take precedence; local paths are used only when imgs is null or
			// empty, never mixed with it.
			if (ts.getImgs()!=null&& ts.getImgs().size()>0) {
				tempUrl.addAll(ts.getImgs());
            }else if (ts.getPaths()!=null&&ts.getPaths().size()>0) {
            	tempUrl.addAll(ts.getPaths());
            }

			//如果不是视频
			if(StringUtils.isEmpty(ts.getVideo())){
				// Picture-only share: the grid shows when there is at least one URL, otherwise it
				// is hidden.
				if (tempUrl!=null&&tempUrl.size()>0) {
					int size = tempUrl.size();
					// A single image gets two columns, so it fills half the width instead of a
					// third; two or more images use three columns.
					if (size == 1) {
						holder.gv_photo_right.setNumColumns(2);
					} else {
						holder.gv_photo_right.setNumColumns(3);
					}

					// New collections are created for each bind and then filled by PicWallUtils
					// from this message, so pictures from the row's previous message are not kept.
					holder.pics = new ArrayList<PicWall>();
					holder.picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);

					// The URLs are copied so the padding below does not alter the list derived
					// from ts.
					List<String> tempImgs = new ArrayList<String>(tempUrl);
					// With exactly four images, an empty slot at index 2 lays them out two by two
					// in three columns: [a, b, "", c, d] puts a and b on row one and c and d on
					// row two.
					if (tempImgs.size() == 4) {
						tempImgs.add(2, "");
					}
					// The adapter gets the padded list for layout plus the picture-wall data, and
					// is kept on the holder.
					holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap,"TYPE_SHARE");
					holder.gv_photo_right.setAdapter(holder.tigAdapter);
					holder.gv_photo_right.setVisibility(View.VISIBLE);
				} else {
					holder.gv_photo_right.setVisibility(View.GONE);
				}
				
				// Picture shares never show the video block, so it is hidden on every bind here.
				holder.rl_right_play.setVisibility(View.GONE);
			}else{
				//是视频
				if (tempUrl!=null&&tempUrl.size()>0) {
					// For a video the first URL is used as its preview image.
					String url = tempUrl.get(0);
					if(StringUtils.isHttp(url)){
						String thumbUrl = StringUtils.getThumbBmpUrl(url);
						mLoader.displayImage(thumbUrl,holder.iv_right_pic,ImageUtil.getHighImageOptionsInstance());
					}else{
						File file = new File(url);
						if(file.exists()){
							mLoader.displayImage("file://"+url,holder.iv_right_pic,ImageUtil.getHighImageOptionsInstance());
						}else{
							// Missing local file: an empty placeholder replaces any preview left
							// from a reused row.
							holder.iv_right_pic.setImageResource(R.drawable.empty);
						}
					}
				}else{
					holder.iv_right_pic.setImageResource(R.drawable.empty);
				}
				//播放
				holder.iv_right_play.setTag(ts.getVideo());
				// Play flow: check the network, require a video URL, make sure the save folder
				// exists, then either play, ask, or start a download depending on whether the file
				// is saved and on the stored progress flag.
				holder.iv_right_play.setOnClickListener(new OnClickListener() {	
					
					@Override
					public void onClick(View v) {
						// A network connection is required before anything else, even for a
						// slash-free name that is played from the save folder.
						if(!MyApp.getInstance().isNetworkConnected()){
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
						}else{
							String url = ts.getVideo();
							// An empty video value shows the "file broken" message and stops.
							if(StringUtils.isEmpty(url)){
								DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
							}else{
								//如果文件夹不存在
								File vrcRoot = new File(Const.VCR_SAVE_PATH);
								// mkdirs creates the whole folder chain on first use, so the File
								// lookups below have a parent folder.
								if(!vrcRoot.exists()){
									vrcRoot.mkdirs();
								}
								
								//如果是http
								if(url.startsWith("http")){
									int idx = ts.getVideo().lastIndexOf("/");
									if(idx>=0){
										String key = ts.getVideo().substring(idx+1);
										// A URL ending in '/' gives an empty name; the tap is
										// ignored since no local file can be named.
										if(key==null||key.length()==0){
											return;
										}
										
										//判断是否下载过
										File vFile = new File(vrcRoot,key);
										// File not saved yet, so a download is needed.
										if(!vFile.exists()){
											//1.Wifi下直接下载
											if(MyApp.getInstance().isWifi(act)){
												// On Wi-Fi the download starts at once with no
												// prompt.
												DownType(act, msg, holder, "right");
											//2.如果小于3M,直接下载
											}else{
												// On a non-Wi-Fi network, size is parsed as
												// megabytes: "4.5" (> 3.0) asks first, while "2" or
												// an empty size starts straight away. A non-numeric
												// size makes Double.valueOf throw
												// NumberFormatException.
												if (!StringUtils.isEmpty(ts.getSize())&&Double.valueOf(ts.getSize())>3.0){
													// The dialog shows the size and, if confirmed,
													// starts the same download.
													showDownDialog(act,msg,holder, ts.getSize(),v.getTag().toString(),"right");
												}else{
													DownType(act, msg, holder, "right");
												}
											}
										}else{
											//3.1文件已存在，再看下载状态
											String path = vFile.getAbsolutePath();
											// The file exists but may be partial, so the stored
											// flag decides. With an empty gmid no key can be built
											// and the tap does nothing.
											if (msg != null
													&& !StringUtils
															.isEmpty(msg.getGmid())) {
												// The flag key joins "DOWN_VIDEO_PROGRESS" and the
												// message gmid, giving one flag per message.
												String status = AppConfigDao
														.getData("DOWN_VIDEO_PROGRESS"
																+ msg.getGmid());
												// Only "Y" counts as a complete download; an empty
												// value or "N", which the pause button writes, leads
												// to the resume path.
												if (!StringUtils
														.isEmpty(status)
														&& "Y".equals(status)) {
													Intent Intent = new Intent(
															act,
															VideoPlaySurfaceAct.class);
													// The player receives the remote URL from the
													// button's tag together with the message.
													Intent.putExtra("url", v.getTag().toString());
													Intent.putExtra("type",
															"TYPE_SHARE_VIDEO");
													Intent.putExtra("msg", msg);
													act.startActivity(Intent);
												}else{
													//3.2未下载完成，继续下载
													//如果是wifi
													if (MyApp.getInstance()
															.isWifi(act)) {
														// Resume follows the same rules as a first download:
														// on Wi-Fi it starts directly.
														DownType(act, msg,
																holder, "right");
														// 2.如果小于3M,直接下载
													} else {
														// Off Wi-Fi, more than 3 MB asks first, otherwise it
														// resumes directly.
														if (!StringUtils.isEmpty(ts
																.getSize())
																&& Double
																		.valueOf(ts.getSize()) > 3.0) {
															showDownDialog(
																	act,
																	msg,
																	holder,
																	ts.getSize(),
																	v.getTag()
																			.toString(),
																	"right");
														} else {
															DownType(act,
																	msg,
																	holder,
																	"right");
														}
													}
												}	
											}
										}
									}
								}else if(url.lastIndexOf("/") < 0){
									//本地video
									File amrFile = new File(vrcRoot,url);
									String path = amrFile.getAbsolutePath();
									// A value with no '/' is treated as a file name in the save
									// folder and played directly. A non-http value that contains
									// '/', such as an absolute path, makes the tap do nothing.
									Intent Intent = new Intent(act,
											VideoPlaySurfaceAct.class);
									Intent.putExtra("url", v.getTag().toString());
									Intent.putExtra("type",
											"TYPE_SHARE_VIDEO");
									Intent.putExtra("msg", msg);
									act.startActivity(Intent);
								}
								
							}
						}
						
					}
				});
				
				// A rank of 100 is treated as a finished download: the play icon is restored and
				// the pause button is hidden. Other ranks leave the icons as they were.
				if (msg.getRank() == 100) {// 下载完成状态
					holder.iv_right_play.setAnimation(null);
					holder.iv_right_play.setImageResource(R.drawable.icon_play_video);
					holder.iv_play_right_pause.setVisibility(View.INVISIBLE);
				}
				// Pause stops the spinner, broadcasts a pause request for this message and records
				// the download as incomplete.
				holder.iv_play_right_pause.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.iv_right_play.setAnimation(null);
						holder.iv_right_play.setImageResource(R.drawable.icon_play_video);
						holder.iv_play_right_pause.setVisibility(View.INVISIBLE);
						
						// The broadcast carries the whole message so its receiver can find the
						// download in progress.
						Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
						intent.putExtra("msg", msg);
						LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
						
						// Writing "N" means the next play tap on the existing file takes the
						// resume path instead of playing it.
						if(msg != null && !StringUtils.isEmpty(msg.getGmid())){
							AppConfig appConfig = new AppConfig();
							appConfig.setConfKey("DOWN_VIDEO_PROGRESS"+msg.getGmid());
							appConfig.setConfVal("N");
							AppConfigDao.save(appConfig);
						}
					}
				});
				
				
				// The video block replaces the picture grid for video shares.
				holder.gv_photo_right.setVisibility(View.GONE);
				holder.rl_right_play.setVisibility(View.VISIBLE);
			}
			
			
			//地理位置
			if (!StringUtils.isEmpty(ts.getSta())) {
				// The place text shows only when sta is non-empty.
				holder.tv_location_right.setText(ts.getSta());
				holder.tv_location_right.setVisibility(View.VISIBLE);
			} else {
				holder.tv_location_right.setVisibility(View.GONE);
			}
			
			// The tag carries the TripShare, so the listener reads whatever share is bound when
			// the tap happens.
			holder.tv_location_right.setTag(ts);
			holder.tv_location_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anonymous sessions are sent to the login screen instead of the detail
					// screen.
					if (act.token_type != null
							&& "anony"
									.equals(act.token_type)) {
						act.startActivity(new Intent(
								act, LoginSpeAct.class));
					} else {
						TripShare tripShare = (TripShare) v
								.getTag();
						Intent intent = new Intent(act,
								TripShareLocationDetailAct.class);
						// The detail screen gets the share plus the group's name and type.
						intent.putExtra("ts", tripShare);
						intent.putExtra("name",
								act.gp.getNm());
						intent.putExtra("gpType",
								act.gp.getTp());
						act.startActivity(intent);
					}
				}
			});
			
			//消息来自
			if (!StringUtils.isEmpty(ts.getOname())) {
				// The origin label is built from a string resource with the origin name and
				// rendered as HTML. The origin row and its divider are shown only when a name
				// exists.
				holder.tv_from_right.setText(Html.fromHtml(act.getString(R.string.lb_from,ts.getOname())));
				holder.rl_location_right.setVisibility(View.VISIBLE);
				holder.v_line_right.setVisibility(View.VISIBLE);
				
				// The origin's oid is kept as the tag, and a tap opens that user's profile. A null
				// tag does nothing.
				holder.tv_from_right.setTag(ts.getOid());
				holder.tv_from_right.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Object o = v.getTag();
						if (o != null) {
							Intent intent = new Intent(act,
									FriendInfoAct.class);
							intent.putExtra("oid", o.toString());
							act.startActivity(intent);
						}
					}
				});
			} else {
				holder.rl_location_right.setVisibility(View.GONE);
				holder.v_line_right.setVisibility(View.GONE);
			}
			
			// The original time is written only when it is positive; otherwise the view keeps its
			// current text.
			if(ts.getOlts()>0){
				try {
					// A ParseException from the formatter is swallowed, leaving the previous text
					// in place.
					holder.tv_date_right.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
				} catch (ParseException e) {
				
				}
			}
			
			//分享
			holder.ll_share_right.setTag(msg);
			// Share opens the forward screen, but only for messages that already have a mid.
			holder.ll_share_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GMsg gm = (GMsg) view.getTag();
					// Without a mid the tap does nothing.
					if (!StringUtils.isEmpty(gm.getMid())) {

						// An analytics event is logged before the forward screen opens.
						MobclickAgent.onEvent(act, "XCB0241");
						Intent intent = new Intent(act, ShareForPullAct.class);
						// The isAdmin extra is added only when the message is marked as admin and
						// the chat's forbidden settings have changeSelected set to "Y".
						if ("Y".equals(gm.getIsAdmin()) && act.forbidden != null
								&& "Y".equals(act.forbidden.getChangeSelected())) {
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
			});



			// Counts below 10000 are shown as they are.
			if (msg.getFvr()<10000) {
				holder.tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
			} else {
				// Larger counts are shown in units of 10000 using integer division: 25000 gives 2
				// and 19999 gives 1.
				long fvCnt = msg.getFvr() / 10000;
				holder.tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million, fvCnt));
			}
			
			// The filled icon marks a message already favourited ("Y").
			if("Y".equals(msg.getBf())){
				holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
			}else{
				holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
			}
			
			//点赞
			holder.ll_fv_right.setTag(msg);
			// Favourite reads the message from the tag and hands it with its list position to the
			// activity.
			holder.ll_fv_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GMsg gm = (GMsg) view.getTag();
					// An already favourited message ignores the tap; there is no way to remove a
					// favourite here.
					if (!"Y".equals(gm.getBf())) {
						act.clickFv(gm, position);
					}
				}
			});
			
			//显示loadding
			
			if(!StringUtils.isEmpty(msg.getTmpid())){
				// A non-empty tmpid puts the bubble into sending state; a rotating animation with
				// a linear interpolator is prepared for the spinner.
				Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
	        	LinearInterpolator lin = new LinearInterpolator();
	        	operatingAnim.setInterpolator(lin);
	        	
	        	if(StringUtils.isEmpty(ts.getVideo())){
	        		// Non-video send: the action buttons are hidden until the send ends.
	        		holder.ll_btm_btn_right.setVisibility(View.INVISIBLE);
		        	
		        	// countMap records tmpids already counted, so a rebind only mirrors the
		        	// committing flag instead of registering the message again.
		        	if(act.countMap.containsKey(msg.getTmpid())){
		        		if(msg.isCommitting()){
		        			holder.ll_loading_right.setVisibility(View.VISIBLE);
		        		}else{
		        			holder.ll_loading_right.setVisibility(View.INVISIBLE);
		        		}
		        	}else{
		        		// First bind of this tmpid: the message is marked committing, the spinner
		        		// starts and the load count is registered once.
		        		msg.setCommitting(true);
		        		holder.iv_roll_right.setAnimation(operatingAnim);
		        		act.addLoadCount(msg.getTmpid());
		        		holder.ll_loading_right.setVisibility(View.VISIBLE);
		        	}
		        	// The video pause button has no use during a picture send and is hidden.
		        	holder.iv_play_right_pause.setVisibility(View.INVISIBLE);
	        	}else{
		        	// Video send: the progress area is always visible while the tmpid is set.
		        	holder.ll_loading_right.setVisibility(View.VISIBLE);
		        	holder.ll_btm_btn_right.setVisibility(View.INVISIBLE);
		        	
		        	// While uploading, the label shows the rank as a percentage: rank 40 gives the
		        	// sending text followed by "(40%)...".
		        	if(msg.isCommitting()){
		        		holder.iv_roll_right.setImageResource(R.drawable.xcb_minus);
		        		holder.iv_roll_right.setAnimation(operatingAnim);
		        		holder.tv_send_percent.setText(new StringBuilder(act.getString(R.string.lb_sending)).append("(")
		        				.append(msg.getRank()).append("%)...").toString());
		        	}else{
		        		// A failed upload shows the error icon and a retry label. The group number
		        		// is kept on the progress area for the retry tap.
		        		holder.ll_loading_right.setTag(msg.getGno());
		        		holder.iv_roll_right.setAnimation(null);
		        		holder.iv_roll_right.setImageResource(R.drawable.xcb_exception);
		        		holder.tv_send_percent.setText(act.getString(R.string.lb_retry));
		        		
		        		// Retry switches straight back to the sending look, then restarts the
		        		// upload when online.
		        		holder.ll_loading_right.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// A new animation is built for each retry because the one from
								// bind time is not available in this listener.
								Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
					        	LinearInterpolator lin = new LinearInterpolator();
					        	operatingAnim.setInterpolator(lin);
					        	
					        	holder.iv_roll_right.setImageResource(R.drawable.xcb_minus);
				        		holder.iv_roll_right.setAnimation(operatingAnim);
				        		holder.tv_send_percent.setText(new StringBuilder(act.getString(R.string.lb_sending)).append("(")
				        				.append(msg.getRank()).append("%)...").toString());
				        		
				        		if(MyApp.getInstance().isNetworkConnected()){
				        			// The upload restarts for the group number stored in the tag.
				        			act.startUpload(v.getTag().toString(), 1);
					        	}else{
					        		// Offline, the error look and retry label are restored and a
					        		// network message is shown.
					        		holder.iv_roll_right.setAnimation(null);
					        		holder.iv_roll_right.setImageResource(R.drawable.xcb_exception);
					        		holder.tv_send_percent.setText(act.getString(R.string.lb_retry));
					        		DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
					        	}
							}
						});
		        	}
		        	//发送完毕
		        	if(msg.getRank()==100){
		        		// At rank 100 the upload is done: the shared upload-progress key, which
		        		// has no per-message part, is deleted and the buttons return.
		        		AppConfigDao.delete("UPLOAD_TRIP_VIDEO_PROGRESS");
		        		holder.ll_loading_right.setVisibility(View.INVISIBLE);
		        		holder.ll_btm_btn_right.setVisibility(View.VISIBLE);
		        	}
	        	}
	        	
			}else{
				 // Messages without a tmpid are not sending: the spinner is hidden and the action
				 // buttons show.
				 holder.ll_loading_right.setVisibility(View.INVISIBLE);
				 holder.ll_btm_btn_right.setVisibility(View.VISIBLE);
			}
			
			holder.iv_more_right.setTag(msg);
			// More opens the message's option dialog; anonymous sessions go to login instead.
			holder.iv_more_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (act.token_type != null
							&& "anony"
									.equals(act.token_type)) {
						act.startActivity(new Intent(
								act, LoginSpeAct.class));
					} else {
						GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm,null,null);
					}
				}
			});
			//语音展示
			holder.ll_right_audio_dis_id.setVisibility(View.GONE);
			// The voice area is hidden first and shown only when the share has a voice clip.
			if(!TextUtils.isEmpty(ts.getVc()))
			 {
				 holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
				 
				 // isPlay == 1 marks the clip that is playing; its speaker icon shows the frame
				 // animation.
				 if(1 == msg.getIsPlay()){
					 holder.iv_right_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
					// The cast relies on the resource being an AnimationDrawable; the frames start
					// only after the drawable is set.
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_right_audio_speeker_id.getDrawable();
					 animationDrawable.start();
				 }else{
					 // Not playing: any animation is cleared and the static speaker icon is set.
					 holder.iv_right_audio_speeker_id.setAnimation(null);
					 holder.iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				 }
				 
				 //时间
				 holder.tv_right_audio_time_id.setText(new StringBuilder(ts.getSec()+"").append("''").toString());
				
				 //播放语音
				 holder.ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Playback is requested by local broadcast with the clip URI and gmid;
						// this class does not play audio itself.
						Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", ts.getVc());
						player.putExtra("gmid", msg.getGmid());
						LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						
						//记录日志
						Intent logAction = new Intent(act, LogActionService.class);
						// Each tap also starts the logging service with the action code and the
						// ids and place that are present.
						logAction.putExtra("act", "PHOTO_100003");
						
						if(msg!=null&&!StringUtils.isEmpty(msg.getGno())){
							logAction.putExtra("gno", msg.getGno());
						}
						if(msg!=null&&!StringUtils.isEmpty(msg.getGmid())){
							logAction.putExtra("gmid", msg.getGmid());
						}
						if(!StringUtils.isEmpty(ts.getSta())){
							logAction.putExtra("sta", ts.getSta());
						}
						// Longitude and latitude are always added, even when the place text is
						// empty.
						logAction.putExtra("lng", ts.getLng());
						logAction.putExtra("lat", ts.getLat());
						act.startService(logAction);
					}
				});
			 }
			
			// The size is shown with an "M" suffix: "4.5" becomes "4.5M".
			if(!StringUtils.isEmpty(ts.getSize())){
				holder.tv_size_right.setText(new StringBuilder(ts.getSize()).append("M").toString());
			}else{
				holder.tv_size_right.setText("");
			}
			
			if(!StringUtils.isEmpty(ts.getTm())){
				// tm holds seconds, possibly fractional: "75.6" becomes 75, then 75000 ms before
				// formatting. A non-numeric tm throws NumberFormatException.
				String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue()*1000);
				// An empty formatted result leaves the view's current text.
				if(!StringUtils.isEmpty(tm)){
					holder.tv_tm_right.setText(tm);
				}
			}else{
				holder.tv_tm_right.setText("");
			}
	    }else{
			// Left-side branch: shown for every message the ownership test did not send right.
			holder.ll_msg_left.setVisibility(View.VISIBLE);
	        holder.ll_msg_right.setVisibility(View.GONE);

	    	ChatHeadUtil.setUserAvatar(act, user, act.gp, msg,act.forbidden,act.adminIds, "left", 
					holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left,
					holder.iv_head_left, holder.iv_head_left_f, true);
	    	// Tag icons appear only on the left bubble.
	    	addTag(act,msg, holder);
	    	
	    	//姓名昵称
	    	//昵称
			String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
			// The stored nickname for the sender's oid wins over the message's own name; with
			// neither, the name is cleared.
			if(!StringUtils.isEmpty(nkm)){
				holder.tv_name_left.setText(nkm);
			}else{
				if(!StringUtils.isEmpty(msg.getNm())){
					holder.tv_name_left.setText(msg.getNm());
				}else{
					holder.tv_name_left.setText("");
				}
			}
			
			// In a one-to-one chat the sender name is hidden.
			if (act.isSingleChat) {
				holder.tv_name_left.setVisibility(View.GONE);
			}

		
			
			//content
			//消息内容
			if (!StringUtils.isEmpty(ts.getCon())) {

				// Same topic-link rule as the right bubble: only the first #...# run becomes a
				// link.
				SpannableString s = new SpannableString(ts.getCon());
				Matcher m = Pattern.compile("#[^#]+#").matcher(s);
				if (m.find()) {
					int start = m.start();
					int end = m.end();
					Intent intent = new Intent(act, TripShareThemeAct.class);
					if(!StringUtils.isEmpty(msg.getGno())){
						intent.putExtra("gno", msg.getGno());
					}
					intent.putExtra("title", m.group());
					s.setSpan(new IntentSpan(intent), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}

				// Same full-text viewer as on the right.
				holder.tv_ctn_left.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String con = ((TextView) v).getText().toString();
						if (!StringUtils.isEmpty(con)) {
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
				});
				holder.tv_ctn_left.setVisibility(View.VISIBLE);
				holder.tv_ctn_left.setText(s);
				holder.tv_ctn_left.setMovementMethod(LinkMovementMethod.getInstance());

			} else {
				// Cleared along with the listener so a recycled row does not keep the old text
				// handler.
				holder.tv_ctn_left.setText("");
				holder.tv_ctn_left.setOnClickListener(null);
				holder.tv_ctn_left.setVisibility(View.GONE);
			}
			
			//image
			//图片显示
			if(StringUtils.isEmpty(ts.getVideo())){
				// The left grid uses only imgs; local paths are not considered on this side.
				if (ts.getImgs()!=null&&ts.getImgs().size()>0) {
					int size = ts.getImgs().size();
					if (size == 1) {
						holder.gv_photo_left.setNumColumns(2);
					} else {
						holder.gv_photo_left.setNumColumns(3);
					}

					holder.pics = new ArrayList<PicWall>();
					holder.picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);

					List<String> tempImgs = new ArrayList<String>(ts.getImgs());
					// Same four-image padding as the right grid, giving a two-by-two layout.
					if (tempImgs.size() == 4) {
						tempImgs.add(2, "");
					}
					holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap,"TYPE_SHARE");
					holder.gv_photo_left.setAdapter(holder.tigAdapter);
					holder.gv_photo_left.setVisibility(View.VISIBLE);
				} else {
					holder.gv_photo_left.setVisibility(View.GONE);
				}
				
				// For picture shares both the video block and its pause button are hidden.
				holder.rl_left_play.setVisibility(View.GONE);
				holder.iv_play_left_pause.setVisibility(View.INVISIBLE);
				
			}else{
				//是视频
				if (ts.getImgs()!=null&&ts.getImgs().size()>0) {
					// The preview comes from the first entry of imgs; local paths are not used
					// here.
					String url = ts.getImgs().get(0);
					if(StringUtils.isHttp(url)){
						String thumbUrl = StringUtils.getThumbBmpUrl(url);
						mLoader.displayImage(thumbUrl,holder.iv_left_pic,ImageUtil.getHighImageOptionsInstance());
					}else{
						File file = new File(url);
						if(file.exists()){
							mLoader.displayImage("file://"+url,holder.iv_left_pic,ImageUtil.getHighImageOptionsInstance());
						}else{
							holder.iv_left_pic.setImageResource(R.drawable.empty);
						}
					}
				}else{
					holder.iv_left_pic.setImageResource(R.drawable.empty);
				}
				//播放
				holder.iv_left_play.setTag(ts.getVideo());
				// Same play flow as the right button, but it drives the left spinner and pause
				// icon and passes "left" on to the download.
				holder.iv_left_play.setOnClickListener(new OnClickListener() {	
					
					@Override
					public void onClick(View v) {
						if(!MyApp.getInstance().isNetworkConnected()){
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
						}else{
							if(!MyApp.getInstance().isNetworkConnected()){
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
							}else{
								String url = ts.getVideo();
								if(StringUtils.isEmpty(url)){
									DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
								}else{
									//如果文件夹不存在
									File vrcRoot = new File(Const.VCR_SAVE_PATH);
									if(!vrcRoot.exists()){
										vrcRoot.mkdirs();
									}
									
									//如果是http
									if(url.startsWith("http")){
										// The saved file name is the text after the last '/' in
										// the URL.
										int idx = ts.getVideo().lastIndexOf("/");
										if(idx>=0){
											String key = ts.getVideo().substring(idx+1);
											if(key==null||key.length()==0){
												return;
											}
											
											//判断是否下载过
											File vFile = new File(vrcRoot,key);
											if(!vFile.exists()){
												//1.Wifi下直接下载
												if(MyApp.getInstance().isWifi(act)){
													DownType(act, msg, holder, "left");
												//2.如果小于3M,直接下载
												}else{
													// Off Wi-Fi, a size above 3.0 MB asks first,
													// otherwise the download starts directly.
													if (!StringUtils.isEmpty(ts.getSize())&&Double.valueOf(ts.getSize())>3.0){
														showDownDialog(act,msg,holder, ts.getSize(),v.getTag().toString(),"left");
													}else{
														DownType(act, msg, holder, "left");
													}
												}
											}else{
												//3.1文件已存在，再看下载状态
												String path = vFile.getAbsolutePath();
												// An existing file plays only when its progress flag
												// is "Y"; otherwise the download resumes.
												if (msg != null
														&& !StringUtils
																.isEmpty(msg.getGmid())) {
													String status = AppConfigDao
															.getData("DOWN_VIDEO_PROGRESS"
																	+ msg.getGmid());
													if (!StringUtils
															.isEmpty(status)
															&& "Y".equals(status)) {
														// The player is given the remote URL from the tag,
														// not the local file path.
														Intent Intent = new Intent(
																act,
																VideoPlaySurfaceAct.class);
														Intent.putExtra("url", v.getTag().toString());
														Intent.putExtra("type",
																"TYPE_SHARE_VIDEO");
														Intent.putExtra("msg", msg);
														act.startActivity(Intent);
													}else{
														//3.2未下载完成，继续下载
														//如果是wifi
														if (MyApp.getInstance()
																.isWifi(act)) {
															DownType(act, msg,
																	holder, "left");
															// 2.如果小于3M,直接下载
														} else {
															if (!StringUtils.isEmpty(ts
																	.getSize())
																	&& Double
																			.valueOf(ts.getSize()) > 3.0) {
																showDownDialog(
																		act,
																		msg,
																		holder,
																		ts.getSize(),
																		v.getTag()
																				.toString(),
																		"left");
															} else {
																DownType(act,
																		msg,
																		holder,
																		"left");
															}
														}
													}	
												}
											}
										}
									}else if(url.lastIndexOf("/") < 0){
										//本地video
										File amrFile = new File(vrcRoot,url);
										String path = amrFile.getAbsolutePath();
										// A slash-free name is played from the save folder.
										Intent Intent = new Intent(act,
												VideoPlaySurfaceAct.class);
										Intent.putExtra("url", v.getTag().toString());
										Intent.putExtra("type",
												"TYPE_SHARE_VIDEO");
										Intent.putExtra("msg", msg);
										act.startActivity(Intent);
									}
									
								}
							} 
						}				
					}
				});
				
				// Rank 100 restores the play icon and hides the pause button on the left.
				if (msg.getRank() == 100) {// 下载完成状态
					holder.iv_left_play.setAnimation(null);
					holder.iv_left_play.setImageResource(R.drawable.icon_play_video);
					holder.iv_play_left_pause.setVisibility(View.INVISIBLE);
					
				}
				
				// Left pause: reset the icon, broadcast the pause and write "N", as on the right.
				holder.iv_play_left_pause.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						holder.iv_left_play.setAnimation(null);
						holder.iv_left_play.setImageResource(R.drawable.icon_play_video);
						holder.iv_play_left_pause.setVisibility(View.INVISIBLE);
						
						// The message is sent as the broadcast's extra.
						Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
						intent.putExtra("msg", msg);
						LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
						
						// The "N" flag sends the next play tap to the resume path.
						if(msg != null && !StringUtils.isEmpty(msg.getGmid())){
							AppConfig appConfig = new AppConfig();
							appConfig.setConfKey("DOWN_VIDEO_PROGRESS"+msg.getGmid());
							appConfig.setConfVal("N");
							AppConfigDao.save(appConfig);
						}
					}
				});			
				
				holder.gv_photo_left.setVisibility(View.GONE);
				holder.rl_left_play.setVisibility(View.VISIBLE);
			}
			
			
		
			
			
			//地理位置
			if (!StringUtils.isEmpty(ts.getSta())) {
				// The place text shows only when sta is non-empty.
				holder.tv_location_left.setText(ts.getSta());
				holder.tv_location_left.setVisibility(View.VISIBLE);
			} else {
				holder.tv_location_left.setVisibility(View.GONE);
			}
			
			holder.tv_location_left.setTag(ts);
			// Location detail, with the anonymous-login rule as on the right.
			holder.tv_location_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (act.token_type != null
							&& "anony"
									.equals(act.token_type)) {
						act.startActivity(new Intent(
								act, LoginSpeAct.class));
					} else {
						TripShare tripShare = (TripShare) v
								.getTag();
						Intent intent = new Intent(act,
								TripShareLocationDetailAct.class);
						intent.putExtra("ts", tripShare);
						// Group name and type are sent as null when the activity has no group.
						intent.putExtra("name",
								act.gp != null ? act.gp.getNm() : null);
						intent.putExtra("gpType",
								act.gp != null ? act.gp.getTp() : null);
						act.startActivity(intent);
					}
				}
			});
			
			//消息来自
			if (act.isBuyer) {
				// For buyers the origin row and divider are always hidden, whatever the share
				// holds.
				holder.rl_location_left.setVisibility(View.GONE);
				holder.v_line_left.setVisibility(View.GONE);
			} else {
				// Otherwise the origin row shows only when an origin name exists.
				if (!StringUtils.isEmpty(ts.getOname())) {
					holder.tv_from_left.setText(Html.fromHtml(act.getString(R.string.lb_from,ts.getOname())));
					holder.rl_location_left.setVisibility(View.VISIBLE);
					holder.v_line_left.setVisibility(View.VISIBLE);
					
					// The origin oid is the tag read when the profile opens.
					holder.tv_from_left.setTag(ts.getOid());
					holder.tv_from_left.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Object o = v.getTag();
							if (o != null) {
								Intent intent = new Intent(act, FriendInfoAct.class);
								intent.putExtra("oid", o.toString());
								act.startActivity(intent);
							}
						}
					});
				} else {
					holder.rl_location_left.setVisibility(View.GONE);
					holder.v_line_left.setVisibility(View.GONE);
				}
			}
			
			// Written only for a positive time; a ParseException keeps the old text.
			if(ts.getOlts()>0){
				try {
					holder.tv_date_left.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
				} catch (ParseException e) {
				
				}
			}
			
			
			
			holder.ll_share_left.setTag(msg);
			// Share, with the same mid and admin rules as the right bubble.
			holder.ll_share_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GMsg gm = (GMsg) view.getTag();
					if (!StringUtils.isEmpty(gm.getMid())) {

						MobclickAgent.onEvent(act, "XCB0241");
						Intent intent = new Intent(act, ShareForPullAct.class);
						if ("Y".equals(gm.getIsAdmin()) && act.forbidden != null
								&& "Y".equals(act.forbidden.getChangeSelected())) {
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
			});

			// Same count format: 10000 or more is shown in units of 10000.
			if (msg.getFvr()<10000) {
				holder.tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
			} else {
				long fvCnt = msg.getFvr() / 10000;
				holder.tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, fvCnt));
			}
			
			if("Y".equals(msg.getBf())){
				holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
			}else{
				holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
			}
			
			//点赞
			holder.ll_fv_left.setTag(msg);
			// Favourite is ignored when already set to "Y".
			holder.ll_fv_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GMsg gm = (GMsg) view.getTag();
					if (!"Y".equals(gm.getBf())) {
						act.clickFv(gm, position);
					}
				}
			});
			
		
			holder.iv_more_left.setTag(msg);
			// More options, or login for anonymous sessions.
			holder.iv_more_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (act.token_type != null
							&& "anony"
									.equals(act.token_type)) {
						act.startActivity(new Intent(
								act, LoginSpeAct.class));
					} else {
						GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm,null,null);
					}
				}
			});
			
			//语音展示
			holder.ll_left_audio_dis_id.setVisibility(View.GONE);
			// The voice area shows only with a clip.
			if(!TextUtils.isEmpty(ts.getVc()))
			 {
				 holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
				 
				 // The playing clip animates its speaker icon; others show the static icon.
				 if(1 == msg.getIsPlay()){
					 holder.iv_left_audio_speeker_id.setImageResource(R.anim.anim_audio_share_speeker);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_left_audio_speeker_id.getDrawable();
					 animationDrawable.start();
				 }else{
					 holder.iv_left_audio_speeker_id.setAnimation(null);
					 holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				 }
				 //时间
				 holder.tv_left_audio_time_id.setText(new StringBuilder(ts.getSec()+"").append("''").toString());
				 //播放语音
				 holder.ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Playback is requested by local broadcast; a log entry follows, as on the
						// right.
						Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", ts.getVc());
						player.putExtra("gmid", msg.getGmid());
						LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						
						//记录日志
						Intent logAction = new Intent(act, LogActionService.class);
						logAction.putExtra("act", "PHOTO_100003");
						
						if(msg!=null&&!StringUtils.isEmpty(msg.getGno())){
							logAction.putExtra("gno", msg.getGno());
						}
						if(msg!=null&&!StringUtils.isEmpty(msg.getGmid())){
							logAction.putExtra("gmid", msg.getGmid());
						}
						if(!StringUtils.isEmpty(ts.getSta())){
							logAction.putExtra("sta", ts.getSta());
						}
						logAction.putExtra("lng", ts.getLng());
						logAction.putExtra("lat", ts.getLat());
						act.startService(logAction);
					}
				});
			 }
			
			// Size is shown with an "M" suffix or cleared.
			if(!StringUtils.isEmpty(ts.getSize())){
				holder.tv_size_left.setText(new StringBuilder(ts.getSize()).append("M").toString());
			}else{
				holder.tv_size_left.setText("");
			}
			
			if(!StringUtils.isEmpty(ts.getTm())){
				// Seconds are truncated to whole seconds and converted to milliseconds before
				// formatting.
				String tm = FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue()*1000);
				if(!StringUtils.isEmpty(tm)){
					holder.tv_tm_left.setText(tm);
				}
			}else{
				holder.tv_tm_left.setText("");
			}
		}
	}
	
	/**
	 * Rebuilds the sender's tag icons from the message's JSON tags field. At most the first three
	 * are shown; icons with a URL open it in a web screen, and icons without one are disabled.
	 */
	private static void addTag(final GroupChatAct chatAct ,GMsg gMsg,TripShareViewHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();

		// The TypeToken keeps the generic ArrayList<OrgTags> type so the parser builds OrgTags
		// items rather than untyped maps.
		Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			// An empty tags field keeps the empty list, so no icons are added.
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		
		// Old icons are always removed first, since the row may have shown another message's tags.
		holder.ll_tags.removeAllViews();
		// The null check also covers a parse that returns null.
		if (tags != null&&tags.size()>0){
			int count = 0;
			// The count is capped at three: five tags show three, two tags show two.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				// Inflating against ll_tags with attachToRoot false applies the container's layout
				// params; the view is added by hand below.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				
				// Icon image comes from the tag's img, or a default head when there is none.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				
				// Only tags with a URL are clickable. Each icon is freshly inflated, so no earlier
				// listener lingers on a disabled one.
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
					// A disabled icon ignores taps.
					mImg.setEnabled(false);
				}
				// Added in list order, so the first three tags in the JSON appear.
				holder.ll_tags.addView(btn);
			}
		}
	}
	
	/**
	 * Caches the row's child views for both bubbles, found once per inflation. It also holds the
	 * picture data and grid adapter from the latest bind, which showMsg replaces for each message.
	 */
	static final class TripShareViewHolder {
		public CircleImage iv_head_left;
		public CircleImage iv_head_right;
		public TextView tv_date;
		public TextView tv_name_left;
		public LinearLayout ll_msg_left;
		public TextView tv_ctn_left;
		public MyGridView gv_photo_left;
		public LinearLayout ll_fv_left;
		public TextView tv_fv_cnt_left;
		public ImageView iv_fv_left;
		public LinearLayout ll_discuss_left;
		public LinearLayout ll_share_left;
		public ImageView iv_more_left;
		public LinearLayout ll_btm_btn_left;

		public RelativeLayout rl_location_left;
		public TextView tv_location_left;
		public TextView tv_from_left;
		public TextView tv_date_left;
		public View v_line_left;
		
		public RelativeLayout rl_location_right;
		public TextView tv_location_right;
		public TextView tv_from_right;
		public TextView tv_date_right;
		public View v_line_right;
		
		
		public TextView tv_name_right;
		public LinearLayout ll_msg_right;
		public TextView tv_ctn_right;
		public MyGridView gv_photo_right;
		public LinearLayout ll_fv_right;
		public TextView tv_fv_cnt_right;
		public ImageView iv_fv_right;
		public LinearLayout ll_discuss_right;
		public LinearLayout ll_share_right;
		public ImageView iv_more_right;
		public LinearLayout ll_btm_btn_right;
		public LinearLayout ll_loading_right;
		public ImageView iv_roll_right;
		//头像背景
		public ImageView iv_head_bg_left;
		//身份标识
		public LinearLayout ll_identy_left;
		// 用户头像背景
		public ImageView iv_head_bg_right;
		//身份标识
		public LinearLayout ll_identy_right;
		
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		//语音
	    public LinearLayout ll_left_audio_dis_id;
	    public ImageView iv_left_audio_speeker_id;
	    public TextView tv_left_audio_time_id;
	    public LinearLayout ll_right_audio_dis_id;
		public ImageView iv_right_audio_speeker_id;
		public TextView tv_right_audio_time_id;
		//视频
		public RelativeLayout rl_left_play;
		public RectImageView iv_left_pic;
		public ImageView iv_left_play;
		public RelativeLayout rl_right_play;
		public RectImageView iv_right_pic;
		public ImageView iv_right_play;
		
		/**
		 * Private, yet still reachable from the enclosing class's static methods, because Java
		 * lets an outer class read a nested class's private members.
		 */
		private LinearLayout ll_tags;
		/**
		 * Picture-wall entries built from the current message and passed to the grid adapter along
		 * with picIdexMap.
		 */
		public List<PicWall> pics ;
		public Map<String, Integer> picIdexMap;
		
		//圆角头像
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView  iv_head_right_f;
		
		//背景
		private LinearLayout ll_cmt_left;
		private LinearLayout ll_cmt_right;
		/**
		 * Adapter of the grid shown most recently; replaced for each picture bind.
		 */
		public TripImageGridAdapter tigAdapter;
		/**
		 * Shows the sending percentage or the retry label during a video upload.
		 */
		public TextView tv_send_percent;
		
		/**
		 * Pause buttons for a running video download; made visible by DownType.
		 */
		public ImageView iv_play_left_pause;
		public ImageView iv_play_right_pause;
		
		public TextView tv_size_left;
		public TextView tv_size_right;
		public TextView tv_tm_left;
		public TextView tv_tm_right;
	}
	
	/**
	 * 下载视频前的确认对话框
	 */
	private static void showDownDialog(final GroupChatAct act,final GMsg msg,final TripShareViewHolder holder,
				String size, 
				final String url, 
				final String type){
		// Asks before a large download on a non-Wi-Fi network; size fills the tip text.
		final AlertDialog downDialog = new AlertDialog.Builder(act).create();
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown; a layout set earlier would be replaced.
		downDialog.show();
		
		// The custom confirm layout replaces the default dialog content, and its views are then
		// found on the window.
		downDialog.getWindow().setContentView(R.layout.dialog_confirm);
		
		TextView tv_content = (TextView) downDialog.findViewById(R.id.tv_content);
		
		TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(R.id.tv_cancel);
	    TextView tv_sure = (TextView) downDialog.getWindow().findViewById(R.id.tv_sure);
	    tv_sure.setText(R.string.lb_sure);
	    tv_cancel.setText(R.string.lb_cancel);
	    
	    // The message resource receives the size string as its argument.
	    tv_content.setText(act.getString(R.string.msg_down_vedio_tip,size));
	    
	    tv_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});
	    
	    tv_sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm starts the download for the given side, then closes the dialog; cancel
				// only closes it.
				DownType(act, msg, holder, type);
				downDialog.dismiss();
			}
		});
	}
	
	/**
	 * Marks one side's video as downloading and asks for the download by broadcast. Any type other
	 * than "left" is treated as the right side. This method only changes icons and sends the
	 * broadcast; it fetches nothing itself.
	 */
	private static void DownType(GroupChatAct act,GMsg msg,TripShareViewHolder holder ,String type){
		if(type.equals("left")){
			holder.iv_left_play.setImageResource(R.drawable.xcb_minus);
			// A new rotating animation with a linear interpolator turns the play icon into a
			// spinner.
			Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			holder.iv_left_play.setAnimation(operatingAnim);
			// The pause button shows so the user can stop the download.
			holder.iv_play_left_pause.setVisibility(View.VISIBLE);
		}else{
			holder.iv_right_play.setImageResource(R.drawable.xcb_minus);
			Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			holder.iv_right_play.setAnimation(operatingAnim);
			holder.iv_play_right_pause.setVisibility(View.VISIBLE);
		}
		
		// The broadcast carries the share-video type and the whole message.
		Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN");
		intent.putExtra("type", "TYPE_SHARE_VIDEO");
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	}		
}
