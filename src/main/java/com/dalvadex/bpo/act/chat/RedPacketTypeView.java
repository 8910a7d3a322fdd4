/*
 * Builds the chat row for a red-packet receipt notice. getSingleTextView reuses a recycled row
 * only when its tag already holds a PaperTypeViewHolder, and otherwise inflates a new one.
 * singlePicFillData then fills in the time header, the name and the packet-type label, all taken
 * from the message's JSON body.
 */
package com.dalvadex.bpo.act.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.constant.MsgType;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.RedPacketRecvice;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.Date;

public class RedPacketTypeView {

	/**
	 * 红包信息类型
	 */
	public static View getSingleTextView(GroupChatAct act, String uoid,
			View convertView, GMsg msg, long _lts_title) {
		PaperTypeViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new PaperTypeViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_paper_revice, null);

			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_rev_name = (TextView) convertView
					.findViewById(R.id.tv_rev_name);
			viewHolder.tv_rev_type = (TextView) convertView
					.findViewById(R.id.tv_rev_type);

			convertView.setTag(viewHolder);
		} else if (convertView.getTag() instanceof PaperTypeViewHolder) {
			viewHolder = (PaperTypeViewHolder) convertView.getTag();
		} else {
			// A recycled row from another message type carries a different tag object, so it is
			// discarded and a fresh layout is inflated instead of casting the tag.
			viewHolder = new PaperTypeViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_paper_revice, null);

			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_rev_name = (TextView) convertView
					.findViewById(R.id.tv_rev_name);
			viewHolder.tv_rev_type = (TextView) convertView
					.findViewById(R.id.tv_rev_type);

			convertView.setTag(viewHolder);
		}
		singlePicFillData(act, uoid, viewHolder, msg, _lts_title);
		return convertView;
	}

	private static void singlePicFillData(GroupChatAct act, String uoid,
			PaperTypeViewHolder holder, GMsg msg, long _lts_title) {
		// The time header shows only for a positive timestamp whose group timestamp differs from
		// _lts_title, or when _lts_title is -1. For example, _lts_title 500 and getGlts 500 hide
		// it, while _lts_title -1 always shows it.
		if (msg.getLts() > 0
				&& (_lts_title != msg.getGlts() || _lts_title == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);

			// Messages from today show only the clock time; older ones also show the date.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg
						.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(
						msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}

		RedPacketRecvice rpr = RedPacketRecvice.fromJson(msg.getMsg());
		String type = "";
		String user = "";

		if (!StringUtils.isEmpty(rpr.getpType())
				&& MsgType.paperTypeMap.containsKey(rpr.getpType())) {

			// An empty or unmapped pType leaves type as "", and the label at the end is still
			// formatted with that empty value.
			type = act.getString(MsgType.paperTypeMap.get(rpr.getpType()));
		}
		// When the packet's gOid matches the current user's uoid, the localized "mine" string is
		// shown instead of gNm. If neither applies, the name stays "".
		if (!StringUtils.isEmpty(rpr.getgOid()) && rpr.getgOid().equals(uoid)) {
			user = act.getString(R.string.lb_main_mine);
		} else {
			if (!StringUtils.isEmpty(rpr.getgNm())) {
				user = rpr.getgNm();
			}
		}

		holder.tv_rev_name.setText(user);
		holder.tv_rev_type
				.setText(act.getString(R.string.lb_paper_rec_type, type));
	}

	static final class PaperTypeViewHolder {
		TextView tv_date, tv_rev_name, tv_rev_type;
	}

}
