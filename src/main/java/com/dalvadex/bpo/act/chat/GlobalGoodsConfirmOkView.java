/*
 * Binds the group-chat row for a goods order whose receipt was confirmed. getView reuses a
 * recycled view only when its tag is this holder, sets the date header through
 * MsgRowUtil.showDate, and then fills the text, order code and amount from the message JSON.
 * Unlike the two-sided rows it has no avatar or side, so the sender plays no part.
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
import com.dalvadex.bpo.utils.StringUtils;

/**
 * Builds or recycles the centred notice that a goods order's receipt was confirmed (tp "211"),
 * in the layout of the payment-success notice: text, order code and amount. A tap on the order
 * code opens the order's page, as the payment-success notice does.
 */
public class GlobalGoodsConfirmOkView {

	public static View getView(final GroupChatAct act, String uoid, View view, GMsg msg, long lastLts) {
		ConfirmOkViewHolder holder;
		// A recycled row of another message type carries a different tag, so it is not reused and
		// a fresh notice is inflated.
		if (view != null && view.getTag() instanceof ConfirmOkViewHolder) {
			holder = (ConfirmOkViewHolder) view.getTag();
		} else {
			holder = new ConfirmOkViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_goods_pay_success_info, null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_notify = (TextView) view.findViewById(R.id.tv_notify);
			holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			// Storing the holder as the tag is what lets the instanceof check above reuse this
			// view.
			view.setTag(holder);
		}
		MsgRowUtil.showDate(holder.tv_date, msg, lastLts);
		final XcbGoodsPaySuccessful pm = XcbGoodsPaySuccessful.fromJson(msg.getMsg());
		// An unreadable payload clears every field and the old listener, since a recycled view
		// would otherwise still show the previous order.
		if (pm == null) {
			holder.tv_notify.setText("");
			holder.tv_id.setText("");
			holder.tv_id.setOnClickListener(null);
			holder.tv_price.setText("");
			return view;
		}
		holder.tv_notify.setText(!StringUtils.isEmpty(pm.getTips()) ? pm.getTips()
				: act.getString(R.string.lb_msg_type_rectip_211));
		holder.tv_id.setText(pm.getOrdCode() == null ? "" : pm.getOrdCode());
		holder.tv_price.setText(act.getString(R.string.lb_rmb, Double.valueOf(pm.getAmt())));
		if (!StringUtils.isEmpty(pm.getOrdId())) {
			holder.tv_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, MyWebAct.class);
					// The page address is the service url with the order id and the current login
					// token added as query parameters.
					intent.putExtra("url", act.getString(R.string.http_service_url)
							+ "/app/orderSuccess/v2/getProdOrder?ordid=" + pm.getOrdId()
							+ "&access_token=" + LoginDao.getToken());
					intent.putExtra("title", act.getString(R.string.lb_order_details));
					act.startActivity(intent);
				}
			});
		} else {
			// Without an order id the listener is removed, so a recycled row cannot open an
			// earlier order's page.
			holder.tv_id.setOnClickListener(null);
		}
		return view;
	}

	/**
	 * The notice's views, stored as its tag.
	 */
	static final class ConfirmOkViewHolder {
		TextView tv_date, tv_notify, tv_id, tv_price;
	}
}
