package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.AudioMsg;
import com.dalvadex.bpo.model.msg.GMsg;

/**
 * Builds or recycles the row of a voice message (tp "190"): a bubble with a speaker and the
 * clip's length, animated while the clip plays. A tap asks the audio player service to play the
 * clip; a long press opens the message's "more" dialog.
 */
public class AudioView {

	public static View getAudioView(final GroupChatAct act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, View view, final GMsg msg, LoginUser user, long lastLts) {
		AudioViewHolder holder;
		if (view != null && view.getTag() instanceof AudioViewHolder) {
			holder = (AudioViewHolder) view.getTag();
		} else {
			holder = new AudioViewHolder();
			view = MsgRowUtil.inflate(act, holder, R.layout.view_chat_content_audio);
			holder.ll_audio_left = holder.content_left.findViewById(R.id.view_ll_audio);
			holder.ll_audio_right = holder.content_right.findViewById(R.id.view_ll_audio);
			holder.iv_speeker_left = (ImageView) holder.content_left.findViewById(R.id.view_iv_audio_speeker);
			holder.iv_speeker_right = (ImageView) holder.content_right.findViewById(R.id.view_iv_audio_speeker);
			holder.tv_sec_left = (TextView) holder.content_left.findViewById(R.id.view_tv_audio_sec);
			holder.tv_sec_right = (TextView) holder.content_right.findViewById(R.id.view_tv_audio_sec);
		}
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		final AudioMsg am = AudioMsg.fromJson(msg.getMsg());
		if (am == null) {
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.GONE);
			return view;
		}
		boolean right = MsgRowUtil.isRight(act, uoid, msg);
		MsgRowUtil.showSide(act, holder, msg, user, right);
		MsgRowUtil.showSending(act, holder, msg, right);
		View bubble = right ? holder.ll_audio_right : holder.ll_audio_left;
		ImageView speeker = right ? holder.iv_speeker_right : holder.iv_speeker_left;
		TextView sec = right ? holder.tv_sec_right : holder.tv_sec_left;
		bubble.setBackgroundResource(MsgRowUtil.bubbleRes(act, uoid, msg, right));
		// isPlay is set to 1 by the chat while the player reports this clip playing.
		if (1 == msg.getIsPlay()) {
			speeker.setImageResource(R.anim.anim_audio_share_speeker);
			((AnimationDrawable) speeker.getDrawable()).start();
		} else {
			speeker.setImageResource(R.drawable.icon_voice03);
		}
		sec.setText(am.getSec() + "''");
		bubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same request the chat sends to play the next clip after one finishes.
				Intent player = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_PLAY");
				player.putExtra("amrUri", am.getAudio());
				player.putExtra("gmid", msg.getGmid());
				LocalBroadcastManager.getInstance(act).sendBroadcast(player);
			}
		});
		bubble.setOnLongClickListener(new View.OnLongClickListener() {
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
	static final class AudioViewHolder extends MsgRowUtil.RowHolder {
		View ll_audio_left, ll_audio_right;
		ImageView iv_speeker_left, iv_speeker_right;
		TextView tv_sec_left, tv_sec_right;
	}
}
