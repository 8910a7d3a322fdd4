/*
 * Builds and fills the chat-list row for an order message. getPduOrderView inflates the row layout
 * or reuses it, and it keeps the child views in a PduOrderViewHolder stored as the row's tag.
 * pduShareFillData decides whether to show the time header and parses the message body into a
 * PduOrder. showMsg then fills either the right or the left bubble, and addTag adds up to three
 * tag avatars to left bubbles only. Click listeners either open the order page in CommonWebAct,
 * adding a token through getUrlsplitToken, or hand the order to the activity's postPduLinePayment.
 * Besides the holder, the code reads gp, adminIds, forbidden and isSingleChat from the
 * GroupChatAct passed in.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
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
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.act.web.CommonWebAct;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.msg.PduOrder;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RectImageView;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static helpers and keeps no state of its own. All per-row state lives in the holder
 * attached to each row view, so the helpers can be called for any row in any order.
 */
public class PduOrderView {

    /**
     * Returns the row to show for this message. A fresh layout is inflated when view is null, or
     * when the recycled view carries a tag that is not a PduOrderViewHolder, so a row built for
     * some other item is never rebound here. Otherwise the existing holder is reused. position is
     * passed through but never read in this class.
     */
    public static View getPduOrderView(GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, DisplayImageOptions options, View view, GMsg msg, int position, LoginUser user, long lastLts) {
        PduOrderViewHolder holder;
        // Inflates with a null parent and looks up every child once. Later bindings then read the
        // cached references instead of calling findViewById again.
        if (view == null) {
            holder = new PduOrderViewHolder();
            view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_pdu_order, null);
            holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
            holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

            holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
            holder.ll_pay_left = (LinearLayout) view.findViewById(R.id.ll_pay_left);
            holder.tv_tid_left = (TextView) view.findViewById(R.id.tv_tid_left);
            holder.tv_trip_name_left = (TextView) view.findViewById(R.id.tv_trip_name_left);
            holder.iv_bg_left = (RectImageView) view.findViewById(R.id.iv_bg_left);
            holder.tv_trip_desc_left = (TextView) view.findViewById(R.id.tv_trip_desc_left);
            holder.tv_order_code_left = (TextView) view.findViewById(R.id.tv_order_code_left);
            holder.tv_paied_left = (TextView) view.findViewById(R.id.tv_paied_left);

            holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
            holder.ll_pay_right = (LinearLayout) view.findViewById(R.id.ll_pay_right);
            holder.tv_tid_right = (TextView) view.findViewById(R.id.tv_tid_right);
            holder.tv_trip_name_right = (TextView) view.findViewById(R.id.tv_trip_name_right);
            holder.iv_bg_right = (RectImageView) view.findViewById(R.id.iv_bg_right);
            holder.tv_trip_desc_right = (TextView) view.findViewById(R.id.tv_trip_desc_right);

            holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
            holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
            holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
            holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
            holder.tv_pay_left = (TextView) view.findViewById(R.id.tv_pay_left);
            holder.tv_pay_right = (TextView) view.findViewById(R.id.tv_pay_right);
            holder.tv_order_code_right = (TextView) view.findViewById(R.id.tv_order_code_right);
            holder.tv_paied_right = (TextView) view.findViewById(R.id.tv_paied_right);
            holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);

            holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
            // Storing the holder as the tag is what lets a later call with this recycled view take
            // the reuse branch.
            view.setTag(holder);
        } else if (!(view.getTag() instanceof PduOrderViewHolder)) {
            holder = new PduOrderViewHolder();
            view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_pdu_order, null);
            holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
            holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);

            holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
            holder.ll_pay_left = (LinearLayout) view.findViewById(R.id.ll_pay_left);
            holder.tv_tid_left = (TextView) view.findViewById(R.id.tv_tid_left);
            holder.tv_trip_name_left = (TextView) view.findViewById(R.id.tv_trip_name_left);
            holder.iv_bg_left = (RectImageView) view.findViewById(R.id.iv_bg_left);
            holder.tv_trip_desc_left = (TextView) view.findViewById(R.id.tv_trip_desc_left);
            holder.tv_order_code_left = (TextView) view.findViewById(R.id.tv_order_code_left);
            holder.tv_paied_left = (TextView) view.findViewById(R.id.tv_paied_left);

            holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
            holder.ll_pay_right = (LinearLayout) view.findViewById(R.id.ll_pay_right);
            holder.tv_tid_right = (TextView) view.findViewById(R.id.tv_tid_right);
            holder.tv_trip_name_right = (TextView) view.findViewById(R.id.tv_trip_name_right);
            holder.iv_bg_right = (RectImageView) view.findViewById(R.id.iv_bg_right);
            holder.tv_trip_desc_right = (TextView) view.findViewById(R.id.tv_trip_desc_right);
            holder.tv_order_code_right = (TextView) view.findViewById(R.id.tv_order_code_right);
            holder.tv_paied_right = (TextView) view.findViewById(R.id.tv_paied_right);

            holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
            holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
            holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
            holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
            holder.tv_pay_left = (TextView) view.findViewById(R.id.tv_pay_left);
            holder.tv_pay_right = (TextView) view.findViewById(R.id.tv_pay_right);
            holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);

            holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
            view.setTag(holder);
        } else {
            // Reuse path: no lookups, the cached holder is bound again with the new message.
            holder = (PduOrderViewHolder) view.getTag();
        }

        // Binding runs for new and recycled rows alike. Every widget it touches must therefore be
        // set on each path, or values from the previously shown message stay visible.
        pduShareFillData(act, uoid, mLoader, head_options, options, holder, msg, position, user, lastLts);
        return view;
    }

    /**
     * Shows or hides the time header, then parses the message body and hands it to showMsg. It
     * hides both bubbles when parsing yields nothing.
     */
    private static void pduShareFillData(GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, DisplayImageOptions options, PduOrderViewHolder holder, GMsg msg, int position, LoginUser user, long lastLts) {
        holder.tv_date.setTag(msg);
        // The header shows only when lts is positive and either lastLts is -1 or lastLts differs
        // from the message's glts. Example: lts 1000, lastLts -1 gives a visible header. lts 1000
        // with lastLts equal to glts hides it. lts 0 hides it whatever lastLts is.
        if (msg.getLts() > 0L && (lastLts != msg.getGlts() || lastLts == -1L)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Messages from today get the short hour-minute format; older ones get the longer
            // date-time format from FormatUitl.
            if (DateUtil.isToday(msg.getLts())) {
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            holder.tv_date.setVisibility(View.GONE);
        }
        // When fromJson returns null, both bubbles are hidden and the row shows at most the time
        // header.
        PduOrder po = PduOrder.fromJson(msg.getMsg());
        if (po != null) {
            showMsg(act, uoid, mLoader, head_options, options, holder, msg, user, po);
        } else {
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the side and fills that bubble. With gp null, the message always goes left. If gp's tp
     * is not "25", the message goes right only when its oid equals uoid. If tp is "25" and gp's
     * oid is non-empty, it goes right in the following cases: the sender is uoid and uoid is gp's
     * oid or in adminIds. uoid is not gp's oid, adminIds is empty or null, and the sender is not
     * gp's oid. uoid is neither gp's oid nor in a non-empty adminIds, and the sender is neither
     * gp's oid nor in adminIds. Example: tp "25", empty adminIds, viewer is a plain member, sender
     * is another member: right.
     */
    private static void showMsg(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, DisplayImageOptions options, PduOrderViewHolder holder, GMsg msg, LoginUser user, final PduOrder po) {
        // Decide whether the message is shown on the right (own) side
        if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid())) ||
                (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid())) ||
                (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid())) ||
                (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(uoid) && ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())) || uoid.equals(msg.getOid()))) ||
                (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && (act.adminIds == null || act.adminIds.size() == 0) && (!act.gp.getOid().equals(msg.getOid()) || uoid.equals(msg.getOid())))
        ) {
            // Right bubble branch: the left bubble is hidden so a recycled row never shows both.
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.VISIBLE);
            // The right-hand avatar, frame, badge and label views are filled by ChatHeadUtil from
            // the activity's group, forbidden and adminIds values.
            ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f, true);
            // The right bubble never shows a sender name; the text is cleared as well as hidden.
            holder.tv_name_right.setText("");
            holder.tv_name_right.setVisibility(View.GONE);
            // The order-code label is always set, with an empty argument when the code is missing,
            // so its prefix text still appears.
            if (!TextUtils.isEmpty(po.getOrderCode())) {
                holder.tv_order_code_right.setText(act.getString(R.string.lb_order_code, po.getOrderCode()));
            } else {
                holder.tv_order_code_right.setText(act.getString(R.string.lb_order_code, ""));
            }
            // Unlike the order code, the trip id text is blanked completely when custripId is
            // empty.
            if (!StringUtils.isEmpty(po.getCustripId())) {
                holder.tv_tid_right.setText(act.getString(R.string.lb_pdu_tid, po.getCustripId()));
            } else {
                holder.tv_tid_right.setText("");
            }
            // ln is trimmed before display; empty or missing ln leaves a blank title.
            if (!StringUtils.isEmpty(po.getLn())) {
                holder.tv_trip_name_right.setText(po.getLn().trim());
            } else {
                holder.tv_trip_name_right.setText("");
            }

            // A missing image sets a placeholder explicitly. Without it, a recycled ImageView
            // would keep the previous order's picture.
            if (!StringUtils.isEmpty(po.getImg())) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(po.getImg()), holder.iv_bg_right, options);
            } else {
                holder.iv_bg_right.setImageResource(R.drawable.disc_empty);
            }

            // The description view is hidden rather than blanked when there is no description.
            if (!StringUtils.isEmpty(po.getOrderDesc())) {
                holder.tv_trip_desc_right.setText(po.getOrderDesc());
                holder.tv_trip_desc_right.setVisibility(View.VISIBLE);
            } else {
                holder.tv_trip_desc_right.setVisibility(View.GONE);
            }
            // Only the exact value "Y" counts as paid. Null, empty or any other status falls to
            // the unpaid branch. On the paid path the pay button loses its listener and is hidden,
            // and the paid amount is shown instead.
            if ("Y".equals(po.getPayStatus())) {
                holder.tv_pay_right.setText(act.getString(R.string.lb_be_paid_amount, StringUtils.getDoublePrice(po.getSuggestAmt())));
                holder.tv_pay_right.setTextColor(act.getResources().getColor(R.color.color_df9a35));
                holder.tv_pay_right.setBackgroundColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_right.setOnClickListener(null);

                holder.tv_paied_right.setText(act.getString(R.string.lb_be_paid_amount, StringUtils.getDoublePrice(po.getSuggestAmt())));
                holder.tv_paied_right.setVisibility(View.VISIBLE);
                holder.tv_pay_right.setVisibility(View.GONE);
            } else {
                // Unpaid: the pay button gets its colours and background back, which is needed
                // because a recycled row may have been styled as paid.
                holder.tv_pay_right.setVisibility(View.VISIBLE);
                holder.tv_paied_right.setVisibility(View.GONE);
                holder.tv_pay_right.setText(act.getString(R.string.lb_pls_pay_1, StringUtils.getDoublePrice(po.getSuggestAmt())));
                holder.tv_pay_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_right.setBackground(act.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
                // Only the user whose oid equals payOpenId may pay. Example: payOpenId "u1" with
                // uoid "u2", or an empty payOpenId, makes the button only show the waiting
                // message.
                if (StringUtils.isEmpty(po.getPayOpenId()) || !po.getPayOpenId().equals(uoid)) {
                    holder.tv_pay_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showMessage(act, act.getString(R.string.lb_wait_pay));
                        }
                    });
                } else {
                    // The order is read back from the view's tag at click time, so the click acts
                    // on whatever order the view was last bound to.
                    holder.tv_pay_right.setTag(po);
                    holder.tv_pay_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PduOrder p = (PduOrder) v.getTag();
                            act.postPduLinePayment(p);
                        }
                    });
                }
            }
            // Tapping the order area opens its url in CommonWebAct. Nothing happens when the
            // tagged order is null or has an empty url.
            holder.ll_pay_right.setTag(po);
            holder.ll_pay_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PduOrder p = (PduOrder) v.getTag();
                    if (p != null && !StringUtils.isEmpty(p.getUrl())) {
                        Intent intent = new Intent(act, CommonWebAct.class);
                        intent.putExtra("url", getUrlsplitToken(p.getUrl()));
                        act.startActivity(intent);
                    }
                }
            });
        } else {
            // Left bubble branch, the mirror of the right one, plus sender name and tag avatars.
            holder.ll_msg_left.setVisibility(View.VISIBLE);
            holder.ll_msg_right.setVisibility(View.GONE);
            // Same avatar call as the right side, but with the left-hand views and the "left" side
            // value.
            ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f, true);
            // Tag avatars are rebuilt only for left bubbles.
            addTag(act,msg,holder);
            // The name comes from ChatHeadUtil's nickname for the sender first, then the message's
            // nm. If both are empty the text is blanked but visibility stays as the previous
            // binding left it.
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
            // In a single chat the sender name is hidden regardless of which source supplied it.
            if (act.isSingleChat) {
                holder.tv_name_left.setVisibility(View.GONE);
            }
            if (act.isSingleChat) {
                holder.tv_name_left.setVisibility(View.GONE);
            }

            // Order code, trip id, title, image and description follow the same empty-value rules
            // as the right bubble.
            if (!TextUtils.isEmpty(po.getOrderCode())) {
                holder.tv_order_code_left.setText(act.getString(R.string.lb_order_code, po.getOrderCode()));
            } else {
                holder.tv_order_code_left.setText(act.getString(R.string.lb_order_code, ""));
            }
            if (!StringUtils.isEmpty(po.getCustripId())) {
                holder.tv_tid_left.setText(act.getString(R.string.lb_pdu_tid, po.getCustripId()));
            } else {
                holder.tv_tid_left.setText("");
            }
            if (!StringUtils.isEmpty(po.getLn())) {
                holder.tv_trip_name_left.setText(po.getLn().trim());
            } else {
                holder.tv_trip_name_left.setText("");
            }
            if (!StringUtils.isEmpty(po.getImg())) {
                mLoader.displayImage(StringUtils.getThumbBmpUrl(po.getImg()), holder.iv_bg_left, options);
            } else {
                holder.iv_bg_left.setImageResource(R.drawable.disc_empty);
            }
            if (!StringUtils.isEmpty(po.getOrderDesc())) {
                holder.tv_trip_desc_left.setText(po.getOrderDesc());
                holder.tv_trip_desc_left.setVisibility(View.VISIBLE);
            } else {
                holder.tv_trip_desc_left.setVisibility(View.GONE);
            }
            // Same "Y"-only paid rule as the right side: paid hides the pay button and removes its
            // listener.
            if ("Y".equals(po.getPayStatus())) {
                holder.tv_pay_left.setText(act.getString(R.string.lb_be_paid_amount, StringUtils.getDoublePrice(po.getSuggestAmt())));
                holder.tv_pay_left.setTextColor(act.getResources().getColor(R.color.color_df9a35));
                holder.tv_pay_left.setBackgroundColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_left.setOnClickListener(null);

                holder.tv_paied_left.setText(act.getString(R.string.lb_be_paid_amount, StringUtils.getDoublePrice(po.getSuggestAmt())));
                holder.tv_paied_left.setVisibility(View.VISIBLE);
                holder.tv_pay_left.setVisibility(View.GONE);
            } else {
                // Unpaid path restores the button's style for recycled rows, exactly as on the
                // right side.
                holder.tv_paied_left.setVisibility(View.GONE);
                holder.tv_pay_left.setVisibility(View.VISIBLE);
                holder.tv_pay_left.setText(act.getString(R.string.lb_pls_pay_1, StringUtils.getDoublePrice(po.getSuggestAmt())));
                holder.tv_pay_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                holder.tv_pay_left.setBackground(act.getResources().getDrawable(R.drawable.btn_pay_goods_47ca53));
                // Same payer check: only a uoid equal to payOpenId reaches postPduLinePayment;
                // everyone else gets the waiting message.
                if (StringUtils.isEmpty(po.getPayOpenId()) || !po.getPayOpenId().equals(uoid)) {
                    holder.tv_pay_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.showMessage(act, act.getString(R.string.lb_wait_pay));
                        }
                    });
                } else {
                    holder.tv_pay_left.setTag(po);
                    holder.tv_pay_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PduOrder p = (PduOrder) v.getTag();
                            act.postPduLinePayment(p);
                        }
                    });
                }
            }

            // Same order-page link as the right bubble, again resolved from the tag at click time.
            holder.ll_pay_left.setTag(po);
            holder.ll_pay_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PduOrder p = (PduOrder) v.getTag();
                    if (p != null && !StringUtils.isEmpty(p.getUrl())) {
                        Intent intent = new Intent(act, CommonWebAct.class);
                        intent.putExtra("url", getUrlsplitToken(p.getUrl()));
                        act.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Parses the message's tags JSON into OrgTags and shows at most the first three as small
     * avatars in ll_tags. Example: five tags show three; two tags show two. An empty tags string
     * leaves the list empty, so the container ends up cleared.
     */
    private static void addTag(final GroupChatAct chatAct, final GMsg gMsg, final PduOrderViewHolder holder) {
        ArrayList<OrgTags> tags = new ArrayList<>();
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            // The parsed list may be null, for example from a JSON null; the check before the loop
            // covers that case.
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Old tag views are removed first; otherwise a recycled row would keep the previous
        // message's avatars and keep adding more.
        holder.ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // The count is capped at 3, so the loop never reads past the list or shows more than
            // three tags.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflating with the container as parent but not attached gives the avatar the
                // container's layout params; it is attached by the addView below.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null entry or one without an image gets the default head picture instead.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }

                // An avatar is clickable only when its tag has a url. That url opens
                // ShareStatWebAct as given, without the token that getUrlsplitToken adds for order
                // links.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrgTags orTags = (OrgTags) v.getTag();
                            Intent intent = new Intent(chatAct, ShareStatWebAct.class);
                            intent.putExtra("url", orTags.getUrl());
                            chatAct.startActivity(intent);
                        }
                    });
                } else {
                    // Disabling the avatar keeps one without a url from reacting to taps, since
                    // recycled inflation starts fresh each time.
                    mImg.setEnabled(false);
                }
                holder.ll_tags.addView(btn);
            }
        }
    }

    private static String getUrlsplitToken(String url) {
        if (!HttpUtil.isServiceUrl(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        if (url.indexOf("?") > -1) {
            sb.append("&access_token=").append(LoginDao.getToken());
        } else {
            sb.append("?access_token=").append(LoginDao.getToken());
        }
        return sb.toString();
    }

    /**
     * Per-row cache of child views, created once per inflated row and kept as the row's tag. Most
     * fields come in left/right pairs that showMsg fills depending on the chosen side.
     */
    static final class PduOrderViewHolder {
        public CircleImage iv_head_left;
        public CircleImage iv_head_right;
        public TextView tv_date;

        public TextView tv_name_left;
        public LinearLayout ll_msg_left;
        public LinearLayout ll_pay_left;
        public TextView tv_tid_left;
        public TextView tv_trip_name_left;
        public RectImageView iv_bg_left;
        public TextView tv_trip_desc_left;
        public TextView tv_order_code_left;
        public TextView tv_paied_left;

        public TextView tv_name_right;
        public LinearLayout ll_msg_right;
        public LinearLayout ll_pay_right;
        public TextView tv_tid_right;
        public TextView tv_trip_name_right;
        public RectImageView iv_bg_right;
        public TextView tv_trip_desc_right;

        public ImageView iv_head_bg_left;
        public LinearLayout ll_identy_left;
        public ImageView iv_head_bg_right;
        public LinearLayout ll_identy_right;
        public ImageView iv_identy_left;
        public TextView tv_identy_left;
        public ImageView iv_identy_right;
        public TextView tv_identy_right;
        public TextView tv_pay_left;
        public TextView tv_pay_right;
        public TextView tv_order_code_right;
        public TextView tv_paied_right;

        /**
         * The single tag container is filled only by the left branch through addTag.
         */
        private LinearLayout ll_tags;

        /**
         * Framed head images for each side, handed to ChatHeadUtil together with the round heads.
         */
        public RoundAngleFImageView iv_head_left_f, iv_head_right_f;
    }
}
