package com.dalvadex.bpo.act.chat;

import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;

/**
 * Builds or recycles the row of a message whose type this version does not know: a text bubble
 * on the sender's side saying so. A long press opens the message's "more" dialog.
 */
public class UnKonwMsgTypeView {

	public static View getUnKonwMsgView(final GroupChatAct act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, View view, final GMsg msg, int position, LoginUser user,
			long lastLts) {
		UnKonwMsgTypeViewHolder holder;
		if (view != null && view.getTag() instanceof UnKonwMsgTypeViewHolder) {
			holder = (UnKonwMsgTypeViewHolder) view.getTag();
		} else {
			holder = new UnKonwMsgTypeViewHolder();
			view = MsgRowUtil.inflate(act, holder, R.layout.view_chat_content_text);
			holder.tv_left = (TextView) holder.content_left.findViewById(R.id.view_tv_chat_text);
			holder.tv_right = (TextView) holder.content_right.findViewById(R.id.view_tv_chat_text);
		}
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		boolean right = MsgRowUtil.isRight(act, uoid, msg);
		MsgRowUtil.showSide(act, holder, msg, user, right);
		MsgRowUtil.showSending(act, holder, msg, right);
		TextView tv = right ? holder.tv_right : holder.tv_left;
		(right ? holder.content_right : holder.content_left).setBackgroundResource(
				MsgRowUtil.bubbleRes(act, uoid, msg, right));
		tv.setText(R.string.lb_msg_type_unknow);
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				act.showMoreDialog(msg, null, null);
				return true;
			}
		});
		return view;
	}

	/**
	 * The row's views, stored as its tag.
	 */
	static final class UnKonwMsgTypeViewHolder extends MsgRowUtil.RowHolder {
		TextView tv_left, tv_right;
	}
}
