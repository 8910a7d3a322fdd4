/*
 * Main tab screen: it hosts three tab fragments in R.id.ll_main_content and switches between them
 * through currentNum, showFragment, hideFragment and setTabState. On creation it either requests a
 * token from XCB_TOKEN_API (whose success handler saves the login, loads groups, hint texts and
 * the trip share group) or, when a token is already stored, fetches only the hint texts. onResume
 * runs a set of startup jobs, each guarded by a boolean flag: the splash ad, the friend sync, the
 * location report, the update check and the delayed log sync. A LocalBroadcastManager receiver
 * switches tabs, toggles the red-dot badges and feeds new adverts to showAdView. showAdView shows
 * a per-tab overlay advert until that tab's persisted counter reaches 2. The selected tab is saved
 * as MAIN_INDEX on exit and destroy, unless a logout broadcast set isLoginOut first.
 */
package com.dalvadex.bpo.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.liveroom.list.LiveRoomListMAct;
import com.dalvadex.bpo.act.chat.tripshare.TripShareAdAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.discovery.DiscoveryFmt;
import com.dalvadex.bpo.act.liveroom.LiveRoomListFmt;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.mine.MineFmt;
import com.dalvadex.bpo.act.pdu.preview.others.LineProductOtherPreViewAct;
import com.dalvadex.bpo.act.tripshare.TripShareFmt;
import com.dalvadex.bpo.act.xcb.XcbFmt;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.AdDataDao;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.ContactDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.db.NewInviteDAO;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.PushContent;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.ad.AdData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.MsgBtnStateResp;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.group.XcbGpResp;
import com.dalvadex.bpo.model.liveroom.NewAdLrg;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.mine.UnHdlerOrderNum;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.SinglePic;
import com.dalvadex.bpo.model.msg.SysMsg;
import com.dalvadex.bpo.model.reward.SendReward;
import com.dalvadex.bpo.model.title.TitleBean;
import com.dalvadex.bpo.model.update.UpdateVersion;
import com.dalvadex.bpo.service.FriendsReceiveService;
import com.dalvadex.bpo.service.LivingActionTraceService;
import com.dalvadex.bpo.service.LocatedFromAmapService;
import com.dalvadex.bpo.service.LogActionSyncService;
import com.dalvadex.bpo.service.MsgBtnStateService;
import com.dalvadex.bpo.service.PushLimitService;
import com.dalvadex.bpo.service.UpdateAdOnceService;
import com.dalvadex.bpo.service.UpdateNoticeService;
import com.dalvadex.bpo.service.UpdateUserProfileService;
import com.dalvadex.bpo.utils.AppInfoUtil;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.NetUtils;
import com.dalvadex.bpo.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.http.RequestParams;

