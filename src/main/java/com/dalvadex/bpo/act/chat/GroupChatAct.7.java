package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAct;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.preview.LineProductCopyPreViewAct;
import com.dalvadex.bpo.act.pdu.preview.others.LineProductOtherPreViewAct;
import com.dalvadex.bpo.act.report.ReportWebAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.MsgBestDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.goods.XcbGoodsPayInfo;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.PduOrder;
import com.dalvadex.bpo.model.msg.PduShare;
import com.dalvadex.bpo.model.nx.NxYearFeeOrder;
import com.dalvadex.bpo.service.AudioMsgPlayerService;
import com.dalvadex.bpo.service.AudioMsgRecorderService;
import com.dalvadex.bpo.service.GroupDownVideoService;
import com.dalvadex.bpo.service.LiveVirtualProService;
import com.dalvadex.bpo.service.LogActionService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 群组聊天界面：消息更多操作弹窗、商品购买界面、支付订单请求
 * **/
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	public String gno;
	public List<String> adminIds;//群管理员Id
	public XcbGp gp;
	public LoginUser user;
	public GroupForbidden forbidden;
	private String http_url;
	private boolean isLoading = false;//是否有请求正在进行

	private boolean isStartInsertMsgsRunnable = false;//是否正在插入消息

	private double grpPayAmount = 0.0;//群支付金额
	private String isKeepGoing = "NO"; // 是否继续语音播放
	
	GpChatAdapter adapter;
	List<GMsg> msgs;
	Map<String, Integer> msgIndex;
	// 是否退出直播
	private boolean isExitLive = false;
	
	private boolean isRequiredPay = true;
	public String token_type = null;
	
	// 界面元素
	private ImageView iv_goods_img;// 商品图片
	private AlertDialog myDialog;
	private TextView tv_goods_store, tv_goods_price_intro ,tv_goods_no_price;// 销量库存、价格、无价格提示
	private TextView tv_goods_price,tv_goods_intro,tv_goods_post_fee; // 价格、商品简介、邮费
	private TextView  tv_return;// 返回

	XcbGoods goods;
	
	private Handler voteHandler = null;
	private Runnable voteRunnable = null;
	private boolean isPauseTask = false;
	
	private LinearLayout ll__turn_to_me,ll_goods_introduce;
	private RelativeLayout rl_bs_bottom;
	
	private TextView tv_cp_txt,tv_share_to, tv_del_local, tv_del,  tv_report;
	
	private View tv_share_to_line, tv_del_line, tv_del_local_line, tv_cp_txt_line;
	
	private TextView tv_buy;
	RequestParams params;

	/**
	 * reqId picks the action: "0" opens clickFv at the given index, "1" opens a preview, "2" opens
	 * the more dialog and "3" forwards. Nothing happens when the message body does not parse to a
	 * PduShare.
	 */
	private void dealPduAction(RespData respData) { // 处理路线分享消息的操作
		GMsg msg = (GMsg) respData.getObj();
		PduShare p = null;
		String type = respData.getReqId();
		if (msg != null && !StringUtils.isEmpty(msg.getMsg())) {
			p = PduShare.fromJson(msg.getMsg());
		}
		if (p != null) {
			// 1：预览，自己的行程进入复制预览; 2：更多操作; 3：转发
			if ("0".equals(type)) {
				int index = respData.getIndex();
				clickFv(msg, index);
			} else if ("1".equals(type)) {
				// The sender's own trip opens the copy preview, and anyone else's opens the
				// other-user preview. Both close this screen.
				if (!StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(p.getUid())) {
					Intent intent = new Intent(mContext, LineProductCopyPreViewAct.class);
					intent.putExtra("tid", p.getTid());
					intent.putExtra("tp", p.getTp());
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(mContext, LineProductOtherPreViewAct.class);
					intent.putExtra("tid", p.getTid());
					intent.putExtra("tp", p.getTp());
					startActivity(intent);
					finish();
				}
			}
				
			else if ("2".equals(type)) {
				showMoreDialog(msg, p, null);
			} else if ("3".equals(type)) {
				if (StringUtils.isEmpty(msg.getGmid())) {// 若Gmid为空
				} else {
					MobclickAgent.onEvent(mContext, "XCB0243");
					Intent intent = new Intent(mContext, ShareForPullAct.class);
					intent.putExtra("msg", msg);
					startActivity(intent);
				}
			}
		}
	}

	
	/**
	 * Builds a new dialog on every call and keeps it in myDialog. Each action below dismisses it
	 * and sets myDialog back to null, so a later call always starts from a fresh dialog.
	 */
	public void showMoreDialog(final GMsg msg, final PduShare p, final String cpText) {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		// 关联布局
		myDialog.getWindow().setContentView(R.layout.dialog_msg_more);
		ll__turn_to_me = (LinearLayout) myDialog.findViewById(R.id.ll__turn_to_me);
		tv_cp_txt = (TextView) myDialog.getWindow().findViewById(R.id.tv_cp_txt);
		tv_cp_txt_line = (View) myDialog.getWindow().findViewById(R.id.tv_cp_txt_line);
		tv_share_to = (TextView) myDialog.getWindow().findViewById(R.id.tv_share_to);
		tv_share_to_line = (View) myDialog.getWindow().findViewById(R.id.tv_share_to_line);
		tv_del_local = (TextView) myDialog.getWindow().findViewById(R.id.tv_del_local);
		tv_del_local_line = (View) myDialog.getWindow().findViewById(R.id.tv_del_local_line);
		tv_del = (TextView) myDialog.getWindow().findViewById(R.id.tv_del);
		tv_del_line = (View) myDialog.getWindow().findViewById(R.id.tv_del_line);
		tv_report = (TextView) myDialog.getWindow().findViewById(R.id.tv_report);
		tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
		myDialog.setCanceledOnTouchOutside(true);
		// 是否允许转给自己
		if (msg != null && p != null && user != null && !StringUtils.isEmpty(user.getUoid()) && !user.getUoid().equals(p.getUid())) {
			ll__turn_to_me.setVisibility(View.GONE);
			ll__turn_to_me.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PduTurnToMeAct.class);
					intent.putExtra("ps", p);
					startActivity(intent);
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		// 是否可删除或本地删除
		boolean beOverTime = true;
		if (DateUtil.getSysTimeSecond() - msg.getLts() <= 120 * 1000) {
			beOverTime = false;
		}
		
		if (!StringUtils.isEmpty(cpText)) {
			tv_cp_txt.setVisibility(View.VISIBLE);
			tv_cp_txt_line.setVisibility(View.VISIBLE);
			tv_cp_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(cpText);
					DialogUtils.showMessage(mContext, getString(R.string.lb_text_copy));
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		// 是否分享此信息
		if ("110".equals(msg.getTp()) || "230".equals(msg.getTp()) || "30".equals(msg.getTp()) || gp != null && "25".equals(gp.getTp()) && "190".equals(msg.getTp()) 
			&& grpPayAmount <= 0) {
			tv_share_to.setVisibility(View.VISIBLE);
			tv_share_to_line.setVisibility(View.VISIBLE);
			tv_share_to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long count = 0;
					if(msg != null){
					 count = MsgBestDao.getGMsgBestCount(msg.getGmid());
					}
					// An admin's 230 or 30 message in a type-25 group goes to ShareForPullAct with
					// pType when the group allows changing the selection and the message is
					// neither selected nor stored as a best message. Every other message goes to
					// MyChatAct, and only when it has a mid.
					if(msg != null && gp != null && forbidden != null 
							&& "25".equals(gp.getTp()) && ("230".equals(msg.getTp()) || "30".equals(msg.getTp())) 
							&& "Y".equals(msg.getIsAdmin()) && "Y".equals(forbidden.getChangeSelected())
							&&0 == count&&!"Y".equals(msg.getIsSelected())){
						Intent intent = new Intent(mContext, ShareForPullAct.class);
						intent.putExtra("pType", "LocationVideoView");
						intent.putExtra("msg", msg);
						startActivity(intent);
						myDialog.dismiss();
						myDialog = null;
					}else{
						if (StringUtils.isEmpty(msg.getMid())) {// 若Mid为空
						} else {
							
							Intent intent = new Intent(mContext, MyChatAct.class);
							intent.putExtra("msg", msg);
							mContext.startActivity(intent);
							myDialog.dismiss();
							myDialog = null;
						}
					}
				}
			});
		}
		// 判断是否可以调用消息删除接口
		if (gp != null && user != null && user.getUoid() != null
				&& (!"10".equals(gp.getTp()) && user.getUoid().equals(gp.getOid()))
						|| ((user != null && user.getUoid() != null && msg != null && user.getUoid().equals(msg.getOid()) && !beOverTime))
						|| (user != null && msg != null && user.getUoid() != null
							&& adminIds != null && adminIds.size() > 0
							&& adminIds.contains(user.getUoid()) && !msg.getOid().equals(gp.getOid()))) {
			tv_del.setVisibility(View.VISIBLE);
			tv_del_line.setVisibility(View.VISIBLE);
			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion is skipped while messages are being inserted, so list positions are
					// not changed underneath the insert. The dialog is still dismissed either way.
					if (!isStartInsertMsgsRunnable){
						if(msgIndex.containsKey(msg.getGmid())){
							int index = msgIndex.get(msg.getGmid()).intValue();
							msgIndex.remove(msg.getGmid());
							// The stored index may no longer be in range, so the row is removed
							// only when it is. The key is dropped from msgIndex in both cases.
							if(index<msgs.size()){
								msgs.remove(index);
								adapter.notifyDataSetChanged();
							}
						}
						// Order here: mark the message "N" locally, drop its best-message record,
						// then ask the server to delete it through dgm.
						MsgDao.setGMsgSt(msg.getGmid(), "N");
						MsgBestDao.delGMsgBest(msg.getGmid());
						params = new RequestParams(http_url + "/app/groupMsg/v2/dgm");
						params.addBodyParameter("gmid", msg.getGmid());
						HttpUtil.getInstance().HttpPost(params, null, null,GroupChatAct.this);
					}
					myDialog.dismiss();
					myDialog = null;
				}
			});
		} else {
			// Local delete only marks the message "N" and removes the row. It never calls the
			// server and leaves the best-message record in place.
			tv_del_local.setVisibility(View.VISIBLE);
			tv_del_local_line.setVisibility(View.VISIBLE);
			tv_del_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isStartInsertMsgsRunnable){
						if(msgIndex.containsKey(msg.getGmid())){
							int index = msgIndex.get(msg.getGmid()).intValue();
							msgIndex.remove(msg.getGmid());
							if (index < msgs.size()) {
								msgs.remove(index);
								adapter.notifyDataSetChanged();
							}
						}
						MsgDao.setGMsgSt(msg.getGmid(), "N");
					}
					myDialog.dismiss();
					myDialog = null;
				}
			});
		}
		// 举报此条消息
		tv_report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ReportWebAct.class);
				intent.putExtra("msg", msg);
				startActivity(intent);
				myDialog.dismiss();
				myDialog = null;
			}
		});
		// 返回按钮
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				myDialog = null;
			}
		});
	}

	// 检查群是否存在，不存在则关闭界面
	private boolean checkGpIsExist() {
		boolean ret = true;
		// Closes the screen when the group is no longer stored locally. The notice is suppressed
		// when leaving a live session.
		if (GpDao.isExistGp(gno) == false) {
			ret = false;
			if (isExitLive == false) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp_men));
			}
			finish();
		}
		return ret;
	}

	/**
	 * 界面停止操作
	 */
	@Override
	protected void onPause() {
		isPauseTask = true;
		// 群通告停止
		if (voteHandler != null && voteRunnable != null) {
			voteHandler.removeCallbacks(voteRunnable);
			voteHandler = null;
			voteRunnable = null;
		}
		// 停止播放语音
		if ("YES".equals(isKeepGoing)) {
			Intent audioUiIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_START");
			audioUiIntent.putExtra("gmid", "");
			isKeepGoing = "NO";

		} else {
			Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
			this.stopService(playerIntent);
		}
		// 语音录制服务停止
		Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
		this.stopService(recorderIntent);
		Intent virtulIntent = new Intent(mContext, LiveVirtualProService.class);
		this.stopService(virtulIntent);
		
		// 群主离开时保存结束时间
		if (gp != null && "25".equals(gp.getTp()) && user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid())) {
			saveEndActionTime();
		}
		
		super.onPause();
	}

	/**
	 * 启动语音播放、视频下载、语音录制服务，检查付费或启动滚动通告
	 */
	@Override
	protected void onResume() {
		isPauseTask = false;
		/* 启动后台语音服务 */
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
		this.startService(playerIntent);
		Intent downIntent = new Intent(mContext, GroupDownVideoService.class);
		this.startService(downIntent);
		/* 启动后台录音语音服务 */
		Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
		this.startService(recorderIntent);
		// 需要付费的频道先请求验证
		if (gp != null && ("20".equals(gp.getTp()) || "21".equals(gp.getTp()) || "22".equals(gp.getTp()) || "25".equals(gp.getTp()))) {
			isRequiredPay = true;
			checkPayment(gno);
		} else {
			isRequiredPay = false;
			if (gp != null && gp.getTp() != null && "25".equals(gp.getTp()) && user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid())) {
				saveStartActionTime();
			}
			// 滚动通告
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					setupVote();
				}
			});
		}
		super.onResume();
	}
	
	// 请求发送栏状态
	private void getSendBarState() {
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/app/group/v2/ceppg");
			HttpUtil.getInstance().HttpPost(params, sendBarHandler, null,  this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	// 显示购买界面
	protected void showBuyView() {
		if( goods != null )
		{
			// 若有商品，则显示商品购买界面
			ll_goods_introduce.setVisibility(View.VISIBLE);
			rl_bs_bottom.setVisibility(View.VISIBLE);
			// intValue() truncates the price, so any price under 1, for example 0.5, shows the
			// no-price hint.
			if (Double.valueOf(goods.getSuggestPrice()).intValue() == 0) {
				tv_goods_price.setVisibility(View.INVISIBLE);
				tv_goods_no_price.setVisibility(View.VISIBLE);
			} else {
				SpannableString ss = null;
				if (goods != null && goods.getSuggestPrice() > 0) {
					ss = new SpannableString(mContext.getResources().getString(R.string.lb_price, String.valueOf((int)goods.getSuggestPrice())));
				} else {
					ss = new SpannableString(mContext.getResources().getString(R.string.lb_price, 0));
				}
				// Shrinks only the first character of the formatted price to 70% size.
				ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_goods_price.setText(ss);
				tv_goods_price_intro.setText(ss);
				tv_goods_price.setVisibility(View.VISIBLE);
				tv_goods_price_intro.setVisibility(View.VISIBLE);
				tv_goods_no_price.setVisibility(View.INVISIBLE);
			}
			// 有图片列表则直接显示第一张
			if (goods.getImgs() != null && goods.getImgs().size() > 0) {
				ImageLoader.getInstance().displayImage(goods.getImgs().get(0), iv_goods_img, ImageUtil.getImageOptionsInstance());
			} 
			// 转换图片
			else if (!StringUtils.isEmpty(goods.getPics())) {
				List<String> imgs = new ArrayList<String>();
				Type imgListType = new TypeToken<ArrayList<String>>() {
				}.getType();
				imgs = (ArrayList<String>) DataGson.getInstance().fromJson(goods.getPics(), imgListType);
				if (imgs != null && imgs.size() > 0) {
					ImageLoader.getInstance().displayImage(imgs.get(0), iv_goods_img, ImageUtil.getImageOptionsInstance());
				} else {
					iv_goods_img.setImageResource(R.drawable.empty);
				}
			} else {
				iv_goods_img.setImageResource(R.drawable.empty);
			}

			if (goods.getCon() != null) {
				tv_goods_intro.setText(goods.getCon());
				
			} else {
				tv_goods_intro.setText("");
			}
			if (goods.getShipping() != null) {
				tv_goods_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee, goods.getShipping()));
			} else {
				tv_goods_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee,getString(R.string.lb_ask_seller)));
			}
			tv_goods_store.setText(mContext.getResources().getString(
					R.string.lb_count_sale_store,
					String.valueOf(goods.getSaleCnt() < 0 ? 0 : goods.getSaleCnt()),
					String.valueOf(goods.getStoreCnt() < 0 ? 0 : goods.getStoreCnt())));
			
			// 购买按钮：匿名用户先登录，否则进入预下单
			tv_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click is logged before branching, so anonymous taps are counted too.
					Intent logAction = new Intent(mContext, LogActionService.class);
					logAction.putExtra("act", "PRODUCT_INTRODUCE_SHOPPING_100001");
					mContext.startService(logAction);
					
					// An anonymous token leads to the login screen and keeps this screen open. Any
					// other user goes to pre-order, and this screen is closed.
					if( !StringUtils.isEmpty(token_type) && "anony".equals(token_type))
					{
						Intent intent = new Intent(GroupChatAct.this, LoginSpeAct.class);
						startActivity(intent);
					}
					else
					{
						// 商品预交易
						Intent intent = new Intent(mContext, CreatePreOrderAct.class);
						intent.putExtra("prod", goods);
						startActivity(intent);
						finish();
					}
				}
		
			});
		}
	}


	/**
	 * 请求支付订单
	 * @param gpi
	 */
	public void reqGoodsPayOrder(final XcbGoodsPayInfo gpi) {
		if (gpi != null && !StringUtils.isEmpty(gpi.getOrderId())) {
			if (mApp.isNetworkConnected()) {
				// isLoading is set before posting. While it stays true, every payment method here
				// only shows msg_err_600 and sends nothing.
				if (!this.isLoading) {
					this.isLoading = true;
					RequestParams rParams;
					
					// skuId 含 discount 时走优惠订单接口
					if(gpi.getSkuId() != null && gpi.getSkuId().contains("discount"))
					{
						rParams = new RequestParams(http_url + "/app/order/v2/ppdo");
					}else{
						rParams = new RequestParams(http_url + "/app/order/v2/pspo");
					}
					rParams.addBodyParameter("poid", gpi.getOrderId());
					DialogUtils.showProgress("GroupChatAct", mContext, "", false);
					HttpUtil.getInstance().HttpPost(rParams, reqPayOrderHandler, null,this);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}

	/**
	 * 请求支付订单
	 * @param order
	 */
	public void NxPayOrder(final NxYearFeeOrder order) {
		if (order != null && !StringUtils.isEmpty(order.getOrderId())) {
			if (mApp.isNetworkConnected()) {
				if (!this.isLoading) {
					this.isLoading = true;
					RequestParams rParams = new RequestParams(http_url + "/app/order/v2/pgcfo");
					rParams.addBodyParameter("gcoid", order.getOrderId());
					DialogUtils.showProgress("GroupChatAct", mContext, "", false);
					HttpUtil.getInstance().HttpPost(rParams,nxPayOrderHandler, null, this);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}


	/**
	 * 请求支付订单
	 * @param po
	 */
	public void postPduLinePayment(PduOrder po) {
		if (po != null) {
			if (mApp.isNetworkConnected()) {
				if (!this.isLoading) {
					this.isLoading = true;
					// This request uses the SSL service URL resource instead of http_url.
					RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/app/order/v2/pcpo");
					// cpoid is added only when custripId is non-empty. Otherwise pcpo is posted
					// with no order id.
					if(!StringUtils.isEmpty(po.getCustripId()))
					{
						rParams.addBodyParameter("cpoid", po.getOrderId());
					}
					DialogUtils.showProgress("GroupChatAct", mContext, "", false);
					HttpUtil.getInstance().HttpPost(rParams,postPaymentHandler, null, this);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}
}
