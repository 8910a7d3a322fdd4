/*
 * Renders a chat row for an annual-fee payment-success message: a date header, the order code and
 * the amount. getView reuses a row whose tag is this file's holder and otherwise inflates one,
 * then paySuccessfulFillData parses the body into XcbGoodsPaySuccessful. Tapping the order code
 * opens MyWebAct on the order's url.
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
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.Date;

public class NxYearFeePayOkView {

	/**
	 * 年费付款成功消息
	 * 
	 * @param act
	 * @param uoid
	 * @param view
	 * @param msg
	 * @param lastLts
	 * @return
	 */
	public static View getView(final GroupChatAct act, String uoid, View view, final GMsg msg,
			long lastLts) {
		PaperTypeViewHolder holder;
		if (view == null) {
			holder = new PaperTypeViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_nx_year_fee_pay_ok,
					null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			view.setTag(holder);
		} else if (view.getTag() instanceof PaperTypeViewHolder) {
			holder = (PaperTypeViewHolder) view.getTag();
		} else {
			// A recycled row of another type cannot be reused, so a fresh row is inflated with the
			// same lookups as above.
			holder = new PaperTypeViewHolder();
			view = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_nx_year_fee_pay_ok,
					null);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_id = (TextView) view.findViewById(R.id.tv_id);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			view.setTag(holder);
		}
		paySuccessfulFillData(act, uoid, holder, msg, lastLts);
		return view;
	}

	// 付款成功
	private static void paySuccessfulFillData(final GroupChatAct act, String uoid,
			PaperTypeViewHolder holder, GMsg msg, long lastLts) {
		// Same date rule as the order row: shown for a positive lts when lastLts differs from glts
		// or is -1.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),
						FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		final XcbGoodsPaySuccessful pm = XcbGoodsPaySuccessful.fromJson(msg.getMsg());
		// A null parse result falls to the branch that clears all three fields and the click
		// handler.
		if (pm != null) {
			if (!StringUtils.isEmpty(pm.getOrdCode())) {
				holder.tv_id.setTag(pm);
				holder.tv_id.setText(pm.getOrdCode());
				holder.tv_id.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(act, MyWebAct.class);
						// For URLs that HttpUtil.isServiceUrl accepts, the login token is appended
						// as an access_token parameter after '&'; other URLs are opened unchanged.
						intent.putExtra("url", HttpUtil.isServiceUrl(pm.getUrl())
								? pm.getUrl() + "&access_token=" + LoginDao.getToken() : pm.getUrl());
						intent.putExtra("title", act.getString(R.string.lb_guide_verify_fee));
						act.startActivity(intent);
					}
				});
			} else {
				// No order code: text, tag and listener are cleared so a recycled row cannot open
				// an earlier order.
				holder.tv_id.setText("");
				holder.tv_id.setTag(null);
				holder.tv_id.setOnClickListener(null);
			}
			// The amount is cast to int, dropping any fractional part.
			holder.tv_price.setText(act.getString(R.string.lb_rmb, (int) pm.getAmt()));

		} else {
			holder.tv_id.setText("");
			holder.tv_id.setTag(null);
			holder.tv_id.setOnClickListener(null);
			holder.tv_price.setText("");
		}
	}

	static final class PaperTypeViewHolder {
		public TextView tv_date;
		public TextView tv_id;
		public TextView tv_price;
	}
}
