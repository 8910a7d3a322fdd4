/*
 * Builds one chat-list row for a reward message, reusing the passed-in row when its tag is a
 * SendRewardViewHolder and inflating a new row otherwise. getSendRewardView binds the holder, and
 * sendRewardFillData then decides whether the timestamp header shows and parses the message body
 * into a SendReward. showMsg places the reward in the right or left bubble from the group state
 * held on GroupChatAct (gp, adminIds, forbidden, isSingleChat), and addTag adds the sender's tag
 * icons on the left side. Tapping either bubble opens RewardDetailAct with the reward's mid.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Context;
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
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.reward.RewardDetailAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.reward.SendReward;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class SendRewardView {

    /**
     * Returns a bound row for msg, reusing view when possible. lastLts is compared with the
     * message's glts to decide whether the date header shows, and -1 is also accepted as a value
     * that shows it.
     */
    public static View getSendRewardView(Context mContext, final String uoid,
                                         final GroupChatAct act, ImageLoader mLoader,
                                         DisplayImageOptions head_options, View view, GMsg msg
            , LoginUser user, long lastLts) {
        SendRewardViewHolder holder;
        // A null view means nothing can be recycled, so the layout is inflated and every child is
        // looked up once into a new holder.
        if(view==null){
            holder = new SendRewardViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg_send_reward, null);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
            holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
            holder.ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
            holder.rl_rwd_left = (RelativeLayout) view.findViewById(R.id.rl_rwd_left);
            holder.iv_left_img = (CircleImage) view.findViewById(R.id.iv_left_img);
            holder.iv_left_rwd_amount = (TextView) view.findViewById(R.id.iv_left_rwd_amount);
            holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
            holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
            holder.ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
            holder.rl_rwd_right = (RelativeLayout) view.findViewById(R.id.rl_rwd_right);
            holder.iv_right_img = (CircleImage) view.findViewById(R.id.iv_right_img);
            holder.iv_right_rwd_amount = (TextView) view.findViewById(R.id.iv_right_rwd_amount);
            holder.iv_head_bg_left=(ImageView)view.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left=(LinearLayout)view.findViewById(R.id.ll_identy_left);
            holder.iv_head_bg_right=(ImageView)view.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right=(LinearLayout)view.findViewById(R.id.ll_identy_right);
            holder.iv_identy_left=(ImageView)view.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left=(TextView)view.findViewById(R.id.tv_identy_left);
            holder.iv_identy_right=(ImageView)view.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right=(TextView)view.findViewById(R.id.tv_identy_right);
            holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
            //官方头像
            holder.iv_head_left_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
            // Storing the holder as the tag lets later calls with this row take the reuse branch
            // and skip every findViewById.
            view.setTag(holder);
        }else{
            // A recycled row whose tag is not this holder type belongs to another message layout,
            // so it is dropped and a fresh reward row is inflated instead of binding into the
            // wrong views.
            if(view.getTag() instanceof SendRewardViewHolder){
                holder = (SendRewardViewHolder)view.getTag();
            }else{
                holder = new SendRewardViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_msg_send_reward, null);
                holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
                holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
                holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
                holder.ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
                holder.rl_rwd_left = (RelativeLayout) view.findViewById(R.id.rl_rwd_left);
                holder.iv_left_img = (CircleImage) view.findViewById(R.id.iv_left_img);
                holder.iv_left_rwd_amount = (TextView) view.findViewById(R.id.iv_left_rwd_amount);
                holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
                holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
                holder.ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
                holder.rl_rwd_right = (RelativeLayout) view.findViewById(R.id.rl_rwd_right);
                holder.iv_right_img = (CircleImage) view.findViewById(R.id.iv_right_img);
                holder.iv_right_rwd_amount = (TextView) view.findViewById(R.id.iv_right_rwd_amount);
                holder.iv_head_bg_left=(ImageView)view.findViewById(R.id.iv_head_bg_left);
                holder.ll_identy_left=(LinearLayout)view.findViewById(R.id.ll_identy_left);
                holder.iv_head_bg_right=(ImageView)view.findViewById(R.id.iv_head_bg_right);
                holder.ll_identy_right=(LinearLayout)view.findViewById(R.id.ll_identy_right);
                holder.iv_identy_left=(ImageView)view.findViewById(R.id.iv_identy_left);
                holder.tv_identy_left=(TextView)view.findViewById(R.id.tv_identy_left);
                holder.iv_identy_right=(ImageView)view.findViewById(R.id.iv_identy_right);
                holder.tv_identy_right=(TextView)view.findViewById(R.id.tv_identy_right);
                holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
                //官方头像
                holder.iv_head_left_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
                holder.iv_head_right_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
                view.setTag(holder);
            }
        }
        // Binding runs for new and recycled rows alike, so every view the fill code touches must
        // be reset on each path, or a recycled row keeps the previous message's state.
        sendRewardFillData(mContext, uoid, act, mLoader, head_options, holder, msg,user,lastLts);
        return view;
    }

    /**
     * Sets the date header, then parses msg.getMsg() into a SendReward and passes it to showMsg.
     * Both bubbles are hidden when there is no reward.
     */
    private static void sendRewardFillData(final Context mContext, final String uoid,
                                           final GroupChatAct act, ImageLoader mLoader,
                                           DisplayImageOptions head_options, SendRewardViewHolder holder, GMsg msg,
                                           LoginUser user, long lastLts) {
        // The header shows only for a positive lts, and only when lastLts differs from this
        // message's glts or equals -1. For example, lts=1000 with lastLts=500 and glts=500 hides
        // it, while lastLts=-1 and glts=-1 shows it.
        if(msg.getLts()>0l&&(lastLts != msg.getGlts()||lastLts == -1)){
            holder.tv_date.setVisibility(View.VISIBLE);
            // Today's messages show only hour and minute. Older ones use the full date-and-time
            // format through FormatUitl.
            if(DateUtil.isToday(msg.getLts()))
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            else
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
        }else {
            // This also covers a zero or negative lts, so a recycled row never keeps an old
            // header.
            holder.tv_date.setVisibility(View.GONE);
        }

        // Only a non-empty payload that parses into a reward fills the bubbles; otherwise both are
        // hidden.
        SendReward rwd=null;
        if(!StringUtils.isEmpty(msg.getMsg())){
            rwd = SendReward.fromJson(msg.getMsg());
        }

        if(rwd!=null){
            showMsg(act, uoid, mLoader, head_options, holder, msg,user,rwd);
        }else{
            holder.ll_left_msg.setVisibility(View.GONE);
            holder.ll_right_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the bubble side, fills the avatar, name, target image and amount for that side, and
     * hides the other bubble.
     */
    private static void showMsg(final GroupChatAct act, final String uoid,
                                ImageLoader mLoader, DisplayImageOptions head_options,
                                SendRewardViewHolder holder, final GMsg msg, LoginUser user, SendReward rwd) {
        // Picks the right side. If gp is null, the message always goes left. Outside type "25", it
        // goes right only when the sender is uoid. In type "25", it goes right when uoid is the
        // owner or an admin and sent it. For a plain member, it also goes right when the sender is
        // neither owner nor admin, or when uoid sent it. An empty adminIds counts as no admins.
        if((act.gp != null
                && !"25".equals(act.gp.getTp())
                && uoid.equals(msg.getOid())
        ) || ( //社群层主 与 我的 社群     10
                act.gp != null &&
                        !StringUtils.isEmpty(act.gp.getOid()) &&
                        "25".equals(act.gp.getTp()) &&
                        uoid.equals(act.gp.getOid())&&
                        uoid.equals(msg.getOid())
        )||( //管理员发的 与我的 社群    10
                act.gp != null &&
                        !StringUtils.isEmpty(act.gp.getOid()) &&
                        "25".equals(act.gp.getTp())&&
                        act.adminIds!=null&&act.adminIds.size()>0&&act.adminIds.contains(uoid)&&
                        uoid.equals(msg.getOid())
        )
                ||( //成员发的 与我的 社群  01
                act.gp != null &&
                        !StringUtils.isEmpty(act.gp.getOid()) &&
                        "25".equals(act.gp.getTp())&&
                        !uoid.equals(act.gp.getOid())&&
                        act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(uoid)&&
                        (!act.gp.getOid().equals(msg.getOid())&&act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(msg.getOid())
                                ||
                        uoid.equals(msg.getOid()))
        )||( //成员发的 与我的 社群   01
                act.gp != null &&
                        !StringUtils.isEmpty(act.gp.getOid()) &&
                        "25".equals(act.gp.getTp())&&
                        !uoid.equals(act.gp.getOid())&&
                        (act.adminIds==null||act.adminIds.size()==0)&&
                        (
                                !act.gp.getOid().equals(msg.getOid())
                                        ||
                                        uoid.equals(msg.getOid())
                        )
        )){
            // Fills the right-hand avatar views from the login user, group, message, mute list and
            // admin list. The round-corner head view is passed along with the circle head.
            ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right",
                    holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right,
                    holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f, true);

               // The right side never shows a sender name. The text is cleared as well as hidden,
               // so a recycled row keeps no old name.
               holder.tv_name_right.setText("");
               holder.tv_name_right.setVisibility(View.GONE);
               // The reward is stored as the tag and read back in onClick, so the click always
               // uses the reward bound last, even after the row is recycled. The listener is
               // replaced on each bind.
               holder.rl_rwd_right.setTag(rwd);
               holder.rl_rwd_right.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       SendReward tagMsg = (SendReward) v.getTag();
                       Intent detailIntent = new Intent(act, RewardDetailAct.class);
                       // Only the reward's mid is passed, under the key "mid".
                       detailIntent.putExtra("mid",tagMsg.getMid());
                       act.startActivity(detailIntent);
                   }
               });
                // The thumbnail URL of toImg is loaded when present. Otherwise the head_no
                // placeholder is set explicitly, so a recycled image view cannot keep an earlier
                // picture.
                if(!StringUtils.isEmpty(rwd.getToImg()))
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(rwd.getToImg()),holder.iv_right_img,head_options);
                else
                    holder.iv_right_img.setImageResource(R.drawable.head_no);
                // The amount text is set only for a positive value; null or zero clears it.
                if(rwd.getRwd()!=null&&rwd.getRwd()>0)
                    holder.iv_right_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, StringUtils.getRMBNumber(rwd.getRwd())));
                else
                    holder.iv_right_rwd_amount.setText("");
                // Exactly one bubble is visible per row, because each branch shows its side and
                // hides the other.
                holder.ll_right_msg.setVisibility(View.VISIBLE);
                holder.ll_left_msg.setVisibility(View.GONE);
        }else {
            // Same avatar fill as the right side, but into the left-hand views.
            ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds,
                    "left", holder.iv_head_bg_left, holder.ll_identy_left,
                    holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f, true);
                // Tag icons are added only for left-side messages. The right side never touches
                // ll_tags.
                addTag(act, msg, holder);//添加标签logo
               // A nickname looked up by sender oid takes precedence over the name carried on the
               // message. If neither is present the text is cleared.
               String nkm=ChatHeadUtil.getUserNickName(msg.getOid());
                if(!StringUtils.isEmpty(nkm)) {
                    holder.tv_name_left.setText(nkm);
                    holder.tv_name_left.setVisibility(View.VISIBLE);
                }else if(!StringUtils.isEmpty(msg.getNm())) {
            		holder.tv_name_left.setText(msg.getNm());
            		holder.tv_name_left.setVisibility(View.VISIBLE);
            	}else {
                	holder.tv_name_left.setText("");
                }
                // One-to-one chats hide the sender name whichever source filled it.
                if(act.isSingleChat)
                    holder.tv_name_left.setVisibility(View.GONE);
                
                // As on the right side, the reward is kept in the tag so the click handler opens
                // the reward bound last.
                holder.rl_rwd_left.setTag(rwd);
                holder.rl_rwd_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendReward tagMsg = (SendReward) v.getTag();
                        Intent detailIntent = new Intent(act, RewardDetailAct.class);
                        detailIntent.putExtra("mid",tagMsg.getMid());
                        act.startActivity(detailIntent);
                    }
                });
                // Same fallback as the right side: the thumbnail of toImg, or the head_no
                // placeholder when it is empty.
                if(!StringUtils.isEmpty(rwd.getToImg()))
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(rwd.getToImg()),holder.iv_left_img,head_options);
                else
                    holder.iv_left_img.setImageResource(R.drawable.head_no);
                // Same rule as the right amount: only a positive rwd is formatted with lb_rmb,
                // otherwise the text is cleared.
                if(rwd.getRwd()!=null&&rwd.getRwd()>0)
                    holder.iv_left_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, StringUtils.getRMBNumber(rwd.getRwd())));
                else
                    holder.iv_left_rwd_amount.setText("");
                // Left bubble on, right bubble off, which keeps the single-bubble rule.
                holder.ll_left_msg.setVisibility(View.VISIBLE);
                holder.ll_right_msg.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the message's tags JSON into OrgTags and shows up to three clickable icons in
     * ll_tags.
     */
    private static void addTag(final GroupChatAct chatAct, GMsg gMsg, SendRewardViewHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
    	// The TypeToken keeps the ArrayList<OrgTags> element type at runtime, which Gson needs in
    	// order to build OrgTags objects rather than generic maps.
    	Type t = new TypeToken<ArrayList<OrgTags>>(){ }.getType();
    	 // The list starts empty, so an empty tags string simply produces no icons. If fromJson
    	 // yields null, the check below skips the loop.
    	 if(!StringUtils.isEmpty(gMsg.getTags())){
			 tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		 }
	        // Old icons are cleared first. Without this, each rebind of a recycled row would
	        // append more icons.
	        holder.ll_tags.removeAllViews();
	        if(tags!=null&&tags.size()>0) {
	            // At most three icons are shown. With five tags the count is 3, with two it is 2.
	            int count;
	            if(tags.size()>=3)
	                count=3;
				else
				    count = tags.size();
	            for (int i = 0; i < count; i++) {
	            	final OrgTags orgTags = tags.get(i);
	                // Inflating against ll_tags with attachToRoot false applies the parent's
	                // layout params. The view is added explicitly at the end of the loop.
	                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
	                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
	                // A null entry or an empty image URL falls back to the head_no_f placeholder.
	                if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getImg()))
	                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
	                else
	                    mImg.setImageResource(R.drawable.head_no_f);
	                // Only tags with a non-empty url are clickable. Each icon is inflated fresh,
	                // so the disabled branch never carries a stale listener.
	                if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getUrl())){
	                    // The tag entry is stored on the view and read back in onClick, which then
	                    // opens ShareStatWebAct with that url under the key "url".
	                    mImg.setTag(orgTags);
	                    mImg.setEnabled(true);
	                    mImg.setOnClickListener(new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
								OrgTags orTags = (OrgTags) v.getTag();
	                             Intent intent=new Intent(chatAct, ShareStatWebAct.class);
	                             intent.putExtra("url", orTags.getUrl());
	                             chatAct.startActivity(intent);
	                        }
	                    });
	                }else
	                    mImg.setEnabled(false);
	                // The icon is added whether or not it is clickable, so every one of the first
	                // three entries takes a slot.
	                holder.ll_tags.addView(btn);
	            }
	        }
	    }

    /**
     * Caches the row's child views after the first lookup. Left and right fields mirror each
     * other, and ll_tags is used only by the left side through addTag.
     */
    final static class SendRewardViewHolder {
        public TextView tv_date;
        public CircleImage iv_head_left;
        public TextView tv_name_left;
        public LinearLayout ll_left_msg;
        public RelativeLayout rl_rwd_left;
        public CircleImage iv_left_img;
        public TextView iv_left_rwd_amount;

        public CircleImage iv_head_right;
        public TextView tv_name_right;
        public LinearLayout ll_right_msg;
        public RelativeLayout rl_rwd_right;
        public CircleImage iv_right_img;
        public TextView iv_right_rwd_amount;
        
        //更多标签按钮显示区域
		private LinearLayout ll_tags;
        /**
         * The head background, identity container, identity icon and identity text for each side
         * are passed as a group to ChatHeadUtil.setUserAvatar.
         */
        public ImageView iv_head_bg_left;
        public LinearLayout ll_identy_left;
        public ImageView iv_head_bg_right;
        public LinearLayout ll_identy_right;
        public ImageView iv_identy_left;
        public TextView tv_identy_left;
        public ImageView iv_identy_right;
        public TextView tv_identy_right;
        /**
         * Round-corner head views for each side. They are passed to ChatHeadUtil.setUserAvatar
         * together with the circle heads.
         */
        public RoundAngleFImageView iv_head_left_f;
        public RoundAngleFImageView iv_head_right_f;
    }
}
