/*
 * Builds and binds the chat list row that shows a vote message. getSendVoteView reuses a recycled
 * row when its tag holds a GroupVoteViewHolder, or else inflates item_chat_msg_send_vote and
 * caches its child views in a new holder, and then hands that holder to voteMessageFillData.
 * voteMessageFillData sets the date header and parses the message body into a VoteRes. showMsg
 * then shows either the left or the right bubble and fills its title, image, first options and
 * click handlers. It reads state from the GroupChatAct (gp, adminIds, forbidden, isSingleChat),
 * and addTag adds tag avatars to the left bubble only.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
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
import com.dalvadex.bpo.act.mine.vote.VoteResultAct;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.vote.VoteRes;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.SquareImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class SendVoteView {

	/**
	 * Returns the row view for one vote message, either the recycled convertView or a freshly
	 * inflated one. Every call rebinds all content, because a recycled row still shows the
	 * previous message's texts, images and listeners. lastLts is passed through to decide whether
	 * the date header appears.
	 */
	public static View getSendVoteView(final GroupChatAct act, String uoid,
			ImageLoader mLoader, DisplayImageOptions head_options, View convertView,
			GMsg msg, int position, LoginUser user, long lastLts) {
		final GroupVoteViewHolder vh;
		// A null convertView means the list has no recycled row to offer, so the layout is
		// inflated and every child view is looked up once and stored in the holder.
		if (convertView == null)
		{
			vh = new GroupVoteViewHolder();
			// Inflating with a null parent leaves the row unattached; the list adds the returned
			// view itself.
			convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_send_vote,null);
			vh.iv_head_left = (CircleImage) convertView.findViewById(R.id.iv_head_left);
			vh.iv_head_right = (CircleImage) convertView.findViewById(R.id.iv_head_right);
			vh.tv_date 		= (TextView) convertView.findViewById(R.id.tv_date);
			vh.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
			vh.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
			vh.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
			vh.ll_msg_right =(LinearLayout) convertView.findViewById(R.id.ll_msg_right);
			vh.ll_nc_left = (LinearLayout) convertView.findViewById(R.id.ll_nc_left);
			vh.ll_nc_right = (LinearLayout)convertView.findViewById(R.id.ll_nc_right);
			
			vh.tv_name_right		= (TextView) convertView.findViewById(R.id.tv_name_right);
			vh.tv_name_left	= (TextView) convertView.findViewById(R.id.tv_name_left);
			
			vh.iv_image_vote_right 		= (SquareImageView)convertView.findViewById(R.id.iv_image_vote_right);
			vh.iv_image_vote_left	= (SquareImageView)convertView.findViewById(R.id.iv_image_vote_left);
			vh.tv_group_vote_title_left	= (TextView)convertView.findViewById(R.id.tv_group_vote_title_left);
			vh.tv_group_vote_title_right		= (TextView)convertView.findViewById(R.id.tv_group_vote_title_right);
			vh.tv_group_vote_left			= (TextView)convertView.findViewById(R.id.tv_group_vote_left);
			vh.tv_group_vote_right			= (TextView)convertView.findViewById(R.id.tv_group_vote_right);
			vh.tv_vote_option1_left= (TextView)convertView.findViewById(R.id.tv_vote_option1_left);
			vh.tv_vote_option2_left	= (TextView)convertView.findViewById(R.id.tv_vote_option2_left);
			vh.tv_vote_option3_left		= (TextView)convertView.findViewById(R.id.tv_vote_option3_left);
			vh.tv_vote_option4_left		= (TextView)convertView.findViewById(R.id.tv_vote_option4_left);
			vh.tv_vote_option5_left= (TextView)convertView.findViewById(R.id.tv_vote_option5_left);
			vh.rl_vote_option3_left= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_left);
			vh.rl_vote_option4_left	= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_left);
			vh.rl_vote_option5_left		= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_left);
			
			vh.tv_vote_option1_right	= (TextView)convertView.findViewById(R.id.tv_vote_option1_right);
			vh.tv_vote_option2_right	= (TextView)convertView.findViewById(R.id.tv_vote_option2_right);
			vh.tv_vote_option3_right	= (TextView)convertView.findViewById(R.id.tv_vote_option3_right);
			vh.tv_vote_option4_right	= (TextView)convertView.findViewById(R.id.tv_vote_option4_right);
			vh.tv_vote_option5_right		= (TextView)convertView.findViewById(R.id.tv_vote_option5_right);
			vh.rl_vote_option3_right= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_right);
			vh.rl_vote_option4_right	= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_right);
			vh.rl_vote_option5_right	= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_right);
			
			vh.iv_head_bg_left	= (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
			vh.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
			
			vh.iv_head_bg_right	= (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
			vh.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
			
			vh.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
			vh.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
			vh.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
			vh.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);
			
			vh.ll_share_left = (LinearLayout) convertView.findViewById(R.id.ll_share_left);
			vh.ll_more_left = (LinearLayout) convertView.findViewById(R.id.ll_more_left);
			vh.ll_share_right = (LinearLayout) convertView.findViewById(R.id.ll_share_right);
			vh.ll_more_right = (LinearLayout) convertView.findViewById(R.id.ll_more_right);
			
			vh.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
			
			vh.iv_head_left_f =  (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
			vh.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
			// The holder is stored in the view's tag so that a later call with this row as
			// convertView can skip all the findViewById lookups.
			convertView.setTag(vh);
		}else{
			
			// The recycled row may have been built for another message type, with a different
			// layout and holder class. Only a GroupVoteViewHolder tag lets the row be reused as it
			// is.
			if(convertView.getTag() instanceof GroupVoteViewHolder)
			{
				vh = (GroupVoteViewHolder) convertView.getTag();
			}else{
				// For a foreign row, the passed convertView is dropped and a new vote layout is
				// inflated and wired exactly as in the null case.
				vh = new GroupVoteViewHolder();
				convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_send_vote,null);
				vh.iv_head_left = (CircleImage) convertView.findViewById(R.id.iv_head_left);
				vh.iv_head_right = (CircleImage) convertView.findViewById(R.id.iv_head_right);
				vh.tv_date 		= (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
				vh.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
				vh.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
				vh.ll_msg_right =(LinearLayout) convertView.findViewById(R.id.ll_msg_right);
				vh.ll_nc_left = (LinearLayout) convertView.findViewById(R.id.ll_nc_left);
				vh.ll_nc_right = (LinearLayout)convertView.findViewById(R.id.ll_nc_right);
				
				vh.tv_name_right		= (TextView) convertView.findViewById(R.id.tv_name_right);
				vh.tv_name_left	= (TextView) convertView.findViewById(R.id.tv_name_left);
				
				vh.iv_image_vote_right 		= (SquareImageView)convertView.findViewById(R.id.iv_image_vote_right);
				vh.iv_image_vote_left	= (SquareImageView)convertView.findViewById(R.id.iv_image_vote_left);
				vh.tv_group_vote_title_left	= (TextView)convertView.findViewById(R.id.tv_group_vote_title_left);
				vh.tv_group_vote_title_right		= (TextView)convertView.findViewById(R.id.tv_group_vote_title_right);
				vh.tv_group_vote_left			= (TextView)convertView.findViewById(R.id.tv_group_vote_left);
				vh.tv_group_vote_right			= (TextView)convertView.findViewById(R.id.tv_group_vote_right);
				vh.tv_vote_option1_left= (TextView)convertView.findViewById(R.id.tv_vote_option1_left);
				vh.tv_vote_option2_left	= (TextView)convertView.findViewById(R.id.tv_vote_option2_left);
				vh.tv_vote_option3_left		= (TextView)convertView.findViewById(R.id.tv_vote_option3_left);
				vh.tv_vote_option4_left		= (TextView)convertView.findViewById(R.id.tv_vote_option4_left);
				vh.tv_vote_option5_left= (TextView)convertView.findViewById(R.id.tv_vote_option5_left);
				vh.rl_vote_option3_left= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_left);
				vh.rl_vote_option4_left	= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_left);
				vh.rl_vote_option5_left		= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_left);
				
				vh.tv_vote_option1_right	= (TextView)convertView.findViewById(R.id.tv_vote_option1_right);
				vh.tv_vote_option2_right	= (TextView)convertView.findViewById(R.id.tv_vote_option2_right);
				vh.tv_vote_option3_right	= (TextView)convertView.findViewById(R.id.tv_vote_option3_right);
				vh.tv_vote_option4_right	= (TextView)convertView.findViewById(R.id.tv_vote_option4_right);
				vh.tv_vote_option5_right		= (TextView)convertView.findViewById(R.id.tv_vote_option5_right);
				vh.rl_vote_option3_right= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_right);
				vh.rl_vote_option4_right	= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_right);
				vh.rl_vote_option5_right	= (RelativeLayout)convertView.findViewById(R.id.rl_vote_option5_right);
				
				vh.iv_head_bg_left	= (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
				vh.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
				
				vh.iv_head_bg_right	= (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
				vh.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
				
				vh.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
				vh.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
				vh.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
				vh.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);
				
				vh.ll_share_left = (LinearLayout) convertView.findViewById(R.id.ll_share_left);
				vh.ll_more_left = (LinearLayout) convertView.findViewById(R.id.ll_more_left);
				vh.ll_share_right = (LinearLayout) convertView.findViewById(R.id.ll_share_right);
				vh.ll_more_right = (LinearLayout) convertView.findViewById(R.id.ll_more_right);
				
				vh.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
				
				vh.iv_head_left_f =  (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
				vh.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
				convertView.setTag(vh);
			}
		}
		// Binding happens after the holder is resolved on every path, so vh is always fully
		// populated here.
		voteMessageFillData(act,uoid,mLoader,head_options,vh,msg,position,user,lastLts);
		return convertView;
	}
	
	/**
	 * 填充数据和相应监听
	 * @param act 
	 * @param uoid
	 * @param mLoader
	 * @param head_options 没有用这个
	 * @param vh
	 * @param msg
	 * @param position
	 * @param user
	 * @param lastLts 用于判断是否显示时间
	 */
	private static void voteMessageFillData(GroupChatAct act, String uoid,
			ImageLoader mLoader, DisplayImageOptions head_options, GroupVoteViewHolder vh, GMsg msg,
			int position,LoginUser user, long lastLts) {
		
		// The message is kept on the date view's tag, matching the other views below that carry
		// the message for later lookup.
		vh.tv_date.setTag(msg);
		// The date is shown only for a positive lts, and only when lastLts is -1 or differs from
		// this message's glts. For example, lastLts -1 with lts 5000 shows the date. lastLts equal
		// to getGlts() hides it, and lts 0 always hides it.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1))
		{
			vh.tv_date.setVisibility(View.VISIBLE);
			// A message from today shows only the time through sdf_HHMM; any other day is
			// formatted with sdf_YYYYMMDD_HHSS through FormatUitl.
			if (DateUtil.isToday(msg.getLts()))
			{
				vh.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}
			else{
				vh.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		}
		else{
			vh.tv_date.setVisibility(View.GONE);
		}
		// vote stays null when the body is empty. In that case only the date is bound, and both
		// bubbles are hidden.
		VoteRes vote = null;
		// An empty body is not passed to the parser, and a body that VoteRes.fromJson turns into
		// null also falls through to hiding both bubbles.
		if (!StringUtils.isEmpty(msg.getMsg()))
		{
			vote = VoteRes.fromJson(msg.getMsg());
		}
		if (vote!= null)
			showMsg(act ,uoid,mLoader,head_options,vh,msg,user ,vote);
		else
		{
			vh.ll_msg_left.setVisibility(View.GONE);
			vh.ll_msg_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Picks the side and binds title, image, options and click handlers for it. The right side is
	 * used only when act.gp is non-null and one of these holds: the group type is not "25" and the
	 * sender is the viewer; the type is "25" and the viewer sent it while being the owner (gp oid)
	 * or in adminIds; or the type is "25", the viewer is neither owner nor admin, and the sender
	 * is either the viewer or neither owner nor admin. An empty adminIds is treated like a null
	 * one. uoid must be non-null because equals is called on it.
	 */
	private static void showMsg(final GroupChatAct act ,String uoid, final ImageLoader mLoader
			, final DisplayImageOptions head_options, GroupVoteViewHolder vh, final GMsg msg, LoginUser user,
			final VoteRes vote) {
		/**  显示右边，不显示左边：自己发送的消息；
		 * 以及 25 类群里普通成员看到的非会长、非管理员发送的消息
		 **/
		if (  (act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid())) 
				||	
				(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) 
				&& (uoid.equals(act.gp.getOid())) 
				&& 	(uoid.equals(msg.getOid()))
				)
				|| 
				(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())
				&& act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid)
				&& uoid.equals(msg.getOid()))
				|| 
				(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) 
					&& !uoid.equals(act.gp.getOid())//不是会长
					&& act.adminIds != null && act.adminIds.size() > 0
					&& !act.adminIds.contains(uoid)
					&& ( 
							(!act.gp.getOid().equals(msg.getOid()) //不是会长发出
							&& act.adminIds != null && act.adminIds.size() > 0//有管理员
							&& !act.adminIds.contains(msg.getOid())) //不是管理员发出
						|| (uoid.equals(msg.getOid()))//或者是自己发出
					)	
					)
				||
				(act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) 
					&& !uoid.equals(act.gp.getOid())//不是会长
					&& (act.adminIds == null || act.adminIds.size() == 0) //没有管理员
					&& ( 
							(!act.gp.getOid().equals(msg.getOid()) //不是会长发出
							)
							|| (uoid.equals(msg.getOid()))//或者是自己发出
							)
					)
				)
		{
			// Right branch: the viewer's own bubble layout. The left bubble is hidden explicitly
			// because a recycled row may have shown it last time.
			vh.ll_msg_left.setVisibility(View.GONE);
			vh.ll_msg_right.setVisibility(View.VISIBLE);
			// The avatar, its background and the identity badge for the right side are delegated
			// to ChatHeadUtil, together with the group, forbidden list and admin ids from the
			// activity.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg 
					, act.forbidden, act.adminIds, "right", vh.iv_head_bg_right
					,vh. ll_identy_right ,vh.iv_identy_right,vh.tv_identy_right,vh.iv_head_right,vh.iv_head_right_f,true);
			// The right bubble never shows a sender name; the text is cleared as well so stale
			// content from a recycled row cannot reappear.
			vh.tv_name_right.setText("");
			vh.tv_name_right.setVisibility(View.GONE);
			vh.tv_group_vote_title_right.setTag(msg);
			// An empty or missing title is written as "" rather than skipped, so a recycled row
			// never keeps the previous vote's title.
			if (!StringUtils.isEmpty(vote.getTitle()))
			{
				vh.tv_group_vote_title_right.setText(vote.getTitle());
			}
			else{
				vh.tv_group_vote_title_right.setText("");
			}
			vh.iv_image_vote_right.setTag(msg);
			// With an image URL, the image is loaded asynchronously using the shared options from
			// ImageUtil.
			if (!StringUtils.isEmpty(vote.getImg()))
			{
				mLoader.displayImage(vote.getImg(), vh.iv_image_vote_right,ImageUtil.getImageOptionsInstance());
			}
			else{
				// With no image, any pending load for this view is cancelled first. Otherwise a
				// request started for the row's previous message could finish later and put its
				// picture back after the drawable is cleared.
				mLoader.cancelDisplayTask(vh.iv_image_vote_right);
				vh.iv_image_vote_right.setImageDrawable(null);
			}
			// All five option views carry the message in their tags, even though only the first
			// two receive text below.
			vh.tv_vote_option1_right.setTag(msg);
			vh.tv_vote_option2_right.setTag(msg);
			vh.tv_vote_option3_right.setTag(msg);
			vh.tv_vote_option4_right.setTag(msg);
			vh.tv_vote_option5_right.setTag(msg);
			// Only the first two options are written. The second is cleared when ops holds only
			// one entry. getOps() must be non-null.
			if (vote.getOps().size() > 0)
			{
				vh.tv_vote_option1_right.setText(vote.getOps().get(0).toString());
				vh.tv_vote_option2_right.setText(vote.getOps().size() > 1 ? vote.getOps().get(1).toString() : "");
			}
			//more
			vh.ll_more_right.setTag(msg);
			// A new listener is set on every bind, so the handler always belongs to this binding.
			// The message itself is read from the view's tag at click time.
			vh.ll_more_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This local msg shadows the outer parameter; it is whatever message the view
					// was last tagged with.
					GMsg msg = (GMsg) v.getTag();
					// Opens the activity's more dialog for this message, with the two extra
					// arguments passed as null.
					act.showMoreDialog(msg,null,null);
				}
			});
			//share
			vh.ll_share_right.setTag(msg);
			// Share starts ShareForPullAct with the whole message as the "msg" extra and
			// TYPE_TRIP_VOTE as "pType". GMsg must therefore be storable as an Intent extra.
			vh.ll_share_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg msg = (GMsg) v.getTag();
					Intent intent = new Intent(act, ShareForPullAct.class);
					intent.putExtra("msg", msg);
					intent.putExtra("pType", TYPE_TRIP_VOTE);
					act.startActivity(intent);
				}
			});
			
			vh.ll_nc_right.setTag(msg);
			// The vote URL is copied into a final local so that the anonymous listener can capture
			// it.
			final String voteUrl = vote.getUrl();
			vh.ll_nc_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the handlers above, this one uses the captured msg rather than the
					// view tag; both refer to the same message because the listener is replaced on
					// each bind.
					String openid=msg.getOid();
					// The sender's oid is appended as a further query parameter, so voteUrl is
					// expected to already contain a query string. For example, voteUrl "v?id=7"
					// and oid "u1" give "v?id=7&oid=u1", which VoteResultAct receives as "url".
					String api = voteUrl + "&oid=" +openid;
					Intent intent = new Intent(act, VoteResultAct.class);
					intent.putExtra("url", api);
					act.startActivity(intent);
				}
			});
		}
		else
		{
			// Left branch: other people's bubble layout, with the right bubble hidden for the same
			// recycling reason.
			vh.ll_msg_left.setVisibility(View.VISIBLE);
			vh.ll_msg_right.setVisibility(View.GONE);
			 ChatHeadUtil.setUserAvatar(act, user, act.gp, msg 
					, act.forbidden, act.adminIds, "left", vh.iv_head_bg_left 
					,vh.ll_identy_left,vh.iv_identy_left,vh.tv_identy_left,vh.iv_head_left,vh.iv_head_left_f,true);
			 // Tag avatars are rebuilt only for the left bubble; the right side has no tag
			 // container in the holder.
			 addTag(act,msg,vh);
			 // The name shown is the nickname ChatHeadUtil returns for the sender's oid, otherwise
			 // the message's nm field, otherwise empty text. For example, no nickname and nm "Ann"
			 // shows "Ann".
			 String nickName = ChatHeadUtil.getUserNickName(msg.getOid());
				if (!StringUtils.isEmpty(nickName)) {
					vh.tv_name_left.setText(nickName);
					vh.tv_name_left.setVisibility(View.VISIBLE);
				} else {
					if (!StringUtils.isEmpty(msg.getNm())) {
						vh.tv_name_left.setText(msg.getNm());
						vh.tv_name_left.setVisibility(View.VISIBLE);
					} else {
						vh.tv_name_left.setText("");
					}
				}
				// In a single chat the name row is hidden whatever was resolved above, since only
				// one other party can be the sender.
				if (act.isSingleChat){
					vh.tv_name_left.setVisibility(View.GONE);
				}
			vh.tv_group_vote_title_left.setTag(msg);
			if (!StringUtils.isEmpty(vote.getTitle()))
			{
				vh.tv_group_vote_title_left.setText(vote.getTitle());
			}
			else{
				vh.tv_group_vote_title_left.setText("");
			}
			vh.iv_image_vote_left.setTag(msg);
			if (!StringUtils.isEmpty(vote.getImg()))
			{
				mLoader.displayImage(vote.getImg(),vh.iv_image_vote_left,ImageUtil.getImageOptionsInstance());
			}
			else{
				mLoader.cancelDisplayTask(vh.iv_image_vote_left);
				vh.iv_image_vote_left.setImageDrawable(null);
			}
			vh.tv_vote_option1_left.setTag(msg);
			vh.tv_vote_option2_left.setTag(msg);
			vh.tv_vote_option3_left.setTag(msg);
			vh.tv_vote_option4_left.setTag(msg);
			vh.tv_vote_option5_left.setTag(msg);
			// Same two-option rule as the right side: option 1 gets ops[0] and option 2 gets
			// ops[1] or "".
			if (vote.getOps().size() > 0)
			{
				vh.tv_vote_option1_left.setText(vote.getOps().get(0).toString());
				vh.tv_vote_option2_left.setText(vote.getOps().size() > 1 ? vote.getOps().get(1).toString() : "");
			}
			//more
			vh.ll_more_left.setTag(msg);
			// The left handlers mirror the right ones, so changes to the more, share or result
			// behaviour have to be made in both branches.
			vh.ll_more_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg msg = (GMsg) v.getTag();
					act.showMoreDialog(msg,null,null);
				}
			});
			//share
			vh.ll_share_left.setTag(msg);
			vh.ll_share_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg msg = (GMsg) v.getTag();
					Intent intent = new Intent(act, ShareForPullAct.class);
					intent.putExtra("msg", msg);
					intent.putExtra("pType", TYPE_TRIP_VOTE);
					act.startActivity(intent);
				}
			});
			
			vh.ll_nc_left.setTag(msg);
			final String voteUrl = vote.getUrl();
			vh.ll_nc_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String openid=msg.getOid();
					String api = voteUrl + "&oid=" +openid;
					Intent intent = new Intent(act, VoteResultAct.class);
					intent.putExtra("url", api);
					act.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Rebuilds the tag avatar strip in the left bubble from the message's JSON tags field. At most
	 * three tags are shown, each with an image and an optional link to a web page.
	 */
	private static void addTag(final GroupChatAct chatAct, GMsg gMsg, GroupVoteViewHolder holderLeft) {
		
		// Starting from an empty list means an empty tags field leaves nothing to draw.
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// The anonymous TypeToken subclass keeps the generic type ArrayList<OrgTags>, which
		// erasure would otherwise lose, so Gson builds OrgTags elements and not plain maps.
		Type tagType = new TypeToken<ArrayList<OrgTags>>() {}.getType();  
		if (!StringUtils.isEmpty(gMsg.getTags()))
		{
				tags = DataGson.getInstance().fromJson(gMsg.getTags(), tagType); 
		}
		// Old avatars from a recycled row are removed before any new ones are added; otherwise the
		// strip would keep growing on each bind.
		holderLeft.ll_tags.removeAllViews();
		// The null check covers Gson returning null, for example when the field holds the JSON
		// literal null.
		if (tags != null && tags.size() > 0)
		{
			int num = 0;
			// The count is capped at three. Five tags draw the first three; two tags draw both.
			if (tags.size() >= 3)
			{
				num = 3;
			}
			else{
				num = tags.size();
			}
			for (int i = 0; i < num; i++) {
				final OrgTags orgTags = tags.get(i);
				// Inflating with the parent but attachToRoot false applies the container's layout
				// params, and the view is added explicitly at the end of the loop.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holderLeft.ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null entry or one with no image falls back to the head_no_f drawable.
				// Otherwise the image is loaded with the head options from ImageUtil.
				if (orgTags != null) {
					if (StringUtils.isEmpty(orgTags.getImg())) {
						mImg.setImageResource(R.drawable.head_no_f);
					} else {
						ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg,ImageUtil.getHeadFOptionsInstance());
					}
				}else{
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// Only a tag with a non-empty URL becomes clickable. The OrgTags is stored on the
				// image view and read back on click, and its URL is opened in ShareStatWebAct.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl()))
				{
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrgTags orTags = (OrgTags) v.getTag();
							
							Intent intent = new Intent(chatAct , ShareStatWebAct.class);
							intent.putExtra("url", orTags.getUrl());
							chatAct.startActivity(intent);
						}
					});
				}
				else{
					// Tags without a URL are disabled, so they do not respond to clicks.
					mImg.setEnabled(false);
				}
				holderLeft.ll_tags.addView(btn);
			}
		}
	}

	/**
	 * Passed as the "pType" extra by both share handlers when they start ShareForPullAct.
	 */
	public static final String TYPE_TRIP_VOTE = "TYPE_TRIP_VOTE";
	
	/**
	 * Caches the child views of item_chat_msg_send_vote, one set for the left bubble and one for
	 * the right. It is stored in the row's tag, and the outer class reaches its private fields
	 * directly because the class is nested.
	 */
	static  final  class GroupVoteViewHolder {
		/**
		 * tv_date is the shared date header above both bubbles. The names are per side, and the
		 * right one is always hidden.
		 */
		public TextView tv_date,tv_name_left,tv_name_right;
		
		public CircleImage iv_head_left,iv_head_right;
		public LinearLayout ll_msg_left,ll_msg_right;//消息体
		public LinearLayout ll_nc_left ,ll_nc_right;//点击消息体打开投票结果
		private  ImageView  iv_vote_transmit_left;//转发
		
		/**
		 * Vote cover images. Their loads are cancelled and their drawables cleared when a vote has
		 * no image.
		 */
		private  SquareImageView  iv_image_vote_left,iv_image_vote_right;
		private  TextView  tv_group_vote_title_left,tv_group_vote_title_right,tv_group_vote_left,tv_group_vote_right;
		
		/**
		 * Option text slots; only options 1 and 2 receive text during binding.
		 */
		private  TextView  tv_vote_option1_left,tv_vote_option2_left,tv_vote_option3_left,tv_vote_option4_left,tv_vote_option5_left;
		private  RelativeLayout rl_vote_option3_left,rl_vote_option4_left,rl_vote_option5_left;	
		
		private  TextView  tv_vote_option1_right,tv_vote_option2_right,tv_vote_option3_right,tv_vote_option4_right,tv_vote_option5_right;
		private  RelativeLayout rl_vote_option3_right,rl_vote_option4_right,rl_vote_option5_right;
		
		/**
		 * Avatar background and identity badge views, filled by ChatHeadUtil.setUserAvatar for the
		 * chosen side.
		 */
		public ImageView iv_head_bg_left,iv_head_bg_right;
		public  LinearLayout ll_identy_left,ll_identy_right;
		public  ImageView iv_identy_left,iv_identy_right;
		public  TextView tv_identy_left,tv_identy_right;
		
		/**
		 * Action areas: more opens the activity's dialog and share opens ShareForPullAct. Both
		 * read the message from their own tag.
		 */
		public  LinearLayout ll_share_left,ll_more_left,ll_share_right,ll_more_right;
		/**
		 * Container for up to three tag avatars, cleared and refilled by addTag for the left
		 * bubble.
		 */
		private LinearLayout ll_tags;
		/**
		 * Second avatar view per side, passed to setUserAvatar next to the circular one.
		 */
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
	}

}
