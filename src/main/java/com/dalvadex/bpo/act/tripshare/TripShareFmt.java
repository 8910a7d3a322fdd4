/*
 * Shows a feed of shared messages in a pull-to-refresh list, with adverts, product cards, replies,
 * likes and playback state mixed in. Server responses arrive on Handlers, get stored with a rank
 * in the local message tables, and the visible page is then reloaded from the database into msgs,
 * the one list the adapter renders. The isLoading flag gates most requests. A single loadingView
 * slot holds either the header or the footer spinner, never both. initView must run before any
 * loading, because it creates msgs and the adapter.
 */
package com.dalvadex.bpo.act.tripshare;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.add.friend.AddFriendsAct;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAct;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.act.creategroup.CreateGroupChatAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.mine.anchor.AnchorRegAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.act.xcb.CreateRoomAct;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.DoneAudioDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.db.MsgRpDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.fragment.BaseFmt;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.anthor.AnthorModel;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoomHeadTag;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.AdMsg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgResp;
import com.dalvadex.bpo.model.msg.TripShareAndTipsResp;
import com.dalvadex.bpo.model.msg.TsRp;
import com.dalvadex.bpo.model.msg.TsRpResp;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.model.picwall.PicWallResp;
import com.dalvadex.bpo.model.valid.LeaderValid;
import com.dalvadex.bpo.service.AudioMsgPlayerService;
import com.dalvadex.bpo.service.GroupDownVideoService;
import com.dalvadex.bpo.service.ShareCommitService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.LoadTimeCount;
import com.dalvadex.bpo.utils.SoftKeyboardUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.http.RequestParams;

/**
 * HttpCallBack lets HttpUtil report failures, re-issue requests through onSuccess and hand over
 * the cancelable of the request in flight. The keyboard listener keeps kbVisible current for
 * inputCmt.
 */