public class MainAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	/**
	 * AppDao timestamp key that records when popAd last opened the splash AdAct; a value of 0 or
	 * no value marks a first launch.
	 */
	public static final String		AD_TIMEOUT				= "AD_TIMEOUT_POP";
	private static final String	TAG						= "MainAct";
	/**
	 * Relative paths; each request prefixes them with R.string.http_service_url.
	 */
	private static final String	UPDATE_API				= "/base/profile/v2/gVer";
	private static final String	GROUP_APF				= "/app/friend/v2/apf";
	private static final String	GROUP_TRIP				= "/app/groupLiveRoom/v2/apr";
	private static final String	XCB_TOKEN_API			= "/passport/anony/token";

	/**
	 * Index of the selected tab: 0 trip share, 1 xcb, 2 mine. showFragment, setTabState and
	 * showAdView all branch on it, and it is persisted as MAIN_INDEX so onCreate can reopen the
	 * same tab.
	 */
	private int						currentNum				= 0;
	private FragmentManager			fragmentManager;
	/**
	 * Set only by showFragment's beginTransaction; hideFragment works on it, so hideFragment is
	 * valid only between that call and the commit.
	 */
	private FragmentTransaction		transaction;
	TabOnClickListener				tabOnClickListener;

	private LinearLayout			ll_tripshare;
	private ImageView				iv_tripshare;
	private TextView				tv_tripshare;
	private ImageView				iv_tripshare_new;

	private LinearLayout			ll_xcb;
	private ImageView				iv_xcb;
	private TextView				tv_xcb;
	private ImageView				iv_xcb_new;

	private ImageView				iv_live_new;

	private LinearLayout			ll_mine;
	private ImageView				iv_mine;
	private TextView				tv_mine;

	private ImageView				iv_mine_new;

	/**
	 * Each fragment is created once on its first showing and is only hidden or shown afterwards,
	 * so its state survives tab switches.
	 */
	private TripShareFmt					tripShareFmt;
	private LiveRoomListFmt					liveRoomListFmt;
	private XcbFmt					xcbFmt;
	private DiscoveryFmt			discoveryFmt;
	private MineFmt					mineFmt;

	private LocalReceive			localReceiver;

	/**
	 * Ensures the delayed update dialog in LocalReceive is scheduled at most once per activity
	 * instance.
	 */
	private boolean					isShow					= false;
	/**
	 * True during the 2-second window after the first back press; a second press inside the window
	 * exits.
	 */
	private boolean					isExit					= false;
	/**
	 * Guards the 30-second delayed LogActionSyncService start so it is scheduled once per activity
	 * instance.
	 */
	private boolean					isAsyncLog				= false;
	/**
	 * Becomes true once the location/update check has run. Until then, every onResume restarts the
	 * location, trace and ad-update services.
	 */
	private boolean					isChecked				= false;
	/**
	 * Only read here. When true, back presses fall through to the system, and the location service
	 * and update notices are skipped.
	 */
	private boolean					hasUpdate				= false;

	/**
	 * Copied from the stored LoginResponse in onResume. The mine tab opens only when it is
	 * non-null and not "anony"; otherwise the login screen opens.
	 */
	private String					token_type				= null;
	/**
	 * Intent extra from the launcher. When non-null it forces tab 0 in onCreate and suppresses
	 * popAd in onResume.
	 */
	private String					islogin					= null;
	/**
	 * NEW_USER config value. It is passed to XcbFmt, and getGroup opens the joined chat only when
	 * it is null or "N".
	 */
	private String					new_user				= null;

	/**
	 * isAd and isUpdate keep the splash ad and the contact/share cleanup to the first onResume of
	 * this instance.
	 */
	private boolean					isAd					= false;
	private boolean					isUpdate				= false;

	/**
	 * Set by ACTION_DELETE_INDEX. On exit or destroy, MAIN_INDEX is then deleted instead of saved,
	 * so the next launch starts on tab 0.
	 */
	private boolean					isLoginOut				= false;
	
	/**
	 * Set after showing tab 1 or 2. When tab 0 is shown again, showFragment checks for local share
	 * data and may prompt a pull, then clears the flag.
	 */
	private boolean                 fromOtherTab            = false;

	private ScreenOffReceiver		screenOffReceiver;

	/** 广告页面 */
	private LinearLayout			ll_img;
	/**
	 * rv_img carries the NewAdLrg currently displayed as its tag; the click listener set in
	 * showAdView reads that tag to route through intentTo.
	 */
	private ImageView				rv_img;
	private ImageView				iv_close;
	/** 新手指引页面 */
	private LinearLayout			ll_guide;
	/**
	 * Guide images, one per tab. showAdView makes only the current tab's image visible when an
	 * advert's aType is "Y".
	 */
	private ImageView	 			iv_ad_01,iv_ad_02,iv_ad_03;
	/**
	 * Adverts collected from the cached MsgBtnStateResp and from each ACTION_UPDATE_MAIN_AD
	 * broadcast; new entries are appended and never removed.
	 */
	private List<NewAdLrg> adverts;
	/**
	 * Intent extra. When non-null, popAd picks an ad but neither opens AdAct nor updates the
	 * timestamp.
	 */
	private String noAd;

	/**
	 * Holds only the most recent Cancelable reported through getHttp; onDestroy cancels that one
	 * request.
	 */
	org.xutils.common.Callback.Cancelable canceable;

	/** 保存新消息的gno */
	private ArrayMap<String,String> newGpMsg;

	/**
	 * Handles the token response. The login info is saved before loadSpeGroup and
	 * loadTripShareGroup run because both read LoginDao.getToken() for their access_token
	 * parameter. A parsed response whose error is not "0" is ignored without a message.
	 */
	private Handler getTokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				LoginResponse res = LoginResponse.toObject(msg.obj.toString());
				if (res != null && "0".equals(res.getError())) {
					LoginDao.saveLoginInfo(res);
					loadSpeGroup();

					getSearchHint();

					loadTripShareGroup();
					startService(new Intent(mContext, MsgBtnStateService.class));
				}
			} else {
				// A what other than 0, or an empty body, counts as a transport failure.
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				handleXcbException(msg.obj);
			}
		}
	};

	/**
	 * Caches the three tip lists in AppConfigDao as JSON strings. A null or empty list leaves the
	 * previously stored value in place, so older tips survive a partial response.
	 */
	private Handler getHintHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				TitleBean resp = TitleBean.fromJson(msg.obj.toString());
				if (resp != null) {
					if ("0".equals(resp.getError())) {
						/** 群组默认标题 */
						if (resp.getLiveRmTips() != null) {
							if (resp.getLiveRmTips().size() > 0) {
								AppConfig conf = new AppConfig();
								conf.setConfKey("LIVE_TITLE");
								conf.setConfVal(DataGson.getInstance().toJson(resp.getLiveRmTips()));
								AppConfigDao.save(conf);
							}
						}
						if (resp.getShareTips() != null) {
							if (resp.getShareTips().size() > 0) {
								AppConfig conf = new AppConfig();
								conf.setConfKey("TRIPSHARE_TITLE");
								conf.setConfVal(DataGson.getInstance().toJson(resp.getShareTips()));
								AppConfigDao.save(conf);
							}
						}
						if (resp.getLiveRmSearchTips() != null) {
							if (resp.getLiveRmSearchTips().size() > 0) {
								AppConfig conf = new AppConfig();
								conf.setConfKey("LIVE_SEARCH_HINT");
								conf.setConfVal(DataGson.getInstance().toJson(resp.getLiveRmSearchTips()));
								AppConfigDao.save(conf);
							}
						}
					} else if ("-1".equals(resp.getError())) {
						DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
					} else {
						DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
					}
				} else {
					DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				}
			} else {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			}
		}
	};

	/**
	 * Handles the group list from GROUP_APF. Groups already stored locally are left untouched, and
	 * only unknown ones are inserted. The three config values below are written only when the
	 * response contains at least one group. The progress dialog is dismissed on every path.
	 */
	private Handler loadSpeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				XcbGpResp gpr = XcbGpResp.fromJson(msg.obj.toString());
				if (gpr != null && "0".equals(gpr.getError())) {
					if (gpr.getGroups() != null && gpr.getGroups().size() > 0) {
						// Collections.sort uses XcbGp's own natural ordering; lists of one or two
						// groups keep the server order.
						if (gpr.getGroups().size() > 2)
							Collections.sort(gpr.getGroups());
						List<XcbGp> tem = new ArrayList<>();
						tem.addAll(gpr.getGroups());
						// Walking the copy backwards keeps indexes valid while entries of type
						// "99" are removed by position.
						for (int j = tem.size() - 1; j >= 0; j--) {
							XcbGp gf = tem.get(j);
							if ("99".equals(gf.getTp()))
								tem.remove(j);
							else {
								XcbGp old = GpDao.getXcbGp(gf.getGno());
								if (old == null) {
									if (gf.getLastMsg() != null) {
										// The last message's lts wins unless it is 0. For example,
										// lts 0 with lt 1500 keeps 1500, while lts 1600 replaces
										// it.
										gf.setLt(gf.getLastMsg().getLts() == 0L ? gf.getLt() : gf.getLastMsg().getLts());
										gf.setLtMsg(didConvertTip(mContext, gf.getLastMsg()));
										gf.setMsgOpenId(gf.getLastMsg().getOid());
									}
									GpDao.saveXcbGp(gf);
								}
							}
						}
						AppConfig appConf = new AppConfig();
						appConf.setConfKey("GROUP_BAN_TIME");
						appConf.setConfVal(gpr.getLiveBanTime());
						AppConfigDao.save(appConf);

						AppConfig conf = new AppConfig();
						conf.setConfKey("GROUP_DELETE_SYSTEM");
						conf.setConfVal(DataGson.getInstance().toJson(gpr.getMsgsToDelete()));
						AppConfigDao.save(conf);

						/** 群组默认标题 */
						AppConfig titlConf = new AppConfig();
						// Unlike getHintHandler, this writes LIVE_TITLE whatever the size of
						// getLiveRmTips().
						titlConf.setConfKey("LIVE_TITLE");
						titlConf.setConfVal(DataGson.getInstance().toJson(gpr.getLiveRmTips()));
						AppConfigDao.save(titlConf);
					}
				}
			} else {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				handleXcbException(msg.obj);
			}
			DialogUtils.disProgress();
		}
	};

	/**
	 * Stores the trip share group returned by GROUP_TRIP only when no group with that gno exists
	 * locally.
	 */
	private Handler getTripShareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				XcbGp gp = XcbGp.fromJson(msg.obj.toString());
				if (gp != null && "0".equals(gp.getError())) {
					XcbGp old = GpDao.getXcbGp(gp.getGno());
					if (old == null) {
						GpDao.saveXcbGp(gp);
					}
				}
			} else {
				handleXcbException(msg.obj);
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// These values must be read before initView, because initView calls showAdView and
		// showFragment, which use currentNum, new_user and the three ad counters.
		islogin = getIntent().getStringExtra("islogin");
		noAd = getIntent().getStringExtra("noAd");
		new_user = AppConfigDao.getData("NEW_USER");
		String index = AppConfigDao.getData("MAIN_INDEX");
		firCount = AppConfigDao.getData("FIR_COUNT");
		secCount = AppConfigDao.getData("SEC_COUNT");
		thiCount = AppConfigDao.getData("THI_COUNT");
		if (islogin != null) {
			currentNum = 0;
		} else {
			if (index != null) {
				// MAIN_INDEX holds the decimal tab index written by onExit or onDestroy from
				// currentNum.
				currentNum = Integer.valueOf(index);
			}
		}
        // Without a stored token, getSearchHint runs later from getTokenHandler once the token is
        // saved; with one, the hints are fetched at once.
        if(LoginDao.getToken()==null){
			getLoginToken();
        }else{
			getSearchHint();
        }
		initView();
	}

	/** 获取登录令牌 */
	private void getLoginToken() {
		// Posts form-encoded client credentials and sends the response to getTokenHandler. When
		// offline it only shows a message, and nothing here retries.
		if (mApp.isNetworkConnected()) {
			RequestParams requestParams = new RequestParams(getString(R.string.http_service_url) + XCB_TOKEN_API);
			requestParams.addBodyParameter("client_id", "YOUR_CLIENT_ID");
			requestParams.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET");
			requestParams.addBodyParameter("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			HttpUtil.getInstance().HttpPost(requestParams, getTokenHandler, null);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Passes this activity as the HttpUtil callback, so onFail, onSuccess and getHttp apply to
	 * this request. The response goes to getHintHandler.
	 */
	private void getSearchHint() {
		if(MyApp.getInstance().isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/gTips");
			HttpUtil.getInstance().HttpPost(params, getHintHandler, null, this);
		} else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Must run after LoginDao holds a token, since the token is sent as access_token;
	 * getTokenHandler calls it right after saveLoginInfo.
	 */
	private void loadSpeGroup() {
		RequestParams reqParams = new RequestParams(getString(R.string.http_service_url) + GROUP_APF);
		reqParams.addBodyParameter("ver", AppInfoUtil.getMechineInfo(mContext));
		reqParams.addBodyParameter("ip", NetUtils.getPhoneIp());
		reqParams.addBodyParameter("access_token", LoginDao.getToken());
		HttpUtil.getInstance().HttpPost(reqParams, loadSpeHandler, null,this);
	}

	private void loadTripShareGroup() {
		LocationData  contact = LocationDataDao.getLatestLocation();
		RequestParams reqParams = new RequestParams(getResources().getString(R.string.http_service_url) + GROUP_TRIP);
		// The location fields are sent only when a stored location exists; otherwise the request
		// carries just access_token.
		if (contact != null) {
			Log.i(TAG, "传位置" + contact.getStreet());
			reqParams.addBodyParameter("lng", String.valueOf(contact.getLng()));
			reqParams.addBodyParameter("lat", String.valueOf(contact.getLat()));
			reqParams.addBodyParameter("str", contact.getStreet());
			reqParams.addBodyParameter("ct", contact.getCity());
			reqParams.addBodyParameter("sta", contact.getCty());
		}
		reqParams.addBodyParameter("access_token", LoginDao.getToken());
		HttpUtil.getInstance().HttpPost(reqParams, getTripShareHandler,null,this);
	}

	/**
	 * Builds the preview text for a group's last message by matching its type code, usually
	 * formatted with the sender name. It returns null for a null message or a null type. An
	 * unmatched code yields lb_msg_type_unknow.
	 */
	public String didConvertTip(Context mContext, GMsg msg) {
		String tip = null;
		if (msg == null || (msg != null && msg.getTp() == null))
			return null;
		if ("10".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_10, msg.getNm());
		} else if ("20".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_20, msg.getNm());
		} else if ("30".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_30, msg.getNm());
		} else if ("40".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_40, msg.getNm());
		} else if ("50".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_50, msg.getNm());
		} else if ("80".equals(msg.getTp())) {
			// If the message body does not parse as PushContent, the pushed text part is an empty
			// string.
			PushContent pc = PushContent.fromJson(msg.getMsg());
			tip = mContext.getString(R.string.lb_msg_type_rectip_80, msg.getNm(), pc != null ? pc.getText() : "");
		} else if ("90".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_90, msg.getNm());
		} else if ("100".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_100, msg.getNm());
		} else if ("110".equals(msg.getTp())) {
			SinglePic rp = SinglePic.fromJson(msg.getMsg());
			// An isEmoji of "Y" picks the emoji variant of the picture tip.
			if (rp != null && "Y".equals(rp.getIsEmoji())) {
				tip = mContext.getString(R.string.lb_msg_type_rectip_110_e, msg.getNm());
			} else
				tip = mContext.getString(R.string.lb_msg_type_rectip_110, msg.getNm());
		} else if ("120".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_120, msg.getNm());
		} else if ("121".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_121, msg.getNm());
		} else if ("160".equals(msg.getTp())) {
			String nm = "";
			// The recipient name from SendReward is included when present; otherwise it is an
			// empty string.
			SendReward sr = SendReward.fromJson(msg.getMsg());
			if (sr != null) {
				if (!StringUtils.isEmpty(sr.getToNm()))
					nm = sr.getToNm();
			}
			tip = mContext.getString(R.string.lb_msg_type_rectip_160, msg.getNm(), nm);
		} else if ("9999".equals(msg.getTp())) {
			if (msg != null && msg.getMsg() != null) {
				SysMsg sysMsg = SysMsg.fromJson(msg.getMsg());
				// The notify text is shown verbatim only when it contains the lb_recall string;
				// any other system message gets the generic notice text.
				if (sysMsg != null && sysMsg.getNotify() != null && sysMsg.getNotify().contains(getResources().getString(R.string.lb_recall))) {
					tip = sysMsg.getNotify();
				} else {
					tip = getResources().getString(R.string.lb_receive_sys_notice);
				}
			} else
				tip = getResources().getString(R.string.lb_receive_sys_notice);
		} else if ("190".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_190, msg.getNm());
		} else if ("11".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_11, msg.getNm());
		} else if ("200".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_200, msg.getNm());
		} else if ("210".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_210_new);
		} else if ("205".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_205);
		} else if ("210".equals(msg.getTp()) || "202".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_pay_ok);
		} else if ("91".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_91, msg.getNm());
		} else if ("151".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_151, msg.getNm());
		} else if ("152".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_pay_ok);
		} else if ("180".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_180, msg.getNm());
		} else if ("211".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_211);
		} else if ("201".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_201, msg.getNm());
		} else if ("230".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_230, msg.getNm());
		} else if ("75".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_75, msg.getNm());
		} else if ("70".equals(msg.getTp())) {
			tip = mContext.getString(R.string.lb_msg_type_rectip_70, msg.getNm());
		} else {
			tip = mContext.getString(R.string.lb_msg_type_unknow);
		}
		return tip;
	}

	void initView() {
		ll_tripshare = (LinearLayout) findViewById(R.id.ll_tripshare);
		iv_tripshare = (ImageView) findViewById(R.id.iv_tripshare);
		tv_tripshare = (TextView) findViewById(R.id.tv_tripshare);
		iv_tripshare_new = (ImageView) findViewById(R.id.iv_tripshare_new);

		ll_xcb = (LinearLayout) findViewById(R.id.ll_xcb);
		iv_xcb = (ImageView) findViewById(R.id.iv_xcb);
		tv_xcb = (TextView) findViewById(R.id.tv_xcb);
		iv_xcb_new = (ImageView) findViewById(R.id.iv_xcb_new);

		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		iv_mine_new = (ImageView) findViewById(R.id.iv_mine_new);



		ll_img = (LinearLayout) findViewById(R.id.ll_img);
		ll_guide = (LinearLayout) findViewById(R.id.ll_guide);
		iv_ad_01 = (ImageView) findViewById(R.id.iv_ad_01);
		iv_ad_02 = (ImageView) findViewById(R.id.iv_ad_02);
		iv_ad_03 = (ImageView) findViewById(R.id.iv_ad_03);
		rv_img = (ImageView) findViewById(R.id.rv_img);
		iv_close = (ImageView) findViewById(R.id.iv_close);

		// This listener is replaced in showAdView by one that opens the tagged advert.
		rv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_img.setVisibility(View.GONE);
			}
		});

		adverts = new ArrayList<>();
		// The cached MsgBtnStateResp supplies the startup adverts so the overlay for the restored
		// tab can appear before any broadcast arrives.
		cache = mApp.getCacheString("MsgBtnState_TAG");
		if(cache != null){
			data = MsgBtnStateResp.fromJson(cache);
			if(data != null && data.getAdverts()!=null && data.getAdverts().size()>0){
				adverts.addAll(data.getAdverts());
				showAdView(currentNum,adverts);
			}
		}
		ll_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_img.setVisibility(View.GONE);
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_img.setVisibility(View.GONE);
			}
		});
		// The fragment manager must be set before showFragment below, which begins its transaction
		// from it.
		fragmentManager = getSupportFragmentManager();
		tabOnClickListener = new TabOnClickListener();
		ll_tripshare.setOnClickListener(tabOnClickListener);
		ll_xcb.setOnClickListener(tabOnClickListener);
		ll_mine.setOnClickListener(tabOnClickListener);

		// newGpMsg is created before localReceiver is registered, because
		// ACTION_MAIN_GP_NEW_MSG_RP_ADD puts into it without a null check.
		newGpMsg = new ArrayMap<>();

		Intent intentProfile = new Intent(mContext, UpdateUserProfileService.class);
		// When onCreate had to request a token, this can still be null, because getTokenHandler
		// has not yet run.
		intentProfile.putExtra("token", LoginDao.getToken());
		startService(intentProfile);

		showFragment();

		// Local broadcasts reach only receivers inside this process; all tab switching, badge and
		// advert updates arrive through this receiver.
		localReceiver = new LocalReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD");
		filter.addAction("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");

		filter.addAction("com.ourbull.obtrip.action.ACTION_MAIN_NEW_FRINED_ADD");
		filter.addAction("com.ourbull.obtrip.action.ACTION_MAIN_NEW_FRINED_RM");
		filter.addAction("com.ourbull.obtrip.action.ACTION_TO_MAIN_MINE");
		filter.addAction("com.ourbull.obtrip.action.ACTION_TO_MAIN_XCB");
		filter.addAction("com.ourbull.obtrip.action.ACTION_LOCATED_CHINA");
		filter.addAction("com.ourbull.obtrip.action.ACTION_MAIN_UPD_VER_ADD");
		filter.addAction("com.ourbull.obtrip.action.ACTION_MAIN_UPD_VER_RM");
		filter.addAction("com.ourbull.obtrip.action.ACTION_MIFMT_TO_WALLET");
		filter.addAction("ACTION_GOODS_ORDER_UNHANDLER");
		filter.addAction("com.ourbull.obtrip.action.ACTION_UPDATE_MAIN_AD");
		filter.addAction("com.ourbull.obtrip.action.ACTION_DELETE_INDEX");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(localReceiver, filter);

		// SCREEN_OFF is delivered only to receivers registered at runtime, so this receiver is
		// registered here and unregistered in onDestroy.
		screenOffReceiver = new ScreenOffReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(screenOffReceiver, filter1);

	}

	/**
	 * firCount, secCount and thiCount are per-tab advert show counters stored as decimal strings,
	 * with null meaning never shown. All three are read in onCreate; only tabs 0 and 1 re-read
	 * theirs on click.
	 */
	MsgBtnStateResp data;
	String firCount,secCount,thiCount;
	String cache;
	/**
	 * Each advert's go code is matched to the current tab: "00002" for tab 0, "00001" for tab 1
	 * and "00003" for tab 2. The overlay is shown while that tab's counter is below 2, and the
	 * stored counter is incremented on each showing. Trace: null shows and saves "1", "1" shows
	 * and saves "2", "2" hides. The field itself is not updated here, so callers must re-read it.
	 * Adverts for other tabs leave the overlay as it was, and a null entry stops the loop.
	 */
	private void showAdView(int currentNum, List<NewAdLrg> adverts) {
		if(adverts == null || adverts.size()<=0)
			return;
		for (NewAdLrg adLrg : adverts) {
			if(adLrg!=null){
				String go  = adLrg.getGo();
				pic = adLrg.getPic();
				if(currentNum==0 && go!=null && "00002".equals(go)){
					if(firCount!=null && Integer.valueOf(firCount)>=2){
						ll_img.setVisibility(View.GONE);
					}else if(pic != null){
						ll_img.setVisibility(View.VISIBLE);
						rv_img.setTag(adLrg);
						ImageLoader.getInstance().displayImage(pic, rv_img,
								ImageUtil.getMainAd01OptionsInstance());
						// An aType of "Y" switches to guide mode: the close button is hidden and
						// only the current tab's guide image is visible.
						if(adLrg.getaType()!=null && "Y".equals(adLrg.getaType())){
							iv_close.setVisibility(View.GONE);
							ll_guide.setVisibility(View.VISIBLE);
							iv_ad_01.setVisibility(View.VISIBLE);
							iv_ad_02.setVisibility(View.INVISIBLE);
							iv_ad_03.setVisibility(View.INVISIBLE);
						}else{
							iv_close.setVisibility(View.VISIBLE);
							ll_guide.setVisibility(View.GONE);
						}

						AppConfig first = new AppConfig();
						first.setConfKey("FIR_COUNT");
						if(firCount!=null){
							first.setConfVal(String.valueOf(Integer.valueOf(firCount)+1));
						}else{
							first.setConfVal("1");
						}
						AppConfigDao.save(first);
					}else{
						ll_img.setVisibility(View.GONE);
					}
				}else if(currentNum==1 && go!=null && "00001".equals(go)){
					if(secCount!=null && Integer.valueOf(secCount)>=2){
						ll_img.setVisibility(View.GONE);
					}else if(pic != null){
						ll_img.setVisibility(View.VISIBLE);
						rv_img.setTag(adLrg);
						ImageLoader.getInstance().displayImage(pic, rv_img,
								ImageUtil.getMainAd02OptionsInstance());
						if(adLrg.getaType()!=null && "Y".equals(adLrg.getaType())){
							iv_close.setVisibility(View.GONE);
							ll_guide.setVisibility(View.VISIBLE);
							iv_ad_02.setVisibility(View.VISIBLE);
							iv_ad_01.setVisibility(View.INVISIBLE);
							iv_ad_03.setVisibility(View.INVISIBLE);
						}else{
							iv_close.setVisibility(View.VISIBLE);
							ll_guide.setVisibility(View.GONE);
						}

						AppConfig second = new AppConfig();
						second.setConfKey("SEC_COUNT");
						if(secCount!=null){
							second.setConfVal(String.valueOf(Integer.valueOf(secCount)+1));
						}else{
							second.setConfVal("1");
						}
						AppConfigDao.save(second);
					}else{
						ll_img.setVisibility(View.GONE);
					}
				}else if(currentNum==2 && go!=null && "00003".equals(go) ){
					if(thiCount!=null && Integer.valueOf(thiCount)>=2){
						ll_img.setVisibility(View.GONE);
					}else if(pic != null){
						ll_img.setVisibility(View.VISIBLE);
						rv_img.setTag(adLrg);
						ImageLoader.getInstance().displayImage(pic, rv_img,
								ImageUtil.getMainAd03OptionsInstance());
						if(adLrg.getaType()!=null && "Y".equals(adLrg.getaType())){
							iv_close.setVisibility(View.GONE);
							ll_guide.setVisibility(View.VISIBLE);
							iv_ad_03.setVisibility(View.VISIBLE);
							iv_ad_01.setVisibility(View.INVISIBLE);
							iv_ad_02.setVisibility(View.INVISIBLE);
						}else{
							iv_close.setVisibility(View.VISIBLE);
							ll_guide.setVisibility(View.GONE);
						}

						AppConfig third = new AppConfig();
						third.setConfKey("THI_COUNT");
						if(thiCount!=null){
							third.setConfVal(String.valueOf(Integer.valueOf(thiCount)+1));
						}else{
							third.setConfVal("1");
						}
						AppConfigDao.save(third);
					}else{
						ll_img.setVisibility(View.GONE);
					}
				}
				// The listener is reattached for every advert, but it reads the view's tag, so a
				// tap always opens the advert last tagged.
				rv_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NewAdLrg adLrg = (NewAdLrg) v.getTag();
						intentTo(adLrg);
						ll_img.setVisibility(View.GONE);
					}
				});
			}else{
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The splash ad is tried once per activity instance, and only for launches without an
		// islogin extra.
		if (!isAd && (StringUtils.isEmpty(islogin) || islogin == null)) {
			isAd = true;
			popAd();
		}

		if (!isUpdate) {

			long countFrd = ContactDao.getAllContactsCount();
			// A contact count of zero triggers a full friend fetch.
			if (countFrd == 0) {
				startService(new Intent(this, FriendsReceiveService.class));
			}
			isUpdate = true;

			if (MsgDao.getMsgShareLiveCount((long) Integer.MAX_VALUE) > 0) {
				// Posting the deletion defers it until after onResume returns, to a later pass of
				// the main looper.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						MsgDao.delAllMsgByGno("S1000001");
						AppConfigDao.delete("TRIP_SHARE_GLOBAL");
					}
				});
			}
		}

		LoginResponse loginReponse = LoginDao.getLoginInfo();
		// The push alias is refreshed on every resume whenever the stored login carries a push_id.
		if (loginReponse != null && loginReponse.getPush_id() != null) {
			JPushInterface.setAliasAndTags(mApp, loginReponse.getPush_id(), null);
		}

		if (loginReponse != null && loginReponse.getToken_type() != null)
			token_type = loginReponse.getToken_type();
		// Registration with MyApp runs when there is no token or the token type is "anony".
		if (LoginDao.getToken() == null || (token_type != null && "anony".equals(token_type)))
			MyApp.getInstance().register(this);

		// Configures the push SDK silence window from 00:00 to 23:59.
		JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);

		String val = AppConfigDao.getData("UPD_VER");
		// A stored UPD_VER that is still newer than the installed version code is rebroadcast, so
		// the badge and dialog logic in LocalReceive run again.
		if (val != null) {
			UpdateVersion version = UpdateVersion.fromJson(val);
			if (AppInfoUtil.getVersionCode(mContext) < version.getCode()) {
				Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_MAIN_UPD_VER_ADD");
				intent.putExtra("ver", version.getVer());
				intent.putExtra("desc", version.getDesc());
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		}

		// Until isChecked is set, each resume reports the latest location and restarts the
		// services below. The update check starts only when the stored lts is within 1800000 of
		// DateUtil.getSysTimeSecond() and beCn is "Y".
		if (!isChecked) {
			LocationData ltsLocation = LocationDataDao.getLatestLocation();
			if (ltsLocation != null && ltsLocation.getLts() != null && ltsLocation.getLts() > 0) {
				RequestParams reqParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupLiveRoom/v2/lrmLocate");
				reqParams.addBodyParameter("lng", String.valueOf(ltsLocation.getLng()));
				reqParams.addBodyParameter("lat", String.valueOf(ltsLocation.getLat()));
				reqParams.addBodyParameter("street", ltsLocation.getStreet());
				reqParams.addBodyParameter("city", ltsLocation.getCity());
				reqParams.addBodyParameter("prov", ltsLocation.getProv());
				reqParams.addBodyParameter("state", ltsLocation.getCty());
				// Posted without a handler, so the response and any failure are ignored.
				HttpUtil.getInstance().HttpPost(reqParams, null, null);

				long old = ltsLocation.getLts();
				long now = DateUtil.getSysTimeSecond();
				if ((now - old < 1800000L) && "Y".equals(ltsLocation.getBeCn())) {
					isChecked = true;
					didCheckUpdate();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							Log.i(TAG, "UpdateNoticeService");
							startService(new Intent(mContext, UpdateNoticeService.class));
						}
					}, 10000);
				}
			}
			startService(new Intent(mContext, LivingActionTraceService.class));
		}

		// Still false when the location was stale, missing or not "Y"; location and ad refresh are
		// requested again. ACTION_LOCATED_CHINA can later set isChecked.
		if (!isChecked) {
			if (!hasUpdate)
				startService(new Intent(mContext, LocatedFromAmapService.class));
			Intent update = new Intent(mContext, UpdateAdOnceService.class);
			update.putExtra("token", LoginDao.getToken());
			startService(update);
		}

		/** 提交动作记录 */
		if (!isAsyncLog) {
			isAsyncLog = true;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					startService(new Intent(mContext, LogActionSyncService.class));
				}
			}, 30000);
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Picks a splash ad by the latest location, trying city, then province, then the cty field,
	 * then "ALL". It falls back to "ALL" when the regional ad is missing or has no image. On the
	 * first launch (stored stamp missing or not positive) it only stores "1" and shows nothing.
	 * Any exception, such as a non-numeric stamp, is logged and swallowed.
	 */
	private void popAd() {
		try {
			String tsAd = AppDao.getTimeStamp(AD_TIMEOUT);
			if (tsAd == null)
				tsAd = "0";
			long timestamp = Long.valueOf(tsAd);
			long tsNow = DateUtil.getSysTimeSecond();

			TimeStamp stamp = new TimeStamp();
			stamp.seturl(AD_TIMEOUT);
			if (timestamp <= 0) {
				stamp.setLts("1");
				AppDao.saveTimeStamp(stamp);
			} else {
				LocationData  contact = LocationDataDao.getLatestLocation();
				String loc = "ALL";
				if (contact != null) {
					if (!TextUtils.isEmpty(contact.getCity()))
						loc = contact.getCity();
					else if (!TextUtils.isEmpty(contact.getProv()))
						loc = contact.getProv();
					else if (!TextUtils.isEmpty(contact.getCty()))
						loc = contact.getCty();
				}
				AdData ad = AdDataDao.getAd(loc);
				if (ad == null || StringUtils.isEmpty(ad.getImg())) {
					ad = AdDataDao.getAd("ALL");
				}

				if (ad != null && ad.getImg() != null) {
					if (noAd == null) {
						// The current time is stored before AdAct starts, so the stamp always
						// reflects the last ad actually opened.
						stamp.setLts(String.valueOf(tsNow));
						AppDao.saveTimeStamp(stamp);
						Intent intent = new Intent(mContext, AdAct.class);
						intent.putExtra("ad", ad);
						startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "", e);
		}
	}

	/**
	 * Hides every already-created fragment except the one for currentNum. It must run inside the
	 * transaction begun by showFragment.
	 */
	private void hideFragment() {
		if (tripShareFmt != null && currentNum != 0) {
			transaction.hide(tripShareFmt);
		}
		if (xcbFmt != null && currentNum != 1) {
			transaction.hide(xcbFmt);
		}
		if (mineFmt != null && currentNum != 2){
			transaction.hide(mineFmt);
		}
	}

	/**
	 * Begins a transaction, hides the other tabs, then adds the current tab's fragment on first
	 * use or shows it otherwise. A currentNum outside 0 to 2 only hides fragments.
	 */
	public void showFragment() {
		transaction = fragmentManager.beginTransaction();
		hideFragment();
		switch (currentNum) {
		case 0:
			setTabState();
			if (tripShareFmt == null) {
				tripShareFmt = new TripShareFmt();
				Bundle bundle = new Bundle();
				bundle.putString("islogin",islogin);
				tripShareFmt.setArguments(bundle);
				transaction.add(R.id.ll_main_content, tripShareFmt);
				// When returning from another tab, tab 0 asks its fragment to show the pull dialog
				// if there are no share messages at the highest rank and no live rooms.
				if(fromOtherTab){
					int rank = MsgDao.getMsgShareLiveMaxRank();
					List<GMsg> temp = MsgDao.getMsgShareLive(rank);
					if(temp == null || (temp.size() == 0 && GpDao.findLiveRoom().size() == 0)){
						tripShareFmt.showPullDataDialog();
					}
				}
			} else {
				if(fromOtherTab){
					int rank = MsgDao.getMsgShareLiveMaxRank();
					List<GMsg> temp = MsgDao.getMsgShareLive(rank);
					if(temp == null || (temp.size() == 0 && GpDao.findLiveRoom().size() == 0)){
						tripShareFmt.showPullDataDialog();
					}
				}
				transaction.show(tripShareFmt);
			}
			fromOtherTab = false;
			break;
		case 1:
			setTabState();
			if (xcbFmt == null) {
				xcbFmt = new XcbFmt();
				Bundle bundle = new Bundle();
				bundle.putString("new_user",new_user);
				xcbFmt.setArguments(bundle);
				transaction.add(R.id.ll_main_content, xcbFmt);
			} else {
				transaction.show(xcbFmt);
			}
			fromOtherTab = true;
			break;
		case 2:
			setTabState();
			if (mineFmt == null) {
				mineFmt = new MineFmt();
				transaction.add(R.id.ll_main_content, mineFmt);
			} else {
				transaction.show(mineFmt);
			}
			fromOtherTab = true;
			break;
		}
		// commitAllowingStateLoss lets tab switches triggered by broadcasts commit even after
		// onSaveInstanceState, where commit would throw.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Resets all three tabs to the inactive icon and black text, then highlights only the current
	 * tab.
	 */
	private void setTabState() {
		iv_tripshare.setImageResource(R.drawable.icon_main_recomment);
		tv_tripshare.setTextColor(getResources().getColor(R.color.color_000000));
		iv_xcb.setImageResource(R.drawable.icon_main_follow);
		tv_xcb.setTextColor(getResources().getColor(R.color.color_000000));
		iv_mine.setImageResource(R.drawable.icon_main_my);
		tv_mine.setTextColor(getResources().getColor(R.color.color_000000));
		switch (currentNum) {
		case 0:
			iv_tripshare.setImageResource(R.drawable.icon_main_recomment_active);
			tv_tripshare.setTextColor(getResources().getColor(R.color.color_f34033));
			break;
		case 1:
			iv_xcb.setImageResource(R.drawable.icon_main_follow_active);
			tv_xcb.setTextColor(getResources().getColor(R.color.color_f34033));
			break;
		case 2:
			iv_mine.setImageResource(R.drawable.icon_main_my_active);
			tv_mine.setTextColor(getResources().getColor(R.color.color_f34033));
			break;
		}
	}

	/**
	 * Tab 0 and tab 1 reread their own ad counter from storage before showing that tab's advert. Tab 1
	 * also tells listeners the tab was clicked.
	 */
	class TabOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_tripshare:
				currentNum = 0;
				showFragment();
				firCount = AppConfigDao.getData("FIR_COUNT");
				showAdView(currentNum,adverts);
				break;
			case R.id.ll_xcb:
				currentNum = 1;
				showFragment();
				Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_XCB_CLICK");
				intent.putExtra("click","click");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				secCount = AppConfigDao.getData("SEC_COUNT");
				showAdView(currentNum,adverts);
				break;
			case R.id.ll_mine:
				// The advert overlay is closed before leaving for the mine tab or the login
				// screen.
				if(ll_img.getVisibility() == View.VISIBLE){
					ll_img.setVisibility(View.GONE);
				}
				// token_type is set only in onResume, so it stays null until the first resume and
				// sends the user to LoginSpeAct. Any non-null value other than "anony", including
				// an empty string, opens the mine tab.
				if (token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))) {
					currentNum = 2;
					showFragment();
				} else {
					startActivity(new Intent(MainAct.this, LoginSpeAct.class));
				}
				break;
			}
		}
	}

	/** 识别按两次退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is consumed and routed to onExit unless hasUpdate is set, in which case false lets
		// the system handle it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasUpdate) {
				flag = false;
			} else {
				onExit();
				flag = true;
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * The first press shows a hint and opens a 2-second window. A second press inside it goes to
	 * the home screen, persists or clears MAIN_INDEX, and ends the process. The save happens here
	 * because System.exit stops the process before onDestroy could run.
	 */
	private void onExit() {
		if (!isExit) {
			isExit = true;
			DialogUtils.showMessage(getApplicationContext(), getString(R.string.msg_exit_click_again));
			new Handler().postDelayed(new Runnable() { public void run() { isExit = false; } }, 2000);
			DialogUtils.cleanProgress();
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			if (isLoginOut) {
				if (AppConfigDao.getData("MAIN_INDEX") != null)
					AppConfigDao.delete("MAIN_INDEX");
			} else {
				AppConfig config = new AppConfig();
				config.setConfKey("MAIN_INDEX");
				config.setConfVal(String.valueOf(currentNum));
				AppConfigDao.save(config);
			}
			System.exit(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 检查新版本 */
	private void didCheckUpdate() {
		// Sent without a callback, so failures reach neither onFail nor any message.
		Log.i(TAG, "检查版本");
		RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + UPDATE_API);
		HttpUtil.getInstance().HttpPost(rParams, didCheckUpdateHanlder, null);
	}

	/**
	 * Picture URL of the advert last handled by showAdView.
	 */
	String pic = null;
	@SuppressLint("HandlerLeak")
	private Handler didCheckUpdateHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				UpdateVersion uv = UpdateVersion.fromJson(msg.obj.toString());
				if (uv != null && uv.getCode() > 0) {
					if (AppInfoUtil.getVersionCode(mContext) < uv.getCode()) {
						AppConfig appConf = new AppConfig();
						appConf.setConfKey("UPD_VER");
						appConf.setConfVal(msg.obj.toString());
						AppConfigDao.save(appConf);
						Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_MAIN_UPD_VER_ADD");
						intent.putExtra("ver", uv.getVer());
						intent.putExtra("desc", uv.getDesc());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
					}
				}
			}
		}
	};

	/**
	 * Receives the join response from enterRoom. On success it stores the group if new, tells
	 * listeners through ACTION_GROUP_UPDATE, and opens the chat only for users whose NEW_USER
	 * value is null or "N".
	 */
	private Handler getGroup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					XcbGp gf = XcbGp.fromJson(msg.obj.toString());
					if ("0".equals(gf.getError())) {
						XcbGp old = GpDao.getXcbGp(gf.getGno());
						if (old == null) {
							GpDao.saveXcbGp(gf);
						}
						DialogUtils.disProgress(TAG);
						/** 内通知刷新对话列表 */
						Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
						intent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

						if(new_user==null || (new_user!=null && new_user.equals("N"))){
							Intent i2 = new Intent(mContext, GroupChatAct.class);
							i2.putExtra("gno", gf.getGno());
							mContext.startActivity(i2);
						}
					} else if ("-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					}
					break;
				// A what of 1 marks a failed request.
				case 1:
					handleXcbException(msg.obj);
					DialogUtils.disProgress(TAG);
					break;
				}
			}
		}
	};

	/**
	 * Routes an advert tap by aType: "U" opens the URL in cont when it is not empty, "T" opens the
	 * product preview, "R" joins or opens the group room, "S" opens the room list, "O" opens a
	 * profile, and "P" opens the product chat. Other types, including "Y", do nothing.
	 */
	private void intentTo(NewAdLrg adLrg) {
		if(adLrg != null) {
		if (adLrg != null && adLrg.getaType() != null) {
			String type = adLrg.getaType();
			if ("U".equals(type)) {
				if (!StringUtils.isEmpty(adLrg.getCont())) {
					Intent intent = new Intent(mContext, TripShareAdAct.class);
					intent.putExtra("url", adLrg.getCont());
					startActivity(intent);
				}
			} else if ("T".equals(type)) {
				Intent intent = new Intent(MainAct.this, LineProductOtherPreViewAct.class);
				intent.putExtra("tid", adLrg.getCont());
				intent.putExtra("tp", "S");
				intent.putExtra("isrec", "Y");
				startActivity(intent);
			} else if ("R".equals(type)) {
				enterRoom(adLrg.getCont());
			} else if ("S".equals(type)) {
				Intent intent = new Intent(mContext, LiveRoomListMAct.class);
				intent.putExtra("title", adLrg.getTitle());
				intent.putExtra("cont", adLrg.getCont());
				startActivity(intent);
			} else if ("O".equals(type)) {
				Intent intent = new Intent(mContext, FriendInfoAct.class);
				intent.putExtra("oid", adLrg.getCont());
				startActivity(intent);
			} else if ("P".equals(type)) {
				XcbGp xcbGp = null;
				XcbGoods goods = XcbGoods.fromJson(adLrg.getCont());
				if (goods == null)
					return;
				// When the product's group is not stored, a local placeholder group is created so
				// GroupChatAct can open with this gno.
				if (goods != null && goods.getProdId() != null)
					xcbGp = GpDao.getXcbGp(goods.getProdId());
				if (xcbGp == null) {
					xcbGp = new XcbGp();
					xcbGp.setGno(goods.getProdId());
					xcbGp.setEp("Y");
					xcbGp.setNm(goods.getCon());
					xcbGp.setSt("N");
					xcbGp.setTp("20");
					xcbGp.setOtp("BS");
					GpDao.saveXcbGp(xcbGp);
				}
				// Set only on the in-memory object; the stored row keeps whatever it had.
				xcbGp.setOtp("BS");
				// Any open group chat is told to finish first, and the new chat starts 500 ms
				// later so the two do not overlap.
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_FINSH_GROUPCHAT"));
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", goods.getProdId());
						intent.putExtra("prod", goods);
						mContext.startActivity(intent);
					}
				}, 500);
			}
		}
		}
	}

	/**
	 * A locally stored group opens directly. Otherwise the user is added through the join request,
	 * sending their own open id and fav "Y", and getGroup handles the reply. A null gno is
	 * ignored.
	 */
	public void enterRoom(String gno) {
		if (gno != null) {
			if (GpDao.isExistGp(gno)) {
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gno);
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams reqParams = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/aftg");
					reqParams.addBodyParameter("gno", gno);
					reqParams.addBodyParameter("oids", LoginDao.getOpenId());
					reqParams.addBodyParameter("fav", "Y");
					HttpUtil.getInstance().HttpPost(reqParams, getGroup, null, this);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		// Passes the same params, handler and response data back to HttpUtil.HttpPost, again with
		// this activity as the callback.
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pending request is cancelled so its handler does not touch this destroyed activity.
		if(canceable != null){
			canceable.cancel();
			canceable = null;
		}
		// The same MAIN_INDEX rule as onExit: clear it after logout, otherwise save the current
		// tab.
		if (isLoginOut) {
			if (AppConfigDao.getData("MAIN_INDEX") != null)
				AppConfigDao.delete("MAIN_INDEX");
		} else {
			AppConfig config = new AppConfig();
			config.setConfKey("MAIN_INDEX");
			config.setConfVal(String.valueOf(currentNum));
			AppConfigDao.save(config);
		}
		if (localReceiver != null)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localReceiver);
		if (screenOffReceiver != null) {
			unregisterReceiver(screenOffReceiver);
		}
		stopService(new Intent(mContext, LocatedFromAmapService.class));
	}

	/**
	 * Dispatches on the intent action. After every action, the xcb badge is recomputed from
	 * newGpMsg, so it shows whenever any group gno remains recorded.
	 */
	protected class LocalReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String gno = intent.getStringExtra("gno");
			if ("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE".equals(intent.getAction())) {
				// Removes the gno recorded for that group once its new messages have been handled.
				if (newGpMsg != null && newGpMsg.size() > 0 && !StringUtils.isEmpty(gno)) {
					if (newGpMsg.containsKey(gno))
						newGpMsg.remove(gno);
				}
			} else if ("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD".equals(intent.getAction())) {
				// A group is recorded only when the stored group exists and its unread count is
				// above zero.
				if (!StringUtils.isEmpty(gno)) {
					XcbGp xcbGp = GpDao.getXcbGp(gno);
					if (xcbGp != null && xcbGp.getUnRead() > 0) {
						newGpMsg.put(gno, gno);
					}
				}
			} else if ("com.ourbull.obtrip.action.ACTION_TO_MAIN_MINE".equals(intent.getAction())) {
				currentNum = 2;
				showFragment();
			} else if ("com.ourbull.obtrip.action.ACTION_TO_MAIN_XCB".equals(intent.getAction())) {
				currentNum = 1;
				showFragment();
			} else if ("com.ourbull.obtrip.action.ACTION_MAIN_NEW_FRINED_ADD".equals(intent.getAction())) {
				// The mine badge shows when new invites plus unhandled received and pay orders
				// exceed zero, or when any RECOMMEND_FRIENDS value exists. For example, cnt 0,
				// recNum 0 and payNum 1 give 1, so the badge shows. The next two actions repeat
				// the same rule.
				long cnt = NewInviteDAO.getNewInviteCount();
				String val = AppConfigDao.getData("RECOMMEND_FRIENDS");
				int payNum = 0, recNum = 0;
				String json = AppConfigDao.getData("GOODS_ORDER_UNHANDLER");
				if(json!=null){
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
					if(orderNum!=null){
						payNum = orderNum.getPayNum();
						recNum = orderNum.getRecNum();
					}
				}
				if (cnt + recNum +payNum > 0 || !StringUtils.isEmpty(val)) {
					iv_mine_new.setVisibility(View.VISIBLE);
				} else {
					iv_mine_new.setVisibility(View.INVISIBLE);
				}
			} else if ("com.ourbull.obtrip.action.ACTION_MAIN_NEW_FRINED_RM".equals(intent.getAction())) {
				long cnt = NewInviteDAO.getNewInviteCount();
				String val = AppConfigDao.getData("RECOMMEND_FRIENDS");
				int payNum = 0, recNum = 0;
				String json = AppConfigDao.getData("GOODS_ORDER_UNHANDLER");
				if(json!=null){
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
					if(orderNum!=null){
						payNum = orderNum.getPayNum();
						recNum = orderNum.getRecNum();
					}
				}
				if (cnt + recNum +payNum > 0 || !StringUtils.isEmpty(val)) {
					iv_mine_new.setVisibility(View.VISIBLE);
				} else {
					iv_mine_new.setVisibility(View.INVISIBLE);
				}
			}else if("ACTION_GOODS_ORDER_UNHANDLER".equals(intent.getAction())){
				long cnt = NewInviteDAO.getNewInviteCount();
				String val = AppConfigDao.getData("RECOMMEND_FRIENDS");
				int payNum = 0, recNum = 0;
				String json = AppConfigDao.getData("GOODS_ORDER_UNHANDLER");
				if(json!=null){
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(json);
					if(orderNum!=null){
						payNum = orderNum.getPayNum();
						recNum = orderNum.getRecNum();
					}
				}
				if (cnt + recNum +payNum > 0 || !StringUtils.isEmpty(val)) {
					iv_mine_new.setVisibility(View.VISIBLE);
				} else {
					iv_mine_new.setVisibility(View.INVISIBLE);
				}
			} else if ("com.ourbull.obtrip.action.ACTION_LOCATED_CHINA".equals(intent.getAction())) {
				LocationData  contact = LocationDataDao.getLatestLocation();
				if (contact != null) {
					Log.i(TAG, "传位置" + contact.getStreet());
					RequestParams reqParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupLiveRoom/v2/lrmLocate");
					reqParams.addBodyParameter("lng", String.valueOf(contact.getLng()));
					reqParams.addBodyParameter("lat", String.valueOf(contact.getLat()));
					reqParams.addBodyParameter("street", contact.getStreet());
					reqParams.addBodyParameter("city", contact.getCity());
					reqParams.addBodyParameter("prov", contact.getProv());
					reqParams.addBodyParameter("state", contact.getCty());
					HttpUtil.getInstance().HttpPost(reqParams, null, null);
				}
				String beCn = intent.getStringExtra("cn");
				if (!isChecked && "Y".equals(beCn)) {
					isChecked = true;
					didCheckUpdate();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							Log.i(TAG, "UpdateNoticeService");
							if (!hasUpdate)
								startService(new Intent(mContext, UpdateNoticeService.class));
						}
					}, 10000);
				}
			} else if ("com.ourbull.obtrip.action.ACTION_MAIN_UPD_VER_ADD".equals(intent.getAction())) {
				// Shows the mine badge and schedules at most one update dialog. After 10 s the
				// dialog opens only when all three advert counters, as held in the fields, are at
				// least 2. For example, firCount "2" and secCount "1" skip it, and isShow stays
				// true, so this instance does not retry.
				final String ver = intent.getStringExtra("ver");
				final String desc = intent.getStringExtra("desc");
				Log.i(TAG, "bc hasUpdate=" + hasUpdate);
				iv_mine_new.setVisibility(View.VISIBLE);
				if (!isShow) {
					isShow = true;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!hasUpdate && firCount != null && Integer.valueOf(firCount) >=2 &&
									secCount != null && Integer.valueOf(secCount) >=2 &&
									thiCount != null && Integer.valueOf(thiCount) >=2) {
								Intent intent = new Intent(mContext, updateNoticeAct.class);
								intent.putExtra("ver", ver);
								intent.putExtra("desc", desc);
								startActivity(intent);
							}
						}
					}, 10000);
				}
			} else if ("com.ourbull.obtrip.action.ACTION_MAIN_UPD_VER_RM".equals(intent.getAction())) {
				iv_mine_new.setVisibility(View.INVISIBLE);
			}else if ("com.ourbull.obtrip.action.ACTION_MIFMT_TO_WALLET".equals(intent.getAction())) {
				currentNum = 0;
				showFragment();
			}else if ("com.ourbull.obtrip.action.ACTION_UPDATE_MAIN_AD".equals(intent.getAction())) {
				// The new adverts are appended to the list, but only this batch is passed to
				// showAdView for the current tab.
				MsgBtnStateResp data = (MsgBtnStateResp) intent.getSerializableExtra("adverts");
				if(data != null && data.getAdverts()!=null && data.getAdverts().size()>0){
					adverts.addAll(data.getAdverts());
					showAdView(currentNum,data.getAdverts());
				}
			} else if("com.ourbull.obtrip.action.ACTION_DELETE_INDEX".equals(intent.getAction())) {
				// Only marks logout and resets the tab without redrawing; the saved index is
				// cleared later on exit or destroy.
				isLoginOut = true;
				currentNum = 0;
			}

			if(newGpMsg != null && newGpMsg.size() > 0){
				iv_xcb_new.setVisibility(View.VISIBLE);
			}else{
				iv_xcb_new.setVisibility(View.INVISIBLE);
			}
		}
	}

	protected class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each screen-off event starts PushLimitService.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				startService(new Intent(mContext, PushLimitService.class));
			}
		}
	}
}
