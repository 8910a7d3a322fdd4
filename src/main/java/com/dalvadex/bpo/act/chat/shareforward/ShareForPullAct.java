/*
 * Shows a bottom sheet of share targets and carries out the one the user taps. onCreate copies the
 * intent extras into fields. initView then finds the views and builds the slide animations, and
 * initBtn picks which buttons to add from the "pType" extra, the "TYPE_SHARE" extra and the login
 * state. A tap ends in one of several actions: forwarding into the in-app chat, copying text to
 * the clipboard, SMS, a WeChat web page or text message, QQ or Qzone through the Tencent SDK, or a
 * server request that marks the message as best. shareToWx builds the payload in the shared title,
 * content, url and webUrl fields. It reads the message's tp code, or the group and cut_url extras
 * when there is no message, and for WeChat it loads the image with ImageLoader before sending.
 * Each exit slides the panel down first and finishes only after the same 300 ms delay, so the
 * panel is never cut off halfway.
 */
package com.dalvadex.bpo.act.chat.shareforward;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.play.share.ShareToPduPlayAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgBestDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.contacts.MyFriend;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LiveRoomAd;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.PduShare;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.model.news.NewsMsg;
import com.dalvadex.bpo.model.pdu.MyPdu;
import com.dalvadex.bpo.service.PushLimitService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.utils.WxShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 从下面弹出的分享操作页面
 */
public class ShareForPullAct extends BaseAct implements HttpUtil.HttpCallBack {

	/**
	 * Also used as the key for the progress dialog that DialogUtils opens and closes during image
	 * loading.
	 */
	public static final String         TAG = ShareForPullAct.class.getSimpleName();
	// 行程赞
	public static final String TYPE_TRIP_MINE         = "TYPE_TRIP_MIME";
	// 赞的行程或能量步行
	public static final String TYPE_TRIP_VOTE         = "TYPE_TRIP_VOTE";
	// 秒杀
	public static final String TYPE_SECKILL           = "TYPE_SECKILL";
	//店员分享商品
	public static final String TYPE_XCB_SHOP_GUIDE    = "TYPE_XCB_SHOP_GUIDE";
	//晒PDU
	public static final String TYPE_XCB_PDU_SHARE_TO  = "TYPE_XCB_PDU_SHARE_TO";
	//砍价商品
	public static final String TYPE_CUT_PRICE	      = "TYPE_CUT_PRICE";

	// 非业务
	private String      type;
	/**
	 * The sliding panel that holds both button rows and the cancel label; all show and hide
	 * animations run on it.
	 */
	private LinearLayout ll_pull;
	private TextView     tv_cancel;
	/**
	 * These two views are reassigned by every add method, so they only ever point at the most
	 * recently inflated button.
	 */
	private ImageView    iv_icon;
	private TextView     tv_ic_text;
	private LayoutInflater mInflater;
	/**
	 * Used both as the animation duration and as the delay before hiding or finishing, which keeps
	 * the two in step.
	 */
	private int aminDuration = 300;

	// 业务类数据流
	private HorizontalScrollView hsv_biz_btns;
	/**
	 * Top row, inside the horizontal scroll view, for business actions such as marking a message
	 * as best. It stays hidden unless initBtn makes it visible.
	 */
	private LinearLayout         ll_biz_btns;
	private View                 view_line;

	// 正常的分享
	private LinearLayout ll_nml_btns;

	// view_bg
	private View view_bg;

	// 消息对象
	private GMsg   msg;
	/**
	 * The group passed in by the caller. It decides the group-card share branch in shareToWx, the
	 * extras forwarded to chat, and the text built by copyText.
	 */
	private XcbGp  gp;
	private String tid;
	private String uid;
	private String isAdmin;
	/**
	 * The most recently inflated button. Click listeners use their own view argument rather than
	 * this field, because it is overwritten on each add.
	 */
	View           btn;

	/**
	 * Read from the "url" extra. It is the web link for the goods share (tp "11") and, when there
	 * is no message, the trigger for the plain web share branch.
	 */
	private String cut_url;
	private String oid;
	private String shareTips;
	private String web_title;
	private String gpNm;
	private String date;
	private String lv_type;
	/**
	 * Holds the system clipboard. onCreate clears any plain-text clip, and copyText writes the
	 * share text into it.
	 */
	private ClipboardManager clipboard;
	private AlertDialog      aDialog;

	/**
	 * Scratch fields that shareToWx fills before starting an asynchronous image load. The load
	 * listener reads them when it completes, so they hold the values from the most recent tap.
	 */
	String title;
	String content;
	String url;
	String webUrl;
	
	private Animation bShowAction;
	private Animation bHiddenAction;
	/**
	 * Set in onDestroy; image-load completions check it so that nothing is sent to WeChat after
	 * the activity is gone.
	 */
	private boolean isStop = false;
	/**
	 * Stays null unless the stored login has a non-empty token type. The value "anony" sends the
	 * chat-forward button to the login screen instead.
	 */
	private String token_type = null;

	/**
	 * These guards stop repeated taps from sending the request twice. They are set before posting
	 * and never cleared in this class, so each instance sends at most one request of each kind.
	 */
	private boolean isDoingBest   = false;
	private boolean isDoingGlobal = false;

