/*
 * Builds and fills the chat-list row for a payment-success notice. getView reuses a recycled row
 * when its tag holds this holder, otherwise inflates a new one, then paySuccessfulFillData sets
 * the time, order code and amount from the message's JSON. Tapping the order code opens MyWebAct,
 * with the order URL given a login token by getUrlsplitToken when HttpUtil counts it as a service
 * address.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.mine.MyWebAct;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.PduOrderPayOk;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.Date;

/**
 * 支付成功通知消息
 *
 */
public class PduOrderPayOKView {
	public static View getView(final GroupChatAct act, String uoid,
			View convertView, GMsg message, long lastTime) {
		PduOrderPayOKViewHolder holder = null;
		if (convertView == null) {
			holder = new PduOrderPayOKViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_pdu_order_pay_ok, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			// A recycled row built for another message type carries a different tag, so it is
			// thrown away and this layout is inflated fresh.
			if (convertView.getTag() instanceof PduOrderPayOKViewHolder) {
				holder = (PduOrderPayOKViewHolder) convertView.getTag();
			} else {
				holder = new PduOrderPayOKViewHolder();
				convertView = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_pdu_order_pay_ok, null);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			}
		}
		paySuccessfulFillData(act, uoid, holder, message, lastTime);
		return convertView;
	}

	/**
	 * Caches the three looked-up TextViews in the row's tag so that reused rows skip findViewById.
	 */
	static final class PduOrderPayOKViewHolder {
		public TextView tv_date; // 时间
		public TextView tv_id; // 订单ID
		public TextView tv_price; // 金额（元）
	}

	/**
	 * 支付成功消息
	 */
	private static void paySuccessfulFillData(final GroupChatAct act, String uoid,
			PduOrderPayOKViewHolder holder, GMsg msgObj, long lastTime) {
		// 时间显示的处理方法
		if (msgObj.getLts() > 0 && (lastTime != msgObj.getGlts() || lastTime == -1)) {
			// The time shows only for a positive timestamp that differs from the caller's
			// lastTime, or when lastTime is -1.
			holder.tv_date.setVisibility(View.VISIBLE);
			if (DateUtil.isToday(msgObj.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msgObj.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msgObj.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		// 消息数据
		PduOrderPayOk data = PduOrderPayOk.fromJson(msgObj.getMsg());
		if (data != null) {
			// ID
			if (!StringUtils.isEmpty(data.getOrdCode())) {
				// The order is stored in the view's tag and read back on click, so a recycled row
				// opens the order it now shows, not one from an earlier bind.
				holder.tv_id.setTag(data);
				holder.tv_id.setText(data.getOrdCode());
				holder.tv_id.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						PduOrderPayOk order = (PduOrderPayOk) clickedView.getTag();
						Intent intent = new Intent(act, MyWebAct.class);
						// Without an order ID no url extra is added, and MyWebAct receives only
						// the title.
						if (order != null && !StringUtils.isEmpty(order.getOrdId())) {
							// WEB视图
							intent.putExtra("url", getUrlsplitToken(order.getUrl()));
						}
						intent.putExtra("title", act.getString(R.string.lb_order_details));// 订单详情
						act.startActivity(intent);
					}
				});
			} else {
				// Recycled rows may still hold an earlier order's tag and listener, so both are
				// cleared here and below.
				holder.tv_id.setText("");
				holder.tv_id.setTag(null);
				holder.tv_id.setOnClickListener(null);
			}
			// The cast to int drops any fractional part, so an amount of 12.9 shows as 12.
			holder.tv_price.setText(act.getString(R.string.lb_rmb, (int)data.getAmt()));
		} else {
			holder.tv_id.setText("");
			holder.tv_id.setTag(null);
			holder.tv_id.setOnClickListener(null);
			holder.tv_price.setText("");
		}
	}

	/**
	 * URL 拼接 Token
	 * 
	 * @return URL+token；不是本服务的地址原样返回
	 */
	private static String getUrlsplitToken(String url) {
		if (!HttpUtil.isServiceUrl(url)) {
			return url;
		}
		StringBuilder str = new StringBuilder(url);
		// A URL that already has a query gets "&", so "/order?id=5" becomes
		// "/order?id=5&access_token=" plus the token; one without gets "?".
		if (url.indexOf("?") > -1) {
			str.append("&access_token=").append(LoginDao.getToken());
		} else {
			str.append("?access_token=").append(LoginDao.getToken());

		}
		return str.toString();
	}

}
