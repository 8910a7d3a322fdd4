/*
 * Builds and binds one chat-list row that shows a shared card for a person, a public account or a
 * group, drawn either as the local user's bubble on the right or as another member's bubble on the
 * left. getPersonNameCardView reuses a recycled row when its tag is this file's holder, and
 * otherwise inflates the card layout and caches its child views in a PersonNameCardViewHolder.
 * nameCardFillData then sets the timestamp header and parses the message body into a
 * PersonNameCard, and showMsg picks the side, fills the avatar, the card label, the image and the
 * name, and attaches the click handlers. addTag fills in up to three tag icons, for left-hand rows
 * only. Besides its parameters, the code reads gp, adminIds, forbidden, isSingleChat and
 * token_type from the GroupChatAct.
 */
package com.dalvadex.bpo.act.chat;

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
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.contacts.publics.PublicInfoAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.contacts.MyFriend;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.msg.PersonNameCard;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天页面-个人名片
 *
 */
public class PersonNameCardView {

	/**
	 * Returns the row to show for msg. The view parameter is the recycled row, or null when there
	 * is none. lastLts is the stamp used to decide whether a date header is shown above this
	 * message.
	 */
	public static View getPersonNameCardView(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, View view,
											 final GMsg msg, int position, LoginUser user, long lastLts) {

		PersonNameCardViewHolder holder;
		// With no recycled row, a fresh item_chat_msg_name_card row is inflated with no parent,
		// and each child view it needs is looked up once into the holder.
		if(view == null){
			holder = new PersonNameCardViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_name_card, null);
			holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView)view.findViewById(R.id.tv_date);
			holder.tv_name_left=(TextView)view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left=(LinearLayout)view.findViewById(R.id.ll_msg_left);
			holder.iv_head_nc_left = (CircleImage) view.findViewById(R.id.iv_head_nc_left);
			holder.iv_head_nc_s_left = (ImageView) view.findViewById(R.id.iv_head_nc_s_left);
			holder.tv_nc_name_left = (TextView) view.findViewById(R.id.tv_nc_name_left);
			holder.ll_nc_left = (LinearLayout) view.findViewById(R.id.ll_nc_left);
			holder.iv_more_left = (ImageView) view.findViewById(R.id.iv_more_left);
			holder.tv_name_right=(TextView)view.findViewById(R.id.tv_name_right);
			holder.ll_msg_right=(LinearLayout)view.findViewById(R.id.ll_msg_right);
			holder.iv_head_nc_right = (CircleImage) view.findViewById(R.id.iv_head_nc_right);
			holder.iv_head_nc_s_right = (ImageView) view.findViewById(R.id.iv_head_nc_s_right);
			holder.tv_nc_name_right = (TextView) view.findViewById(R.id.tv_nc_name_right);
			holder.ll_nc_right = (LinearLayout) view.findViewById(R.id.ll_nc_right);
			holder.iv_more_right = (ImageView) view.findViewById(R.id.iv_more_right);
			holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
			holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
			holder.tv_card_name_left = (TextView) view.findViewById(R.id.tv_card_name_left);
			holder.tv_card_name_right = (TextView) view.findViewById(R.id.tv_card_name_right);
			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			holder.iv_head_left_f= (RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);;
			holder.iv_head_right_f = (RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
			// The holder goes on the row's tag so that a later call with this same row can skip
			// every findViewById lookup.
			view.setTag(holder);
		}else{
			// A recycled row may have been built for another message type and carry a different
			// tag, which would make the cast fail. In that case the row passed in is not used and
			// a new card row is inflated in its place.
			if(view.getTag() instanceof PersonNameCardViewHolder){
				holder = (PersonNameCardViewHolder)view.getTag();
			}else{
				holder = new PersonNameCardViewHolder();
				view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_name_card, null);
				holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView)view.findViewById(R.id.tv_date);
				holder.tv_name_left=(TextView)view.findViewById(R.id.tv_name_left);
				holder.ll_msg_left=(LinearLayout)view.findViewById(R.id.ll_msg_left);
				holder.iv_head_nc_left = (CircleImage) view.findViewById(R.id.iv_head_nc_left);
				holder.tv_nc_name_left = (TextView) view.findViewById(R.id.tv_nc_name_left);
				holder.iv_head_nc_s_left = (ImageView) view.findViewById(R.id.iv_head_nc_s_left);
				holder.ll_nc_left = (LinearLayout) view.findViewById(R.id.ll_nc_left);
				holder.iv_more_left = (ImageView) view.findViewById(R.id.iv_more_left);
				holder.tv_name_right=(TextView)view.findViewById(R.id.tv_name_right);
				holder.ll_msg_right=(LinearLayout)view.findViewById(R.id.ll_msg_right);
				holder.iv_head_nc_right = (CircleImage) view.findViewById(R.id.iv_head_nc_right);
				holder.iv_head_nc_s_right = (ImageView) view.findViewById(R.id.iv_head_nc_s_right);
				holder.tv_nc_name_right = (TextView) view.findViewById(R.id.tv_nc_name_right);
				holder.ll_nc_right = (LinearLayout) view.findViewById(R.id.ll_nc_right);
				holder.iv_more_right = (ImageView) view.findViewById(R.id.iv_more_right);
				holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
				holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
				holder.tv_card_name_left = (TextView) view.findViewById(R.id.tv_card_name_left);
				holder.tv_card_name_right = (TextView) view.findViewById(R.id.tv_card_name_right);
				holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
				holder.iv_head_left_f= (RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);;
				holder.iv_head_right_f = (RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
				view.setTag(holder);
			}
		}

		// Binding runs for new and reused rows alike, so every field a reused row shows is
		// overwritten for this message.
		nameCardFillData(act,uoid,mLoader,head_options,holder,msg,position,user,lastLts);
		return view;
	}

	/**
	 * 区分个人和公众，填充消息内容
	 */
	private static void nameCardFillData(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
										 PersonNameCardViewHolder holder, final GMsg msg, int position, LoginUser user, long lastLts) {
		// The message is stored on the date view's tag; nothing in this file reads it back.
		holder.tv_date.setTag(msg);
		// The header shows only when lts is positive and either lastLts is -1 or lastLts differs
		// from this message's glts. For example, lts > 0 with lastLts == -1 always shows it, and
		// lts == 0 always hides it. Note that lastLts is compared with glts, not with lts.
		if(msg.getLts()>0 && (lastLts!=msg.getGlts() || lastLts == -1)){
			holder.tv_date.setVisibility(View.VISIBLE);
			// Messages from today are formatted with sdf_HHMM, and older ones with the
			// sdf_YYYYMMDD_HHSS pattern.
			if(DateUtil.isToday(msg.getLts())){
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		}else{
			// GONE, not just left alone, so a reused row does not keep the previous message's
			// date.
			holder.tv_date.setVisibility(View.GONE);
		}

		PersonNameCard pnc = null;
		// An empty body, or one that does not parse, leaves pnc null, and then only the date is
		// refreshed. Both message sides of the recycled row are hidden.
		if(!StringUtils.isEmpty(msg.getMsg())){
			pnc = PersonNameCard.fromJson(msg.getMsg());
		}
		if(pnc!=null){
			showMsg(act,uoid,mLoader,head_options,holder,msg,user,pnc);
		}else{
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示卡片消息
	 */
	private static void showMsg(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
								PersonNameCardViewHolder holder, final GMsg msg, LoginUser user, final PersonNameCard pnc) {
		// Decides which side the bubble goes on; true means the right-hand (own) layout and false
		// the left. If the group is not of type "25", only messages sent by uoid go right. In a
		// type "25" group, uoid's own messages go right when uoid is the group owner or an admin.
		// When uoid is neither, its own messages go right, and so do messages from anyone other
		// than the owner and the admins (or anyone other than the owner when adminIds is null or
		// empty). With gp null, no branch matches and the message goes left.
		if(act.gp!=null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid())
				|| (act.gp!=null && !StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())
				&& (uoid.equals(act.gp.getOid() )&& uoid .equals(msg.getOid()))
		)
				|| (act.gp!=null && !StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp()) && act.adminIds!=null && act.adminIds.size()>0 && act.adminIds.contains(uoid)
				&& (uoid.equals(msg.getOid() )))
				|| ( act.gp!=null && !StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())
				&& !uoid.equals(act.gp.getOid() )
				&& (act.adminIds!=null && act.adminIds.size()>0 )&&!act.adminIds.contains(uoid)
				&& ((!act.gp.getOid().equals(msg.getOid()) && ( act.adminIds!=null && act.adminIds.size()>0 ) && !act.adminIds.contains(msg.getOid()))||uoid .equals(msg.getOid()))
		)
				|| (act.gp!=null && !StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())
				&& !uoid.equals(act.gp.getOid() )
				&& (act.adminIds == null || act.adminIds.size() == 0)
				&&((!act.gp.getOid().equals(msg.getOid())) || uoid .equals(msg.getOid())))){
			// Both sides are set explicitly because the row may be reused from a message drawn on
			// the other side.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
			// The right-hand avatar views are filled from the user, the group, the forbidden state
			// and the admin list. "right" selects the side inside ChatHeadUtil.
			ChatHeadUtil.setUserAvatar(act,user,act.gp,msg,act.forbidden, act.adminIds,"right",holder.iv_head_bg_right,
					holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right,holder.iv_head_right,holder.iv_head_right_f,true
			);
			// The right-hand bubble shows no sender name, so any text left over is cleared and the
			// view hidden.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);
			// A card with isPublic "Y" gets the company label and the iv_head_nc_s image view. The
			// other image view becomes INVISIBLE rather than GONE, so the slot keeps its layout
			// space. head_no is the fallback when getImg is empty.
			if("Y".equals(pnc.getIsPublic())){ // 公众卡片
				holder.tv_card_name_right.setText(R.string.lb_company_card);
				holder.iv_head_nc_right.setVisibility(View.INVISIBLE);
				holder.iv_head_nc_s_right.setVisibility(View.VISIBLE);
				if(!StringUtils.isEmpty(pnc.getImg())){
					mLoader.displayImage(pnc.getImg(), holder.iv_head_nc_s_right, head_options);
				}else{
					holder.iv_head_nc_s_right.setImageResource(R.drawable.head_no);
				}
			}else{ // 个人或群卡片
				// A message of type "70" is a group card. Any other non-public type is labelled as
				// a person card.
				if("70".equals(msg.getTp())){
					holder.tv_card_name_right.setText(R.string.lb_group_name_card);
				}else{
					holder.tv_card_name_right.setText(R.string.lb_person_name_card);
				}
				holder.iv_head_nc_s_right.setVisibility(View.INVISIBLE);
				holder.iv_head_nc_right.setVisibility(View.VISIBLE);
				// Group cards take their picture from getIco, and person cards from getImg. Either
				// falls back to head_no when empty.
				if("70".equals(msg.getTp())) { // 群卡片
					if (!StringUtils.isEmpty(pnc.getIco())) {
						mLoader.displayImage(pnc.getIco(), holder.iv_head_nc_right, head_options);
					} else {
						holder.iv_head_nc_right.setImageResource(R.drawable.head_no);
					}
				}else{
					if(!StringUtils.isEmpty(pnc.getImg())){
						mLoader.displayImage(pnc.getImg(), holder.iv_head_nc_right, head_options);
					}else{
						holder.iv_head_nc_right.setImageResource(R.drawable.head_no);
					}
				}
			}
			// The card travels on the container's tag. The listener below reads oid and the card
			// fields from that tag, but reads isPublic and gno from the captured pnc.
			holder.ll_nc_right.setTag(pnc);
			// 点击进入名片
			holder.ll_nc_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Public cards open PublicInfoAct. Group cards, message type "70", call
					// act.addMem with the card's gno. Any other card opens FriendInfoAct.
					PersonNameCard p = (PersonNameCard) v.getTag();
					if("Y".equals(pnc.getIsPublic())){ // 公众
						Intent intent=new Intent(act,PublicInfoAct.class);
						intent.putExtra("oid",p.getOid());
						act.startActivity(intent);
					}else{ // 好友或群
						if("70".equals(msg.getTp())){ // 群
							act.addMem(pnc.getGno());
						}else{
							// Although several fields are copied into the MyFriend, only its oid
							// goes into the Intent. If the tag is null, that oid is whatever a new
							// MyFriend holds.
							MyFriend myFriend = new MyFriend();
							if(p!=null){
								myFriend.setImg(p.getImg());
								myFriend.setNm(p.getNm());
								myFriend.setTel(p.getTel());
								myFriend.setNo(p.getNo());
								myFriend.setOid(p.getOid());
							}
							Intent intent=new Intent(act,FriendInfoAct.class);
							intent.putExtra("oid",myFriend.getOid());
							act.startActivity(intent);
						}
					}
				}
			});
			// An empty name is set as "" rather than skipped, so a reused row does not keep the
			// last card's name.
			if (!StringUtils.isEmpty(pnc.getNm())) {
				holder.tv_nc_name_right.setText(pnc.getNm());
			} else {
				holder.tv_nc_name_right.setText("");
			}
			// The message is kept on the more button's tag, and the click handler reads it back
			// from there.
			holder.iv_more_right.setTag(msg);
			holder.iv_more_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When token_type is "anony", the login screen opens instead of the more
					// dialog.
					if (act.token_type != null && "anony".equals(act.token_type)) {
						act.startActivity(new Intent(act, LoginSpeAct.class));
					} else {
						GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm,null,null);
					}

				}
			});
		}else{
			// Left-hand branch for other members' messages. It mirrors the right-hand card
			// rendering but also shows the sender's name and tag icons.
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			ChatHeadUtil.setUserAvatar(act,user,act.gp,msg,act.forbidden, act.adminIds,"left",holder.iv_head_bg_left,
					holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left,holder.iv_head_left,holder.iv_head_left_f,true
			);
			// Tag icons are rebuilt only on this side. The right-hand branch never touches
			// ll_tags.
			addTag(act,msg,holder);

			// The sender's name is taken first from the nickname ChatHeadUtil holds for the
			// sender's oid, then from msg.getNm(). If both are empty, the text is cleared.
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

			// In a single chat the sender name is hidden whatever was found above.
			if(act.isSingleChat){
				holder.tv_name_left.setVisibility(View.GONE);
			}
			// Same public, group and person rules as the right-hand branch, applied to the
			// left-hand views.
			if("Y".equals(pnc.getIsPublic())){ // 公众卡片
				holder.tv_card_name_left.setText(R.string.lb_company_card);
				holder.iv_head_nc_left.setVisibility(View.INVISIBLE);
				holder.iv_head_nc_s_left.setVisibility(View.VISIBLE);
				if(!StringUtils.isEmpty(pnc.getImg())){
					mLoader.displayImage(pnc.getImg(), holder.iv_head_nc_s_left, head_options);
				}else{
					holder.iv_head_nc_s_left.setImageResource(R.drawable.head_no);
				}
			}else{ // 个人或群卡片
				if("70".equals(msg.getTp())){
					holder.tv_card_name_left.setText(R.string.lb_group_name_card);
				}else{
					holder.tv_card_name_left.setText(R.string.lb_person_name_card);
				}
				holder.iv_head_nc_s_left.setVisibility(View.INVISIBLE);
				holder.iv_head_nc_left.setVisibility(View.VISIBLE);
				if("70".equals(msg.getTp())) { // 群卡片
					if (!StringUtils.isEmpty(pnc.getIco())) {
						mLoader.displayImage(pnc.getIco(), holder.iv_head_nc_left, head_options);
					} else {
						holder.iv_head_nc_left.setImageResource(R.drawable.head_no);
					}
				}else{
					if(!StringUtils.isEmpty(pnc.getImg())){
						mLoader.displayImage(pnc.getImg(), holder.iv_head_nc_left, head_options);
					}else{
						holder.iv_head_nc_left.setImageResource(R.drawable.head_no);
					}
				}
			}
			// The card goes on the tag again for the left listener, which follows the same
			// three-way routing as the right one.
			holder.ll_nc_left.setTag(pnc);
			// 点击进入名片
			holder.ll_nc_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					PersonNameCard p = (PersonNameCard) v.getTag();
					if("Y".equals(pnc.getIsPublic())){ // 公众
						Intent intent=new Intent(act,PublicInfoAct.class);
						intent.putExtra("oid",p.getOid());
						act.startActivity(intent);
					}else{ // 好友或群
						if("70".equals(msg.getTp())){ // 群
							act.addMem(pnc.getGno());
						}else{
							MyFriend myFriend = new MyFriend();
							if(p!=null){
								myFriend.setImg(p.getImg());
								myFriend.setNm(p.getNm());
								myFriend.setTel(p.getTel());
								myFriend.setNo(p.getNo());
								myFriend.setOid(p.getOid());
							}
							Intent intent=new Intent(act,FriendInfoAct.class);
							intent.putExtra("oid",myFriend.getOid());
							act.startActivity(intent);
						}
					}
				}
			});
			// Cleared when empty so that a reused row shows no stale card name.
			if (!StringUtils.isEmpty(pnc.getNm())) {
				holder.tv_nc_name_left.setText(pnc.getNm());
			} else {
				holder.tv_nc_name_left.setText("");
			}
			// The left more button behaves the same as the right one: anonymous sessions go to
			// login, and others open showMoreDialog for the message on the tag.
			holder.iv_more_left.setTag(msg);
			holder.iv_more_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (act.token_type != null && "anony".equals(act.token_type)) {
						act.startActivity(new Intent(act, LoginSpeAct.class));
					} else {
						GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm,null,null);
					}

				}
			});
		}
	}

	/**
	 * Cached child views of one card row, kept as the row's tag. Each _left and _right pair
	 * matches the two bubble layouts, and only one of the two is visible at a time. ll_tags is
	 * private but the outer class can still reach it.
	 */
	final static class PersonNameCardViewHolder {
		public CircleImage iv_head_left;
		public CircleImage iv_head_right;
		public TextView tv_date;
		public TextView tv_name_left;
		public LinearLayout ll_msg_left;
		public CircleImage iv_head_nc_left;
		public ImageView iv_head_nc_s_left;
		public TextView tv_nc_name_left;
		public LinearLayout ll_nc_left;
		public ImageView iv_more_left;
		public TextView tv_name_right;
		public LinearLayout ll_msg_right;
		public CircleImage iv_head_nc_right;
		public ImageView iv_head_nc_s_right;
		public TextView tv_nc_name_right;
		public LinearLayout ll_nc_right;
		public ImageView iv_more_right;
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		public TextView tv_card_name_left;
		public TextView tv_card_name_right;
		private LinearLayout ll_tags;
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
	}

	/**
	 * 动态加载标签头像
	 */
	private static void addTag(final GroupChatAct chatAct, GMsg gMsg, PersonNameCardViewHolder holder) {
		// Starts as an empty list, so a message without tags skips parsing. The TypeToken keeps
		// the OrgTags element type for Gson at runtime.
		ArrayList<OrgTags> tags = new ArrayList<>();
		Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
		if(!StringUtils.isEmpty(gMsg.getTags())){
			tags  = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}

		// The container is emptied first, because a reused row would otherwise pile up icons from
		// earlier messages.
		holder.ll_tags.removeAllViews();

		// Gson returns null for a JSON null body, so the list is checked for null as well as for
		// emptiness.
		if(tags!=null && tags.size()>0){
			// At most three icons are shown: five tags give three icons and two tags give two.
			int count = 0;
			if(tags.size()>=3){
				count = 3;
			}else{
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				OrgTags orgTags = tags.get(i);
				// The container is passed as parent only for layout parameters. attachToRoot is
				// false because the view is added explicitly at the end of the loop.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null entry or an empty image gets the head_no_f placeholder.
				if(orgTags!= null && !StringUtils.isEmpty(orgTags.getImg())){
					ImageLoader.getInstance().displayImage(orgTags.getImg(),mImg, ImageUtil.getHeadFOptionsInstance());
				}else{
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// Only tags with a non-empty url are clickable. A click opens ShareStatWebAct with
				// that url as the "url" extra, and tags without one are disabled.
				if(orgTags!= null && !StringUtils.isEmpty(orgTags.getUrl())){
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrgTags orTags = (OrgTags) v.getTag();
							Intent intent = new Intent(chatAct,ShareStatWebAct.class);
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