	/**
	 * Reads every extra before building the UI, because initBtn and the click handlers depend on
	 * type, lv_type, oid, msg and gp. It also empties a plain-text clipboard so that an older clip
	 * is not mistaken for the copy made here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_share_for_pull);
		mInflater = LayoutInflater.from(mContext);
		type = getIntent().getStringExtra("pType");
		msg = (GMsg) getIntent().getSerializableExtra("msg");
		gp = (XcbGp) getIntent().getSerializableExtra("gp");
		tid = getIntent().getStringExtra("tid");
		uid = getIntent().getStringExtra("uid");
		isAdmin = getIntent().getStringExtra("isAdmin");
		cut_url = getIntent().getStringExtra("url");
		oid = getIntent().getStringExtra("oid");
		//分享输入信息
		shareTips = getIntent().getStringExtra("shareTips");
		web_title = getIntent().getStringExtra("web_title");
		gpNm = getIntent().getStringExtra("gpNm");
		date = getIntent().getStringExtra("date");
		//直播间是否分享到群
		lv_type = getIntent().getStringExtra("TYPE_SHARE");
		// The token type only matters to the chat-forward button; if there is no stored login,
		// token_type stays null and forwarding is allowed.
		LoginResponse loginResponse = LoginDao.getLoginInfo();
		if (loginResponse != null) {
			if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
				token_type = loginResponse.getToken_type();
			}
		}

		//复制剪贴板
		clipboard=(ClipboardManager)getSystemService(Context.
				CLIPBOARD_SERVICE);

		//先清空剪贴板
		if(clipboard.hasPrimaryClip() && clipboard.
				getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
			clipboard.setPrimaryClip(ClipData.newPlainText(null,null));

		// initView must run first. initBtn adds buttons to layouts found there, and the line after
		// it uses bShowAction, which is also created there.
		initView();
		initBtn();
		// Attaching the show animation and then making the panel visible makes it slide up from
		// one panel height below into place.
		ll_pull.setAnimation(bShowAction);
        ll_pull.setVisibility(View.VISIBLE);
	}

	/**
	 * initView
	 */
	void initView() {
		// Binds the panel views, creates both slide animations and makes both the cancel label and
		// the dimmed background close the sheet with the hide animation.
		ll_pull = (LinearLayout) findViewById(R.id.ll_pull);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		view_bg = findViewById(R.id.view_bg);

		//动画
		bShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0f,TranslateAnimation.RELATIVE_TO_SELF, 0f,TranslateAnimation.RELATIVE_TO_SELF,
				1, TranslateAnimation.RELATIVE_TO_SELF, 0f);

