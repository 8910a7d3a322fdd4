/*
 * Builds and fills a chat list row for a payment-completed message. getView reuses a recycled row
 * only when its tag holds this class's holder; otherwise it inflates the layout and caches its
 * four text views in a new holder. paySuccessfulFillData then sets the time header, order code,
 * amount and notice from the message's JSON payload. Tapping the order code opens MyWebAct with an
 * order-details URL that getUrl builds from the order id and the login token.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.mine.MyWebAct;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.goods.XcbGoodsPaySuccessful;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.Date;

/**
 * 付款完成提示信息
 */
public class GlobalGoodsPaySuccessfulView {

	public static View getView(final GroupChatAct act, String uoid, View convertView,
			GMsg gMsg, long lastLts) {
		PaperTypeViewHolder paperTypeViewHolder = null;
		if (convertView == null) {
			paperTypeViewHolder = new PaperTypeViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_goods_pay_success_info, null);
			paperTypeViewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			paperTypeViewHolder.tv_notify = (TextView) convertView
					.findViewById(R.id.tv_notify);
			paperTypeViewHolder.tv_id = (TextView) convertView
					.findViewById(R.id.tv_id);
			paperTypeViewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			convertView.setTag(paperTypeViewHolder);
		} else {
			// A recycled row tagged with any other holder type came from another message layout,
			// so it is dropped and this layout is inflated in its place.
			if (convertView.getTag() instanceof PaperTypeViewHolder) {
				paperTypeViewHolder = (PaperTypeViewHolder) convertView.getTag();
			} else {
				paperTypeViewHolder = new PaperTypeViewHolder();
				convertView = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_goods_pay_success_info, null);
				paperTypeViewHolder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				paperTypeViewHolder.tv_notify = (TextView) convertView
						.findViewById(R.id.tv_notify);
				paperTypeViewHolder.tv_id = (TextView) convertView
						.findViewById(R.id.tv_id);
				paperTypeViewHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				convertView.setTag(paperTypeViewHolder);
			}
		}
		paySuccessfulFillData(act, uoid, paperTypeViewHolder, gMsg, lastLts);
		return convertView;
	}

	private static void paySuccessfulFillData(final GroupChatAct act, String uoid, PaperTypeViewHolder paperTypeViewHolder,
			GMsg gMsg, long lastLts){
		long curLts = gMsg.getLts();
		// lastLts is -1 for the first row, so there the header shows whenever the message has a
		// positive timestamp. On later rows it shows only when the value from the previous row
		// differs from this message's glts. A zero or negative lts always hides it.
		if (curLts > 0
				&& (lastLts != gMsg.getGlts() || lastLts == -1)) {
			paperTypeViewHolder.tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only the hour and minute; older ones use FormatUitl's
			// date-and-time pattern.
			if (DateUtil.isToday(gMsg.getLts())) {
				paperTypeViewHolder.tv_date.setText(FormatUitl.sdf_HHMM
						.format(new Date(gMsg.getLts())));
			} else {
				paperTypeViewHolder.tv_date.setText(FormatUitl
						.getTimeToS_DateByLong(gMsg.getLts(),
							FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			paperTypeViewHolder.tv_date.setVisibility(View.GONE);
		}
		XcbGoodsPaySuccessful pm = XcbGoodsPaySuccessful.fromJson(gMsg
				.getMsg());
		if (pm != null) {
			if(!StringUtils.isEmpty(pm.getOrdCode())){
				// The model is stored on the view and read back in onClick, so a recycled row
				// opens the order of the message it currently shows.
				paperTypeViewHolder.tv_id.setTag(pm);
				paperTypeViewHolder.tv_id.setText(pm.getOrdCode());
				paperTypeViewHolder.tv_id
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						XcbGoodsPaySuccessful xgps = (XcbGoodsPaySuccessful) v.getTag();
						Intent intent = new Intent(act, MyWebAct.class);
						// Without an order id the intent carries no url extra; only the title is
						// set.
						if(xgps != null && !StringUtils.isEmpty(xgps.getOrdId())){
							intent.putExtra("url", getUrl(act.getString(R.string.http_service_url), xgps.getOrdId()));
						}
						intent.putExtra("title", act.getString(R.string.lb_order_details));
						act.startActivity(intent);
					}
				});
			} else {
				// Clearing text, tag and listener stops a recycled row from showing or opening the
				// previous message's order.
				paperTypeViewHolder.tv_id.setText("");
				paperTypeViewHolder.tv_id.setTag(null);
				paperTypeViewHolder.tv_id.setOnClickListener(null);
			}
			// The amount goes through Double.valueOf and is formatted by the lb_rmb string
			// resource.
			paperTypeViewHolder.tv_price.setText(
							act.getString(R.string.lb_rmb, Double.valueOf(pm.getAmt())));
			
			// The notice needs both tips and recipient name; for example, tips "A" and name "B"
			// give "A B". If either is empty, the notice is blank.
			if(!StringUtils.isEmpty(pm.getTips()) &&
					!StringUtils.isEmpty(pm.getRecName())){
				StringBuilder sb = new StringBuilder(pm.getTips());
				sb.append(" ").append(pm.getRecName());
				paperTypeViewHolder.tv_notify.setText(sb.toString());
			} else {
				paperTypeViewHolder.tv_notify.setText("");
			}
		} else {
			// If the payload cannot be parsed, every field is left empty, but the time header
			// still follows the rule above.
			paperTypeViewHolder.tv_id.setText("");
			paperTypeViewHolder.tv_id.setTag(null);
			paperTypeViewHolder.tv_id.setOnClickListener(null);
			paperTypeViewHolder.tv_price.setText("");
			paperTypeViewHolder.tv_notify.setText("");
		}
	}
	
	/**
	 * For example, order id 42 gives the base URL plus
	 * "/app/orderSuccess/v2/getProdOrder?ordid=42&access_token=" followed by the stored token.
	 */
	private static String getUrl(String url, String oid){
		StringBuilder sb = new StringBuilder(url);
		sb.append("/app/orderSuccess/v2/getProdOrder")
		.append("?ordid=").append(oid)
		.append("&access_token=").append(LoginDao.getToken());
		return sb.toString();
	}
	
	/**
	 * Caches the row's text views so that rebinding a recycled row skips findViewById.
	 */
	static final class PaperTypeViewHolder {
		public TextView tv_date;

		public TextView tv_notify;

		public TextView tv_id;
		
		public TextView tv_price;
	}
}
