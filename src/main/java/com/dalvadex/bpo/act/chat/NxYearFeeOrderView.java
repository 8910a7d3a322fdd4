/*
 * Renders a chat-list row for an annual-fee order message. getView reuses a recycled row when its
 * tag already holds this view's holder and inflates a new one otherwise. fillData then sets the
 * date header, parses the message body into an NxYearFeeOrder and fills one bubble: the right one
 * for the user's own message, matched by uoid, or the left one for another sender, which also gets
 * a name and tag icons from addTag. The pay button carries the order as its view tag, so its click
 * handler reads whatever order is bound to the row at click time.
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
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.nx.NxYearFeeOrder;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class NxYearFeeOrderView {

    /**
     * Caches the row's child views so a recycled row is rebound without repeating findViewById;
     * one holder covers both bubbles because fillData shows one side and hides the other.
     */
    static final class NxYearFeeOrderViewHolder {
        // 左边
        public TextView tv_date;
        public CircleImage iv_head_left;// 别人头像
        public TextView tv_name_left;
        public LinearLayout ll_msg_left;
        public ImageView iv_head_bg_left;
        public LinearLayout ll_identy_left;
        public ImageView iv_identy_left;
        public TextView tv_identy_left;
        public LinearLayout ll_pay_left;
        public TextView tv_pay_user_left;
        public TextView tv_price_left;
        public TextView tv_goods_name_left;
        public TextView tv_pay_left;
        public TextView tv_rec_name_left;
        public TextView tv_rec_expire_left;
        /**
         * Row of tag icons, emptied and rebuilt by addTag each time a left-side message is bound.
         */
        private LinearLayout ll_tags;
        /**
         * Extra head images passed to ChatHeadUtil.setUserAvatar together with the circular heads;
         * what appears in them is decided there.
         */
        public RoundAngleFImageView iv_head_left_f;
        public RoundAngleFImageView iv_head_right_f;
        // 右边
        public CircleImage iv_head_right;// 自己头像
        public TextView tv_name_right;
        public LinearLayout ll_msg_right;
        public ImageView iv_head_bg_right;
        public LinearLayout ll_identy_right;
        public ImageView iv_identy_right;
        public TextView tv_identy_right;
        public LinearLayout ll_pay_right;
        public TextView tv_pay_user_right;
        public TextView tv_price_right;
        public TextView tv_goods_name_right;
        public TextView tv_pay_right;
        public TextView tv_rec_name_right;
        public TextView tv_rec_expire_right;
    }

    /**
     * Returns a bound row for msg in one of three cases: view is null, view is a recycled row
     * tagged with this holder type and is reused as is, or view is a row of another message type
     * whose tag is something else and is replaced by a fresh inflation. lastLts is compared with
     * msg.getGlts() in fillData to decide whether the date header shows, and -1 forces it on.
     */
    public static View getView(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
                               View view, GMsg msg, LoginUser user, long lastLts) {
        NxYearFeeOrderViewHolder holder;
        if (view == null) {
            holder = new NxYearFeeOrderViewHolder();
            // Inflated without a parent; the holder is stored as the view tag so a later call can
            // recognise and reuse the row.
            view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_nx_year_fee_order, null);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
            holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
            holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
            holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
            holder.ll_pay_left = (LinearLayout) view.findViewById(R.id.ll_pay_left);
            holder.tv_pay_user_left = (TextView) view.findViewById(R.id.tv_pay_user_left);
            holder.tv_price_left = (TextView) view.findViewById(R.id.tv_price_left);
            holder.tv_goods_name_left = (TextView) view.findViewById(R.id.tv_goods_name_left);
            holder.tv_pay_left = (TextView) view.findViewById(R.id.tv_pay_left);
            holder.tv_rec_name_left = (TextView) view.findViewById(R.id.tv_rec_name_left);
            holder.tv_rec_expire_left = (TextView) view.findViewById(R.id.tv_rec_expire_left);
            holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
            holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
            holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
            holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
            holder.ll_pay_right = (LinearLayout) view.findViewById(R.id.ll_pay_right);
            holder.tv_pay_user_right = (TextView) view.findViewById(R.id.tv_pay_user_right);
            holder.tv_price_right = (TextView) view.findViewById(R.id.tv_price_right);
            holder.tv_goods_name_right = (TextView) view.findViewById(R.id.tv_goods_name_right);
            holder.tv_pay_right = (TextView) view.findViewById(R.id.tv_pay_right);
            holder.tv_rec_name_right = (TextView) view.findViewById(R.id.tv_rec_name_right);
            holder.tv_rec_expire_right = (TextView) view.findViewById(R.id.tv_rec_expire_right);
            holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
            holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

            view.setTag(holder);
        } else if (view.getTag() instanceof NxYearFeeOrderViewHolder) {
            // A recycled row of the same type: its stored holder already points at the right child
            // views.
            holder = (NxYearFeeOrderViewHolder) view.getTag();
        } else {
            // The recycled view belongs to a different row type, so a new row is inflated; this
            // lookup list must stay in step with the one in the null branch above.
            holder = new NxYearFeeOrderViewHolder();
            view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_nx_year_fee_order, null);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
            holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
            holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
            holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
            holder.ll_pay_left = (LinearLayout) view.findViewById(R.id.ll_pay_left);
            holder.tv_pay_user_left = (TextView) view.findViewById(R.id.tv_pay_user_left);
            holder.tv_price_left = (TextView) view.findViewById(R.id.tv_price_left);
            holder.tv_goods_name_left = (TextView) view.findViewById(R.id.tv_goods_name_left);
            holder.tv_pay_left = (TextView) view.findViewById(R.id.tv_pay_left);
            holder.tv_rec_name_left = (TextView) view.findViewById(R.id.tv_rec_name_left);
            holder.tv_rec_expire_left = (TextView) view.findViewById(R.id.tv_rec_expire_left);
            holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
            holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
            holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
            holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
            holder.ll_pay_right = (LinearLayout) view.findViewById(R.id.ll_pay_right);
            holder.tv_pay_user_right = (TextView) view.findViewById(R.id.tv_pay_user_right);
            holder.tv_price_right = (TextView) view.findViewById(R.id.tv_price_right);
            holder.tv_goods_name_right = (TextView) view.findViewById(R.id.tv_goods_name_right);
            holder.tv_pay_right = (TextView) view.findViewById(R.id.tv_pay_right);
            holder.tv_rec_name_right = (TextView) view.findViewById(R.id.tv_rec_name_right);
            holder.tv_rec_expire_right = (TextView) view.findViewById(R.id.tv_rec_expire_right);
            holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
            holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

            view.setTag(holder);
        }
        // Binding runs on every call, new or reused, so every field fillData touches has to be set
        // on each path or a previous message's data stays visible.
        fillData(act, uoid, mLoader, head_options, holder, msg, user, lastLts);
        return view;
    }

    /**
     * Binds one message in order: the date header first, then, if the body is non-empty, the
     * parsed order into the side chosen by sender. Each text field is written on every path, with
     * an empty string for missing values, because the row may still show an earlier message.
     */
    private static void fillData(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
                                 NxYearFeeOrderViewHolder holder, GMsg msg, LoginUser user, long lastLts) {
        holder.tv_date.setTag(msg);
        // The date shows only for a positive lts and when lastLts differs from this message's glts
        // or is -1; for example lastLts 500 with glts 500 hides it, and lastLts -1 shows it
        // whenever lts is positive.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Same-day messages show only the time via sdf_HHMM; other days go through
            // getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
            if (DateUtil.isToday(msg.getLts())) {
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            holder.tv_date.setVisibility(View.GONE);
        }
        // Empty body: both bubbles are hidden and the pay buttons lose their order tags and click
        // handlers, so nothing from a previous message stays attached; the method returns before
        // any parsing.
        if (StringUtils.isEmpty(msg.getMsg())) {
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.GONE);
            holder.tv_pay_left.setTag(null);
            holder.tv_pay_left.setOnClickListener(null);
            holder.tv_pay_right.setTag(null);
            holder.tv_pay_right.setOnClickListener(null);
            return;
        }
        // The click handlers below read the order back from the button's tag rather than from this
        // variable.
        final NxYearFeeOrder nxOrder = NxYearFeeOrder.fromJson(msg.getMsg());
        // Own message: the sender oid equals the current user's uoid, so the right bubble is shown
        // and the name label is cleared and hidden.
        if (uoid.equals(msg.getOid())) {
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.VISIBLE);
            // "right" selects which side's head views ChatHeadUtil fills, matching the head views
            // passed in.
            ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right",
                    holder.iv_head_bg_right, holder.ll_identy_right,
                    holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right,
                    holder.iv_head_right_f, true);
            holder.tv_name_right.setText("");
            holder.tv_name_right.setVisibility(View.GONE);
            // 付款单位昵称
            if (!StringUtils.isEmpty(nxOrder.getDesc1())) {
                holder.tv_pay_user_right.setText(nxOrder.getDesc1());
            } else {
                holder.tv_pay_user_right.setText("");
            }
            // 金额
            holder.tv_price_right.setText(act.getString(R.string.lb_rmb, (int) nxOrder.getAmt()));

            // 服务类型
            if (!StringUtils.isEmpty(nxOrder.getDesc2())) {
                holder.tv_goods_name_right.setText(nxOrder.getDesc2());
            } else {
                holder.tv_goods_name_right.setText("");
            }
            // 推荐单位名称
            if (!StringUtils.isEmpty(nxOrder.getDesc3())) {
                holder.tv_rec_name_right.setText(nxOrder.getDesc3());
            } else {
                holder.tv_rec_name_right.setText("");
            }

            // 服务期限
            if (!StringUtils.isEmpty(nxOrder.getDesc4())) {
                holder.tv_rec_expire_right.setText(nxOrder.getDesc4());
            } else {
                holder.tv_rec_expire_right.setText("");
            }

            // Set before the listener is chosen; the payer's click handler casts this tag back to
            // NxYearFeeOrder, so a reused button always acts on the order bound last.
            holder.tv_pay_right.setTag(nxOrder);
            // Only the exact string "Y" counts as paid; null or any other value gets the pay
            // button.
            if ("Y".equals(nxOrder.getPayStatus())) {
                // Paid state shows the amount, truncated to int like the price label, and clears
                // the click handler so a tap does nothing.
                holder.tv_pay_right
                        .setText(act.getString(R.string.lb_be_paid_amount, String.valueOf(Double.valueOf(nxOrder.getAmt())
                                .intValue())));
                holder.tv_pay_right.setTextColor(act.getResources().getColor(R.color.color_df9a35));
                holder.tv_pay_right.setBackgroundColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_right.setOnClickListener(null);
            } else {
                // Unpaid state; both this branch and the paid one set text colour and background,
                // so a recycled row switching between states keeps no stale styling.
                holder.tv_pay_right.setText(act.getString(R.string.lb_pls_pay_1,
                        String.valueOf(Double.valueOf(nxOrder.getAmt()).intValue())));
                holder.tv_pay_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
                // Only the user whose uoid equals the order's payOpenId gets the pay action; a
                // null payOpenId falls through to the waiting notice.
                if (nxOrder.getPayOpenId() != null && nxOrder.getPayOpenId().equals(uoid))// 是买单人
                {
                    holder.tv_pay_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NxYearFeeOrder tag = (NxYearFeeOrder) v.getTag();
                            // Payment is handed to the activity with the order taken from the
                            // button tag.
                            act.NxPayOrder(tag);
                        }
                    });
                } else {
                    holder.tv_pay_right.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Anyone other than the payer only sees the lb_wait_pay notice.
                            DialogUtils.showMessage(act, act.getString(R.string.lb_wait_pay));
                        }
                    });
                }
            }
        } else {
            // Message from someone else: left bubble with left-side avatar, tag icons and sender
            // name.
            holder.ll_msg_left.setVisibility(View.VISIBLE);
            holder.ll_msg_right.setVisibility(View.GONE);
            ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left",
                    holder.iv_head_bg_left, holder.ll_identy_left,
                    holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left,
                    holder.iv_head_left_f, true);

            addTag(act, msg, holder);
            // The name is the locally known nickname for the sender oid, falling back to the name
            // carried in the message; if both are empty the text is cleared.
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
            // In a one-to-one chat the sender name is hidden whatever was found.
            if(act.isSingleChat)
            {
                holder.tv_name_left.setVisibility(View.GONE);
            }

            // 付款单位昵称
            if (!StringUtils.isEmpty(nxOrder.getDesc1())) {
                holder.tv_pay_user_left.setText(nxOrder.getDesc1());
            } else {
                holder.tv_pay_user_left.setText("");
            }
            // 金额
            holder.tv_price_left.setText(act.getString(R.string.lb_rmb, (int) nxOrder.getAmt()));

            // 服务类型
            if (!StringUtils.isEmpty(nxOrder.getDesc2())) {
                holder.tv_goods_name_left.setText(nxOrder.getDesc2());
            } else {
                holder.tv_goods_name_left.setText("");
            }
            // 推荐单位名称
            if (!StringUtils.isEmpty(nxOrder.getDesc3())) {
                holder.tv_rec_name_left.setText(nxOrder.getDesc3());
            } else {
                holder.tv_rec_name_left.setText("");
            }

            // 服务期限
            if (!StringUtils.isEmpty(nxOrder.getDesc4())) {
                holder.tv_rec_expire_left.setText(nxOrder.getDesc4());
            } else {
                holder.tv_rec_expire_left.setText("");
            }

            // The left pay button follows the right one's rules: tag first, "Y" means paid, and
            // only the payOpenId user gets the pay action.
            holder.tv_pay_left.setTag(nxOrder);
            if ("Y".equals(nxOrder.getPayStatus())) {
                holder.tv_pay_left
                        .setText(act.getString(R.string.lb_be_paid_amount, String.valueOf(Double.valueOf(nxOrder.getAmt())
                                .intValue())));
                holder.tv_pay_left.setTextColor(act.getResources().getColor(R.color.color_df9a35));
                holder.tv_pay_left.setBackgroundColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_left.setOnClickListener(null);
            } else {
                holder.tv_pay_left.setText(act.getString(R.string.lb_pls_pay_1,
                        String.valueOf(Double.valueOf(nxOrder.getAmt()).intValue())));
                holder.tv_pay_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
                if (nxOrder.getPayOpenId() != null && nxOrder.getPayOpenId().equals(uoid))// 是买单人
                {
                    holder.tv_pay_left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NxYearFeeOrder tag = (NxYearFeeOrder) v.getTag();
                            act.NxPayOrder(tag);
                        }
                    });
                } else {
                    holder.tv_pay_left.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtils.showMessage(act, act.getString(R.string.lb_wait_pay));
                        }
                    });
                }
            }

        }

    }

    /**
     * Parses the message's tags JSON into OrgTags and shows the first three at most as icons in
     * ll_tags. Empty tags text leaves the list empty, and a null result from Gson is also treated
     * as no tags.
     */
    private static void addTag(final GroupChatAct chatAct,GMsg gMsg, NxYearFeeOrderViewHolder holder) {
        ArrayList<OrgTags> tags = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds OrgTags
        // objects for the list elements.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Cleared on every call so a recycled row neither keeps nor duplicates earlier icons.
        holder.ll_tags.removeAllViews();

        if (tags != null && tags.size() > 0) {
            int count;
            // Capped at three: 5 tags show 3, 2 tags show 2.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                OrgTags orgTags = tags.get(i);
                // Inflated against ll_tags with attach set to false so layout params come from the
                // parent, then added explicitly at the end of the loop.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);

                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null entry or an empty image URL gets the head_no_f drawable.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only entries with a non-empty url are clickable; the entry is stored as the
                // image's tag so the listener reads its own entry, and other images are disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            OrgTags orTags = (OrgTags) v.getTag();
                            Intent intent = new Intent(chatAct, ShareStatWebAct.class);
                            // Opens ShareStatWebAct with the tag's url as the "url" extra.
                            intent.putExtra("url", orTags.getUrl());
                            chatAct.startActivity(intent);
                        }
                    });
                } else {
                    mImg.setEnabled(false);
                }
                holder.ll_tags.addView(btn);
            }

        }
    }
}