		// The show animation above moves Y from 1 to 0 in units of the panel's own height. This
		// one goes from 0 to 1, so the panel slides down out of view.
		bHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
				0f,TranslateAnimation.RELATIVE_TO_SELF, 0f,TranslateAnimation.RELATIVE_TO_SELF,
				0f, TranslateAnimation.RELATIVE_TO_SELF, 1);

		bShowAction.setDuration(aminDuration);
		bHiddenAction.setDuration(aminDuration);

		// The cancel label and the background outside the panel behave the same way: slide out,
		// then finish.
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				hidBtnAndFinish();
			}
		});
		view_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消
				hidBtnAndFinish();
			}
		});

		// These rows receive the buttons; the top row and its divider start hidden in the layout
		// unless a branch below shows them.
		hsv_biz_btns = (HorizontalScrollView) findViewById(R.id.hsv_biz_btns);
		ll_biz_btns = (LinearLayout) findViewById(R.id.ll_biz_btns);
		view_line = findViewById(R.id.view_line);
		ll_nml_btns = (LinearLayout) findViewById(R.id.ll_nml_btns);
	}

	/**
	 * initBtn
	 */
	private void initBtn() {
		// With no pType, the default set is added in this order: optional copy, chat forward,
		// WeChat chat, WeChat moments, QQ, and Qzone only when no oid was passed. The order of the
		// add calls is the on-screen order.
		if(StringUtils.isEmpty(type)){
			// The copy button appears only for the two live-room group share modes, because
			// copyText needs group data.
			if(!StringUtils.isEmpty(lv_type) && (lv_type.equals("LIVEROOM_SHARE_OTHER_GROUP") || lv_type.equals
					("TYPE_LIVEROOM_SHARE_BEST_GROUP"))){
				// 添加复制分享文案
				addCopyShare();
			}
			addInnerShare();
			addWxShare();
			addWxFriendCircle();
			addQQFriendsShare();
			if(oid == null){
				addQQZoneShare();
			}
		}else{
			// Each known pType gets its own button set, and an unrecognised pType adds no buttons
			// at all.
			if (TYPE_SECKILL.equals(type)) {
				// 秒杀s
				addInnerShare();
			}else if(TYPE_TRIP_VOTE.equals(type)){
				addInnerShare();
			}else if(TYPE_TRIP_MINE.equals(type)){
				hsv_biz_btns.setVisibility(View.VISIBLE);
				view_line.setVisibility(View.VISIBLE);
				// With no stored login user this branch adds nothing to either row. Forwarding to
				// chat is offered only when the user's uoid equals the uid extra, while both
				// WeChat buttons appear for any logged-in user.
				LoginUser loginUser = UserProfileDao.getLoginUserInfo();
				if (loginUser != null) {
					if (!StringUtils.isEmpty(loginUser.getUoid()) && loginUser.getUoid().equals
							(uid)) {
						addInnerShare();
					}
					// 赞主人的行程
					addWxShare();
					addWxFriendCircle();
				}
			}else if (TYPE_XCB_PDU_SHARE_TO.equals(type)) {
				// 分享PDU
				addInnerShare();
				addWxShare();
				addWxFriendCircle();
			} else if("TripShareView".equals(type)){
				// 能量步行
				LoginUser loginUser = UserProfileDao.getLoginUserInfo();
				// Stays 0 when there is no message, but the condition below also requires a
				// message, so the best button is never shown without one.
				long bestCount = 0;
				if(msg!=null){
					bestCount = MsgBestDao.getGMsgBestCount(msg.getGmid());
				}
				// The best button goes in the top row only when the caller marks the user as admin
				// ("Y"), no best record exists locally for this gmid, and the message is not
				// already flagged as selected.
				if (msg != null && "Y".equals(isAdmin) && bestCount == 0 && !"Y".equals(msg
						.getIsSelected())) {
					hsv_biz_btns.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
					//设置精华区
					shareToBestTop();
				}
				// 分享给好友
				addInnerShare();
				addWxShare();
				addWxFriendCircle();
				addQQFriendsShare();
				addQQZoneShare();
			}else if("LocationVideoView".equals(type)){
				// 播放器
				//分享给好友
				addInnerShare();
				// In the video player case the best button goes in the bottom row, without the
				// admin or already-selected checks used for TripShareView.
				shareToBestBottom();
				addWxShare();
				addWxFriendCircle();
				addQQFriendsShare();
				addQQZoneShare();
			}else if(TYPE_CUT_PRICE.equals(type)){
				// The cut-price mode only offers external targets, with no chat forward.
				addWxShare();
				addWxFriendCircle();
				addQQFriendsShare();
				addQQZoneShare();
			}
		}
	}

	/**
	 * Slides the panel out and hides it once the animation ends, but keeps the activity open, so a
	 * following dialog or progress indicator can still show.
	 */
	private void hidBtn(){
		ll_pull.startAnimation(bHiddenAction);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

                ll_pull.setVisibility(View.GONE);
			}
		}, aminDuration);
	}
	/**
	 * Same slide-out as hidBtn, followed by finish() after the animation duration, so the activity
	 * closes only once the panel is fully off screen.
	 */
	private void hidBtnAndFinish(){
		ll_pull.startAnimation(bHiddenAction);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ll_pull.setVisibility(View.GONE);
				ShareForPullAct.this.finish();
			}
		}, aminDuration);
	}

	/**
	 * addInnerShare
	 */
	private void addInnerShare() {
		// Every add method follows the same steps: inflate the shared item layout with no parent,
		// set its icon and label, tag it with msg, attach a listener and append it to a row.
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_pull_send_xcb_group);
		tv_ic_text.setText(R.string.lb_share_to_friend);
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享给好友，匿名用户先登录
				if(!StringUtils.isEmpty(token_type) && "anony".equals(token_type)){
					startActivity(new Intent(ShareForPullAct.this, LoginSpeAct.class));
					ShareForPullAct.this.finish();
				}else{
					Intent intent = new Intent(mContext, MyChatAct.class);
					// The message comes from the view tag, which was set to msg when the button
					// was created.
					intent.putExtra("msg", (GMsg) v.getTag());
					intent.putExtra("tid", tid);
					// The three lv_type checks below match distinct values, so at most one
					// applies. Each needs gp with a non-empty gno, and each builds the broadcast
					// action by appending the gno, e.g. gno "123" gives
					// "ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_123".
					if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils
							.isEmpty(lv_type) && lv_type.equals("LIVEROOM_SHARE_OTHER_GROUP")){
						intent.putExtra("gp", gp);
						intent.putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP");
						intent.putExtra("bcType", "ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_" + gp.getGno());
					}
					if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils
							.isEmpty(lv_type) && lv_type.equals("TYPE_LIVEROOM_SHARE_BEST_GROUP")){
						intent.putExtra("gp", gp);
						intent.putExtra("TYPE_SHARE", "TYPE_LIVEROOM_SHARE_BEST_GROUP");
						// Unlike the live-room action above, there is no separator before the gno
						// here, so gno "123" gives "ACTION_LIVE_BEST_SHARE_TO_GROUP123".
						intent.putExtra("bcType", "ACTION_LIVE_BEST_SHARE_TO_GROUP" + gp.getGno());
					}
					if(gp != null && !StringUtils.isEmpty(gp.getGno()) && !StringUtils
							.isEmpty(lv_type) && lv_type.equals("TYPE_GROUP_CARD_SHARE_OTHER_GROUP")){
						intent.putExtra("gp", gp);
						intent.putExtra("TYPE_SHARE", "TYPE_GROUP_CARD_SHARE_OTHER_GROUP");
						// The group-card mode also sends the source gno as "fGno", next to the
						// same gno embedded in bcType.
						intent.putExtra("fGno", gp.getGno());
						intent.putExtra("bcType", "ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP" + gp.getGno());
					}
					// oid is forwarded only when non-empty; initBtn also uses the null check on
					// oid to leave out the Qzone button.
					if(!StringUtils.isEmpty(oid)){
						intent.putExtra("oid",oid);
					}
					mContext.startActivity(intent);
					ShareForPullAct.this.finish();
				}
			}
		});
		ll_nml_btns.addView(btn);
	}

	/**
	 * addCopyShare
	 */
	private void addCopyShare() {
		// Copy button for the live-room group share modes; a tap hands off to copyText, which
		// needs gp to carry both a name and a gno.
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_copy_share);
		tv_ic_text.setText(getString(R.string.lb_copy));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 复制分享文案
				copyText();
			}
		});
		ll_nml_btns.addView(btn);
	}

	/**
	 * Adds an SMS button whose tap opens the messaging app through shareSms, with shareTips as the
	 * draft body when present.
	 */
	private void addSmsShare(){
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_invite_sms);
		tv_ic_text.setText(getString(R.string.lb_sms_invite));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSms();
			}
		});
		ll_nml_btns.addView(btn);
	}

	/**
	 * Whether WeChat is installed is checked when the button is tapped, not when it is created, so
	 * the button always appears and shows a message if the app is missing.
	 */
	private void addWxShare() {
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_pull_wx);
		tv_ic_text.setText(getString(R.string.lb_wx_friend));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mApp.api.isWXAppInstalled()) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_wx_installed));
				} else {
					// 微信好友
					shareToWx(1,false);
				}
			}
		});
		ll_nml_btns.addView(btn);
	}

	private void addWxFriendCircle() {
		// The moments button is added only when the WeChat API level reported by the SDK is at
		// least this value; otherwise the row simply has no moments entry.
		if (mApp.api.getWXAppSupportAPI() >= 553779201) {
			btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
			iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
			tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
			iv_icon.setImageResource(R.drawable.icon_pull_wx_friend_circle);
			tv_ic_text.setText(getString(R.string.lb_wx_friend_cricle));
			// This button is not tagged with msg; shareToWx reads the msg field directly, so no
			// tag is needed.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 分享微信朋友圈
					if (!mApp.api.isWXAppInstalled()) {
						DialogUtils.showMessage(mContext,getString(R.string.msg_wx_installed));
					} else {
						// 微信朋友圈
						shareToWx(1, true);
					}
				}
			});
			ll_nml_btns.addView(btn);
		}
	}

	/**
	 * Type 2 routes through shareToWx into shareToQQ after the QQ client check in MyApp.
	 */
	private void addQQFriendsShare(){
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_pull_qq);
		tv_ic_text.setText(getString(R.string.lb_qq_friend));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApp.isQQClientAvailable(mContext)) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_qq_installed));
				} else {
					// QQ好友
					shareToWx(2, false);
				}
			}
		});
		ll_nml_btns.addView(btn);
	}

	/**
	 * Type 3 routes through shareToWx into shareToQQZone, with the same QQ client check as the QQ
	 * button.
	 */
	private void addQQZoneShare(){
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_pull_qzone);
		tv_ic_text.setText(getString(R.string.msg_qq_zone));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MyApp.isQQClientAvailable(mContext)) {
					DialogUtils.showMessage(mContext, getString(R.string.msg_qq_installed));
				} else {
					// QQ空间
					shareToWx(3, false);
				}
			}
		});
		ll_nml_btns.addView(btn);
	}

	/**
	 * PDU 参与播放
	 */
	private void addPduPlayShare() {
		// Top-row button that opens the play screen for a shared PDU. It passes the name, rc and
		// tid parsed from the message body, or no extras if the body is empty or does not parse.
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_share_pdu_play);
		tv_ic_text.setText(getString(R.string.lb_pdu_play));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPdu p = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					p = MyPdu.fromJson(msg.getMsg());
				}
				Intent intent = new Intent(mContext, ShareToPduPlayAct.class);
				if (p != null) {
					intent.putExtra("name", p.getName());
					intent.putExtra("rc", p.getRc());
					intent.putExtra("tid", p.getTid());
				}
				startActivity(intent);
				ShareForPullAct.this.finish();
			}
		});
		ll_biz_btns.addView(btn);
	}


	/**
	 * shareToWx
	 * 
	 * @param type
	 *            1微信2QQ好友3QQ空间
	 */
	private void shareToWx(final int type,final boolean isTimeline) {
		if (msg != null && !StringUtils.isEmpty(msg.getTp())) {
			if ("10".equals(msg.getTp())) {
				TripShare ts = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					// If the body is empty or fromJson returns null, this branch sends nothing and
					// the sheet stays open.
					ts = TripShare.fromJson(msg.getMsg());
				}
				if (ts != null) {
					if (msg != null && !StringUtils.isEmpty(msg.getNm())) {
						// Content is the sender's name followed by the suffix resource. The trip
						// text becomes the title, and the first image, if any, becomes the
						// thumbnail.
						content = msg.getNm() + getString(R.string.lb_whose_share);
					} else {
						content = "";
					}
					if (!StringUtils.isEmpty(ts.getCon())) {
						title = ts.getCon();
					} else {
						title = "";
					}
					if (ts.getImgs() != null && ts.getImgs().size() > 0) {
						url = ts.getImgs().get(0);
					} else {
						url = null;
					}
					if (!StringUtils.isEmpty(msg.getMid())) {
						// The web link comes from the wx_share format string with the message mid
						// filled in; with no mid it is empty.
						webUrl = getString(R.string.wx_share, msg.getMid());
					} else {
						webUrl = "";
					}
					if (1 == type) {
						// The WeChat share needs a thumbnail bitmap, so it waits for the image
						// load. When there is no image URL this tap sends nothing to WeChat.
						if(!StringUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									// The panel slides away without finishing, so the progress
									// indicator stays on screen while the image loads.
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// A failed or cancelled load closes the progress indicator and
									// the activity without sending anything.
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// Skips sending when onDestroy has already run, so a late load
									// cannot post a share from a dead activity.
									if(!isStop){
										DialogUtils.disProgress(TAG);
										WxShareUtil.sendWebPageToWx(mApp, mContext, title,
												content, webUrl, loadedImage,isTimeline);
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}
					} else if (2 == type) {
						shareToQQ(title, content, webUrl, url);
					} else if (3 == type) {
						// Qzone receives every trip image, while the other branches pass a
						// one-item list holding the thumbnail URL.
						ArrayList<String> imgs = new ArrayList<String>();
						if(ts!=null && ts.getImgs()!=null){
							for (String u:ts.getImgs()){
								imgs.add(u);
							}
						}
						shareToQQZone(title, content, webUrl, imgs);
					}
				}
				// PDU分享
			} else if ("50".equals(msg.getTp())) {
				// PDU share: name, description, background image and the "su" link fill title,
				// content, thumbnail and web link, and each missing value becomes "" or null.
				PduShare ps = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					ps = PduShare.fromJson(msg.getMsg());
				}
				if (ps != null) {
					if (!StringUtils.isEmpty(ps.getName())) {
						title = ps.getName();
					} else {
						title = "";
					}
					if (!StringUtils.isEmpty(ps.getDesc())) {
						content = ps.getDesc();
					} else {
						content = "";
					}
					if (!StringUtils.isEmpty(ps.getBg())) {
						url = ps.getBg();
					} else {
						url = null;
					}
					if (!StringUtils.isEmpty(ps.getSu())) {
						webUrl = ps.getSu();
					} else {
						webUrl = null;
					}
					if (1 == type) {
						if(!StringUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(!isStop){
										DialogUtils.disProgress(TAG);
										WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl,
												loadedImage,isTimeline);
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}
					} else if (2 == type) {
						shareToQQ(title, content, webUrl, url);
					} else if (3 == type) {
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(url);
						shareToQQZone(title, content, webUrl, imgs);
					}
				}
				// 直播间
			} else if ("100".equals(msg.getTp())) {
				// A non-empty web_title extra overrides the ad's own "pub" value as the title; the
				// ad title becomes the content.
				LiveRoomAd ad = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					ad = LiveRoomAd.fromJson(msg.getMsg());
				}
				if (ad != null) {
					if (!StringUtils.isEmpty(web_title)) {
						title = web_title;
					} else  if (!StringUtils.isEmpty(ad.getPub())) {
						title = ad.getPub();
					} else {
						title = "";
					}
					if (!StringUtils.isEmpty(ad.getTitle())) {
						content = ad.getTitle();
					} else {
						content = "";
					}
					if (!StringUtils.isEmpty(ad.getPic())) {
						url = ad.getPic();
					} else {
						url = null;
					}
					if (!StringUtils.isEmpty(ad.getShareURL())) {
						webUrl = ad.getShareURL();
					} else {
						webUrl = null;
					}
					if (1 == type) {
						if(!StringUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(!isStop){
										DialogUtils.disProgress(TAG);
										WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl,
												loadedImage,isTimeline);
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}
					} else if (2 == type) {
						shareToQQ(title, content, webUrl, url);
					} else if (3 == type) {
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(url);
						shareToQQZone(title, content, webUrl, imgs);
					}
				}

			}  else if ("90".equals(msg.getTp())) {
				// Unlike the branches above, a missing title or summary here becomes null rather
				// than "".
				NewsMsg newsMsg = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					newsMsg = NewsMsg.fromJson(msg.getMsg());
				}
				if (newsMsg != null) {
					if (!StringUtils.isEmpty(newsMsg.getTitle())) {
						title = newsMsg.getTitle();
					} else  {
						title = null;
					}
					if (!StringUtils.isEmpty(newsMsg.getLm())) {
						content = newsMsg.getLm();
					} else  {
						content = null;
					}
					if (!StringUtils.isEmpty(newsMsg.getPic())) {
						url = newsMsg.getPic();
					} else {
						url = null;
					}
					if (!StringUtils.isEmpty(newsMsg.getUrl())) {
						if(!StringUtils.isEmpty(newsMsg.getGno())){
							// When the item belongs to a group, the link is rebuilt as the service
							// base plus the news_share path, then "&gno=", "&title=" and "&val="
							// with the title and original URL form-encoded. For example, a URL
							// "a&b=c" is sent as "a%26b%3Dc" and a space in the title becomes "+".
							// UTF-8 is a charset every Java platform must support, so the catch is
							// not expected to run.
							try {
								webUrl = getString(R.string.http_service_url) + getString(R.string
										.news_share) +"&gno="
										+newsMsg.getGno()+"&title="+(title != null ? URLEncoder.encode(title,"UTF-8") : title)+
										"&val="+URLEncoder.encode(newsMsg.getUrl(),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}else{
							webUrl = newsMsg.getUrl();
						}
					}else {
						webUrl = null;
					}

					if (1 == type) {
						if(!StringUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(!isStop){
										DialogUtils.disProgress(TAG);
										WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl,
												loadedImage,isTimeline);
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}
					} else if (2 == type) {
						shareToQQ(title, content, webUrl, url);
					} else if (3 == type) {
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(url);
						shareToQQZone(title, content, webUrl, imgs);
					}
				}

				// 个人卡
			} else if ("40".equals(msg.getTp())) {
				// Personal card: share type "U" builds a card link from the user number, with the
				// name as both title and summary. Any other non-empty type is sent as plain text
				// with no title, image or link, and an empty type only clears the link.
				MyFriend myFriend = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					myFriend = MyFriend.fromJson(msg.getMsg());
				}
				if (myFriend != null) {
					if (!StringUtils.isEmpty(myFriend.getShareType())) {
						if("U".equals(myFriend.getShareType())){
							// The link is a fixed card path followed by the friend's number.
							webUrl ="http://xcb3.vendor.example/app/card/p/"+myFriend.getNo() ;
							if(!StringUtils.isEmpty(myFriend.getNm())){
								title = myFriend.getNm() ;
							}else{
								title = null ;
							}
							if(!StringUtils.isEmpty(myFriend.getNm())){
								content = myFriend.getNm() ;
							}else{
								content = null ;
							}
							if(!StringUtils.isEmpty(myFriend.getImg())){
								url = myFriend.getImg() ;
							}else{
								url = null ;
							}
						}else{
							url = null ;
							title = null ;
							webUrl = null ;
							content = myFriend.getShareType() ;
						}
					} else {
						webUrl = null;
					}

					if (1 == type) {
						// Unlike other branches, a card with no image still goes to WeChat, as a
						// plain text message holding content.
						if(!StringUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(!isStop){
										DialogUtils.disProgress(TAG);
										WxShareUtil.sendWebPageToWx(mApp, mContext, title, content,
												webUrl, loadedImage,isTimeline);
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}else {
							WxShareUtil.sendTextToWx(mApp, mContext, content, isTimeline);
							finish();
						}
					} else if (2 == type) {
						// With no link, the QQ and Qzone targets both fall back to the system
						// text-share intent through shareQQ.
						if (StringUtils.isEmpty(webUrl)) {
							shareQQ(content);
						} else {
							shareToQQ(title, content, webUrl, url);
						}
					} else if (3 == type) {
						if (StringUtils.isEmpty(webUrl)) {
							shareQQ(content);
						} else {
							ArrayList<String> imgs = new ArrayList<String>();
							imgs.add(url);
							shareToQQZone(title, content, webUrl, imgs);
						}
					}
				}
				// 普通商品
			} else if ("11".equals(msg.getTp())) {
				// Goods share: the title is a fixed resource string, the content is the goods
				// text, the thumbnail is the first image and the link is cut_url.
				XcbGoods goods = null;
				if (!StringUtils.isEmpty(msg.getMsg())) {
					goods = XcbGoods.fromJson(msg.getMsg());
				}
				if (goods != null) {
					if (!StringUtils.isEmpty(goods.getCon())) {
						content = goods.getCon();
					} else {
						content = null;
					}
					title = getString(R.string.lb_goods_cut_activity);
					if (goods.getImgs() != null && goods.getImgs().size() > 0) {
						url = goods.getImgs().get(0);
					} else {
						url = null;
					}
					if (!StringUtils.isEmpty(cut_url)) {
						webUrl = cut_url;
					} else {
						webUrl = null;
					}
					if (1 == type) {
						if(!StringUtils.isEmpty(url)){
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(!isStop){
										DialogUtils.disProgress(TAG);
										// For moments the goods text is passed in the title slot
										// and the fixed string in the description slot; the chat
										// share keeps the usual order.
										if(!isTimeline){
											WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl,
													loadedImage,isTimeline);
										}else{
											WxShareUtil.sendWebPageToWx(mApp, mContext, content, title, webUrl,
													loadedImage,isTimeline);
										}
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}
					} else if (2 == type) {
						shareToQQ(title, content, webUrl, url);
					} else if (3 == type) {
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(url);
						// Qzone also gets the goods text as its title and the fixed string as its
						// summary, while shareToQQ above keeps the normal order.
						shareToQQZone(content, title, webUrl, imgs);
					}
				}
			}
			// 这里分享的是群主题和自然数分享
		}else{
			// Group card share, used only when gp has tp "25": the group name is the title, gpNm
			// plus a suffix resource is the content, and the group icon is the thumbnail.
			if(gp!=null && !StringUtils.isEmpty(gp.getTp()) && "25".equals(gp.getTp())){
				//能美万象
				if(gp!=null){
					if(!StringUtils.isEmpty(gp.getNm())){
						title = gp.getNm();
					}else{
						title = "" ;
					}
					if(!StringUtils.isEmpty(gpNm)){
						content = gpNm+getString(R.string.lb_whose_live);
					}else{
						content = "" ;
					}
					if(!StringUtils.isEmpty(gp.getIco())){
						url = gp.getIco() ;
					}else{
						url = null ;
					}
					if(!StringUtils.isEmpty(gp.getGno())){
						// The link is the service base plus "/app/card/g/" and the gno, e.g. gno
						// "88" gives base + "/app/card/g/88". A non-empty date extra is added as a
						// "selDate" query parameter.
						if(!StringUtils.isEmpty(date)){
							webUrl = getString(R.string.http_service_url)+"/app/card/g/"+gp.getGno()+"?selDate="+date;
						}else{
							webUrl = getString(R.string.http_service_url)+"/app/card/g/"+gp.getGno();
						}
					}else{
						webUrl = null ;
					}
					if (1 == type) {
						if (!StringUtils.isEmpty(url)) {
							ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									DialogUtils.showProgress(TAG, mContext, "", false);
									hidBtn();
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									DialogUtils.disProgress(TAG);
									finish();
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									if(!isStop){
										DialogUtils.disProgress(TAG);
										WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl, loadedImage,isTimeline);
										finish();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									DialogUtils.disProgress(TAG);
									finish();
								}
							});
						}
					} else if (2 == type) {
						shareToQQ(title, content, webUrl, url);
					} else if (3 == type) {
						ArrayList<String> imgs = new ArrayList<String>();
						imgs.add(url);
						shareToQQZone(title, content, webUrl, imgs);
					}
				}
			}
			// 助农分享
			if (!StringUtils.isEmpty(cut_url)) {
				if (!StringUtils.isEmpty(web_title)) {
					title = web_title;
					content = web_title;
				} else {
					title = getString(R.string.lb_zn_share);
					content = getString(R.string.lb_zn_share);
				}
				// This branch always uses a fixed thumbnail address, so the image-load path is
				// always taken for WeChat.
				url = "http://www.vendor.example/xcb3/images/download/xcb.png";

				if (!StringUtils.isEmpty(cut_url)) {
					webUrl = cut_url;
				} else {
					webUrl = null;
				}
				if (1 == type) {
					if (!StringUtils.isEmpty(url)) {
						ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								DialogUtils.showProgress(TAG, mContext, "", false);
								hidBtn();
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								DialogUtils.disProgress(TAG);
								finish();
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if(!isStop){
									DialogUtils.disProgress(TAG);
									WxShareUtil.sendWebPageToWx(mApp, mContext, title, content, webUrl, loadedImage,isTimeline);
									finish();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								DialogUtils.disProgress(TAG);
								finish();
							}
						});
					}
				} else if (2 == type) {
					shareToQQ(title, content, webUrl, url);
				} else if (3 == type) {
					ArrayList<String> imgs = new ArrayList<String>();
					imgs.add(url);
					shareToQQZone(title, content, webUrl, imgs);
				}
			}
		}
	}

	/**
	 * Copies a share text made of gpNm, the group name and the gno into the lb_copy_share format,
	 * then shows the dialog with the same text. It does nothing unless gp has both a name and a
	 * gno.
	 */
	public void copyText(){
		if(gp!=null && !StringUtils.isEmpty(gp.getNm())){
			String name = gp.getNm()	;
			if(!StringUtils.isEmpty(gp.getGno())){
				String gno = gp.getGno();
				if(StringUtils.isEmpty(gpNm)){
					// Leaves the field as "" afterwards, so that the formatted text never contains
					// "null" for a missing name.
					gpNm = "" ;
				}
				String content = mContext.getString(R.string.lb_copy_share,gpNm,name,gno);
				clipboard.setText(content);
				showDialog(content);
				// The panel slides out but the activity stays open; the dialog's dismiss listener
				// finishes it later.
				hidBtn();
			}
		}
	}

	/**
	 * Shows a dialog with the copied text and buttons to close it or to send the text to WeChat or
	 * QQ. Every path that dismisses it ends the activity. An empty text shows nothing and leaves
	 * the activity open.
	 */
	private void showDialog(final String text){

		if(!StringUtils.isEmpty(text)){
			aDialog = new AlertDialog.Builder(mContext).create();
			aDialog.show();
			// The custom layout is set only after show(), because AlertDialog installs its own
			// content when first shown and would replace a layout set earlier.
			aDialog.getWindow().setContentView(R.layout.dialog_show_choose_style);
			TextView content = (TextView) aDialog.findViewById(R.id.tv_content);
			content.setText(text);

			aDialog.getWindow().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The close button finishes only while the dialog is still showing, which
					// stops a second tap from acting after dismissal.
					if (aDialog != null && aDialog.isShowing()) {
						aDialog.dismiss();
						ShareForPullAct.this.finish();
					}
				}
			});
			aDialog.getWindow().findViewById(R.id.rl_wechat).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing also fires the dismiss listener below, which calls finish as
					// well; finishing twice has no extra effect.
					aDialog.dismiss();
					WxShareUtil.sendTextToWx(mApp, mContext, text, false);
					ShareForPullAct.this.finish();
				}
			});
			aDialog.getWindow().findViewById(R.id.rl_qq).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aDialog.dismiss();
					shareQQ(text);
				}
			});
			// Covers dismissal by back or an outside touch, so the activity never stays open
			// behind a closed dialog.
			aDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ShareForPullAct.this.finish();
				}
			});
		}
	}

	/**
	 * Opens the SMS composer with no recipient and shareTips as the draft when present, then
	 * closes the sheet.
	 */
	public void shareSms(){
		Uri smsToUri = Uri.parse("smsto:");  
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri); 
		if(!StringUtils.isEmpty(shareTips)){
			intent.putExtra("sms_body", shareTips);  
		}
		mContext.startActivity(intent);
		ShareForPullAct.this.finish();
	}
	/**
	 * Sends plain text through ACTION_SEND aimed at the QQ app's activity, wrapped in a chooser.
	 * If starting it throws, the unwrapped intent is started instead, and the sheet closes either
	 * way.
	 */
	public void shareQQ(final String content){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setType("text/plain");

		try {
			sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
			Intent chooserIntent = Intent.createChooser(sendIntent, "选择分享途径");
			if(chooserIntent == null){
				return ;
			}
			mContext.startActivity(chooserIntent);
		} catch (Exception e) {
			mContext.startActivity(sendIntent);
		}
		ShareForPullAct.this.finish();
	}

	/**
	 * Starts PushLimitService, then shares a link card through the Tencent SDK. A title longer
	 * than 30 characters is cut to its first 25 plus "...", so 31 characters become 28, and a
	 * summary longer than 40 becomes 35 plus "...", so 41 become 38. Values at exactly the limit
	 * pass unchanged.
	 */
	private void shareToQQ(String tilte, String content, String webUrl, String imgUrl) {
		Intent pull = new Intent(mContext, PushLimitService.class);
		startService(pull);
		Bundle params = new Bundle();
		params.putInt(com.tencent.connect.share.QQShare.SHARE_TO_QQ_KEY_TYPE, com.tencent.connect
		.share.QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		if(tilte!=null && tilte.length() > 30){
			tilte = tilte.substring(0,25) + "...";
		}
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TITLE, tilte);
		if(content!=null && content.length() > 40){
			content = content.substring(0, 35) + "...";
		}
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_SUMMARY,content);
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL, webUrl);
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		params.putString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string
				.lb_back_to_zn));
		mApp.mTencent.shareToQQ(this, params, new BaseUiListener());
		// The activity finishes right after handing off to the SDK; BaseUiListener also finishes
		// on every outcome.
		ShareForPullAct.this.finish();
	}

	/**
	 * Same flow as shareToQQ but as an image-and-text Qzone post with a list of image URLs. Titles
	 * over 200 characters become 190 plus "...", and summaries over 600 become 590 plus "...".
	 */
	private void shareToQQZone(String tilte, String content, String webUrl, ArrayList<String> imgs) {
		Intent pull = new Intent(mContext, PushLimitService.class);
		startService(pull);
		Bundle params = new Bundle();
		params.putInt(com.tencent.connect.share.QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				com.tencent.connect.share.QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		if(tilte!=null && tilte.length() >200){
			tilte = tilte.substring(0, 190) + "...";
		}
		params.putString(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_TITLE,tilte);
		if(content!=null && content.length()>600){
			content = content.substring(0, 590) + "...";
		}
		params.putString(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_TARGET_URL, webUrl);
		params.putStringArrayList(com.tencent.connect.share.QzoneShare.SHARE_TO_QQ_IMAGE_URL,
				imgs);
		mApp.mTencent.shareToQzone(this, params, new BaseUiListener());
		ShareForPullAct.this.finish();
	}

	/**
	 * Adds the best button to the top row; shareToBestBottom below adds the same button to the
	 * bottom row.
	 */
	private void shareToBestTop(){
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_share_essence);
		tv_ic_text.setText(R.string.lb_share_to_best);
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享精华
				shareToBestEvent();
			}
		});
		ll_biz_btns.addView(btn);
	}

	private void shareToBestBottom(){
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_share_essence);
		tv_ic_text.setText(R.string.lb_share_to_best);
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享精华区
				shareToBestEvent();
			}
		});
		ll_nml_btns.addView(btn);
	}

	/**
	 * Posts the message's gmid and gno with st "Y" to the cSelected endpoint, after which the
	 * sheet closes. Does nothing when msg is null or a request has already been sent.
	 */
	private void shareToBestEvent(){
		if(isDoingBest){
			return ;
		}
		if(msg!=null){
			isDoingBest = true;
			String url = getString(R.string.http_service_url) + "/app/groupMsg/v2/cSelected";
			RequestParams params = new RequestParams(url);
			params.addBodyParameter("gmid", msg.getGmid());
			params.addBodyParameter("gno", msg.getGno());
			params.addBodyParameter("st", "Y");
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DialogUtils.showMessage(mContext, getString(R.string.lb_shared_to_best));
					// The handler's parameter is also named msg, so the outer message has to be
					// reached through ShareForPullAct.this.
					if (ShareForPullAct.this.msg != null) {
						Intent update = new Intent("com.ourbull.obtrip.action.ACTION_UPDATE_SELECT");
						update.putExtra("gmid", ShareForPullAct.this.msg.getGmid());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(update);
					}
					finish();
				}
			}, null, this);
		}
	}

	/**
	 * Top-row button that posts the message's mid to the smtl endpoint through
	 * shareToGlobalShareEvent.
	 */
	private void shareToGlobalShare(){
		btn = mInflater.inflate(R.layout.item_pull_share_btn, null);
		iv_icon = (ImageView) btn.findViewById(R.id.iv_icon);
		tv_ic_text = (TextView) btn.findViewById(R.id.tv_ic_text);
		iv_icon.setImageResource(R.drawable.icon_share_trip);
		tv_ic_text.setText(getString(R.string.lb_main_tripshare));
		btn.setTag(msg);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToGlobalShareEvent();
			}
		});
		ll_biz_btns.addView(btn);
	}

	/**
	 * Sends the mid once per instance and treats any message delivered to the handler as success,
	 * then finishes.
	 */
	private void shareToGlobalShareEvent(){
		if(isDoingGlobal){
			return ;
		}
		if(msg!=null){
			isDoingGlobal = true;
			String url = getString(R.string.http_service_url) + "/app/groupMsg/v2/smtl";
			RequestParams params = new RequestParams(url);
			params.addBodyParameter("mid", msg.getMid());
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DialogUtils.showMessage(mContext, getString(R.string.lb_share_success));
					finish();
				}
			}, null, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Flags the activity as gone so that image loads still running skip the WeChat send.
		isStop = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed here so that the panel slides out before the activity finishes; every
		// other key keeps the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hidBtnAndFinish();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Listener for the Tencent share calls; cancel, completion and error all close the activity
	 * the same way.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onCancel() {
			ShareForPullAct.this.finish();
		}

		@Override
		public void onComplete(Object arg0) {
			ShareForPullAct.this.finish();
		}

		@Override
		public void onError(UiError arg0) {
			ShareForPullAct.this.finish();
		}

	}

	/**
	 * These HttpCallBack methods do nothing; request results are handled only by the Handler
	 * passed to HttpPost.
	 */
	@Override
	public void getHttp(Callback.Cancelable cancelable) {

	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {

	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {

	}
}
