/*
 * Builds or recycles one row of the group chat list that shows a text message, placing it on the
 * left or right side depending on the viewer, the sender and the group's owner and admin list.
 * getSingleTextView returns a view tagged with a SingleTextViewHolder, then singlePicFillData
 * fills the optional date header and parses the message JSON. showMsg then picks the side, sets
 * avatar, bubble background, clickable spans and listeners. Every visibility, listener and
 * background is set again on each bind, because a recycled row still carries the state of the
 * message it showed before.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.chat.utils.IntentSpan;
import com.dalvadex.bpo.act.tripshare.theme.TripShareThemeAct;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.SingleText;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleTextView {

	/**
	 * Returns the row for msg, reusing view only when its tag is a SingleTextViewHolder. lastLts
	 * is compared with msg.getGlts() to decide whether the date header is shown, and -1 forces the
	 * header. The returned view always carries its holder as its tag.
	 */
	public static View getSingleTextView(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, View view, final GMsg msg,
			 LoginUser user, long lastLts) {
		SingleTextViewHolder holder = null;
		if (view == null) {
			holder = new SingleTextViewHolder();
			view = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_text, null);
			holder.iv_head_left = (CircleImage) view
					.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (CircleImage) view
					.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.ll_left_msg = (LinearLayout) view
					.findViewById(R.id.ll_left_msg);
			holder.ll_right_msg = (LinearLayout) view
					.findViewById(R.id.ll_right_msg);
			holder.tv_left_text = (TextView) view
					.findViewById(R.id.tv_left_text);
			holder.tv_right_text = (TextView) view
					.findViewById(R.id.tv_right_text);
			holder.tv_name_left = (TextView) view
					.findViewById(R.id.tv_name_left);
			holder.tv_name_right = (TextView) view
					.findViewById(R.id.tv_name_right);
			holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
			holder.iv_head_left_f = (RoundAngleFImageView) view
					.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) view
					.findViewById(R.id.iv_head_right_offical);
			holder.iv_identy_left = (ImageView) view
					.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) view
					.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) view
					.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) view
					.findViewById(R.id.tv_identy_right);
			view.setTag(holder);
		} else {
			// A recycled view with any other tag comes from a different row layout, so a new
			// item_chat_msg_text layout is inflated and the passed view is dropped.
			if (view.getTag() instanceof SingleTextViewHolder) {
				holder = (SingleTextViewHolder) view.getTag();
			} else {
				holder = new SingleTextViewHolder();
				view = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_text, null);
				holder.iv_head_left = (CircleImage) view
						.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (CircleImage) view
						.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.ll_left_msg = (LinearLayout) view
						.findViewById(R.id.ll_left_msg);
				holder.ll_right_msg = (LinearLayout) view
						.findViewById(R.id.ll_right_msg);
				holder.tv_left_text = (TextView) view
						.findViewById(R.id.tv_left_text);
				holder.tv_right_text = (TextView) view
						.findViewById(R.id.tv_right_text);
				holder.tv_name_left = (TextView) view
						.findViewById(R.id.tv_name_left);
				holder.tv_name_right = (TextView) view
						.findViewById(R.id.tv_name_right);
				holder.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
				holder.iv_head_left_f = (RoundAngleFImageView) view
						.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) view
						.findViewById(R.id.iv_head_right_offical);
				holder.iv_identy_left = (ImageView) view
						.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left = (TextView) view
						.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) view
						.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) view
						.findViewById(R.id.tv_identy_right);
				view.setTag(holder);
			}
		}

		singlePicFillData(act,uoid, mLoader,head_options,holder, msg, user, lastLts);

		return view;
	}

	private static void singlePicFillData(final GroupChatAct act, String uoid, ImageLoader mLoader,DisplayImageOptions head_options,SingleTextViewHolder holder,
			final GMsg msg, final LoginUser user, long lastLts) {
		// The header needs a positive lts plus either lastLts different from this message's glts
		// or lastLts equal to -1. For example, with lts 5000, lastLts 1000 and glts 1000 the
		// header is hidden, and with lastLts 900 it is shown.
		if (msg.getLts() > 0
				&& (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// Today's messages show only the time through sdf_HHMM. Older ones show date and time
			// through sdf_YYYYMMDD_HHSS.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(
						msg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(
						msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		// If the payload does not parse, both bubbles are hidden so a recycled row shows nothing
		// from its previous bind.
		SingleText rp = SingleText.fromJson(msg.getMsg());
		// A missing text field leaves text as "", which later hides the bubble but still lays out
		// the row and avatar.
		if (rp != null) {
			String text = "";
			if (rp != null && !TextUtils.isEmpty(rp.getText())) {
				text = rp.getText();
			}
			showMsg(act, uoid, mLoader, head_options, holder, msg, user, text, rp);

		} else {
			holder.ll_left_msg.setVisibility(View.GONE);
			holder.ll_right_msg.setVisibility(View.GONE);
		}
	}

	private static void showMsg(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
			SingleTextViewHolder holder, final GMsg msg, final LoginUser user,String text, SingleText rp) {
		// Decides the right side. Outside type "25" groups, only the viewer's own messages go
		// right. In type "25" groups, the viewer's own messages go right when the viewer is owner
		// or admin. For any other viewer, messages from senders who are neither owner nor admin
		// also go right. An empty adminIds is treated the same as a null one.
		if(act.gp!=null&&!"25".equals(act.gp.getTp())&&uoid.equals(msg.getOid())||
				act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&uoid.equals(act.gp.getOid())&&uoid.equals(msg.getOid())||
				act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&act.adminIds!=null&&act.adminIds.size()>0&&act.adminIds.contains(uoid)&&uoid.equals(msg.getOid())||
				act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(uoid)&&
				(!act.gp.getOid().equals(msg.getOid())&&act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(msg.getOid())||uoid.equals(msg.getOid()))||
				act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&(act.adminIds==null||act.adminIds.size()==0)&&(!act.gp.getOid().equals(msg.getOid())||uoid.equals(msg.getOid()))
				){
			// Avatar and identity views on the right side are filled from the group, the forbidden
			// list and the admin ids.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right",holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right,holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f,true);
			
			// The name and identity views are hidden after setUserAvatar runs, so they stay hidden
			// whatever that call set on them.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);
			holder.ll_identy_right.setVisibility(View.GONE);
			
			// The right side can also hold other members' messages in type "25" groups. Only the
			// viewer's own messages get the green bubble, and the rest get the white one.
			if(msg.getOid()!=null&&uoid.equals(msg.getOid())){
				holder.tv_right_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_right_text_green));
			}else{
				holder.tv_right_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			}
			// An empty text hides the bubble, but the long-press listener below is still attached.
			if (!StringUtils.isEmpty(text)) {
				SpannableString s = new SpannableString(text);
				if(rp.getKeywords()==null&&!text.contains("http://")){
					// The tag holds the plain text that the click listener below sends as "txt".
					holder.tv_right_text.setTag(text);
					// 正则表达式比配字符串里是否含有#...#号，用户话题设置
					// 目前只能获取#号最短的一个字符串
					Matcher m = Pattern.compile("#[^#]+#").matcher(s);
					// 如果比配成功
					if (m.find()) {
						// 获取需要设置点击字体的开始位置
						int start = m.start();
						// 获取需要设置点击字体的结束位置
						int end = m.end();
						// The span's intent title is the whole match including both '#'. In "go
						// #beach# now #sun#" only "#beach#", at offsets 3 to 10, becomes a span,
						// since find runs once.
						Intent intent = new Intent(act,
								TripShareThemeAct.class);
						if(!StringUtils.isEmpty(msg.getGno())){
							intent.putExtra("gno", msg.getGno());
						}
						// 设置需要传递的数据
						intent.putExtra("title", m.group());
						// 设置描述span的类IntentSpan
						IntentSpan span = new IntentSpan(intent);
						// 把需要传递的数据绑定给IntentSpan里intent中
						// 进行对需要设置字体颜色的位置进行设置
						s.setSpan(span, start, end,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					// Only this path sets the tag and this listener; the keyword path clears the
					// listener.
					holder.tv_right_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act,
									MsgConViewAct.class);
							intent.putExtra("txt", v.getTag().toString());
							act.startActivity(intent);
						}
					});
				}else{
					// The listener is cleared because a recycled view may still hold the listener
					// from the topic path.
					holder.tv_right_text.setOnClickListener(null);
					List<String> keywords = new ArrayList<>();
					if(rp.getKeywords()!=null&&rp.getKeywords().size()>0){
						keywords.addAll(rp.getKeywords());
					}
					// A non-null but empty keyword list gives no spans, so the text shows plain.
					if(keywords!=null&&keywords.size()>0){
						for (int i = 0;i<keywords.size(); i++) {
							if(!StringUtils.isEmpty(keywords.get(i))){
								// Pattern.quote makes each keyword match literally, so "a.b"
								// matches only "a.b" and not "axb". The while loop spans every
								// occurrence, each with its own intent to XcbGoodsChatAct.
								Matcher m = Pattern.compile(Pattern.quote(keywords.get(i))).matcher(s);
								// 如果比配成功
								while (m.find()) {
									// 获取需要设置点击字体的开始位置
									int start = m.start();
									// 获取需要设置点击字体的结束位置
									int end = m.end();
									// 设置需要跳转的类，在IntentSpan里用于跳转调用
									Intent intent = new Intent(act, XcbGoodsChatAct.class);
									if(!StringUtils.isEmpty(msg.getGno())){
										intent.putExtra("gno", msg.getGno());
									}
									// 设置需要传递的数据
									intent.putExtra("title", keywords.get(i));
									// 设置描述span的类IntentSpan
									IntentSpan span = new IntentSpan(intent);
									// 把需要传递的数据绑定给IntentSpan里intent中
									// 进行对需要设置字体颜色的位置进行设置
									s.setSpan(span, start, end,
											Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								}
							}
						}
					}
				}
				// LinkMovementMethod passes taps inside the text to clickable spans. Without it
				// the spans would only be styled text.
				holder.tv_right_text.setVisibility(View.VISIBLE);
				holder.tv_right_text.setText(s);
				holder.tv_right_text.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				holder.tv_right_text.setVisibility(View.GONE);
			}
			// Returning true consumes the long press, so no click follows when the finger lifts.
			holder.tv_right_text.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.showMoreDialog(msg,null,((TextView)v).getText().toString());
					return true;
				}
			});
			
			// One side is shown and the other is hidden, so a recycled row never shows both
			// bubbles.
			holder.ll_right_msg.setVisibility(View.VISIBLE);
			holder.ll_left_msg.setVisibility(View.GONE);
		} else {
			// Every message not matched by the right-side rule lands here with the left-side
			// avatar views.
			ChatHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left",holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left,holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f, true);
			
			holder.tv_name_left.setVisibility(View.GONE);
			holder.ll_identy_left.setVisibility(View.GONE);
			
			// In type "25" groups, messages from the group owner or from anyone in adminIds get
			// the blue bubble. All others, and every message outside such groups, get the white
			// one.
			if(act.gp!=null&&"25".equals(act.gp.getTp())&&
					(msg.getOid()!=null&&msg.getOid().equals(act.gp.getOid())||(act.adminIds!=null&&act.adminIds.size()>0&&act.adminIds.contains(msg.getOid())))){
				holder.tv_left_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_right_text_blue));
			}else{
				holder.tv_left_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			}
			if (!StringUtils.isEmpty(text)) {
				SpannableString s = new SpannableString(text);
				// The choice between topic span and keyword spans follows the same rules as on the
				// right side, working on the left views.
				if(rp.getKeywords()==null&&!text.contains("http://")){
					holder.tv_left_text.setTag(text);
					// 正则表达式比配字符串里是否含有#...#号，用户话题设置
					// 目前只能获取#号最短的一个字符串
					Matcher m = Pattern.compile("#[^#]+#").matcher(s);
					// 如果比配成功
					if (m.find()) {
						// 获取需要设置点击字体的开始位置
						int start = m.start();
						// 获取需要设置点击字体的结束位置
						int end = m.end();
						Intent intent = new Intent(act,
								TripShareThemeAct.class);
						if(!StringUtils.isEmpty(msg.getGno())){
							intent.putExtra("gno", msg.getGno());
						}
						// 设置需要传递的数据
						intent.putExtra("title", m.group());
						// 设置描述span的类IntentSpan
						IntentSpan span = new IntentSpan(intent);
						// 把需要传递的数据绑定给IntentSpan里intent中
						// 进行对需要设置字体颜色的位置进行设置
						s.setSpan(span, start, end,
								Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					// As on the right side, this listener and the tag are set only on the topic
					// path, and the keyword path clears the listener.
					holder.tv_left_text.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act,
									MsgConViewAct.class);
							intent.putExtra("txt", v.getTag().toString());
							act.startActivity(intent);
						}
					});
				}else{
					holder.tv_left_text.setOnClickListener(null);
					List<String> keywords = new ArrayList<>();
					if(rp.getKeywords()!=null&&rp.getKeywords().size()>0){
						keywords.addAll(rp.getKeywords());
					}
					if(keywords!=null&&keywords.size()>0){
						for (int i = 0;i<keywords.size(); i++) {
							if(!StringUtils.isEmpty(keywords.get(i))){
								// Each occurrence of each non-empty keyword, matched literally,
								// becomes a span opening XcbGoodsChatAct with that keyword as
								// title.
								Matcher m = Pattern.compile(Pattern.quote(keywords.get(i))).matcher(s);
								// 如果比配成功
								while (m.find()) {
									// 获取需要设置点击字体的开始位置
									int start = m.start();
									// 获取需要设置点击字体的结束位置
									int end = m.end();
									// 设置需要跳转的类，在IntentSpan里用于跳转调用
									Intent intent = new Intent(act, XcbGoodsChatAct.class);
									if(!StringUtils.isEmpty(msg.getGno())){
										intent.putExtra("gno", msg.getGno());
									}
									// 设置需要传递的数据
									intent.putExtra("title", keywords.get(i));
									// 设置描述span的类IntentSpan
									IntentSpan span = new IntentSpan(intent);
									// 把需要传递的数据绑定给IntentSpan里intent中
									// 进行对需要设置字体颜色的位置进行设置
									s.setSpan(span, start, end,
											Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
								}
							}
						}
					}
				}
				// Spans set on s are kept because the SpannableString itself is passed to setText.
				holder.tv_left_text.setVisibility(View.VISIBLE);
				holder.tv_left_text.setText(s);
				holder.tv_left_text.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				holder.tv_left_text.setVisibility(View.GONE);
			}
			// The dialog gets the displayed text as a plain string, so span information is not
			// passed on.
			holder.tv_left_text.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.showMoreDialog(msg,null,((TextView)v).getText().toString());
					return true;
				}
			});
			// This mirrors the right side: only the left bubble stays visible on a recycled row.
			holder.ll_left_msg.setVisibility(View.VISIBLE);
			holder.ll_right_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the child views found once per inflated row, so rebinding a recycled row skips every
	 * findViewById.
	 */
	final static class SingleTextViewHolder {

		public CircleImage iv_head_left;

		public CircleImage iv_head_right;

		public TextView tv_date;

		public LinearLayout ll_left_msg;

		public TextView tv_left_text;

		public LinearLayout ll_right_msg;

		public TextView tv_right_text;

		public TextView tv_name_left;

		public TextView tv_name_right;
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		/**
		 * These are bound to the iv_head_left_offical and iv_head_right_offical ids and are passed
		 * to setUserAvatar next to the CircleImage heads.
		 */
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
	}
}