public class TripShareFmt extends BaseFmt implements HttpUtil.HttpCallBack, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
	/**
	 * 广告弹出时间
	 */
	public static final String AD_TIMEOUT = "AD_TIMEOUT_POP";
	/**
	 * Appended to the base service URL by getLoginToken to get an anonymous access token before
	 * any feed request.
	 */
	private static final String XCB_TOKEN_API = "/passport/anony/token";// XCB获取客户端access_token的API
	public static final String TAG = "TripShareFmt";
	/**
	 * 每一页显示的条数
	 */
	public static final int PAGE_ITEM_CNT = 10;
	/**
	 * Set in onScroll as first visible position plus visible count; the scroll-state listener
	 * starts a load-more once this reaches msgs.size().
	 */
	private int visibleLastIndex; // 最后的可视项索引
	private int visibleFirstIndex;// 第一个可视项索引
	private int visibCount;
	private String gno;
	private RequestParams params;
	private LinearLayout ll_out;
	private Context mContext;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_title;
	PullToRefreshListView nslv_comment;// 广播列表
	private TripShareAdapter adapter;
	private View view;
	private EditText et_input;// 评论编辑框
	private LinearLayout ll_input;
	private TextView tv_send_text;
	private InputMethodManager inputMethodManager;
	private View pdView;

	/**
	 * Shared busy flag for most requests; it is cleared by every response handler, by onFail, and
	 * by the progress dialog's dismiss listener.
	 */
	private boolean isLoading = false;
	/**
	 * The same list instance is handed to TripShareAdapter in initView, so every handler edits it
	 * in place and then calls notifyDataSetChanged.
	 */
	private List<GMsg> msgs;
	/**
	 * Adverts from ADDataHandler are appended here and kept for the fragment's lifetime;
	 * adDataSort splices them into each page.
	 */
	private List<GMsg> adGMsg = new ArrayList<>();
	private AudioReceiver audioReceiver;
	/**
	 * When true, the next successful pull replaces msgs instead of appending to it;
	 * LoadPullDataHandler resets it afterwards.
	 */
	boolean isReloadData = false; // 标识是否要刷新数据
	/**
	 * Set to "YES" by the single-picture broadcast; onPause then skips stopping the audio player
	 * service and sets it back to "NO".
	 */
	private String isKeepGoing = "NO";
	private View mView;
	private PicWallResp pwr;
	private List<PicWall> pics; // 收集所有图片信息
	private Map<String, Integer> picIdexMap; // 收集每一条图片的索引
	RespData rData;
	public ArrayMap<String, LoadTimeCount> countMap;

	private View filterContentView;
	private PopupWindow pw;
	private FilterViewHolder fvh; // 视图持有者

	private String islogin;
	/**
	 * The latest request handle from getHttp; it is cancelled in onDestroy and when a progress
	 * dialog is dismissed.
	 */
	private org.xutils.common.Callback.Cancelable canceable;
	/**
	 * Read from the stored login. The login checks treat null or "anony" as not logged in, and any
	 * other value, including an empty string, as logged in.
	 */
	public String token_type = null;

	private boolean isAd = false;
	private boolean isUpdate = false;
	private List<String> tips;
	private AlertDialog toScanDialog;// 扫一扫对话框
	private AlertDialog beAnthorDialog; // 成为主播对话框
	private MyProgressDialog progressDialog;
	private AlertDialog myDialog;//提示是否删除回复的弹出框
	private AnthorModel anthor;
	LoginUser user;
	MyReceive myReceiver;

	/**
	 * Reads the stored user and token type once, then logs an analytics event; the views are built
	 * later in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hidden-by-default plus adjust-pan makes the soft keyboard overlay the list instead of
		// resizing it, which inputCmt's offset calculation works around.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		SoftKeyboardUtil.observeSoftKeyboard(getActivity(), this);
		// Fixed group number sent with the ad request and passed to ShareCommitService and
		// CreatePreOrderAct; product cards are also stamped with it.
		gno = "S1000001";
		user = UserProfileDao.getLoginUserInfo();
		handler = new Handler();
		LoginResponse loginResponse = LoginDao.getLoginInfo();
		if (loginResponse != null) {
			if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
				token_type = loginResponse.getToken_type();
			}
		}
		
		MobclickAgent.onEvent(getActivity(), "XCB0111");
	}

	/**
	 * Builds the views first so msgs and the adapter exist. With no stored token it fetches one,
	 * which chains into loadAdData. With a token it shows the cached newest page if there is one,
	 * and otherwise loads adverts, which then trigger a pull.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		islogin = ((Bundle) getArguments()).getString("islogin");
		mView = inflater.inflate(R.layout.act_tripshare, null);
		filterContentView = LayoutInflater.from(getActivity()).inflate(R.layout.group_type_menu, null);
		initItem(filterContentView);
		initView();

		if (LoginDao.getToken() == null) {
			getLoginToken();
		} else {
			// Passing the highest stored rank to getMsgShareLive returns the newest page, because
			// pages are read from a rank downward.
			int rank = MsgDao.getMsgShareLiveMaxRank();// 先从数据库里取最新的rank
			List<GMsg> temp = MsgDao.getMsgShareLive(rank);
			if (temp != null && temp.size() > 0) {
				// Marks the cached list as provisional so the next pull replaces it rather than
				// appending duplicates.
				isReloadData = true;
				for (GMsg m : temp) {
					// Replies live in their own table and are attached to each message by its mid
					// before display.
					m.setRps(MsgRpDao.getTsRpsByGmid(m.getMid()));
				}
				msgs.clear();
				msgs.addAll(temp);
				// Rebuilds the adapter's picture index from the list so image browsing matches the
				// rows shown.
				PicWallUtils.setPicWallFromMsgTripShare(msgs, adapter.pics, adapter.picIdexMap);
				adapter.notifyDataSetChanged();
			} else {
				loadAdData();
			}
		}
		return mView;
	}

	/**
	 * Finds views, wires the title, menu, refresh, scroll, send and double-tap listeners, creates
	 * the list and adapter, and registers both broadcast receivers.
	 */
	void initView() {
		ll_out = (LinearLayout) mView.findViewById(R.id.ll_out);
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		iv_left = (ImageView) mView.findViewById(R.id.iv_left);
		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.icon_nav_left_sao);
		iv_right.setImageResource(R.drawable.ic_nav_add);

		String title = getResources().getString(R.string.lb_main_tripshare);
		super.initView(title, tv_title, null, null, mView);

		ll_input = (LinearLayout) mView.findViewById(R.id.ll_input);
		et_input = (EditText) mView.findViewById(R.id.et_input);
		tv_send_text = (TextView) mView.findViewById(R.id.tv_send_text);
		nslv_comment = (PullToRefreshListView) mView.findViewById(R.id.nslv_comment);
		// Only pull-from-top is enabled; loading older items at the bottom is done by the scroll
		// listener with a footer spinner.
		nslv_comment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "XCB0177");
				Intent intent = new Intent(getActivity(), RichScanAct.class);
				startActivity(intent);
			}
		});

		// Logged-in users get the add menu; anonymous users or those without a token type are sent
		// to the login screen.
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 是否有token用来判断是否登录
				if (token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))) {
					showItemMenu();
				} else {
					startActivity(new Intent(getActivity(), LoginSpeAct.class));
				}
			}
		});

		ll_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping outside the input bar hides it and closes the keyboard through the decor
				// view's window token.
				ll_input.setVisibility(View.GONE);
				pdView = getActivity().getWindow().peekDecorView();
				inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
			}
		});

		nslv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Skips the pull while a header or footer spinner is attached, because both share
				// one loadingView slot.
				if (nslv_comment.isHeaderShown() && !isLoadingMore) {
					isReloadData = true;
					// 下拉刷新跟上拉的时候都调用该方法
					loadPullData();
				}
			}
		});

		nslv_comment.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Image loading resumes in every scroll state, and any touch scroll or fling also
				// closes the reply input.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().resume();
					hiddentIntput();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().resume();
					hiddentIntput();
					break;
				}

				// 滑到底部时加载更多
				if (visibleLastIndex >= msgs.size() && isLoading == false) {
					// addFooterLoadingView returns false when a spinner is already attached, so
					// only one load-more runs at a time. If a product oid was saved, its product
					// card is fetched first and LoadProHandler then calls loadPushData with it.
					if (addFooterLoadingView()) {
						if (AppConfigDao.getData("USER_OID_TRIPSHARE") != null) {
							getProData(AppConfigDao.getData("USER_OID_TRIPSHARE"));
						} else {
							loadPushData(null);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: first visible 8 and 5 visible gives visibleLastIndex 13, which triggers
				// a load-more once msgs holds 13 or fewer items.
				visibleFirstIndex = firstVisibleItem;
				visibCount = visibleItemCount;
				visibleLastIndex = visibleFirstIndex + visibCount;

				// Looks for the product card that LoadProHandler inserts with gmid "product". It
				// is dropped once the first visible position is exactly three past it, for example
				// card at 5 and first visible 8. A card at position 0 is never removed here.
				int index = 0;
				for (int i = 0; i < msgs.size(); i++) {
					GMsg msg = msgs.get(i);
					if (msg != null && msg.getGmid() != null && msg.getGmid().equals("product")) {
						index = i;
						break;
					}
				}
				if (index > 0 && visibleFirstIndex - 3 == index) {
					msgs.remove(index);
					adapter.notifyDataSetChanged();
				}
			}
		});

		tv_send_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// inputCmt stores the target message as the send button's tag before the input bar
				// is shown.
				GMsg msg = (GMsg) v.getTag();
				if (!StringUtils.isEmpty(et_input.getText().toString())) {
					commitReply(msg, et_input.getText().toString());
				}
			}
		});
		// The list and adapter are created here, so onCreateView and every handler depend on
		// initView having run first.
		msgs = new ArrayList<>();
		adapter = new TripShareAdapter(mApp, this, msgs);
		nslv_comment.setAdapter(adapter);

		pics = new ArrayList<>();
		picIdexMap = new HashMap<>();
		countMap = new ArrayMap<>();
		// 双击标题回到顶部
		tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two taps less than 1000 ms apart jump to the top, for example taps at 0 ms and
				// 800 ms. The counter resets after every second tap, so taps 1500 ms apart do
				// nothing and the next tap starts a new pair.
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
				} else if (count == 2) {
					secClick = System.currentTimeMillis();
					if (secClick - firClick < 1000) {
						((ListView) nslv_comment.getRefreshableView()).setSelection(0);
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}

			}
		});
		// 实现监听广播
		if (audioReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
		}
		// Any receiver left from an earlier initView is unregistered first, so only one local
		// receiver listens at a time.
		audioReceiver = new AudioReceiver();
		IntentFilter audioFilter = new IntentFilter();
		audioFilter.addAction("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_FINISH");
		audioFilter.addAction("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_START");
		audioFilter.addAction("com.ourbull.obtrip.action.ACTION_MINE_TRIPSHARE_DELETE");
		audioFilter.addAction("com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
		audioFilter.addAction("com.ourbull.obtrip.action.ACTION_TRIP_VIDEO_DOWN_FINISH");
		audioFilter.addAction("com.dalvadex.bpo.action.ACTION_TRIP_SHARE_PULL_NEW_DATA");
		audioFilter.setPriority(Integer.MAX_VALUE);
		// Local broadcasts stay inside the process; AudioReceiver handles audio state, deletion,
		// picture, video-finished and pull-new-data actions.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver, audioFilter);
		
		//实例化广播
		if (myReceiver != null) {
			mContext.unregisterReceiver(myReceiver);
		}
		myReceiver = new MyReceive();
		//动态注册广播
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWNING");  
		filter.setPriority(Integer.MAX_VALUE);
		// 只收本应用发的广播
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before API 33, only senders holding this package-scoped permission string can reach
			// the receiver.
			mContext.registerReceiver(myReceiver, filter, mContext.getPackageName() + ".permission.APP_BROADCAST", null);
		}
		
	}

	/**
	 * 获取登陆token，第一次必须用这个接口做登陆操作
	 */
	private void getLoginToken() {
		// Posts the client credentials to the token endpoint; on success getTokenHandler stores
		// the login and starts loading adverts.
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + XCB_TOKEN_API);
			params.addBodyParameter("client_id", "YOUR_CLIENT_ID");
			params.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET");
			params.addBodyParameter("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			HttpUtil.getInstance().HttpPost(params, getTokenHandler, null);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 获取广告
	 * 
	 * @param oid
	 */
	private void getProData(String oid) {
		// The oid is kept in LoadProHandler so it can be stamped on the product card built from
		// the response.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(mContext.getString(R.string.http_service_url) + "/app/prodNew/v2/gpbo");
			params.addBodyParameter("oid", oid);
			HttpUtil.getInstance().HttpPost(params, new LoadProHandler(oid), null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	Handler handler;
	/**
	 * A transport success with a non-"0" error code does nothing further. Every other outcome
	 * shows a server error, hands the payload to handleXcbException and clears isLoading.
	 */
	private Handler getTokenHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				LoginResponse loginResponse = LoginResponse.toObject(msg.obj.toString());
				if (loginResponse != null && "0".equals(loginResponse.getError())) {
					LoginDao.saveLoginInfo(loginResponse);
					loadAdData();
				}
			} else {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				handleXcbException(msg.obj);
				isLoading = false;
			}
		}
	};

	/**
	 * 加载广告数据
	 */
	private void loadAdData() {
		// The flag is cleared first, so the guard below always passes and adverts load even if an
		// earlier request left isLoading set.
		isLoading = false;
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				addHeaderLoadingView();
				RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/gnewdrop");
				params.addBodyParameter("gno", gno);
				HttpUtil.getInstance().HttpPost(params, getADMsgHandler, null, this);
			}
		} else {
			// When offline, the cached list is shown instead; initViewdata removes the header
			// spinner only when the cache is not empty.
			addHeaderLoadingView();
			initViewdata();
		}
	}

	/**
	 * Static handlers with a weak reference let a late response find the fragment gone instead of
	 * keeping it alive.
	 */
	private ADDataHandler getADMsgHandler = new ADDataHandler(this);

	private static class ADDataHandler extends Handler {
		WeakReference<TripShareFmt> mFmtReference;

		public ADDataHandler(TripShareFmt act) {
			mFmtReference = new WeakReference<TripShareFmt>(act);
		}

		public void handleMessage(android.os.Message msg) {
			TripShareFmt act = mFmtReference.get();
			if (act != null) {
				// Whether or not adverts arrived, the cached list is shown and then a pull starts,
				// so adGMsg is filled before adDataSort runs on the pulled page.
				act.isLoading = false;
				if (msg.obj != null && msg.what == 0) {
					Log.i("Ad", msg.obj.toString());
					GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
					if (msgResp != null && "0".equals(msgResp.getError())) {
						if (msgResp.getMsgs().size() > 0) {
							// Appended without de-duplication; adDataSort skips any advert already
							// present in msgs.
							act.adGMsg.addAll(msgResp.getMsgs());
						}
					}
				} else if (msg.obj != null && 1 == msg.what) {
					act.handleXcbException(msg.obj);
					act.isLoading = false;
				}
				act.addHeaderLoadingView();
				act.initViewdata();
				act.loadPullData();
				DialogUtils.disProgress();
			}
		}
	};

	/**
	 * Replaces the stored feed with the messages for one tag; getDataHandler handles the result
	 * behind a progress dialog that cancels the request when dismissed.
	 */
	protected void loadSearchData(String tagId) {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/cegt");
				params.addBodyParameter("tagId", tagId);
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, getDataHandler, null, this);
			} else {
				DialogUtils.showMessage(mContext, getResources().getString(R.string.lb_loading));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/** 重新加载数据 */
	private Handler getDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null && msg.what == 0) {
				GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
				if (msgResp != null && msgResp.getMsgs() != null) {
					// The stored feed and the saved scroll rank are wiped first, so the search
					// results become the only stored page.
					MsgDao.delAllMsgShareLive(gno);
					AppConfigDao.delete("TRIP_SHARE_GLOBAL");
					int size = msgResp.getMsgs().size();
					if (size > 0) {
						int rank = MsgDao.getMsgShareLiveMaxRank();
						// Ranks are handed out from the last item back to the first, so the first
						// item ends highest. Example: max rank 40 and three items gives item 2
						// rank 41, item 1 rank 42 and item 0 rank 43. Items already stored under
						// the same gno and gmid are not saved again.
						for (int i = size - 1; i >= 0; i--) {
							GMsg nMsg = msgResp.getMsgs().get(i);
							nMsg.setRank(++rank);
							if (MsgDao.findMsgShareLive(nMsg.getGno(), nMsg.getGmid()) == 0) {
								MsgDao.saveMsgShareLive(nMsg);
							}
						}
						PicWallUtils.setPicWallFromMsgTripShare(msgResp.getMsgs(), adapter.pics, adapter.picIdexMap);
						msgs.clear();
						// After the loop, rank holds the highest rank just assigned, so this reads
						// the new page from its top.
						msgs.addAll(MsgDao.getMsgShareLive(rank));
						// Selecting the top is delayed 200 ms so it runs after the adapter has
						// re-laid out the new rows.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								((ListView) nslv_comment.getRefreshableView()).setSelection(0);
							}
						}, 200);
						adapter.notifyDataSetChanged();
						getMsgReplys(msgResp.getMsgs());
					}
				}
			} else if (msg.obj != null && 1 == msg.what) {
				handleXcbException(msg.obj);
				isLoading = false;
			} else {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			}
			isLoading = false;
			DialogUtils.disProgress(TAG);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					nslv_comment.onRefreshComplete();
				}
			}, 200);
		};
	};

	/**
	 * Restores the list from the rank saved in onPause, or from the newest rank when none was
	 * saved. It returns true only when stored messages exist at that rank; only then is the header
	 * spinner removed.
	 */
	private boolean initViewdata() {
		boolean b = false;
		String rankk = AppConfigDao.getData("TRIP_SHARE_GLOBAL");

		int rank = Integer.MAX_VALUE;
		if (!StringUtils.isEmpty(rankk)) {
			// The stored value is written by onPause as a decimal rank; a non-numeric value would
			// throw NumberFormatException here.
			rank = Integer.valueOf(rankk).intValue();
		}
		if (MsgDao.getMsgShareLiveCount(rank) > 0) {

			List<GMsg> temp = MsgDao.getMsgShareLive(rank);// 先从数据库里取最新的rank
			if (temp != null && temp.size() > 0) {
				if (temp != null && temp.size() > 0) {
					for (GMsg m : temp) {
						m.setRps(MsgRpDao.getTsRpsByGmid(m.getMid()));
					}
				}
				msgs.clear();
				// adDataSort inserts adverts into temp itself, so the picture index built below
				// also covers advert rows.
				msgs.addAll(adDataSort(temp));
				PicWallUtils.setPicWallFromMsgTripShare(temp, adapter.pics, adapter.picIdexMap);
				adapter.notifyDataSetChanged();
			}
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					nslv_comment.onRefreshComplete();
				}
			}, 200);
			removeHeaderLoadingView();

			b = true;
		}

		return b;
	}

	/** 下拉刷新 */
	private void loadPullData() {
		// The isAdded check stops handlers that arrive after detach from calling getString. When
		// the request is skipped, the spinner and refresh indicator are cleared and the network
		// message is shown.
		if (isAdded()) {
			if (mApp.isNetworkConnected() && !isLoading) {
				isLoading = true;
				params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/gexp");// 下拉
				HttpUtil.getInstance().HttpPost(params, loadPullDataHandler, null, this);
			} else {
				removeHeaderLoadingView();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						nslv_comment.onRefreshComplete();
						nslv_comment.callOnClick();
					}
				}, 200);
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}

	/**
	 * Stores each pulled message with a new top rank, reloads the newest page from the database,
	 * then fetches replies. It may save tips, and shows the scan prompt when nothing is stored.
	 */
	static class LoadPullDataHandler extends Handler {
		WeakReference<TripShareFmt> mFmtReference;

		LoadPullDataHandler(TripShareFmt act) {
			mFmtReference = new WeakReference<TripShareFmt>(act);
		}

		public void handleMessage(android.os.Message msg) {
			final TripShareFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null && msg.what == 0) {
					TripShareAndTipsResp msgResp = TripShareAndTipsResp.fromJson(msg.obj.toString());
					if (msgResp != null && msgResp.getMsgs() != null) {
						int size = msgResp.getMsgs().size();
						Log.i(TAG, "===" + size);
						if (size > 0) {
							// Same ranking as getDataHandler: the response is walked backwards so
							// its first message ends with the highest rank.
							int rank = MsgDao.getMsgShareLiveMaxRank();
							for (int i = size - 1; i >= 0; i--) {
								GMsg nMsg = msgResp.getMsgs().get(i);
								nMsg.setRank(++rank);
								if (MsgDao.findMsgShareLive(nMsg.getGno(), nMsg.getGmid()) == 0) {
									MsgDao.saveMsgShareLive(nMsg);
								}
							}
							// Reading back from the database rather than using the response also
							// brings in previously stored messages below the new ones.
							List<GMsg> temp = MsgDao.getMsgShareLive(rank);
							for (GMsg m : temp) {
								m.setRps(MsgRpDao.getTsRpsByGmid(m.getMid()));
							}
							// A reload replaces the list; otherwise the page is appended after
							// what is already shown.
							if (act.isReloadData) {
								act.msgs.clear();
								act.msgs.addAll(act.adDataSort(temp));
							} else {
								act.msgs.addAll(act.adDataSort(temp));
							}
							act.isReloadData = false;
							PicWallUtils.setPicWallFromMsgTripShare(msgResp.getMsgs(), act.adapter.pics, act.adapter.picIdexMap);
							act.adapter.notifyDataSetChanged();
							act.getMsgReplys(msgResp.getMsgs());
						}
					}
					if (msgResp != null && msgResp.getTips() != null) {
						//已有提示语就不会再更新
						if(act.tips == null || act.tips.size() == 0){
						//记录提示语，用来更换标题
						AppConfig liveTitleConfig = new AppConfig();
						// Tips are saved as JSON under TRIPSHARE_TITLE only while the fragment
						// holds none.
						liveTitleConfig.setConfKey("TRIPSHARE_TITLE");
						liveTitleConfig.setConfVal(DataGson.getInstance().toJson(msgResp.getTips()));
						AppConfigDao.save(liveTitleConfig);
						
						Random random = new Random();
						int index = random.nextInt(msgResp.getTips().size());
						if (index >= msgResp.getTips().size()) {
						}
					}
					}
					// If nothing is stored and there is no live room, the user is prompted to scan
					// a code.
					int rank = MsgDao.getMsgShareLiveMaxRank();
					List<GMsg> temp = MsgDao.getMsgShareLive(rank);// 先从数据库里取最新的rank
					if (temp == null || (temp.size() == 0 && GpDao.findLiveRoom().size() == 0)) {
						act.showPullDataDialog();
					}
				} else if (msg.obj != null && 1 == msg.what) {
					act.handleXcbException(msg.obj);
					act.isLoading = false;
				}
				// Every path ends by clearing the busy flag, finishing the refresh animation after
				// 200 ms and removing the header spinner.
				act.isLoading = false;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						act.nslv_comment.onRefreshComplete();
					}
				}, 200);
				act.removeHeaderLoadingView();
			}
		};
	}

	/** 上拉加载 */
	private void loadPushData(GMsg gMsg) {
		// Loads the page just below the last shown rank from the database, and asks the server
		// only when none is stored. Example: last rank 31 queries rank 30. With an empty list,
		// MAX_VALUE reads from the newest.
		int rank = Integer.MAX_VALUE;
		if (msgs != null && msgs.size() > 0) {
			rank = msgs.get(msgs.size() - 1).getRank() - 1;
		}
		if (MsgDao.getMsgShareLiveCount(rank) > 0) {
			List<GMsg> temp = MsgDao.getMsgShareLive(rank);// 先从数据库里取最新的rank
			if (temp != null && temp.size() > 0) {
				if (temp != null && temp.size() > 0) {
					for (GMsg m : temp) {
						m.setRps(MsgRpDao.getTsRpsByGmid(m.getMid()));
					}
				}
				// A product card from LoadProHandler goes to the head of the appended page, and
				// its saved oid is then deleted so it is shown only once.
				if (gMsg != null) {
					temp.add(0, gMsg);
				}
				msgs.addAll(adDataSort(temp));
				AppConfigDao.delete("USER_OID_TRIPSHARE");
				PicWallUtils.setPicWallFromMsgTripShare(temp, adapter.pics, adapter.picIdexMap);
				adapter.notifyDataSetChanged();
			}
			removeFooterLoadingView();
		} else {
			if (mApp.isNetworkConnected()) {
				// isLoading is set but not checked here; the footer spinner from
				// addFooterLoadingView is what blocks a second load.
				isLoading = true;
				params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/gexp");// 上拉
				HttpUtil.getInstance().HttpPost(params, loadPushHandler, null, this);
			} else {
				removeFooterLoadingView();
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}

	/**
	 * 上拉刷新
	 */
	private static class LoadPushHandler extends Handler {
		/**
		 * Stores older messages from the server below the current lowest rank, appends the next
		 * stored page to msgs, and fetches replies. The footer spinner is removed on success and
		 * on error.
		 */
		WeakReference<TripShareFmt> mFmtReference;

		LoadPushHandler(TripShareFmt act) {
			mFmtReference = new WeakReference<TripShareFmt>(act);
		}

		public void handleMessage(android.os.Message msg) {
			TripShareFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null && msg.what == 0) {
					GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
					if (msgResp != null && msgResp.getMsgs() != null) {
						int size = msgResp.getMsgs().size();
						if (size > 0) {
							// Ranks count down from the stored minimum in response order. Example:
							// minimum 10 and three items gives 9, 8 and 7, so the first item
							// remains the newest.
							int rank = MsgDao.getMsgShareLiveMinRank();
							for (int i = 0; i < size; i++) {
								GMsg nMsg = msgResp.getMsgs().get(i);
								nMsg.setRank(--rank);
								if (MsgDao.findMsgShareLive(nMsg.getGno(), nMsg.getGmid()) == 0) {
									MsgDao.saveMsgShareLive(nMsg);
								}
							}
							if (act.msgs != null && act.msgs.size() > 0) {
								int rankk = act.msgs.get(act.msgs.size() - 1).getRank();
								act.msgs.addAll(act.adDataSort(MsgDao.getMsgShareLive(rankk - 1)));
							}
							PicWallUtils.setPicWallFromMsgTripShare(msgResp.getMsgs(), act.adapter.pics, act.adapter.picIdexMap);
							act.adapter.notifyDataSetChanged();

							act.getMsgReplys(msgResp.getMsgs());
						}
					}
					act.isLoading = false;
					act.removeFooterLoadingView();
				} else if (msg.obj != null && 1 == msg.what) {
					act.handleXcbException(msg.obj);
					act.isLoading = false;
					act.removeFooterLoadingView();
				}
			}
		}

	};

	/**
	 * 设置广告数据
	 * 
	 * @param tem
	 */
	private List<GMsg> adDataSort(List<GMsg> tem) {
		// Returns tem unchanged when it or adGMsg is empty; otherwise it inserts adverts into tem
		// itself and returns it. Adverts whose dp equals msgs.size()/10+1 and that are not already
		// in msgs are collected, reordered by dl, and each is inserted at index dl-1. Example: 20
		// messages gives page 3, and an advert with dl 4 lands at index 3 of a 10-item page.
		GMsg g;
		AdMsg m;
		if (tem == null || tem.size() == 0 || adGMsg == null || adGMsg.size() == 0) {
			return tem;
		}
		List<GMsg> list = new ArrayList<>();
		int size = msgs.size();
		int currenPage;
		if (size % PAGE_ITEM_CNT == 0) {
			currenPage = size / PAGE_ITEM_CNT + 1;
		} else {
			currenPage = size / PAGE_ITEM_CNT + 1;
		}
		if (currenPage == 0) {
			currenPage = 1;
		}
		for (int i = 0; i < adGMsg.size(); i++) {
			g = adGMsg.get(i);
			m = AdMsg.fromJson(g.getMsg());
			if (Integer.parseInt(m.getDp()) == currenPage && !msgs.contains(g)) {
				list.add(g);
			}
		}
		// Compares each chosen advert's dl with later ones and swaps when the earlier is larger,
		// so lower rows are inserted first.
		for (int i = 0; i < list.size(); i++) {
			g = list.get(i);
			m = AdMsg.fromJson(g.getMsg());
			int row1 = Integer.parseInt(m.getDl());
			for (int j = list.size() - 1; j > i; j--) {
				g = list.get(j);
				m = AdMsg.fromJson(g.getMsg());
				int row2 = Integer.parseInt(m.getDl());
				if (row1 > row2) { // 前面的大于后面的，需要交换值
					list = indexExChange(list, i, j);
				}
			}
		}
		// Inserting in ascending dl order makes each dl the final row. Example: dl 2 then dl 5 go
		// to index 1 and then index 4 of the grown list. An advert whose dl-1 is not below the
		// page size is dropped; a non-numeric dp or dl throws NumberFormatException.
		for (int i = 0; i < list.size(); i++) {
			g = list.get(i);
			m = AdMsg.fromJson(g.getMsg());
			int row = Integer.parseInt(m.getDl());
			if (tem.size() > row - 1) {
				tem.add(row - 1, g);
			}
		}

		return tem;
	}

	/***
	 * 交换索引位置的值
	 * 
	 * @param list
	 * @param index1
	 * @param index2
	 * @return
	 */
	public static List<GMsg> indexExChange(List<GMsg> list, int index1, int index2) {
		// Swaps two entries in place and returns the same list object.
		GMsg temp;
		temp = list.get(index1);
		list.set(index1, list.get(index2));
		list.set(index2, temp);
		return list;
	}

	/**
	 * The like is shown at once through updateFv. The request then carries the position and
	 * message in RespData so GetFvHandler can persist it. Offline, only the local change happens.
	 */
	public void clickFv(GMsg gm, int position) {
		updateFv(gm, position);
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(getString(R.string.http_service_url) + "/app/fvr/v2/sdfm");
			params.addBodyParameter("mid", gm.getMid());
			rData = new RespData();
			rData.setIndex(position);
			rData.setObj(gm);
			HttpUtil.getInstance().HttpPost(params, getFvHandler, rData, this);
		}
	}

	/**
	 * Bumps the like count, marks it liked and writes it back to msgs. It then repaints the row on
	 * screen, found by gmid in adapter.viewMap, only if that row's tag still holds the same gmid,
	 * since rows are recycled. Counts of 10000 or more are shown in units of 10000, for example
	 * 25000 shows 2.
	 */
	public void updateFv(GMsg gm, int position) {
		gm.setFvr(gm.getFvr() + 1);
		gm.setBf("Y");
		if (gm != null && msgs != null && position < msgs.size()) {
			msgs.set(position, gm);
			view = adapter.viewMap.get(gm.getGmid());
			if (view != null) {
				holder = (TripShareAdapter.ViewHolder) view.getTag();
				if (holder != null && holder.ll_fv != null) {
					GMsg msg = (GMsg) holder.ll_fv.getTag();
					if (msg != null && !StringUtils.isEmpty(gm.getGmid())) {
						if (gm.getGmid().equals(msg.getGmid())) {
							holder.ll_fv.setTag(gm);
							if (holder.iv_fv != null) {
								holder.iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
							}
							if (holder.tv_fv_cnt != null) {

								if (gm.getFvr() < 10000) {
									holder.tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
								} else {
									long fvCnt = gm.getFvr() / 10000;
									holder.tv_fv_cnt.setText(this.getString(R.string.lb_start_more_million, fvCnt));
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * On a "0" result the message is saved with bf "Y"; the payload is read from the RespData
	 * passed through the request.
	 */
	private static class GetFvHandler extends Handler {
		WeakReference<TripShareFmt> mFmtReference;

		GetFvHandler(TripShareFmt fmt) {
			mFmtReference = new WeakReference<TripShareFmt>(fmt);
		}

		public void handleMessage(android.os.Message msg) {
			TripShareFmt fmt = mFmtReference.get();
			if (fmt != null) {
				if (msg.obj != null) {
					RespData rData = (RespData) msg.obj;
					switch (msg.what) {
					case 0:
						EntityData data = null;
						if (rData != null) {
							data = EntityData.fromJson(rData.getResultJson());
						}
						if (data != null && "0".equals(data.getError())) {
							GMsg gm = (GMsg) rData.getObj();
							gm.setBf("Y");
							MsgDao.saveGmsg(gm);
						}
						break;
					case 1:
						fmt.handleXcbException(msg.obj);
						fmt.isLoading = false;
						break;
					}
				}
			}
		};
	}

	/**
	 * Any failed request clears the busy flag, closes this fragment's progress dialog and shows a
	 * server error.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}

	/**
	 * Cancels the pending request, closes dialogs, drops queued pull and like messages, and
	 * unregisters both receivers before the base class tears down.
	 */
	@Override
	public void onDestroy() {
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);

		loadPullDataHandler.removeCallbacksAndMessages(null);
		getFvHandler.removeCallbacksAndMessages(null);
		if (audioReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
		}
		//解注册广播
		if(myReceiver != null){
			mContext.unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Asks the server for replies to the given messages, with ids and last-reply times packed by
	 * getReqMids.
	 */
	private void getMsgReplys(List<GMsg> ms) {
		if (mApp.isNetworkConnected() && ms != null && ms.size() > 0) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/gcl");
			params.addBodyParameter("q", getReqMids(ms));
			HttpUtil.getInstance().HttpPost(params, getMsgRpHandler, null);
		}
	}

	GetMsgRpHandler getMsgRpHandler = new GetMsgRpHandler(this);

	/**
	 * A successful response with at least one reply is passed to saveRpData; errors go to
	 * handleXcbException.
	 */
	private static class GetMsgRpHandler extends Handler {
		WeakReference<TripShareFmt> mFmtReference;

		GetMsgRpHandler(TripShareFmt act) {
			mFmtReference = new WeakReference<TripShareFmt>(act);
		}

		public void handleMessage(android.os.Message msg) {
			TripShareFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null && msg.what == 0) {
					TsRpResp msgRp = TsRpResp.fromJson(msg.obj.toString());
					if (msgRp != null && "0".equals(msgRp.getError())) {
						if (msgRp.getComs() != null && msgRp.getComs().size() > 0) {
							act.saveRpData(msgRp);
						}
					}
				} else if (msg.obj != null && 1 == msg.what) {
					act.handleXcbException(msg.obj);
					act.isLoading = false;
				}
			}
		}
	}

	/**
	 * Database writes run on HttpUtil's executor so the main thread is not blocked.
	 */
	private void saveRpData(TsRpResp msgRp) {
		List<TsRp> rps = msgRp.getComs();
		if (rps != null && rps.size() != 0) {
			HttpUtil.getInstance().getExecutorService().execute(new UpdateRpRun(rps));
		}
	}

	/**
	 * Built on the main thread, it takes a snapshot of msgs that holds the same message objects.
	 * run() replaces each reply in the database and refreshes the reply list and last-reply time
	 * of every affected message. It then posts back to the main thread to swap the snapshot in and
	 * repaint.
	 */
	private class UpdateRpRun implements Runnable {
		List<TsRp> rps;
		Map<String, List<TsRp>> msgRpsMap;
		List<TsRp> tRps;
		List<GMsg> tMsgs;

		public UpdateRpRun(List<TsRp> rps) {
			this.rps = rps;
			msgRpsMap = new HashMap<>();
			tMsgs = new ArrayList<>(msgs);

		}

		@Override
		public void run() {
			for (TsRp r : rps) {
				if (MsgRpDao.isExitsRp(r)) {
					MsgRpDao.delRp(r);
				}
				MsgRpDao.saveRp(r);
				// The map acts as a set of mids whose replies changed; the values stay null.
				msgRpsMap.put(r.getMid(), null);
			}
			if (msgRpsMap != null && msgRpsMap.size() > 0) {
				if (tMsgs != null && tMsgs.size() > 0) {
					for (GMsg m : tMsgs) {
						if (msgRpsMap.containsKey(m.getMid())) {
							tRps = MsgRpDao.getTsRpsByGmid(m.getMid());
							m.setRps(tRps);
							if (tRps != null && tRps.size() > 0) {
								long rlts = tRps.get(tRps.size() - 1).getLts();
								m.setRlts(rlts);
								MsgDao.updateMsgLastRpLst(m.getMid(), rlts);
							}
						}
					}
				}
			}
			// The list is swapped back only when its size is unchanged, so rows added or removed
			// meanwhile are not overwritten.
			updateHandler.post(new Runnable() {

				@Override
				public void run() {
					if (msgs.size() == tMsgs.size()) {
						msgs.clear();
						msgs.addAll(tMsgs);
					}
					isLoading = false;
				}
			});
			// This message reaches updateHandler after the runnable posted just above, so
			// notifyDataSetChanged runs after the swap.
			updateHandler.obtainMessage().sendToTarget();
		}
	}

	/**
	 * Created during field initialisation, so it runs on the thread that built the fragment and
	 * repaints the list there.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Example: mids a and b with last-reply times 100 and 0 give "a,100##b,0".
	 */
	private String getReqMids(List<GMsg> ms) {
		StringBuilder sb = new StringBuilder();
		GMsg m;
		int size = ms.size();
		for (int i = 0; i < size; i++) {
			m = ms.get(i);
			sb.append(m.getMid()).append(",").append(m.getRlts());
			if (i != size - 1) {
				sb.append("##");
			}
		}
		return sb.toString();
	}

	/**
	 * position indexes msgs and index indexes that message's reply list; both are passed on to
	 * delRp when the user confirms.
	 */
	public void showDelDialog(final TsRp rp, final int position, final int index) {
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_del_confirm);
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delRp(rp, position, index);
				myDialog.dismiss();
			}
		});

	}

	// 用来删除评论
	private void delRp(TsRp rp, int position, int index) {
		// Sends the delete without waiting for a response. The reply is removed from the in-memory
		// message, when both indexes are in range, and from the database straight away.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/dcl");
			params.addBodyParameter("cid", rp.getCid());
			HttpUtil.getInstance().HttpPost(params, null, null);
			params = null;
			if (position < msgs.size()) {
				GMsg msg = msgs.get(position);
				if (msg != null) {
					List<TsRp> rps = msg.getRps();
					if (rps != null && index < rps.size()) {
						rps.remove(index);
						adapter.notifyDataSetChanged();
					}
				}
			}
			MsgRpDao.delRp(rp);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	GetFvHandler getFvHandler = new GetFvHandler(this);

	/**
	 * The dialog is created once and reused; its confirm button closes it and opens the code
	 * scanner.
	 */
	public void showPullDataDialog() {
		if (mContext != null) {
			if (toScanDialog == null) {
				toScanDialog = new AlertDialog.Builder(mContext).create();
			}
			toScanDialog.show();
			toScanDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
			((TextView) toScanDialog.findViewById(R.id.tv_content)).setText(getString(R.string.lb_ts_pull_data_tip));
			TextView tv_sure = (TextView) toScanDialog.getWindow().findViewById(R.id.tv_sure);
			tv_sure.setText(getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toScanDialog.dismiss();
					MobclickAgent.onEvent(mContext, "XCB0177");
					Intent intent = new Intent(getActivity(), RichScanAct.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Tap counter and timestamps for the title double-tap handler in initView.
	 */
	int count;// 点击次数
	long firClick;// 第一次点击的时间
	long secClick;// 第二次点击的时间
	/**
	 * Created with the fragment; onDestroy clears their queued messages.
	 */
	LoadPullDataHandler loadPullDataHandler = new LoadPullDataHandler(this);
	LoadPushHandler loadPushHandler = new LoadPushHandler(this);
	TripShareAdapter.ViewHolder holder;

	/**
	 * Ignored while the keyboard is up. selectPos is kept in a field so the delayed runnable
	 * scrolls to the row that was tapped.
	 */
	public void inputCmt(final int pos, final View v, final int y) {
		
		if(!kbVisible){
			this.selectPos = pos;
			
			nslv_comment.getRefreshableView().setSelection(pos);
			
			GMsg msg = msgs.get(pos);
			tv_send_text.setTag(msg);
			et_input.setText("");
			ll_input.setVisibility(View.VISIBLE);
			et_input.setFocusable(true);
			et_input.requestFocus();
			et_input.setFocusableInTouchMode(true);
			pdView = getActivity().getWindow().peekDecorView();
			inputMethodManager.showSoftInput(et_input, 0);
			// 键盘弹出后把评论的条目滚到输入框上方
			new Handler().postDelayed(new Runnable() {

				// After 300 ms the keyboard has usually settled. The gap between the row's bottom
				// and the input bar's top, taken as a negative number, becomes the row's offset
				// from the list top. Example: row bottom 900 and bar top 700 give -200.
				@Override
				public void run() {
					int keyBoardY = 0;
					int[] p = new int[2];
					ll_input.getLocationOnScreen(p);
					int[] p2 = new int[2];
					v.getLocationOnScreen(p2);
					int itemBottom = p2[1] + v.getHeight();
					int inputTop = p[1];
					if (inputTop > itemBottom) {
						keyBoardY = (itemBottom - inputTop);
					} else if (p[1] < p2[1] + v.getHeight()) {
						keyBoardY = (inputTop - itemBottom);
					}
					if (kbVisible) {
						((ListView) nslv_comment.getRefreshableView()).setSelectionFromTop(selectPos, keyBoardY);
					}
				}
			}, 300);
		}
	}

	/**
	 * Row index for the reply input; read by the delayed scroll in inputCmt.
	 */
	private int selectPos;
	boolean kbVisible = false;

	/**
	 * Hides the reply bar and closes the keyboard using the decor view's window token.
	 */
	private void hiddentIntput() {
		ll_input.setVisibility(View.GONE);
		pdView = getActivity().getWindow().peekDecorView();
		inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
	}

	/**
	 * Only one reply is sent at a time; while busy the user gets msg_err_600. The input is closed
	 * as soon as the request is sent.
	 */
	private void commitReply(final GMsg msg, String context) {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/cl");
				params.addBodyParameter("mid", msg.getMid());
				params.addBodyParameter("txt", context);
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, commitReplyHandler, null, this);
				hiddentIntput();
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	CommitReplyHandler commitReplyHandler = new CommitReplyHandler(this);

	/**
	 * A saved reply is wrapped in a one-item TsRpResp so it goes through the same database and
	 * list refresh path as fetched replies.
	 */
	private static class CommitReplyHandler extends Handler {
		WeakReference<TripShareFmt> mFmtReference;

		CommitReplyHandler(TripShareFmt act) {
			mFmtReference = new WeakReference<TripShareFmt>(act);
		}

		public void handleMessage(android.os.Message msg) {
			TripShareFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						TsRp msgRp = TsRp.fromJson(msg.obj.toString());
						if (msgRp != null && "0".equals(msgRp.getError())) {
							TsRpResp rpsResp = new TsRpResp();
							List<TsRp> rps = new ArrayList<>();
							rps.add(msgRp);
							rpsResp.setComs(rps);
							act.saveRpData(rpsResp);
						}
						break;
					case 1:
						act.handleXcbMessage(msg.obj);
						break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}

	/**
	 * Keeps kbVisible current; inputCmt checks it before opening input and again before scrolling.
	 */
	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {

		kbVisible = visible;
	}

	/**
	 * 播放完成发送广播
	 * 
	 */
	protected class AudioReceiver extends BroadcastReceiver {

		/**
		 * Handles local broadcasts by action. Audio start and finish set the playing flag on the
		 * first row with that gmid, and finish also records the clip as played. Delete removes the
		 * row by mid and marks it "N" in the database. Video finished opens the player.
		 * Pull-new-data reloads for logged-in users when fewer than five messages are stored at
		 * the top.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
				String gmid = intent.getStringExtra("gmid");
				if (gmid == null || msgs == null || msgs.size() <= 0) {
					return;
				}
				for (int ii = 0; ii < msgs.size(); ii++) {
					GMsg msg = msgs.get(ii);
					if (gmid.equals(msg.getGmid())) {
						msg.setIsPlay(1);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			} else if ("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
				String gmid = intent.getStringExtra("gmid");
				if (gmid == null || msgs == null || msgs.size() <= 0) {
					return;
				}
				for (int ii = 0; ii < msgs.size(); ii++) {
					GMsg msg = msgs.get(ii);
					if (gmid.equals(msg.getGmid())) {
						DoneAudioDao.saveRecorder(msg.getGmid());
						msg.setIsPlay(0);
						adapter.notifyDataSetChanged();
						return;
					}
				}
			} else if ("com.ourbull.obtrip.action.ACTION_MINE_TRIPSHARE_DELETE".equals(intent.getAction())) {
				GMsg msg = (GMsg) intent.getSerializableExtra("GMsg");
				if (msg == null) {
					return;
				}
				for (int i = 0; i < msgs.size(); i++) {
					GMsg m = msgs.get(i);
					if (m.getMid() != null && m.getMid().equals(msg.getMid())) {
						msgs.remove(i);
						adapter.notifyDataSetChanged();
						MsgDao.setGMsgSt(m.getGmid(), "N");
						return;
					}
				}
			} else if ("com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC_GLOBAL".equals(intent.getAction())) {
				// Tells onPause to leave the audio player service running.
				isKeepGoing = "YES";
			} else if ("com.ourbull.obtrip.action.ACTION_TRIP_VIDEO_DOWN_FINISH".equals(intent.getAction())) {
				GMsg gMsg = (GMsg) intent.getSerializableExtra("msg");
				String file = intent.getStringExtra("filePath");
				String type = intent.getStringExtra("type");

				adapter.notifyDataSetChanged();

				Intent Intent1 = new Intent(getActivity(), VideoPlaySurfaceAct.class);
				Intent1.putExtra("url", file);
				if (!StringUtils.isEmpty(type)) {
					Intent1.putExtra("type", type);
				} else {
					// A missing type falls back to the share-video type.
					Intent1.putExtra("type", "TYPE_SHARE_VIDEO");
				}
				Intent1.putExtra("msg", gMsg);
				startActivity(Intent1);
			} else if ("com.dalvadex.bpo.action.ACTION_TRIP_SHARE_PULL_NEW_DATA".equals(intent.getAction())) {
				if (!(token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type)))) {
					return;
				}
				int rank = MsgDao.getMsgShareLiveMaxRank();
				List<GMsg> temp = MsgDao.getMsgShareLive(rank);
				// Example: four stored messages trigger a full reload; five or more leave the list
				// alone.
				if (temp.size() < 5) {
					isReloadData = true;
					loadPullData();
				}
			}
		}
	}

	/**
	 * Saves the rank of the first visible row under TRIP_SHARE_GLOBAL so initViewdata can resume
	 * there. The audio player service is stopped unless a single-picture view asked to keep it
	 * running.
	 */
	@Override
	public void onPause() {
		if ("YES".equals(isKeepGoing)) {
			Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_START");
			intent.putExtra("gmid", "");
			isKeepGoing = "NO";
		} else {
			Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
			getActivity().stopService(playerIntent);
		}
		if (msgs != null && msgs.size() > 0) {
			if (visibleFirstIndex >= 0 && visibleFirstIndex < msgs.size()) {
				GMsg msg = msgs.get(visibleFirstIndex);
				AppConfig c = new AppConfig();
				c.setConfKey("TRIP_SHARE_GLOBAL");
				c.setConfVal(String.valueOf(msg.getRank()));
				AppConfigDao.save(c);
			}
		}
		super.onPause();
	}

	/**
	 * Starts the audio player, share commit and video download services each time the fragment
	 * resumes.
	 */
	@Override
	public void onResume() {
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
		getActivity().startService(playerIntent);

		Intent shareIntent = new Intent(mContext, ShareCommitService.class);
		shareIntent.putExtra("gno", gno);
		getActivity().startService(shareIntent);

		Intent downIntent = new Intent(mContext, GroupDownVideoService.class);
		downIntent.putExtra("type", "10");
		getActivity().startService(downIntent);
		super.onResume();
	}

	/**
	 * A group that is already stored opens directly as a live chat. Otherwise a join request is
	 * sent and getGroup opens the chat once the group is saved.
	 */
	public void enterRoom(String gno) {
		if (gno != null) {
			if (GpDao.isExistGp(gno)) {
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gno);
				intent.putExtra("isLive", "isLive");
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					if (!isLoading) {
						isLoading = true;
						params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/aftg");
						params.addBodyParameter("gno", gno);
						params.addBodyParameter("oids", LoginDao.getOpenId());
						params.addBodyParameter("fav", "N");
						progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
						setProgressDialogDismissListen();
						HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
					} else {
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
					}
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}

	private void setProgressDialogDismissListen() {
		// Dismissing the progress dialog cancels the request in flight and frees the busy flag, so
		// backing out does not leave the fragment stuck.
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}
	}

	/**
	 * Error "-2" shows the live-room-closed message, and any other failure shows msg_err_600.
	 * Every path clears the busy flag and the progress dialog.
	 */
	private Handler getGroup = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					XcbGp gf = XcbGp.fromJson(msg.obj.toString());
					if (gf != null && "0".equals(gf.getError())) {
						GpDao.saveXcbGp(gf);
						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", gf.getGno());
						mContext.startActivity(intent);
					} else if (gf == null || "-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					} else if ("-2".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.lb_live_dismiss));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					}
					isLoading = false;
					DialogUtils.disProgress(TAG);
					break;
				case 1:
					handleXcbMessage(msg.obj);
					isLoading = false;
					DialogUtils.disProgress(TAG);
					break;
				}
			}
		}
	};
	/**
	 * One view slot for both header and footer spinners; isLoadingMore is true while either is
	 * attached.
	 */
	View loadingView = null;
	private boolean isLoadingMore = false;

	/**
	 * 增加底部加载
	 */
	private boolean addFooterLoadingView() {
		// Does nothing and returns false when any spinner, header or footer, is already attached.
		boolean b = false;
		if (nslv_comment != null && loadingView == null && isLoadingMore == false) {
			loadingView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header_xcb_black, nslv_comment, false);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			loadingView.setLayoutParams(layoutParams);
			nslv_comment.getRefreshableView().addFooterView(loadingView);
			isLoadingMore = true;
			b = true;
		}
		return b;
	}

	/**
	 * 去除底部加载
	 */
	private void removeFooterLoadingView() {
		// Clears the slot only when a spinner is recorded, so extra calls do nothing.
		if (nslv_comment != null && loadingView != null && isLoadingMore == true) {
			nslv_comment.getRefreshableView().removeFooterView(loadingView);
			loadingView.destroyDrawingCache();
			loadingView = null;
			isLoadingMore = false;
		}
	}

	/**
	 * 增加顶部加载
	 */
	private boolean addHeaderLoadingView() {
		// Uses the same slot as the footer, so a header cannot be added while a load-more is
		// showing.
		boolean b = false;
		if (nslv_comment != null && loadingView == null && isLoadingMore == false) {
			loadingView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header_xcb_black, nslv_comment, false);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			loadingView.setLayoutParams(layoutParams);
			nslv_comment.getRefreshableView().addHeaderView(loadingView);
			isLoadingMore = true;
			b = true;
		}
		return b;
	}

	/**
	 * 去除顶部加载
	 */
	private void removeHeaderLoadingView() {
		// Clears the shared slot, which lets the next header or footer be added.
		if (nslv_comment != null && loadingView != null && isLoadingMore == true) {
			nslv_comment.getRefreshableView().removeHeaderView(loadingView);
			loadingView.destroyDrawingCache();
			loadingView = null;
			isLoadingMore = false;
		}
	}

	// 右上角弹出菜单
	public void showItemMenu() {
		// A new popup is built each time around the same menu view; the window is dimmed to half
		// and PoponDismissListener restores full opacity.
		pw = new PopupWindow(filterContentView, AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT, true);
		pw.setFocusable(true);
		// 设置点的的区域在外部能dismiss
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cartoon_right));

		// 屏幕变暗
		backgroundAlpha(0.5f);
		pw.setOnDismissListener(new PoponDismissListener());
		pw.setAnimationStyle(R.style.AnimationFade_Right);
		pw.showAsDropDown(iv_right, -40, -5);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Sets the whole activity window's alpha, where 0.5 dims the screen and 1.0 restores it.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0~1.0
		getActivity().getWindow().setAttributes(lp);
	}

	class PoponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1.0f);
		}
	}

	/**
	 * Binds the menu rows once, when the view is created. The broadcast-room row opens room
	 * creation for users with bs, zb or bv set to "Y", and otherwise checks anchor status first.
	 * It does nothing when there is no stored user or the popup is not showing.
	 */
	public void initItem(final View contentView) {
		fvh = new FilterViewHolder();
		fvh.tv_launch_group = (TextView) contentView.findViewById(R.id.tv_launch_group);
		fvh.tv_add_friend = (TextView) contentView.findViewById(R.id.tv_add_friend);
		fvh.tv_my_scan = (TextView) contentView.findViewById(R.id.tv_my_scan);
		fvh.tv_enter_broadcast_room = (TextView) contentView.findViewById(R.id.tv_enter_broadcast_room);
		fvh.ll_enter_broadcast_room = (LinearLayout) contentView.findViewById(R.id.ll_enter_broadcast_room);
		fvh.ll_launch_group = (LinearLayout) contentView.findViewById(R.id.ll_launch_group);
		fvh.ll_add_friend = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
		fvh.ll_my_scan = (LinearLayout) contentView.findViewById(R.id.ll_my_scan);

		fvh.ll_enter_broadcast_room.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					if ((user.getBs() != null && user.getBs().equals("Y")) || (user.getZb() != null && user.getZb().equals("Y")) || (user.getBv() != null && user.getBv().equals("Y"))) {
						if (pw != null && pw.isShowing()) {
							startActivity(new Intent(getActivity(), CreateRoomAct.class));
							pw.dismiss();
						}
					} else {
						if (pw != null && pw.isShowing()) {
							getAnchorSt();
							pw.dismiss();
						}
					}
				}

			}
		});

		// 发起微聊
		fvh.ll_launch_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "XCB0173");
				if (pw != null && pw.isShowing()) {
				}
				Intent intent = new Intent(getActivity(), CreateGroupChatAct.class);
				startActivity(intent);
				pw.dismiss();
			}
		});
		// 添加好友
		fvh.ll_add_friend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "XCB0175");
				if (pw != null && pw.isShowing()) {
				}
				Intent intent = new Intent(getActivity(), AddFriendsAct.class);
				startActivity(intent);
				pw.dismiss();
			}
		});
		// 我的扫码
		fvh.ll_my_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
				}
				MobclickAgent.onEvent(mContext, "XCB0177");
				Intent intent = new Intent(getActivity(), RichScanAct.class);
				startActivity(intent);
				pw.dismiss();
			}
		});

	}

	/**
	 * initItem fills only the TextView and LinearLayout fields.
	 */
	class FilterViewHolder {
		TextView tv_launch_group;
		TextView tv_add_friend;
		TextView tv_my_scan;
		TextView tv_enter_broadcast_room;
		LinearLayout ll_launch_group;
		LinearLayout ll_add_friend;
		LinearLayout ll_my_scan;
		LinearLayout ll_enter_broadcast_room;
		ImageView iv_welcome;
		ImageView iv_hint_create_group;
		ImageView iv_hint_add_friend;
	}

	private String litTitles;

	/**
	 * Picks i random tags. When any have recommend 1, it takes i-1 distinct ordinary tags and
	 * inserts one random recommended tag at recommondIndex. Recommended tags are removed from the
	 * caller's list. Returns null when there are too few ordinary tags. Example: 6 tags with 2
	 * recommended, i 3 and index 1 give 2 of the other 4 with a recommended tag at position 1.
	 */
	public List<LRoomHeadTag> randomTags(int i, int recommondIndex, List<LRoomHeadTag> list) {
		List<LRoomHeadTag> lRoomHeadTags = new ArrayList<LRoomHeadTag>(i);
		List<LRoomHeadTag> recommendList = new ArrayList<LRoomHeadTag>();
		for (LRoomHeadTag lRoomHeadTag : list) {
			if (1 == lRoomHeadTag.getRecommend()) {
				recommendList.add(lRoomHeadTag);
			}
		}
		list.removeAll(recommendList);
		if (recommendList != null && recommendList.size() != 0) {
			int[] notRecommendNum = randomArray(0, list.size() - 1, i - 1);
			int recommendNum = randomArray(0, recommendList.size() - 1, 1)[0];
			if (notRecommendNum == null) {
				lRoomHeadTags = null;
			} else {
				for (int num : notRecommendNum) {
					lRoomHeadTags.add(list.get(num));
				}
				lRoomHeadTags.add(recommondIndex, recommendList.get(recommendNum));
			}
		} else {
			int[] notRecommendNum = randomArray(0, list.size() - 1, i);
			if (notRecommendNum == null) {
				lRoomHeadTags = null;
			} else {
				for (int num : notRecommendNum) {
					lRoomHeadTags.add(list.get(num));
				}
			}
		}
		return lRoomHeadTags;
	}

	/**
	 * 返回 不重复的id
	 */
	public static int[] randomArray(int start, int end, int result) {
		// Picks result distinct values from start to end by swapping each picked slot with the
		// last remaining one. Example: 0 to 4, pick 2: choose from 5 slots, move source[4] into
		// the gap, then choose from 4. Returns null when the range is reversed or too small, for
		// example an empty list gives end -1.
		int len = end - start + 1;

		if (end < start || result > len) {
			return null;
		}
		// 初始化给定范围的待选数组
		int[] source = new int[len];
		for (int i = start; i < start + len; i++) {
			source[i - start] = i;
		}

		int[] results = new int[result];
		Random rd = new Random();
		int index = 0;
		// The modulo uses len before the decrement, so the index is always below the remaining
		// count, and source[len] afterwards is the last unused slot.
		for (int i = 0; i < results.length; i++) {
			// 待选数组0到(len-1)随机一个下标
			index = Math.abs(rd.nextInt() % len--);
			// 将随机到的数放入结果集
			results[i] = source[index];
			// 将待选数组中被随机到的数，用待选数组(len-1)下标对应的数替换
			source[index] = source[len];
		}
		return results;
	}

	/**
	 * Asks the server for the user's anchor status behind a cancelable progress dialog;
	 * AnchorHanlder handles the result.
	 */
	private void getAnchorSt() {
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;

				params = new RequestParams(mContext.getString(R.string.http_service_url) + "/base/profile/v2/gAnchor");
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, getAnchorHanlder, null, this);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	AnchorHanlder getAnchorHanlder = new AnchorHanlder(this);

	/**
	 * Only a "0" result is passed on, as the raw JSON, to anthorHanlder; any other outcome shows a
	 * server error.
	 */
	private static class AnchorHanlder extends Handler {
		WeakReference<TripShareFmt> mFmtReference;

		AnchorHanlder(TripShareFmt act) {
			mFmtReference = new WeakReference<TripShareFmt>(act);
		}

		public void handleMessage(android.os.Message msg) {
			TripShareFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					LeaderValid vail = null;
					switch (msg.what) {
					case 0:
						vail = LeaderValid.fromJson(DataGson.getInstance(), msg.obj.toString());
						if (vail != null) {
							if ("0".equals(vail.getError())) {
								act.anthorHanlder(msg.obj.toString());
							} else {
								DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
						break;

					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}

	/**
	 * Stores the returned zb flag on the user and saves it, so the next menu tap can skip this
	 * check. "Y" opens room creation; anything else offers anchor registration.
	 */
	void anthorHanlder(String json) {
		anthor = (AnthorModel) AnthorModel.fromJson(DataGson.getInstance(), json);
		if (user != null) {
			user.setZb(anthor.getZb());
			UserProfileDao.saveLoginUserInfo(user);
		}

		if ("Y".equals(anthor.getZb())) {
			startActivity(new Intent(mContext, CreateRoomAct.class));
		} else {
			showBecomeAnthor();
		}
	}

	private void showBecomeAnthor() {
		// The dialog is reused; confirming opens anchor registration with the model loaded by
		// anthorHanlder.
		if (beAnthorDialog == null)
			beAnthorDialog = new AlertDialog.Builder(mContext).create();
		beAnthorDialog.show();
		beAnthorDialog.getWindow().setContentView(R.layout.dialog_confirm);
		((TextView) beAnthorDialog.findViewById(R.id.tv_content)).setText(R.string.lb_become_anthor_to_create_live_room);
		TextView tv_cancel = (TextView) beAnthorDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) beAnthorDialog.getWindow().findViewById(R.id.tv_sure);
		tv_sure.setText(R.string.lb_become_anthor);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beAnthorDialog.dismiss();
			}
		});

		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				beAnthorDialog.dismiss();
				if (anthor != null) {
					Intent intent = new Intent(mContext, AnchorRegAct.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("anthor", anthor);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * INTRO makes sure a local group exists for the product, then broadcasts a request to close
	 * the open chat and opens the product chat 500 ms later. ORDER and SHARE require a logged-in
	 * token type. They refuse goods that goodsIsEmpty rejects, and otherwise open pre-order or
	 * share-to-chat with the goods as JSON in a type "11" message.
	 */
	public void onItemClick(final XcbGoods goods, String action) {
		if (goods != null) {
			if ("INTRO".equals(action)) {
				XcbGp xcbGp = GpDao.getXcbGp(goods.getProdId());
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
				xcbGp.setOtp("BS");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.ourbull.obtrip.action.ACTION_FINSH_GROUPCHAT"));// 通知关闭会话页

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", goods.getProdId());
						intent.putExtra("prod", goods);
						mContext.startActivity(intent);
					}
				}, 500);

			} else if ("ORDER".equals(action)) {
				if (token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))) {
					if (XcbGoods.goodsIsEmpty(goods)) {
						DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
					} else {
						Intent orderIntent = new Intent(mContext, CreatePreOrderAct.class);
						orderIntent.putExtra("prod", goods);
						orderIntent.putExtra("gno", gno);
						startActivity(orderIntent);
					}
				} else {
					startActivity(new Intent(mContext, LoginSpeAct.class));
				}
			} else if ("SHARE".equals(action)) {
				if (token_type != null && (StringUtils.isEmpty(token_type) || !"anony".equals(token_type))) {
					if (XcbGoods.goodsIsEmpty(goods)) {
						DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_share));
					} else {
						GMsg gMsg = new GMsg();
						gMsg.setMsg(DataGson.getInstance().toJson(goods));
						gMsg.setTp("11");
						Intent intent = new Intent(mContext, MyChatAct.class);
						intent.putExtra("msg", gMsg);
						mContext.startActivity(intent);
					}
				} else {
					startActivity(new Intent(mContext, LoginSpeAct.class));
				}
			}
		}
	}

	/**
	 * Builds a type "11" card from the product, with gmid "product" so onScroll can find and drop
	 * it later. When the product parses but its error is not "0", loadPushData still runs, without
	 * a card.
	 */
	private class LoadProHandler extends Handler {
		private String oid;

		public LoadProHandler(String oid) {
			this.oid = oid;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					XcbGoods goods = XcbGoods.fromJson(msg.obj.toString());
					GMsg gMsg = null;
					if (goods != null) {
						if ("0".equals(goods.getError())) {
							// 把商品包装成一条广播插到列表最前
							gMsg = new GMsg();
							gMsg.setMsg(XcbGoods.toJson(goods));
							gMsg.setTp("11");
							gMsg.setOid(oid);
							gMsg.setNm(goods.getNm());
							gMsg.setImg(goods.getImg());
							gMsg.setGno(gno);
							gMsg.setGmid("product");
						}
						loadPushData(gMsg);
					}
					break;
				case 1:
					handleXcbException(msg.obj);
					isLoading = false;
					break;
				}
			}
		}
	}

	/**
	 * For a video-downloading broadcast, copies the rank from the broadcast message onto the row
	 * with the same gmid and repaints the list.
	 */
	protected class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWNING".equals(intent.getAction())) {
				GMsg gMsg = (GMsg) intent.getSerializableExtra("msg");
				if (gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())) {
					String gmid = gMsg.getGmid();
					if (gmid != null && msgs != null && msgs.size() > 0) {
						for (int ii = 0; ii < msgs.size(); ii++) {
							GMsg msg = msgs.get(ii);
							if (gmid.equals(msg.getGmid())) {
								msg.setRank(gMsg.getRank());
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

}
