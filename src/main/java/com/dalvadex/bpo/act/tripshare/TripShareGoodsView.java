/*
 * Builds or reuses a list row for a goods message, showing a product image, a rating image, tag,
 * source and content texts, a sale price and a struck-through second price. getView reuses the
 * view it is given only when that view's tag holds a GoodsViewHolder. fillData then parses the
 * message body into XcbGoods and binds it. The order area and the whole row carry the goods object
 * in their tags and pass it to TripShareFmt.onItemClick with "ORDER" or "INTRO". setCostPrice and
 * setSuggestPrice fill the second price line based on cost price, and isPUser picks the format
 * setCostPrice uses.
 */
package com.dalvadex.bpo.act.tripshare;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 首页分享推荐
 */
public class TripShareGoodsView {

	/**
	 * 首页分享推荐
	 * @param act
	 * @param uoid
	 * @param view
	 * @param msg
	 * @param mLoader
	 * @param options
	 * @param options2
	 * @param picWalls
	 * @param picIdexMap
	 * @return
	 */
	public static View getView(TripShareFmt act , String uoid , View view ,
			GMsg msg , ImageLoader mLoader , DisplayImageOptions options , DisplayImageOptions options2 ,
			List<PicWall> picWalls , Map<String , Integer> picIdexMap) {
		// A null options is replaced by ImageUtil's shared instance before it is passed on to
		// fillData.
		if (options == null) {
			options = ImageUtil.getImageOptionsInstance();
		}
		GoodsViewHolder viewHolder;
		if (view == null) {
			viewHolder = new GoodsViewHolder();
			view = LayoutInflater.from(act.getActivity()).inflate(
					R.layout.act_trip_share_goods, null);
			viewHolder.iv_goods = (ImageView) view
					.findViewById(R.id.iv_id_goods);
			viewHolder.iv_id_like = (ImageView) view
			.findViewById(R.id.iv_id_like);
			viewHolder.tv_tag_title = (TextView) view
					.findViewById(R.id.tv_id_tag_title);
			viewHolder.tv_id_from = (TextView) view
			.findViewById(R.id.tv_id_tag_from);
			viewHolder.tv_con = (TextView) view.findViewById(R.id.tv_con);
			viewHolder.lb_price = (TextView) view
					.findViewById(R.id.tv_id_price);
			viewHolder.tv_sugest_price_id = (TextView) view
					.findViewById(R.id.tv_sugest_price_id);
			viewHolder.ll_order_id = (LinearLayout) view.findViewById(R.id.ll_order_id);
			view.setTag(viewHolder);
		} else {
			// A recycled view whose tag is not a GoodsViewHolder is replaced by a newly inflated
			// row rather than cast.
			if (view.getTag() instanceof GoodsViewHolder) {
				viewHolder = (GoodsViewHolder) view.getTag();
			} else {
				viewHolder = new GoodsViewHolder();
				view = LayoutInflater.from(act.getActivity()).inflate(
						R.layout.act_trip_share_goods, null);
				viewHolder.iv_goods = (ImageView) view
						.findViewById(R.id.iv_id_goods);
				viewHolder.iv_id_like = (ImageView) view
				.findViewById(R.id.iv_id_like);
				viewHolder.tv_tag_title = (TextView) view
						.findViewById(R.id.tv_id_tag_title);
				viewHolder.tv_id_from = (TextView) view
				.findViewById(R.id.tv_id_tag_from);
				viewHolder.tv_con = (TextView) view.findViewById(R.id.tv_con);
				viewHolder.lb_price = (TextView) view
						.findViewById(R.id.tv_id_price);
				viewHolder.tv_sugest_price_id = (TextView) view
						.findViewById(R.id.tv_sugest_price_id);
				viewHolder.ll_order_id = (LinearLayout) view.findViewById(R.id.ll_order_id);
				view.setTag(viewHolder);
			}
		}
		fillData(act, viewHolder, view, msg , uoid , mLoader , options , options2 , picWalls , picIdexMap);
		return view;
	}

