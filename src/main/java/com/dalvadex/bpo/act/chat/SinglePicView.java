package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.picwall.PicWallAct;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.SinglePic;
import com.dalvadex.bpo.utils.StringUtils;

/**
 * Builds or recycles the row of a single-picture message (tp "110"). A picture opens the chat's
 * picture wall of all its single pictures at this one; an emoji is shown small and opens
 * nothing. A long press opens the message's "more" dialog.
 */
public class SinglePicView {

	public static View getSinglePicView(final GroupChatAct act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, DisplayImageOptions pic_options, View view, final GMsg msg,
			LoginUser user, long lastLts) {
		SinglePicViewHolder holder;
		// A row recycled from another message type carries another tag and is inflated anew.
		if (view != null && view.getTag() instanceof SinglePicViewHolder) {
			holder = (SinglePicViewHolder) view.getTag();
		} else {
			holder = new SinglePicViewHolder();
			view = MsgRowUtil.inflate(act, holder, R.layout.view_chat_content_pic);
			holder.iv_pic_left = (ImageView) holder.content_left.findViewById(R.id.view_iv_pic);
			holder.iv_pic_right = (ImageView) holder.content_right.findViewById(R.id.view_iv_pic);
		}
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		SinglePic sp = SinglePic.fromJson(msg.getMsg());
		if (sp == null) {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
			return view;
		}
		boolean right = MsgRowUtil.isRight(act, uoid, msg);
		MsgRowUtil.showSide(act, holder, msg, user, right);
		MsgRowUtil.showSending(act, holder, msg, right);
		ImageView iv = right ? holder.iv_pic_right : holder.iv_pic_left;
		final String img = sp.getImg();
		final boolean emoji = "Y".equals(sp.getIsEmoji());
		if (StringUtils.isEmpty(img)) {
			iv.setImageResource(R.drawable.empty);
		} else {
			// A picture not uploaded yet is a local path.
			mLoader.displayImage(StringUtils.isHttp(img) ? img : "file://" + img, iv, pic_options);
		}
		int max = (int) ((emoji ? 80 : 150) * act.getResources().getDisplayMetrics().density);
		iv.setMaxWidth(max);
		iv.setMaxHeight(max);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (emoji || StringUtils.isEmpty(img)) {
					return;
				}
				// Keeps a playing voice clip going while the wall is open.
				LocalBroadcastManager.getInstance(act).sendBroadcast(
						new Intent("com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC"));
				Integer index = act.sPicIdexMap.get(img);
				PicWallAct.start(act, act.sPiclist, index == null ? 0 : index);
			}
		});
		iv.setOnLongClickListener(new View.OnLongClickListener() {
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
	static final class SinglePicViewHolder extends MsgRowUtil.RowHolder {
		ImageView iv_pic_left;
		ImageView iv_pic_right;
	}
}
