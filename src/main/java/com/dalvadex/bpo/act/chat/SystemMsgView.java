/*
 * Builds or recycles the system-notice row of the group chat list. It inflates item_chat_msg_sys
 * unless the given view is tagged with a SystemMsgViewHolder, shows the date header by the same
 * lts and glts rule as text rows, and sets the notice text parsed from the message JSON.
 */
package com.dalvadex.bpo.act.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.SysMsg;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;

import java.util.Date;

public class SystemMsgView {


	public static View getSysMsgView(GroupChatAct act,String uoid, View view, GMsg msg, long lastLts) {
		SystemMsgViewHolder holder = null;
		if (view == null) {
			holder = new SystemMsgViewHolder();
			view = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_sys, null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_notify = (TextView) view.findViewById(R.id.tv_notify);
			view.setTag(holder);
		} else {
			// A view tagged otherwise belongs to a different row layout, so a fresh one is
			// inflated.
			if (view.getTag() instanceof SystemMsgViewHolder) {
				holder = (SystemMsgViewHolder) view.getTag();
			} else {
				holder = new SystemMsgViewHolder();
				view = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_sys, null);
				holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				holder.tv_notify = (TextView) view.findViewById(R.id.tv_notify);
				view.setTag(holder);
			}
		}

		singlePicFillData(act,uoid,holder, msg, lastLts);

		return view;
	}

	private static void singlePicFillData(GroupChatAct act,String uoid,SystemMsgViewHolder holder,
			final GMsg msg, long lastLts) {
		// The header is shown for positive lts when lastLts differs from glts or is -1, as in the
		// text rows.
		if (msg.getLts() > 0
				&& (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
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
		// The notice text comes from the parsed SysMsg and replaces whatever the recycled row
		// showed.
		SysMsg sysMsg = SysMsg.fromJson(msg.getMsg());
		holder.tv_notify.setText(sysMsg.getNotify());

	}


	final static class SystemMsgViewHolder {

		TextView tv_date;
		TextView tv_notify;

	}
}
