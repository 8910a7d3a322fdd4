/*
 * Builds and fills one chat list row for a news-style message, which shows a title, an image, a
 * description and a link. getView reuses a recycled row only if its tag holds this row's holder;
 * otherwise it inflates a fresh layout and caches its child views. fillData then sets the
 * timestamp line and parses the message body. showMsg picks the right-hand or left-hand bubble,
 * fills it and wires its clicks to web pages, and addTag adds up to three tag avatars to left-hand
 * messages. The row reads shared state from GroupChatAct: gp, adminIds, forbidden and
 * isSingleChat.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.text.TextUtils;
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
import com.dalvadex.bpo.act.web.CommonWebAct;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.nx.NxNewsMsg;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxNewsView {
	/**
	 * view is the recycled row from the list and may be null. lastLts is compared with the
	 * message's glts to decide whether the date line shows, and -1 forces it to show.
	 */
	public static View getView(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,// 头像
			DisplayImageOptions options, View view, final GMsg msg, int position,// 位置
			LoginUser user,long lastLts) {
		NxNewsViewHolder holder;
		if (view == null) {
			holder = new NxNewsViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_nx_news, null);
			holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);
			
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			
			holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
			holder.tv_title_left = (TextView) view.findViewById(R.id.tv_title_left);
			holder.tv_img_left = (ImageView) view.findViewById(R.id.tv_img_left);
			holder.tv_content_left = (TextView) view.findViewById(R.id.tv_content_left);
			holder.rl_detail_left = (RelativeLayout) view.findViewById(R.id.rl_detail_left);
			
			
			holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
			holder.tv_title_right = (TextView) view.findViewById(R.id.tv_title_right);
			holder.tv_img_right = (ImageView) view.findViewById(R.id.tv_img_right);
			holder.tv_content_right = (TextView) view.findViewById(R.id.tv_content_right);
			holder.rl_detail_right = (RelativeLayout) view.findViewById(R.id.rl_detail_right);

			holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);

			// 身份
			holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

			holder.ll_right_id = (LinearLayout) view.findViewById(R.id.ll_right_id);
			holder.ll_left_id = (LinearLayout) view.findViewById(R.id.ll_left_id);
			holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
			holder.pics = new ArrayList<PicWall>();
			holder.picIdexMap = new HashMap<String, Integer>();

			// Storing the holder in the tag lets later reuse of this row skip every findViewById
			// lookup.
			view.setTag(holder);
		} else {
			// A recycled row built for another message type carries a different tag. Casting that
			// tag would throw, and its layout lacks these views, so the row is dropped and a new
			// one is inflated.
			if (view.getTag() instanceof NxNewsViewHolder) {
				holder = (NxNewsViewHolder) view.getTag();
			} else {
				holder = new NxNewsViewHolder();

				view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_nx_news, null);
				holder.iv_head_left = (CircleImage) view.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) view.findViewById(R.id.iv_head_right);

				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				
				holder.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
				holder.tv_title_left = (TextView) view.findViewById(R.id.tv_title_left);
				holder.tv_img_left = (ImageView) view.findViewById(R.id.tv_img_left);
				holder.tv_content_left = (TextView) view.findViewById(R.id.tv_content_left);
				holder.rl_detail_left = (RelativeLayout) view.findViewById(R.id.rl_detail_left);
				
				
				holder.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
				holder.ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
				holder.tv_title_right = (TextView) view.findViewById(R.id.tv_title_right);
				holder.tv_img_right = (ImageView) view.findViewById(R.id.tv_img_right);
				holder.tv_content_right = (TextView) view.findViewById(R.id.tv_content_right);
				holder.rl_detail_right = (RelativeLayout) view.findViewById(R.id.rl_detail_right);

				holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);

				// 身份
				holder.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

				holder.ll_right_id = (LinearLayout) view.findViewById(R.id.ll_right_id);
				holder.ll_left_id = (LinearLayout) view.findViewById(R.id.ll_left_id);
				holder.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
				holder.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
				holder.pics = new ArrayList<PicWall>();
				holder.picIdexMap = new HashMap<String, Integer>();

				view.setTag(holder);
			}
		}

		// Runs for new and reused rows alike. Every branch below must set or hide each view,
		// because a reused row still shows the previous message's content.
		fillData(act, uoid, mLoader, head_options, options, holder, msg, position, user,lastLts);
		return view;
	}

	// 填充数据
	private static void fillData(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,// 头像
			DisplayImageOptions options, NxNewsViewHolder holder,
			GMsg msg, int position, final LoginUser user,long lastLts) {

		holder.tv_date.setTag(msg);
		// 时间戳
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// A timestamp from today uses the short sdf_HHMM format, and any other day uses the
			// full sdf_YYYYMMDD_HHSS format.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		// With an empty body both bubbles are hidden below the date.
		if (!StringUtils.isEmpty(msg.getMsg())) {
			// The body is JSON holding the news fields read below.
			NxNewsMsg news = NxNewsMsg.fromJson(msg.getMsg());
			showMsg(act, uoid, mLoader, head_options, options, holder, msg, user, news);
		} else {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the right-hand bubble or the left-hand bubble and hides the other, so a reused row
	 * never shows both.
	 */
	private static void showMsg(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
			DisplayImageOptions options, NxNewsViewHolder holder, GMsg msg, LoginUser user, NxNewsMsg news) {
		// Every clause needs gp non-null, so with no group every message goes left. In a group
		// whose tp is not "25", only the user's own messages go right. In a "25" group, the user's
		// own messages go right when the user is the owner, an admin or a plain member. A plain
		// member also sees on the right any message whose sender is neither the owner nor an
		// admin. For example, with me = A, owner = O and admins = [B], a message from C goes right
		// and a message from B or O goes left. Owners and admins see other people's messages on
		// the left.
		if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))// 自己的消息
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())// 我是群主的消息
						&& (uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid())))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())// 我是管理员的消息
						&& (act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid))
						&& uoid.equals(msg.getOid()))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())// 我是普通成员，消息不是群主和管理员发的
						&& (!uoid.equals(act.gp.getOid())
								&& (act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(uoid)))
						&& ((!act.gp.getOid().equals(msg.getOid())
								&& (act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())))
								|| uoid.equals(msg.getOid())))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())// 我是普通成员，无管理员，消息不是群主发的
						&& (!uoid.equals(act.gp.getOid())) && (act.adminIds == null || act.adminIds.size() == 0)
						&& ((!act.gp.getOid().equals(msg.getOid())) || uoid.equals(msg.getOid())))) {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
			// "right" picks the right-hand avatar, identity badge and background views passed with
			// it.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", holder.iv_head_bg_right,
					holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right,
					holder.iv_head_right_f, true);
			// The right-hand bubble never shows a sender name.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);

			// 标题
			if (!TextUtils.isEmpty(news.getTitle())) {
				holder.tv_title_right.setText(news.getTitle());
				holder.tv_title_right.setVisibility(View.VISIBLE);
			} else {
				holder.tv_title_right.setVisibility(View.GONE);
			}

			// 图片
			if (!TextUtils.isEmpty(news.getImg())) {
				holder.tv_img_right.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(news.getImg(), holder.tv_img_right,
						ImageUtil.getImageOptionsInstance());
			} else {
				holder.tv_img_right.setVisibility(View.GONE);
			}

			// 描述
			if (!TextUtils.isEmpty(news.getDesc())) {
				holder.tv_content_right.setText(news.getDesc());
				holder.tv_content_right.setVisibility(View.VISIBLE);
			} else {
				holder.tv_content_right.setVisibility(View.GONE);
			}

			// The news object goes in the view's tag, so the click reads the row's current
			// message, not the one bound when the listener was made. With no URL the listener is
			// removed, so a reused row cannot open the previous message's link.
			if (!TextUtils.isEmpty(news.getUrl())) {
				holder.rl_detail_right.setTag(news);
				holder.rl_detail_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NxNewsMsg ns = (NxNewsMsg) v.getTag();
						Intent webIntent = new Intent(act, CommonWebAct.class);
						webIntent.putExtra("url", ns.getUrl());
						webIntent.putExtra("title", ns.getTitle());
						act.startActivity(webIntent);
					}
				});
			} else {
				holder.rl_detail_right.setOnClickListener(null);
			}

			// A long press opens the more-actions dialog for this message. Returning false reports
			// the long press as not consumed.
			holder.ll_right_id.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.showMoreDialog(msg, null,null);
					return false;
				}
			});
		} else {
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", holder.iv_head_bg_left,
					holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f,
					true);
			// Tag avatars appear only on left-hand bubbles.
			addTag(act, msg, holder);
			// The name comes from ChatHeadUtil's nickname lookup, then from the message's own nm
			// field. If both are empty the text is blanked but its visibility is left unchanged.
			String nkm = ChatHeadUtil.getUserNickName(msg.getOid());
			if (!StringUtils.isEmpty(nkm)) {
				holder.tv_name_left.setText(nkm);
				holder.tv_name_left.setVisibility(View.VISIBLE);
			} else {
				if (!StringUtils.isEmpty(msg.getNm())) {
					holder.tv_name_left.setText(msg.getNm());
					holder.tv_name_left.setVisibility(View.VISIBLE);
				} else {
					holder.tv_name_left.setText("");
				}
			}
			// In a one-to-one chat the sender name is hidden whatever was found above.
			if (act.isSingleChat) {
				holder.tv_name_left.setVisibility(View.GONE);
			}

			// 标题
			if (!TextUtils.isEmpty(news.getTitle())) {
				holder.tv_title_left.setText(news.getTitle());
				holder.tv_title_left.setVisibility(View.VISIBLE);
			} else {
				holder.tv_title_left.setVisibility(View.GONE);
			}

			// 图片
			if (!TextUtils.isEmpty(news.getImg())) {
				holder.tv_img_left.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(news.getImg(), holder.tv_img_left,
						ImageUtil.getImageOptionsInstance());
			} else {
				holder.tv_img_left.setVisibility(View.GONE);
			}

			// 描述
			if (!TextUtils.isEmpty(news.getDesc())) {
				holder.tv_content_left.setText(news.getDesc());
				holder.tv_content_left.setVisibility(View.VISIBLE);
			} else {
				holder.tv_content_left.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(news.getUrl())) {
				holder.rl_detail_left.setTag(news);
				holder.rl_detail_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NxNewsMsg ns = (NxNewsMsg) v.getTag();
						Intent webIntent = new Intent(act, CommonWebAct.class);
						webIntent.putExtra("url", ns.getUrl());
						webIntent.putExtra("title", ns.getTitle());
						act.startActivity(webIntent);
					}
				});
			} else {
				holder.rl_detail_left.setOnClickListener(null);
			}

			holder.ll_left_id.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.showMoreDialog(msg, null,null);
					return false;
				}
			});
		}
	}

	// 最多显示3个标签头像
	private static void addTag(final GroupChatAct chatAct,GMsg gMsg, NxNewsViewHolder holder) {
		// The list stays empty when the message has no tags string. The null check below covers
		// Gson returning null for the parsed string.
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if(!StringUtils.isEmpty(gMsg.getTags())){
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		// A reused row still holds the previous message's tag avatars, so they are cleared before
		// new ones are added.
		holder.ll_tags.removeAllViews();
		int count = 0;
		if (tags != null && tags.size() > 0) {
			// The count is the smaller of the tag count and 3. For example, 5 tags give 3 avatars
			// and 2 tags give 2.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				OrgTags orgTags = tags.get(i);
				// Inflating with the parent but not attaching applies the parent's layout params.
				// The view is then added explicitly at the end of the loop.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags, false);

				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null tag or one without an image shows the default head_no_f drawable.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// Only a tag with a URL is clickable, and it opens ShareStatWebAct with that URL.
				// Each avatar view is freshly inflated, so no listener is carried over from an
				// earlier row.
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
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(btn);
			}
		}
	}

	/**
	 * Caches one row's child views, filled once when the row is inflated and reused on every later
	 * bind.
	 */
	static final class NxNewsViewHolder {
		public ImageView iv_head_bg_left;
		public ImageView iv_head_bg_right;
		// 身份
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;

		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;

		public Map<String, Integer> picIdexMap;
		public List<PicWall> pics;
		public CircleImage iv_head_left, iv_head_right;
		public TextView tv_name_left;
		public LinearLayout ll_msg_left;
		public TextView tv_title_left;
		public ImageView tv_img_left;
		public TextView tv_content_left;
		public RelativeLayout rl_detail_left;
		
		public TextView tv_date;
		
		public TextView tv_name_right;
		public LinearLayout ll_msg_right;
		public TextView tv_title_right;
		public ImageView tv_img_right;
		public TextView tv_content_right;
		public RelativeLayout rl_detail_right;

		public LinearLayout ll_identy_left, ll_identy_right, ll_right_id, ll_left_id;
		/**
		 * Though private, this field is readable by NxNewsView because an enclosing class can
		 * access its nested class's private members.
		 */
		private LinearLayout ll_tags;
	}
}
