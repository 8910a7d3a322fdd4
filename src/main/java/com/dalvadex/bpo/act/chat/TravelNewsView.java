/*
 * Builds and binds one chat-list row that shows a shared news card in a group chat. getView
 * inflates the news layout or reuses a recycled row whose tag already holds a
 * TravelNewsViewHolder, then hands off to fillData. fillData shows or hides the time header and
 * parses the message body into a NewsMsg, and showMsg then picks the right-hand or left-hand
 * bubble from the room type, the owner, the admin list and the sender. Click handlers read the
 * GMsg stored in each view's tag and call back into GroupChatAct (clickFv, showMoreDialog) or
 * start other activities. addTag fills the left bubble with at most three tag avatars.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.news.TourNewsWebActivity;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.news.NewsMsg;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stateless helper with static methods only; all per-row state lives in the TravelNewsViewHolder
 * kept as the row view's tag.
 */
public class TravelNewsView {
	

	/**
	 * Returns the row to show for msg, with views reused when possible. lastLts is the timestamp
	 * the caller compares against to decide whether the date header appears, and position is
	 * passed on to act.clickFv. The layout is inflated with a null parent, so the root layout
	 * params from the XML are not applied.
	 */
	public static View getView(final GroupChatAct act, Context mContext,
			String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
			View view,final  GMsg msg, LoginUser user, long lastLts, int position) {
	
		TravelNewsViewHolder holder = null;
		if (view == null) {
			holder = new TravelNewsViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg_news, null);

			holder.iv_head_left=(CircleImage)view.findViewById(R.id.iv_head_left);
			holder.iv_head_right=(CircleImage)view.findViewById(R.id.iv_head_right);

			holder.tv_date=(TextView)view.findViewById(R.id.tv_date);
			holder.tv_name_left=(TextView)view.findViewById(R.id.tv_name_left);	
			holder.ll_msg_left=(LinearLayout)view.findViewById(R.id.ll_msg_left);	
			holder.ll_msg_right=(LinearLayout)view.findViewById(R.id.ll_msg_right);
		
			holder.iv_head_bg_left=(ImageView)view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left=(LinearLayout)view.findViewById(R.id.ll_identy_left);	
			
			holder.iv_head_bg_right=(ImageView)view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right=(LinearLayout)view.findViewById(R.id.ll_identy_right);	

			holder.ll_left_item= (LinearLayout) view.findViewById(R.id.ll_left_item);
			holder.tv_left_lable_title=(TextView)view.findViewById(R.id.tv_left_lable_title);
			holder.tv_left_lable_image=(ImageView)view.findViewById(R.id.tv_left_lable_image);
			
			holder.ll_right_item= (LinearLayout) view.findViewById(R.id.ll_right_item);
			holder.tv_right_lable_title=(TextView)view.findViewById(R.id.tv_right_lable_title);
			holder.tv_right_lable_image=(ImageView)view.findViewById(R.id.tv_right_lable_image);
			
			holder.iv_identy_left=(ImageView)view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left=(TextView)view.findViewById(R.id.tv_identy_left);
			
			holder.iv_identy_right=(ImageView)view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right=(TextView)view.findViewById(R.id.tv_identy_right);
			
			holder.ll_tags= (LinearLayout) view.findViewById(R.id.ll_tags);
			
			holder.iv_head_left_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
			
			holder.ll_fv_left= (LinearLayout) view.findViewById(R.id.ll_fv_left);
			holder.tv_url_left= (TextView) view.findViewById(R.id.tv_url_left);
			holder.tv_fv_cnt_left=(TextView)view.findViewById(R.id.tv_fv_cnt_left);
			holder.iv_fv_left= (ImageView) view.findViewById(R.id.iv_fv_left);
			holder.ll_discuss_left= (LinearLayout) view.findViewById(R.id.ll_discuss_left);
			holder.ll_share_left= (LinearLayout) view.findViewById(R.id.ll_share_left);
			holder.iv_more_left= (ImageView) view.findViewById(R.id.iv_more_left);
			holder.rl_location_left= (RelativeLayout) view.findViewById(R.id.rl_location_left);
			holder.tv_from_left=(TextView)view.findViewById(R.id.tv_from_left);
			holder.tv_date_left=(TextView)view.findViewById(R.id.tv_date_left);
			holder.v_line_left=(View)view.findViewById(R.id.v_line_left);
			
			holder.rl_location_right= (RelativeLayout) view.findViewById(R.id.rl_location_right);
			holder.tv_url_right= (TextView) view.findViewById(R.id.tv_url_right);
			holder.tv_from_right=(TextView)view.findViewById(R.id.tv_from_right);
			holder.tv_date_right=(TextView)view.findViewById(R.id.tv_date_right);
			holder.v_line_right=(View)view.findViewById(R.id.v_line_right);
			
			
			holder.ll_fv_right= (LinearLayout) view.findViewById(R.id.ll_fv_right);
			holder.tv_fv_cnt_right=(TextView)view.findViewById(R.id.tv_fv_cnt_right);
			holder.iv_fv_right= (ImageView) view.findViewById(R.id.iv_fv_right);
			holder.ll_discuss_right= (LinearLayout) view.findViewById(R.id.ll_discuss_right);
			holder.ll_share_right= (LinearLayout) view.findViewById(R.id.ll_share_right);
			holder.iv_more_right= (ImageView) view.findViewById(R.id.iv_more_right);
			
			view.setTag(holder);
		}else{
			// A recycled row may have been built for another message type and carry a different
			// tag. In that case it cannot be cast, so a new news layout and holder are created
			// instead, and the view the caller passed in is dropped.
			if( view.getTag() instanceof TravelNewsViewHolder){
				holder=(TravelNewsViewHolder)view.getTag();
			}else{
				holder = new TravelNewsViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg_news, null);
				
				holder.iv_head_left=(CircleImage)view.findViewById(R.id.iv_head_left);
				holder.iv_head_right=(CircleImage)view.findViewById(R.id.iv_head_right);
				holder.tv_date=(TextView)view.findViewById(R.id.tv_date);
				holder.tv_name_left=(TextView)view.findViewById(R.id.tv_name_left);	
				holder.ll_msg_left=(LinearLayout)view.findViewById(R.id.ll_msg_left);	
				holder.ll_msg_right=(LinearLayout)view.findViewById(R.id.ll_msg_right);
		
				holder.iv_head_bg_left=(ImageView)view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left=(LinearLayout)view.findViewById(R.id.ll_identy_left);	
				
				holder.iv_head_bg_right=(ImageView)view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right=(LinearLayout)view.findViewById(R.id.ll_identy_right);	
				
				holder.ll_left_item= (LinearLayout) view.findViewById(R.id.ll_left_item);
				holder.tv_left_lable_title=(TextView)view.findViewById(R.id.tv_left_lable_title);
				holder.tv_left_lable_image=(ImageView)view.findViewById(R.id.tv_left_lable_image);
				
				holder.ll_right_item= (LinearLayout) view.findViewById(R.id.ll_right_item);
				holder.tv_right_lable_title=(TextView)view.findViewById(R.id.tv_right_lable_title);
				holder.tv_right_lable_image=(ImageView)view.findViewById(R.id.tv_right_lable_image);
				
				holder.iv_identy_left=(ImageView)view.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left=(TextView)view.findViewById(R.id.tv_identy_left);
				
				holder.iv_identy_right=(ImageView)view.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right=(TextView)view.findViewById(R.id.tv_identy_right);
				
				holder.ll_tags= (LinearLayout) view.findViewById(R.id.ll_tags);
				
				holder.iv_head_left_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
				
				holder.ll_fv_left= (LinearLayout) view.findViewById(R.id.ll_fv_left);
				holder.tv_url_left= (TextView) view.findViewById(R.id.tv_url_left);
				holder.tv_fv_cnt_left=(TextView)view.findViewById(R.id.tv_fv_cnt_left);
				holder.iv_fv_left= (ImageView) view.findViewById(R.id.iv_fv_left);
				holder.ll_discuss_left= (LinearLayout) view.findViewById(R.id.ll_discuss_left);
				holder.ll_share_left= (LinearLayout) view.findViewById(R.id.ll_share_left);
				holder.iv_more_left= (ImageView) view.findViewById(R.id.iv_more_left);
				holder.rl_location_left= (RelativeLayout) view.findViewById(R.id.rl_location_left);
				holder.tv_from_left=(TextView)view.findViewById(R.id.tv_from_left);
				holder.tv_date_left=(TextView)view.findViewById(R.id.tv_date_left);
				holder.v_line_left=(View)view.findViewById(R.id.v_line_left);
				
				holder.rl_location_right= (RelativeLayout) view.findViewById(R.id.rl_location_right);
				holder.tv_url_right= (TextView) view.findViewById(R.id.tv_url_right);
				holder.tv_from_right=(TextView)view.findViewById(R.id.tv_from_right);
				holder.tv_date_right=(TextView)view.findViewById(R.id.tv_date_right);
				holder.v_line_right=(View)view.findViewById(R.id.v_line_right);
				
				holder.ll_fv_right= (LinearLayout) view.findViewById(R.id.ll_fv_right);
				holder.tv_fv_cnt_right=(TextView)view.findViewById(R.id.tv_fv_cnt_right);
				holder.iv_fv_right= (ImageView) view.findViewById(R.id.iv_fv_right);
				holder.ll_discuss_right= (LinearLayout) view.findViewById(R.id.ll_discuss_right);
				holder.ll_share_right= (LinearLayout) view.findViewById(R.id.ll_share_right);
				holder.iv_more_right= (ImageView) view.findViewById(R.id.iv_more_right);
				
				view.setTag(holder);
			}
		}
		
		// Binding runs on every call, new or reused, so each visible field must be set again here
		// or it keeps the values of the message the row showed before.
		fillData(act,mContext,uoid,mLoader,head_options,holder,msg,user,lastLts,position);
	
		
		return view;
	}
	
	private static void fillData(final GroupChatAct act,Context mContext,final String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, TravelNewsViewHolder holder,final GMsg msg, LoginUser user,
			long lastLts, final int position) {


		// The header view keeps the message it was last bound to in its tag.
		holder.tv_date.setTag(msg);
		// The header shows only when the message has a positive lts and either lastLts is -1 or
		// lastLts differs from this message's glts. For example, lastLts = -1 with lts > 0 always
		// shows it, and a lastLts equal to glts hides it with GONE.
		if(msg.getLts()>0&&(lastLts != msg.getGlts()||lastLts==-1L)){
			holder.tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only hour and minute; older ones use the full date pattern
			// from FormatUitl.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		}else{
			holder.tv_date.setVisibility(View.GONE);
		}
		
		// A null or empty body leaves nm null, and so does a body that NewsMsg.fromJson cannot
		// turn into a card.
		NewsMsg nm = null;
		if(!StringUtils.isEmpty(msg.getMsg())){
			 nm = NewsMsg.fromJson(msg.getMsg());
		}
		
		// Without a parsed card both bubbles are set to GONE, so the row takes up only the
		// optional date header.
		if(nm!=null){
			showMsg(act,uoid,mLoader,head_options,holder,msg,user,nm,position);
		}else{
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 显示消息
	 * @param act
	 * @param uoid
	 * @param mLoader
	 * @param head_options
	 * @param holder
	 * @param msg
	 * @param user
	 * @param nm
	 * @param position
	 */
	private static void showMsg(final GroupChatAct act,final String uoid,
			 ImageLoader mLoader, DisplayImageOptions head_options,
			TravelNewsViewHolder holder,final GMsg msg, LoginUser user,final NewsMsg nm, final int position) {
		//在自己的聊天室是自己的消息
		if((act.gp!=null&&!"25".equals(act.gp.getTp())&&uoid.equals(msg.getOid()))
		//////////作为官方账号创建的聊天室，作为群主，自己看自己的消息
				||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&uoid.equals(act.gp.getOid())&&uoid.equals(msg.getOid()))
		//////////作为官方账号创建的聊天室，作为管理员，自己看自己的消息////////////
				||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&act.adminIds!=null&&act.adminIds.size()>0&&act.adminIds.contains(uoid)&&uoid.equals(msg.getOid()))
		//////////作为官方账号创建的聊天室，作为普通成员，看自己和其他普通成员的消息////////////
				||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(uoid)&&((!act.gp.getOid().equals(msg.getOid())&&act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(msg.getOid()))||uoid.equals(msg.getOid())))
				//////////作为官方账号创建的聊天室，没有管理员，不是群主，看非群主的消息////////////
						||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&(act.adminIds==null||act.adminIds.size()==0)&&((!act.gp.getOid().equals(msg.getOid())||uoid.equals(msg.getOid()))))
				){
			// Right-hand layout. The condition needs act.gp non-null. When the room type is not
			// "25", the right side is used only for the user's own messages. In a type "25" room
			// with an owner oid, the owner or an admin sees only their own messages on the right.
			// A plain member, when admins exist, sees on the right their own messages and those
			// from senders who are neither owner nor admin. When no admins exist, a non-owner sees
			// on the right every message not from the owner. For example, a plain member sees
			// another plain member's card on the right and the owner's card on the left.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
			
			// Avatar, badge and identity views for the right side are filled by ChatHeadUtil,
			// which gets the room, the forbidden settings and the admin ids so it can choose the
			// identity marks.
			ChatHeadUtil.setUserAvatar(act ,user,act.gp, msg,  act.forbidden, act.adminIds,"right",holder.iv_head_bg_right, holder.ll_identy_right,holder.iv_identy_right,holder.tv_identy_right,holder.iv_head_right,holder.iv_head_right_f,true);
			
			////////////////显示内容start/////////////////
			if(nm.getTitle()!=null){
				// The title and picture are written only when NewsMsg supplies them.
				holder.tv_right_lable_title.setText(nm.getTitle());
			}
			if(nm.getPic()!=null){
				// The picture loads through the ImageLoader singleton with ImageUtil's shared
				// options, not through the mLoader and head_options passed in.
				ImageLoader.getInstance().displayImage(nm.getPic(), holder.tv_right_lable_image, ImageUtil.getImageOptionsInstance());
			}
			
			// Tapping the card opens TourNewsWebActivity with the message and a URL. When the URL
			// contains "access_token" after its first character and HttpUtil says it is a service
			// URL, LoginDao.getToken() is appended directly to its end. A card with no URL does
			// nothing.
			holder.ll_right_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(nm!=null&&nm.getUrl()!=null){
						Intent intent = new Intent(act,TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						if(nm.getUrl().indexOf("access_token")>0&&HttpUtil.isServiceUrl(nm.getUrl())){
							intent.putExtra("url", nm.getUrl()+LoginDao.getToken());	
						}else{
							intent.putExtra("url", nm.getUrl());	
						}
						act.startActivity(intent);
					}		
				}
			});
			// The publisher line appears only with a non-empty publisher name. The lb_from string
			// is formatted with that name and then parsed as HTML, so markup in the resource is
			// rendered. The publisher oid travels in the tag, and a tap opens FriendInfoAct for it
			// only when the tag is non-null.
			if(!StringUtils.isEmpty(nm.getPubNm())){	
				holder.tv_from_right.setText(Html.fromHtml(act.getString(R.string.lb_from, nm.getPubNm())));
				holder.rl_location_right.setVisibility(View.VISIBLE);
				holder.v_line_right.setVisibility(View.VISIBLE);
				holder.tv_from_right.setTag(nm.getPubOid());
				holder.tv_from_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object o = v.getTag();
						if(o!=null){
							Intent intent = new Intent(act,FriendInfoAct.class);
							intent.putExtra("oid", o.toString());
							act.startActivity(intent);
						}
						
					}
				} );
			}else{
				holder.rl_location_right.setVisibility(View.GONE);
				holder.v_line_right.setVisibility(View.GONE);
			}
			
			// When lts is not positive, or the formatter throws ParseException, the date text is
			// left as it was.
			if(msg.getLts()>0l){
				try {
					holder.tv_date_right.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
				} catch (ParseException e) {}
			}
			
			// Share reads the message back from the view's tag and acts only when it has a mid. It
			// records analytics event "XCB0241" and opens ShareForPullAct. The isAdmin extra is
			// added only when the message's isAdmin is "Y" and act.forbidden's changeSelected is
			// also "Y".
			holder.ll_share_right.setTag(msg);
			holder.ll_share_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GMsg gm  = (GMsg)v.getTag();
					if (!StringUtils.isEmpty(gm.getMid())) {
						MobclickAgent.onEvent(act, "XCB0241");	
						Intent intent = new Intent(act, ShareForPullAct.class);
						if("Y".equals(gm.getIsAdmin())&&act.forbidden!=null&&"Y".equals(act.forbidden.getChangeSelected())){
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}		
				}
			});
			// Counts below 10000 show as plain numbers. Larger counts are divided by 10000 with
			// integer division and formatted through lb_start_more_million, so 25300 becomes 2.
			if(msg.getFvr()<10000){
				holder.tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));	
			}else{
				long ms =msg.getFvr()/10000;
				holder.tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million, ms));
			}
			
			// A bf of "Y" marks the message as already favoured and selects the active icon.
			if("Y".equals(msg.getBf())){
				holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
			}else{
				holder.iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
			}
			holder.ll_fv_right.setTag(msg);
			// Only a message not already favoured triggers act.clickFv. The position passed is the
			// one captured when this row was last bound.
			holder.ll_fv_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg)v.getTag();
					if(!"Y".equals(gm.getBf())){
						act.clickFv(gm,position);
					}						
				}
			});
			holder.iv_more_right.setTag(msg);
			// With an "anony" token type the user is sent to LoginSpeAct; otherwise the
			// more-options dialog opens for the tagged message with its two extra arguments null.
			holder.iv_more_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(act.token_type!=null&&"anony".equals(act.token_type)){
						act.startActivity(new Intent(act,LoginSpeAct.class));}else{
							GMsg gm = (GMsg)v.getTag();
							act.showMoreDialog(gm, null, null);
						}
				}
			});
		}else{
			// Left-hand layout, used for every case the condition above rejects, including a null
			// act.gp. It mirrors the right side and adds the sender name and the tag avatars.
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			
			ChatHeadUtil.setUserAvatar(act ,user,act.gp, msg,  act.forbidden, act.adminIds,"left", holder.iv_head_bg_left,holder.ll_identy_left,holder.iv_identy_left,holder.tv_identy_left,holder.iv_head_left,holder.iv_head_left_f,true);
			////////////////设置名称start/////////////////
			String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
			// The name comes first from ChatHeadUtil's nickname for the sender oid, then from the
			// message's nm. Otherwise it is cleared, so a recycled row never shows the previous
			// sender's name.
			if(!StringUtils.isEmpty(nkm)){
				holder.tv_name_left.setText(nkm);
			}else if(!StringUtils.isEmpty(msg.getNm())){
				holder.tv_name_left.setText(msg.getNm());
			}else{
				holder.tv_name_left.setText("");
			}
			////////////////显示标签start/////////////////
			addTag(act,msg,holder);
			
			////////////////显示内容start/////////////////
			if(nm.getTitle()!=null){
				// As on the right, the title and picture are written only when the card supplies
				// them.
				holder.tv_left_lable_title.setText(nm.getTitle());
			}
			if(nm.getPic()!=null){
				ImageLoader.getInstance().displayImage(nm.getPic(), holder.tv_left_lable_image, ImageUtil.getImageOptionsInstance());
			}
			
			// Same web-page behaviour as the right card, including the token suffix for service
			// URLs that contain "access_token".
			holder.ll_left_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(nm!=null&&nm.getUrl()!=null){
						Intent intent = new Intent(act,TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						if(nm.getUrl().indexOf("access_token")>0&&HttpUtil.isServiceUrl(nm.getUrl())){
							intent.putExtra("url", nm.getUrl()+LoginDao.getToken());	
						}else{
							intent.putExtra("url", nm.getUrl());	
						}
						act.startActivity(intent);
					}
				}
			});
			// Publisher line and FriendInfoAct link, as on the right side.
			if(!StringUtils.isEmpty(nm.getPubNm())){	
				holder.tv_from_left.setText(Html.fromHtml(act.getString(R.string.lb_from, nm.getPubNm())));
				holder.rl_location_left.setVisibility(View.VISIBLE);
				holder.v_line_left.setVisibility(View.VISIBLE);
				holder.tv_from_left.setTag(nm.getPubOid());
				holder.tv_from_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object o = v.getTag();
						if(o!=null){
							Intent intent = new Intent(act,FriendInfoAct.class);
							intent.putExtra("oid", o.toString());
							act.startActivity(intent);
						}
						
					}
				} );
			}else{
				holder.rl_location_left.setVisibility(View.GONE);
				holder.v_line_left.setVisibility(View.GONE);
			}
			
			// The card date uses the same format and the same silent handling of ParseException as
			// the right side.
			if(msg.getLts()>0l){
				try {
					holder.tv_date_left.setText(FormatUitl.getDate_MM_DD_z(new Date(msg.getLts())));
				} catch (ParseException e) {}
			}
			
			// Share rules match the right side: a mid is required, and isAdmin is passed only when
			// both flags are "Y".
			holder.ll_share_left.setTag(msg);
			holder.ll_share_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GMsg gm  = (GMsg)v.getTag();
					if (!StringUtils.isEmpty(gm.getMid())) {
						MobclickAgent.onEvent(act, "XCB0241");	
						Intent intent = new Intent(act, ShareForPullAct.class);
						if("Y".equals(gm.getIsAdmin())&&act.forbidden!=null&&"Y".equals(act.forbidden.getChangeSelected())){
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
			});
			// Same favourite-count rule as the right side: below 10000 as-is, otherwise whole
			// ten-thousands.
			if(msg.getFvr()<10000){
				holder.tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));	
			}else{
				long ms =msg.getFvr()/10000;
				holder.tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, ms));
			}
		
			if("Y".equals(msg.getBf())){
				holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
			}else{
				holder.iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
			}
			holder.ll_fv_left.setTag(msg);
			// A tap that would favour an already favoured message does nothing.
			holder.ll_fv_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg)v.getTag();
					if(!"Y".equals(gm.getBf())){
						act.clickFv(gm,position);
					}
				}
			});
			holder.iv_more_left.setTag(msg);
			// Anonymous sessions go to login first; others get the more-options dialog.
			holder.iv_more_left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(act.token_type!=null&&"anony".equals(act.token_type)){
						act.startActivity(new Intent(act,LoginSpeAct.class));}else{
							GMsg gm = (GMsg)v.getTag();
							act.showMoreDialog(gm, null, null);
						}
				}
			});
		}
	}
	
	/**
	 * Caches the row's child views so findViewById runs only when a layout is inflated. The fields
	 * are looked up from item_chat_msg_news, and each layout id must exist there or the field
	 * stays null.
	 */
	static final class TravelNewsViewHolder {
		
		public ImageView iv_head_bg_left;
		public ImageView iv_head_bg_right;
		public CircleImage iv_head_left;
		public CircleImage iv_head_right;
		public TextView tv_date;
		public TextView tv_name_left;
		public LinearLayout ll_msg_left;
		public LinearLayout ll_msg_right;

		public LinearLayout ll_identy_left;
		public LinearLayout ll_identy_right;
		
		public LinearLayout ll_left_item;
		public TextView tv_left_lable_title;
		public ImageView tv_left_lable_image;
		
		public LinearLayout ll_right_item;
		public TextView tv_right_lable_title;
		public ImageView tv_right_lable_image;
		
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		/**
		 * Private, yet addTag can still reach it because Java lets an enclosing class use a nested
		 * class's private members.
		 */
		private LinearLayout ll_tags;
		
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;

		public LinearLayout ll_fv_left;
		public TextView tv_url_left;
		public TextView tv_fv_cnt_left;
		public ImageView iv_fv_left;
		public LinearLayout ll_discuss_left;
		public LinearLayout ll_share_left;
		public ImageView iv_more_left;
		public RelativeLayout rl_location_left;
		public TextView tv_from_left;
		public TextView tv_date_left;
		public View v_line_left;
		
		public RelativeLayout rl_location_right;
		public TextView tv_url_right;
		public TextView tv_from_right;
		public TextView tv_date_right;
		public View v_line_right;
		
		public LinearLayout ll_fv_right;
		public TextView tv_fv_cnt_right;
		public ImageView iv_fv_right;
		public LinearLayout ll_discuss_right;
		public LinearLayout ll_share_right;
		public ImageView iv_more_right;
		
	}

	
	/**
	 * Parses the message's tags JSON into OrgTags with a Gson TypeToken. The list starts empty,
	 * and the null check below also covers a null from fromJson.
	 */
	private static void addTag(final GroupChatAct chatAct,GMsg gMsg, final TravelNewsViewHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<>();
		Type t = new TypeToken<ArrayList<OrgTags>>(){}.getType();
		if(!StringUtils.isEmpty(gMsg.getTags())){
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		// The container is emptied first, since a recycled row would otherwise keep the avatars
		// added for an earlier message.
		holder.ll_tags.removeAllViews();
		int count = 0;
		
		if(tags!=null&&tags.size()>0){
			// The number of avatars is capped at three: five tags give 3 and two tags give 2.
			if(tags.size()>=3){
				count = 3;
			}else{
				count = tags.size();
			}
			
			for(int i=0;i<count;i++){
				final OrgTags orgTags = tags.get(i);	
				// The avatar layout is inflated against ll_tags without being attached, so it
				// takes that container's layout params and is added explicitly below.
				View btn  = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar,holder.ll_tags,false);
				ImageView mImg = (ImageView)btn.findViewById(R.id.iv_head_offical);
				
				// A null tag entry or one without an image gets the head_no_f drawable.
				if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getImg())){
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				}else{
					mImg.setImageResource(R.drawable.head_no_f);
				}
				
				// Only tags with a URL are enabled and clickable. A tap opens ShareStatWebAct with
				// the URL of the tag stored on the image. Tags without a URL are disabled.
				if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getUrl())){
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							OrgTags orTags  = (OrgTags)v.getTag();
							Intent intent = new Intent(chatAct, ShareStatWebAct.class);
							intent.putExtra("url",orTags.getUrl());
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
}