	/**
	 * 填充数据
	 * @param act
	 * @param viewHolder
	 * @param view
	 * @param msg
	 */
	private static void fillData(final TripShareFmt act, GoodsViewHolder viewHolder,
			View view, GMsg msg , String uoid , ImageLoader mLoader , DisplayImageOptions options , DisplayImageOptions options2 ,
			List<PicWall> picWalls , Map<String , Integer> picIdexMap) {
		// The goods parsed here is also captured by the order click listener below.
		final XcbGoods goods = XcbGoods.fromJson(msg.getMsg());
		// An empty image URL shows the placeholder, so a recycled row does not keep another item's
		// picture.
		if (!StringUtils.isEmpty(goods.getImg())) {
			ImageLoader.getInstance().displayImage(goods.getImg(),
					viewHolder.iv_goods, ImageUtil.getHeadOptionsInstance());
		
		} else {
			viewHolder.iv_goods.setImageResource(R.drawable.bg_empty_f);
		}
		if (!StringUtils.isEmpty(goods.getRateImg())) {
			ImageLoader.getInstance().displayImage(goods.getRateImg(),
					viewHolder.iv_id_like, ImageUtil.getImageOptionsInstance());
		}
		// When the tag, source or content texts are empty, their views are left as they are.
		if (!StringUtils.isEmpty(goods.getExt())) {
			viewHolder.tv_tag_title.setText(goods.getExt());
		}
		if (!StringUtils.isEmpty(goods.getNm())) {
			viewHolder.tv_id_from.setText(goods.getNm());
		}
		if (!StringUtils.isEmpty(goods.getCon())) {
			viewHolder.tv_con.setText(goods.getCon());
		}
		SpannableString sp;
		// Prices are cut to whole numbers by intValue, so a suggested price of 59.9 shows as 59.
		if (goods.getSuggestPrice() > 0) {
			// This text is replaced by the span set below, so the label ends up in the lb_price
			// format.
			viewHolder.lb_price.setText(act.getActivity().getResources().getString(R.string.lb_rmb,String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
			sp = new SpannableString(act
					.getActivity()
					.getResources()
					.getString(R.string.lb_price,
							String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
		} else {
			viewHolder.lb_price.setText("");
			// With no positive suggested price, the lb_price format receives the integer 0 as its
			// argument.
			sp = new SpannableString(act
					.getActivity()
					.getResources()
					.getString(R.string.lb_price,
							0));
		}
		
		// Only the first character of the formatted price is shrunk to 70 percent, so the
		// formatted string must not be empty.
		sp.setSpan(new RelativeSizeSpan(0.7f), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 首字符缩小为默认字体大小的0.7倍

		viewHolder.lb_price.setText(sp);
		
		// The second line always shows the cost price in the lb_rmb format, cut the same way, so
		// 120.5 becomes 120.
		viewHolder.tv_sugest_price_id.setText(act.getActivity().getResources().getString(R.string.lb_rmb,String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));

		viewHolder.tv_sugest_price_id.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
		// The second setFlags replaces the first, leaving strike-through together with
		// anti-aliasing.
		viewHolder.tv_sugest_price_id.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		viewHolder.ll_order_id.setTag(goods);
		viewHolder.ll_order_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goods with a stock count of zero or less show a message instead of opening an
				// order.
				if (goods.getStoreCnt() <= 0) {
					DialogUtils.showMessage(act.getActivity(),
							act.getActivity().getResources()
									.getString(R.string.lb_goods_un_buy));
				} else {
					// The goods is read back from the tag set just above, which is the same object
					// the listener captured.
					XcbGoods temp = (XcbGoods) v.getTag();
					act.onItemClick(temp, "ORDER");
				}
			}
		});

		// The row click reads the goods back from this tag and opens its introduction.
		view.setTag(goods);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XcbGoods goods = (XcbGoods) v.getTag();
				act.onItemClick(goods, "INTRO");
			}
		});
	}

	/**
	 * 设置建议零售价
	 * 
	 * @param goods
	 * @param viewHolder
	 * @param act
	 */
	private static void setCostPrice(XcbGoods goods, GoodsViewHolder viewHolder,
			TripShareFmt act) {
		// The line is hidden when cost price is zero or less, or equal to the suggested price.
		// Cost 50 with suggested 50 hides it; cost 50 with suggested 40 shows it.
		if (goods.getCostPrice() <= 0
				|| goods.getCostPrice() == goods.getSuggestPrice()) {
			viewHolder.tv_sugest_price_id.setVisibility(View.GONE);
		} else {
			viewHolder.tv_sugest_price_id.setVisibility(View.VISIBLE);
			// Users for whom isPUser holds get the lb_retail_price format without strike-through.
			// Others get lb_price, struck through.
			if (isPUser()) {
				// Prices of 1 or more are cut to whole numbers, while smaller ones keep their
				// decimals, so 12.8 shows as 12 and 0.5 as 0.5.
				if (goods.getCostPrice() >= 1) {
					viewHolder.tv_sugest_price_id.setText(act
							.getResources()
							.getString(
									R.string.lb_retail_price,
									String.valueOf(Double.valueOf(
											goods.getCostPrice()).intValue())));
				} else {
					viewHolder.tv_sugest_price_id
							.setText(act.getResources()
									.getString(
											R.string.lb_retail_price,
											String.valueOf(goods.getCostPrice())));
				}
			} else {
				viewHolder.tv_sugest_price_id.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
				viewHolder.tv_sugest_price_id.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				if (goods.getCostPrice() >= 1) {
					viewHolder.tv_sugest_price_id.setText(act
							.getResources()
							.getString(
									R.string.lb_price,
									String.valueOf(Double.valueOf(
											goods.getCostPrice()).intValue())));
				} else {
					viewHolder.tv_sugest_price_id
							.setText(act.getResources()
									.getString(
											R.string.lb_price,
											String.valueOf(goods.getCostPrice())));
				}
			}
		}
	}

	/**
	 * 设置零售价
	 * 
	 * @param goods
	 * @param viewHolder
	 * @param act
	 */
	private static void setSuggestPrice(XcbGoods goods,
			GoodsViewHolder viewHolder, TripShareFmt act) {
		// Uses the same hide rule and rounding as setCostPrice but always the lb_retail_price
		// format, with no strike-through set.
		if (goods.getCostPrice() <= 0
				|| goods.getCostPrice() == goods.getSuggestPrice()) {
			viewHolder.tv_sugest_price_id.setVisibility(View.GONE);
		} else {
			viewHolder.tv_sugest_price_id.setVisibility(View.VISIBLE);
			if (goods.getCostPrice() >= 1) {
				viewHolder.tv_sugest_price_id
						.setText(act.getResources().getString(
								R.string.lb_retail_price,
								String.valueOf(Double.valueOf(
										goods.getCostPrice()).intValue())));
			} else {
				viewHolder.tv_sugest_price_id
						.setText(act.getResources().getString(
								R.string.lb_retail_price,
								String.valueOf(goods.getCostPrice())));
			}
		}
	}

	/**
	 * 是否是商粉
	 * 
	 * @return
	 */
	private static boolean isPUser() {
		boolean userType = false;
		LoginUser user = UserProfileDao.getLoginUserInfo();
		// True only when a user is logged in and bs equals "Y", zb equals "Y" or ut equals "1".
		if (user != null
				&& (("Y".equals(user.getBs()) && user.getBs() != null)
						|| ("Y".equals(user.getZb()) && user.getZb() != null) || ("1"
						.equals(user.getUt()) && user.getUt() != null))) {
			userType = true;
		}
		return userType;
	}

	/**
	 * 商品视图缓存
	 * 
	 */
	static final class GoodsViewHolder {
		public ImageView iv_goods;
		public ImageView iv_id_like;
		public TextView tv_tag_title;
		public TextView tv_id_from;
		public TextView tv_con;
		TextView tv_sugest_price_id;
		TextView lb_price;
		LinearLayout ll_order_id;
	}

}
