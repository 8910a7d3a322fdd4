/*
 * Shows a pull-to-refresh list of live rooms loaded page by page from the server. Its header holds
 * a search box and a horizontal row of recommended rooms, a tag grid slides in on upward scrolls,
 * and an overlay shows one room's details. onCreateView fills the list from bundled JSON, then
 * either fetches an anonymous token first or starts the ad feed, recommended-row, tag and page-1
 * requests at once. Every reply comes back on a Handler; the page-1 list and the ad feed are
 * merged by saveData, run by whichever of the two replies finds the other request no longer
 * pending through isAdLoading and isLiveLoading. Area and text filters arrive through local
 * broadcasts or tag taps, and a filtered load with no rooms becomes a search card among the
 * unfiltered rooms.
 */
package com.dalvadex.bpo.act.liveroom;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.add.friend.AddFriendsAct;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.WannaBeBsAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.liveroom.CircleLiveAdapter;
import com.dalvadex.bpo.act.chat.liveroom.LiveRoomAdapterTest;
import com.dalvadex.bpo.act.creategroup.CreateGroupChatAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.mine.anchor.AnchorRegAct;
import com.dalvadex.bpo.act.mine.valida.LeaderValidateAct;
import com.dalvadex.bpo.act.pdu.purchase.PurchasePlaceAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.act.xcb.CreateRoomAct;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.fragment.BaseFmt;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.anthor.AnthorModel;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.liveroom.LRoomHeadTag;
import com.dalvadex.bpo.model.liveroom.LRoomHeadTags;
import com.dalvadex.bpo.model.liveroom.LRoomResp;
import com.dalvadex.bpo.model.liveroom.LRoomTag;
import com.dalvadex.bpo.model.liveroom.LiveRoomAd;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgResp;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.model.picwall.PicWallResp;
import com.dalvadex.bpo.model.play.PduAreaChildCountry;
import com.dalvadex.bpo.model.valid.LeaderValid;
import com.dalvadex.bpo.service.LogActionService;
import com.dalvadex.bpo.service.MsgBtnStateService;
import com.dalvadex.bpo.service.UpdateAdOnceService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.DisplayUtil;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.FullyLinearLayoutManager;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.MyProgressDialog;
import com.dalvadex.bpo.view.tagview.ShowViewTagAdapter;
import com.dalvadex.bpo.view.tagview.TagFlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xutils.http.RequestParams;

/**
 * 空间列表页面
 */
public class LiveRoomListFmt extends BaseFmt implements HttpUtil.HttpCallBack, View.OnClickListener {
	/**
	 * Key handed to DialogUtils.showProgress and disProgress, so every progress dialog of this
	 * fragment is closed through the same key, whichever request opened it.
	 */
	public static final String TAG = "com.ourbull.obtrip.act.chat.liveroom.LiveRoomListAct";

	private View mView;

	private Context mContext;
	/**
	 * Service base URL read in onCreate and prefixed to the endpoint paths used by most requests.
	 */
	private String http_url = null;

	/**
	 * Endpoint for room pages: loadData asks it for page 1 and loadOldData for the page after pn.
	 */
	public static final String LOAD_API = "/app/groupLiveRoom/v2/grms";

	private static final String XCB_TOKEN_API = "/passport/anony/token";
	RespData respData;
	public static final int PAGE_ITEM_CNT = 10;
	/**
	 * Page number of the last saved reply, set from the response in saveData and saveOldData; the
	 * next scroll load asks for pn + 1.
	 */
	private int pn = 1;
	/**
	 * Total page count from the same replies; scroll paging only runs while pn is below it, so
	 * with pn 3 and pt 3 nothing more is requested.
	 */
	private int pt = 1;
	/**
	 * Shared by most request builders and overwritten by each, so it only describes the most
	 * recent request.
	 */
	RequestParams params;
	/**
	 * Cancel handle of the latest request, handed over through getHttp; the progress dismiss
	 * listener and onDestroy cancel it.
	 */
	org.xutils.common.Callback.Cancelable canceable;
	/**
	 * Current progress dialog, replaced each time a request opens a new one;
	 * setProgressDialogDismissListen must follow each replacement so its dismissal resets the
	 * loading flags.
	 */
	MyProgressDialog progressDialog;
	/**
	 * Guards scroll paging, the anchor-status request and join replies; cleared by their handlers,
	 * by onFail and by the progress dismiss listener.
	 */
	private boolean isLoading = false;
	LoginUser user;

	private TextView tv_title;
	private ImageView iv_left;
	private ImageView iv_right;
	
	private View topView;
	
	private RelativeLayout rl_tag;
	private LinearLayout llAvatar;
	private TextView tvHotLive;
	private RecyclerView recyclerView;
	private CircleLiveAdapter circleAdapter;
	/**
	 * Backing list of circleAdapter for the recommended row; refilled in place with clear and
	 * addAll, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<LRoom> mAvatar = new ArrayList<>();
	/**
	 * Ad messages appended from the hot-live feed, plus the locally built search card; adDataSort
	 * places them among the rooms of each saved page.
	 */
	private List<GMsg> adMsgs = new ArrayList<>();
	/**
	 * True while the ad-feed request is pending; the list reply leaves the merge to the ad reply
	 * while it is set.
	 */
	private boolean isAdLoading = false;
	/**
	 * True while a page-1 list request is pending; the ad reply only merges when it is clear.
	 */
	private boolean isLiveLoading = false;
	/**
	 * Count of entries into rooms owned by someone else, written to the cache key live_click_time;
	 * it starts at zero for each fragment instance.
	 */
	int clickTime = 0;
	Handler handler;
	private List<LRoom> rooms;
	/**
	 * Refreshes the list adapter for any message it receives, so adapter must already be set when
	 * one arrives.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * First visible position at the previous scroll event, compared with the current one to tell
	 * the scroll direction.
	 */
	private int lastVisibleItemPosition;
	private int visibleFirstIndex;
	private int visibCount;
	/**
	 * First visible position plus visible count plus 8; once it reaches the room count the next
	 * page is requested, so loading starts ahead of the last row.
	 */
	private int visibleLastIndex;
	private PullToRefreshListView nslv_comment;
	private ImageView iv_publish;
	LinearLayout ll_become_bs;

	private AlertDialog bsDialog;
	private AlertDialog beAnthorDialog;
	AnthorModel anthor;

	private View filterContentView;
	private PopupWindow pw;

	private FilterViewHolder fvh;
	private PurChaseReceiver receiver;
	/**
	 * City of the last stored location without its trailing unit character, sent with every page-1
	 * request as fAreaName; empty when no location is stored.
	 */
	String locCity = "";
	/**
	 * Area filter of the page currently shown; saveData sets it from the filter sent with the
	 * request, and paging reuses it.
	 */
	PduAreaChildCountry area;
	/**
	 * Text filter reused by paging; cleared by pull-to-refresh, the clear icon and a search that
	 * found nothing.
	 */
	private String searchCon;
	/**
	 * Set when a filtered load returns no rooms; saveData clears it with the next list that has
	 * rooms.
	 */
	private boolean isSearch = false;
	private List<String> hints; // 提示语的List集合
	private List<String> list; // 跟团边出发title

	private EditText etSearch;

	private ImageView iv_clear;
	/**
	 * Raw JSON string arrays from AppConfigDao, parsed into list and hints in onCreate.
	 */
	private String litTitles;
	private String searchHints;
	PicWallResp pwr;
	
	// 图片列表
	List<PicWall> pics;
	// 图片的index
	Map<String, Integer> picIdexMap;
	ImageView iv_offical;

	TextView tv_offical;
	RelativeLayout rlShowView;

	public TextView tv_builder;

	public TextView tv_comment_all;

	public ImageView iv_photo_1;

	public MyGridView gv_photo;

	public LinearLayout ll_fv;

	public TextView tv_fv_cnt;

	public ImageView iv_fv;

	public LinearLayout ll_loc;

	public TextView tv_loc;

	public TextView tv_fans_cnt;

	public TextView tv_read_cnt;
	
	public ImageView iv_read_state;

	public TextView tv_reward;

	public TextView tv_red;

	public LinearLayout ll_enter_live_room;

	public TextView tv_enter_live_room;

	public TagFlowLayout tag_view;
	
	private TextView litTitle;
	private LinearLayout ll_search;
	
	/**
	 * Every tag received from the tags endpoint, appended reply by reply; the scroll listener
	 * re-picks from it on every fourth reveal of the tag bar.
	 */
	List<LRoomHeadTag> tags;
	
	/**
	 * Tag grid adapter, rebuilt by each showTags call; the scroll listener only reveals the bar
	 * when it has items.
	 */
	private TagGridAdapter tagGridAdapter;
	private MyGridView tag_gridview;

	/**
	 * Room whose product request is in flight; GetNearByProData and toProListAct read it when the
	 * reply arrives.
	 */
	private LRoom lRoom;

	/**
	 * Product data parsed from the last product reply; toProListAct chooses between the goods
	 * screen and the chat from it.
	 */
	public GroupForbidden forbidden;

	/**
	 * Requests an anonymous token with the client credentials as form fields; getTokenHandler
	 * takes the reply. Offline, it closes the progress dialog opened in onCreate and shows the
	 * no-network message.
	 */
	private void getLoginToken() {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + XCB_TOKEN_API);
			params.addBodyParameter("client_id", "YOUR_CLIENT_ID");
			params.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET");
			params.addBodyParameter("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// 调用网络请求执行登录处理
			HttpUtil.getInstance().HttpPost(params, getTokenHandler, null);
		} else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * On a reply with error code 0 the login info is saved first, then the same loads as the
	 * logged-in branch of onCreateView start, plus the message-button service and the ad update
	 * service, which gets the token just saved. Any other code only closes the progress dialog; a
	 * transport failure also shows the server error and passes the error object to
	 * handleXcbException.
	 */
	private Handler getTokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				LoginResponse loginResponse = LoginResponse.toObject(msg.obj.toString());
				if (loginResponse != null && "0".equals(loginResponse.getError())) {
					LoginDao.saveLoginInfo(loginResponse);
					getLiveHot();
					getLiveAvatar();
					getTagData();
					loadData(area, searchCon);
					showData();
					// 启动后台服务
					getActivity().startService(new Intent(mContext, MsgBtnStateService.class));
					// 启动广告更新
					Intent updateAd = new Intent(mContext, UpdateAdOnceService.class);
					updateAd.putExtra("token", LoginDao.getToken());
					getActivity().startService(updateAd);
				} else {
					DialogUtils.disProgress(TAG);
				}
			} else {
				DialogUtils.disProgress(TAG);
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
				handleXcbException(msg.obj);
				isLoading = false;
			}
		}
	};
	/**
	 * Token type of the stored login; null or anony sends the right title button to login instead
	 * of the menu, and anony does the same for the publish button.
	 */
	private String token_type = null;

	/**
	 * Set on the first touch scroll; onScroll ignores direction changes before it, such as events
	 * fired during layout.
	 */
	private boolean scrollFlag = false;// 标记是否滚动
	/**
	 * Counts tag-bar reveals; on the fourth the tags are re-picked and the count restarts at 0.
	 */
	int count_time = 0;
	/**
	 * Reads the configured title lines and search hints, advances the launch counter, takes the
	 * last known city and the stored token type, and opens the progress dialog that the first
	 * replies close.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		http_url = getString(R.string.http_service_url);
		user = UserProfileDao.getLoginUserInfo();
		handler = new Handler();
		if(AppConfigDao.getData("LIVE_TITLE") != null){
			litTitles = AppConfigDao.getData("LIVE_TITLE");
		}
		Type t = new TypeToken<ArrayList<String>>() {
		}.getType();
		// Both config values are JSON arrays of strings parsed with the same type; when a value is
		// empty its list stays null and initView uses its fallbacks.
		if(!StringUtils.isEmpty(litTitles)){
			list = DataGson.getInstance().fromJson(litTitles, t);
		}
		if(AppConfigDao.getData("LIVE_SEARCH_HINT") != null){
			searchHints = AppConfigDao.getData("LIVE_SEARCH_HINT");
		}
		if(!StringUtils.isEmpty(searchHints)){
			hints = DataGson.getInstance().fromJson(searchHints, t);
		}
		// 迭代计数App启动次数
		String newCount = mApp.getCacheString("new_user");
		// The launch counter only advances when the key already exists, so a cached 3 becomes 4
		// while a missing key stays missing.
		if (!StringUtils.isEmpty(newCount))
			mApp.saveCache("new_user", String.valueOf(Integer.valueOf(newCount) + 1));
		// 取最后一次定位数据
		LocationData locationData = LocationDataDao.getLatestLocation();
		if (locationData != null) {
			locCity = locationData.getCity();
		}
		// lastIndexOf equals length - 1 only when the unit text begins at the last character, so
		// at most one trailing character is dropped, and only when the city ends with the unit.
		if (!StringUtils.isEmpty(locCity)
				&& locCity.lastIndexOf(getString(R.string.lb_unit_city)) == locCity.length() - 1) {
			locCity = locCity.substring(0, locCity.length() - 1);
		}
		// 判断当前是否为非登陆状态
		LoginResponse loginResponse = LoginDao.getLoginInfo();
		if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
			token_type = loginResponse.getToken_type();
		}
		// 加载中...
		progressDialog = DialogUtils.showProgress(TAG, getActivity(), "", false);
		// The dialog opened above gets the dismiss listener, so closing it through TAG also resets
		// every loading flag.
		setProgressDialogDismissListen();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		mView = inflater.inflate(R.layout.act_live_room, null);
		filterContentView = LayoutInflater.from(getActivity()).inflate(R.layout.group_type_menu, null);
		initItem(filterContentView);
		initView();
		// initView has just created rooms as an empty list, so the bundled JSON from the string
		// resources fills the list and the recommended row before any network reply.
		if (rooms != null && rooms.size()==0) {
			getInitializeSpaceData();
			getRecommentSpaceInitializeData();
		}
		// With no stored token the loads are deferred to getTokenHandler, which runs them once the
		// token is saved.
		if (LoginDao.getToken() == null) {
			getLoginToken();
		} else {
			showData();
			getLiveHot();
			getLiveAvatar();
			getTagData();
			loadData(area, searchCon);
		}
		return mView;
	}

	/**
	 * Binds the title bar, the list header and the overlay views, wires refresh, scroll and click
	 * listeners, creates the list and row adapters and registers the search broadcast receiver.
	 */
	void initView() {
		tv_title = (TextView) mView.findViewById(R.id.tv_title);
		iv_left = (ImageView) mView.findViewById(R.id.iv_left);
		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		litTitle = (TextView) mView.findViewById(R.id.tv_small_title);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.icon_main_scan);
		tag_gridview = (MyGridView) mView.findViewById(R.id.tag_gridview);
		rl_tag = ((RelativeLayout) mView.findViewById(R.id.rl_tag));
		tv_title.setText(getString(R.string.lb_trip_talent_live_room));
		topView = View.inflate(getActivity(), R.layout.act_live_room_top, null);
		llAvatar = (LinearLayout) topView.findViewById(R.id.ll_avatar);
		tvHotLive = (TextView) topView.findViewById(R.id.tv_hot_live);
		recyclerView = (RecyclerView) topView.findViewById(R.id.recycler_avatar);
		ll_search = (LinearLayout)topView.findViewById(R.id.ll_search);
		etSearch = (EditText) topView.findViewById(R.id.et_search);
		iv_clear = (ImageView) topView.findViewById(R.id.iv_clear);
		// The server-configured title lines are only used when the locale language contains zh;
		// one is picked at random per view creation, and without lines the small title is hidden.
		if (getResources().getConfiguration().locale.getLanguage().contains("zh")) {
			// 提示语动态
			if (list != null && list.size() > 0) {
				Random random = new Random(); // 定义随机类
				int index = random.nextInt(list.size()); // 生成的随机数
				if (index >= list.size()) {
					index = 0;
				}
				litTitle.setVisibility(View.VISIBLE);
				litTitle.setText(list.get(index));
			} else {
				litTitle.setVisibility(View.GONE);
			}
		}else{
			litTitle.setVisibility(View.GONE);
		}
		// The search hint is picked the same way; other locales, or no configured hints, get a
		// fixed hint from the resources.
		if (getResources().getConfiguration().locale.getLanguage().contains("zh")) {
			// 提示语动态
			if (hints != null && hints.size() > 0) {
				Random random = new Random(); // 定义随机类
				int index = random.nextInt(hints.size()); // 生成的随机数
				if (index >= hints.size()) {
					index = 0;
				}
				etSearch.setHint(hints.get(index));
			} else {
				etSearch.setHint(getString(R.string.lb_liveroom_top_search));
			}
		} else {
				etSearch.setHint(getString(R.string.lb_liveroom_m_search));
		}
		iv_right.setVisibility(View.VISIBLE);

		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mContext, "XCB0177");
				Intent intent = new Intent(getActivity(), RichScanAct.class);
				startActivity(intent);
			}
		});
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No stored token type, or an anonymous one, leads to login instead of the pop-up
				// menu.
				if (token_type == null || (!StringUtils.isEmpty(token_type) && "anony".equals(token_type))) {
					// 登陆
					startActivity(new Intent(getActivity(), LoginSpeAct.class));
				} else {
					showItemMenu();
				}
			}
		});
		// Tapping the search area opens PurchasePlaceAct; typing in the box does not start a
		// search here.
		ll_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 搜索
				Intent intent = new Intent(mContext, PurchasePlaceAct.class);
				startActivity(intent);
			}
		});
		//输入框变化监听
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only toggles the clear icon; text set by setSearchContent triggers it too, so a
				// filled box shows the icon.
				if(s.length()>0){
					iv_clear.setVisibility(View.VISIBLE);
				}else{
					iv_clear.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etSearch.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		nslv_comment = (PullToRefreshListView) mView.findViewById(R.id.nslv_comment);
		// Only pull-down is enabled; later pages come from the scroll listener instead of a
		// pull-up.
		nslv_comment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ll_become_bs = (LinearLayout) mView.findViewById(R.id.ll_become_bs);
		iv_publish = (ImageView) mView.findViewById(R.id.iv_publish);

		rlShowView = (RelativeLayout) mView.findViewById(R.id.rl_live_show);
		iv_offical = (ImageView) mView.findViewById(R.id.iv_official);
		tv_offical = (TextView) mView.findViewById(R.id.tv_official);

		tv_builder = (TextView) mView.findViewById(R.id.tv_builder);
		tv_comment_all = (TextView) mView.findViewById(R.id.tv_comment_all);
		iv_photo_1 = (ImageView) mView.findViewById(R.id.iv_photo_1);
		gv_photo = (MyGridView) mView.findViewById(R.id.gv_photo);

		ll_fv = (LinearLayout) mView.findViewById(R.id.ll_fv);
		tv_fv_cnt = (TextView) mView.findViewById(R.id.tv_fv_cnt);
		iv_fv = (ImageView) mView.findViewById(R.id.iv_fv);
		ll_loc = (LinearLayout) mView.findViewById(R.id.ll_loc);
		tv_loc = (TextView) mView.findViewById(R.id.tv_loc);

		tv_fans_cnt = (TextView) mView.findViewById(R.id.tv_fans_count);
		tv_read_cnt = (TextView) mView.findViewById(R.id.tv_read_count);
		iv_read_state = (ImageView) mView.findViewById(R.id.iv_read_state);
		tv_reward = (TextView) mView.findViewById(R.id.tv_reward);
		tv_red = (TextView) mView.findViewById(R.id.tv_red);
		ll_enter_live_room = (LinearLayout) mView.findViewById(R.id.ll_enter_live_room);
		tv_enter_live_room = (TextView) mView.findViewById(R.id.tv_enter_live_room);

		tag_view = (TagFlowLayout) mView.findViewById(R.id.tag_view);

		rlShowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rlShowView.getVisibility() == View.VISIBLE) {
					rlShowView.setVisibility(View.GONE);

				}
			}
		});
		// The header scrolls with the list and takes list positions before the rooms.
		nslv_comment.getRefreshableView().addHeaderView(topView);
		// 下拉刷新, 刷新数据
		nslv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to the unfiltered page 1. loadData only posts the request and its reply
				// is handled later on the main thread, so the search card removed below is already
				// out of adMsgs when that reply is merged.
				if (nslv_comment.isHeaderShown()) {
					// 下拉刷新
					loadData(null,null);
					etSearch.getText().clear();
					searchCon=null;
					area=null;
					iv_clear.setVisibility(View.INVISIBLE);
					// Removes the first ad with cp SEAR and stops; notifyDataSetChanged runs once
					// for each ad checked before it, and rows already in rooms stay until the
					// reload replaces them.
					if(adMsgs != null && adMsgs.size() > 0){
						for (int i= 0; i<adMsgs.size(); i++) {
							GMsg gMsg = adMsgs.get(i);
							LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
							if(ad.getCp().equals("SEAR")){
								adMsgs.remove(i);
								break;
							}
							adapter.notifyDataSetChanged();
						}
					}
					// Also hides the tag bar and cancels its pending auto-hide.
					rl_tag.setVisibility(View.GONE);
					if(runnable != null){
						handler.removeCallbacks(runnable);
					}
				}
			}

		});
		nslv_comment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Image loading is resumed in each scroll state.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 当不滚动时
						ImageLoader.getInstance().resume();
						// When scrolling stops with the tag bar shown, it is hidden 5 seconds
						// later unless a scroll hides it first and removes the runnable.
						if (rl_tag.getVisibility() == View.VISIBLE) {
							handler.postDelayed(runnable, 5000);
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// 正在滚动时
						ImageLoader.getInstance().resume();
						scrollFlag = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						// 手指抛动时，即手指用力滑动，手指离开屏幕前
						ImageLoader.getInstance().resume();
						break;
				}
				// Checked on each scroll-state change: with first visible 0 and 6 visible rows
				// visibleLastIndex is 14, so a list of 10 rooms asks for page pn + 1 if pn < pt
				// and no page load is pending; the footer spinner stays until LoadOldHandler
				// removes it.
				if ((visibleLastIndex >= rooms.size()) && pn < pt && !isLoading) {
					// 加载更多
					addFooteLoadingView();
					loadOldData(area, searchCon);
				}
			}
		
			@Override
			public void onScroll(AbsListView arg0, int vIndex, int vCount, int tCount) {
				visibleFirstIndex = vIndex;
				visibCount = vCount;
				visibleLastIndex = visibleFirstIndex + visibCount + 8;
				if(topView != null){
					// While the header top is within 70 dp of the list top, the tag bar is hidden
					// along with its pending auto-hide.
					if (Math.abs(topView.getTop()) < DisplayUtil.dip2px(mContext, 70.0f)) {
						if(rl_tag.getVisibility() == View.VISIBLE){
							rl_tag.setVisibility(View.GONE);
							if(runnable != null){
								handler.removeCallbacks(runnable);
							}
						}
					}
				}
				if (scrollFlag) {
		        	// A larger first visible position than last time means scrolling down, which
		        	// hides the tag bar.
		        	if (visibleFirstIndex > lastVisibleItemPosition) {
			        	//向下滑动
		        		if(rl_tag.getVisibility() == View.VISIBLE) {
							rl_tag.setVisibility(View.GONE);
							if(runnable != null){
								handler.removeCallbacks(runnable);
							}
						}
		        	}
		        	// Scrolling up past the first row reveals the bar when the grid has tags;
		        	// counts 1, 2 and 3 show the same grid, and at 4 eight tags are re-picked from
		        	// all held tags and the count resets.
		        	if (visibleFirstIndex < lastVisibleItemPosition ) {
						//向上滑动
						if(((ListView) nslv_comment.getRefreshableView()).getFirstVisiblePosition() > 0){
							if(tagGridAdapter!=null && tagGridAdapter.getCount()>0 && rl_tag.getVisibility() == View.GONE){
								rl_tag.setVisibility(View.VISIBLE);
								count_time ++;
								if(count_time ==4){
									count_time = 0;
									// 展示tags
									showTags(tags);
								}
							}
						}
		        	}
		        	// The position is kept as the baseline for the next event.
		        	if (visibleFirstIndex != lastVisibleItemPosition)
		        		lastVisibleItemPosition = visibleFirstIndex;
				}
			}
		});

		// Created here, after the listeners, and handed to the adapter; saveData clears and
		// refills this same list object instead of replacing it.
		rooms = new ArrayList<>();
		tags = new ArrayList<>();

		/**展示直播数据*/
		adapter = new LiveRoomAdapterTest(mApp, this, rooms);
		
		// showData reads the picture-wall list and index map from this adapter, so it must exist
		// before the first showData call.
		nslv_comment.setAdapter(adapter);
		
		/**组图列表*/
		pics = new ArrayList<>();
		// Picture list and index map handed to the overlay's image grid adapter in showLiveView.
		picIdexMap = new HashMap<>();
		
		// Horizontal layout for the recommended-room row in the header.
		FullyLinearLayoutManager linearLayoutManager=new FullyLinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		circleAdapter = new CircleLiveAdapter(getActivity(), mAvatar);
		recyclerView.setAdapter(circleAdapter);
		// Tapping a recommended room fills the overlay from that room and shows it; the official
		// badge and label appear only when isOffical is Y.
		circleAdapter.setOnItemClickListener(new CircleLiveAdapter.OnRecyclerViewItemClickListener()
		{
			@Override
			public void onItemClick(View view, LRoom liveRoom)
			{
				showLiveView(liveRoom);
				rlShowView.setVisibility(View.VISIBLE);
				if (liveRoom != null &&
						!StringUtils.isEmpty(liveRoom.getIsOffical()) && "Y".equals(liveRoom.getIsOffical())) {
					mView.findViewById(R.id.iv_official).setVisibility(View.VISIBLE);
					mView.findViewById(R.id.tv_official).setVisibility(View.VISIBLE);
				} else {
					mView.findViewById(R.id.iv_official).setVisibility(View.GONE);
					mView.findViewById(R.id.tv_official).setVisibility(View.GONE);
				}
			}
		});
		// A receiver left from an earlier view is unregistered first, so recreating the view does
		// not register a second one.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
		receiver = new PurChaseReceiver();
		IntentFilter pufilter = new IntentFilter();
		// Three actions are received; the third has no branch of its own in onReceive and only
		// triggers the search-card removal.
		pufilter.addAction("com.ourbull.obtrip.action.ACTION_SEND_PURCHASE");
		pufilter.addAction("com.ourbull.obtrip.action.ACTION_SEND_LIVE_SEARCH");
		pufilter.addAction("com.ourbull.obtrip.action.ACTION_SEND_LIVE_SEARCH_GNOS");
		pufilter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, pufilter);
	}

	/**
	 * Re-applies the publish button state and redraws the list when it already has rooms.
	 */
	@Override
	public void onStart() {
		super.onStart();
		setBtmBtn();
		if(adapter!=null && rooms!=null && rooms.size()>0){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 根据头部锚点行数排序并添加添加广告
	 */
	private List<LRoom> adDataSort(List<LRoom> tem,List<GMsg> gGMsgs) {
		// Merges ads into a page of rooms: only ads whose dp equals the current pn are taken, each
		// wrapped in an LRoom holding the ad JSON and image, and each is inserted at row dl - 1 of
		// the page list itself, which is changed and returned. Insertions follow ad order and
		// shift later rows, so with 10 rooms and ads for rows 2 and 5 the first goes to index 1
		// and the second to index 4, counting the first ad. An empty page or ad list returns the
		// input untouched.
		if(tem == null || tem.size() == 0 || gGMsgs == null || gGMsgs.size() == 0){
			return tem;
		}
		List<LRoom> rooms_dp = new ArrayList<>();
		//首先筛选本页面广告
		for(int i=0; i<gGMsgs.size(); i++){
			GMsg gMsg = gGMsgs.get(i);
			LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
			// dp and dl are read with Integer.parseInt, so the ad JSON must hold them as numeric
			// strings; pn must already hold the page being merged, which saveData and saveOldData
			// set before calling.
			if(Integer.parseInt(ad.getDp())==pn){
				LRoom lRoom = new LRoom();
				lRoom.setMsg(gMsg.getMsg());
				lRoom.setImg(gMsg.getImg());
				rooms_dp.add(lRoom);
			}
		}
		//按显示行交换位置
		for(int j=0; j<rooms_dp.size(); j++){
			LRoom lRoom = rooms_dp.get(j);
			LiveRoomAd ad = LiveRoomAd.fromJson(lRoom.getMsg());
			int row1 = Integer.parseInt(ad.getDl());
			if((row1-1) == j){
				rooms_dp = indexExChange(rooms_dp,row1-1,j);
			}
		}
		if(rooms_dp.size()>0){
			for(int i=0; i<rooms_dp.size(); i++){
				LRoom lRoom = rooms_dp.get(i);
				LiveRoomAd ad = LiveRoomAd.fromJson(lRoom.getMsg());
				int row = Integer.parseInt(ad.getDl());
				// The size grows with each insertion, so a row of 11 fits a 10-room page once one
				// ad has been inserted before it; a row beyond the current size is skipped.
				if(row<=tem.size()){
					tem.add(row-1, lRoom);
				}
			}
		}
		return tem;
	}
	/**数据交换*/
	public static List<LRoom> indexExChange(List<LRoom> list, int index1, int index2) { 
	    list.set(index1, list.get(index2));  
	    list.set(index2, list.get(index1));  
	    return list;  
	} 

	/**加载标签*/
	private void getTagData() {
		// Posts to the tags endpoint with no parameters; getTagHandler appends and shows the
		// result.
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(http_url + "/app/bigdata/v2/tagsExp");
			HttpUtil.getInstance().HttpPost(params, getTagHandler, null, this);
		} else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Error code 0 with tags appends them to the held tags, so repeated fetches add to that list,
	 * and shows a grid picked from this reply only; every other outcome shows the server error
	 * message.
	 */
	private Handler getTagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				LRoomHeadTags data = LRoomHeadTags.fromJson(msg.obj.toString());
				if (data != null) {
					if ("0".equals(data.getError())) {
						if(data.getTags()!=null && data.getTags().size()>0){
							tags.addAll(data.getTags());
							//展示
							showTags(data.getTags());
						}
					} else if ("-1".equals(data.getError())) {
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
	 * 展示标签
	 * @param tags
	 */
	private void showTags(List<LRoomHeadTag> tags) {
		// Fewer than 8 tags are shown as they are; 8 or more are sampled down to 8 by randomTags,
		// or the first 8 are taken when it cannot draw them.
		if (tags != null) {
			// Builds a new grid adapter on each call over a list of at most eight tags.
			List<LRoomHeadTag> lastTags = new ArrayList<>();//网格数据，最多8个
			// An empty list goes to the sampling branch, where randomTags returns null and
			// subList(0, 0) leaves the grid empty. Exactly 8 tags are sampled too, which keeps all
			// 8 but may reorder them and move a recommended one to the fifth cell.
			if (tags.size() > 0 && tags.size() < 8) {
				lastTags.addAll(tags);
			} else {
				List<LRoomHeadTag> picked = randomTags(8,4,tags);
				lastTags.addAll(picked != null ? picked : tags.subList(0, Math.min(8, tags.size())));
			}
			tagGridAdapter = new TagGridAdapter(lastTags, getActivity());
			tag_gridview.setAdapter(tagGridAdapter);
			tagGridAdapter.notifyDataSetChanged();

			// The shown list is stored on the grid so the click listener reads the list behind the
			// grid's current adapter.
			tag_gridview.setTag(lastTags);
			tag_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<LRoomHeadTag> last = (List<LRoomHeadTag>) parent.getTag();
					LRoomHeadTag headTag = null;
					if (last != null) {
						headTag = last.get(position);
					}
					// A tag tap searches by its name: it becomes searchCon, page 1 is loaded with
					// it, the box shows it and the search is logged, and the old search card is
					// dropped before the reply merges.
					if(headTag != null && headTag.getTagName() != null){
						searchCon = headTag.getTagName();
						loadData(null, headTag.getTagName());
						setSearchContent(null,headTag.getTagName());
						if(adMsgs != null && adMsgs.size() > 0){
							for (int i= 0; i<adMsgs.size(); i++) {
								GMsg gMsg = adMsgs.get(i);
								LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
								if(ad.getCp().equals("SEAR")){
									adMsgs.remove(i);
									break;
								}
								adapter.notifyDataSetChanged();
							}
						}	
					}
					rl_tag.setVisibility(View.GONE);
					if(runnable != null){
						handler.removeCallbacks(runnable);
					}
				}
			});
		}
	}

	/**加载推荐组头部*/
	private void getLiveAvatar() {
		// Requests the recommended rooms for the current pn; the empty RespData passed along is
		// what getRecommendHandler expects back and casts msg.obj to.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/app/groupLiveRoom/v2/ghrms");
			params.addBodyParameter("pn", String.valueOf(pn));
			HttpUtil.getInstance().HttpPost(params, getRecommendHandler, new RespData(), this);
		} else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	/**
	 * Replaces the row's rooms with the reply and shows the row; a successful empty reply hides
	 * it, and every failure shows the server error and leaves the row as it was.
	 */
	private Handler getRecommendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				RespData data = (RespData) msg.obj;
				if (data != null) {
					LRoomResp resp = LRoomResp.fromJson(data.getResultJson());
					if (resp != null) {
						if ("0".equals(resp.getError())) {
							if (resp.getDatas() != null && resp.getDatas().size() > 0) {
								mAvatar.clear();
								mAvatar.addAll(resp.getDatas());
								llAvatar.setVisibility(View.VISIBLE);
								circleAdapter.notifyDataSetChanged();
							} else {
								llAvatar.setVisibility(View.GONE);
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

			} else {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			}
		}
	};

	/**热门直播*/
	private void getLiveHot() {
		// Fetches the ad feed of a fixed group number; isAdLoading stays set until
		// getHotLiveHandler runs or a progress dialog is dismissed. A call while one is pending
		// sends nothing and shows the message also used when offline.
		if (mApp.isNetworkConnected()) {
			if(!isAdLoading){
				isAdLoading = true;
				params = new RequestParams(http_url + "/app/groupMsg/v2/gnewdrop");
				params.addBodyParameter("gno", "S1000010");
				HttpUtil.getInstance().HttpPost(params, getHotLiveHandler, null, this);
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		} else {
			isAdLoading = false;
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Appends the reply's ads, then merges if the list request is no longer pending, using the
	 * last stored list reply. Trace: an ad reply arriving first finds isLiveLoading set and leaves
	 * the merge to LoadHandler; a list reply arriving first is skipped there because isAdLoading
	 * is set, and this handler then calls saveData with it. With no list reply stored yet,
	 * liveData is null and saveData does nothing.
	 */
	private Handler getHotLiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.obj != null) {
				isAdLoading = false;
				GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
				if (msgResp != null){
					if("0".equals(msgResp.getError()) && msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0){
						adMsgs.addAll(msgResp.getMsgs());
					}
				}
			}else{
				isAdLoading = false;
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));	
			}
			if(!isLiveLoading){
				saveData(liveData,liveResp,adMsgs);
			}
			// The progress dialog closes only when neither request is pending.
			if(isAdLoading == false && isLiveLoading == false){
				DialogUtils.disProgress(TAG);
			}
		}
	};
	/**进入房间*/
	public void enterRoom(LRoom room){
		// A room owned by someone else adds to clickTime, cached as live_click_time. A group
		// already in GpDao opens its chat directly; otherwise a join request with the user's open
		// id and fav N is sent, and getGroup opens the chat after saving the group.
		if(room!=null){
			if(!StringUtils.isEmpty(room.getOid()) && user!=null && !StringUtils.isEmpty(user.getUoid())){
				if(!room.getOid().equals(user.getUoid())){
					//非主播，记录点击进入房间次数
					clickTime++;
					mApp.saveCache("live_click_time",String.valueOf(clickTime));
				}
			}
			if(GpDao.isExistGp(room.getGno())){
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", room.getGno());
				intent.putExtra("isLive","isLive");
				mContext.startActivity(intent);
			} else{
				if(mApp.isNetworkConnected()) {
					params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/aftg");
					params.addBodyParameter("gno", room.getGno());
					params.addBodyParameter("oids", LoginDao.getOpenId());
					params.addBodyParameter("fav", "N");
					progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
					setProgressDialogDismissListen();
					HttpUtil.getInstance().HttpPost(params, getGroup, null,this);
				} else{
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}
	/**
	 * Same as enterRoom(LRoom) for a bare group number, without counting the click.
	 */
	public void enterRoom(String gno){
		if(gno!=null){
			if(GpDao.isExistGp(gno)){
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gno);
				intent.putExtra("isLive","isLive");
				mContext.startActivity(intent);
			} else{
				if(mApp.isNetworkConnected()) {
					params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/aftg");
					params.addBodyParameter("gno", gno);
					params.addBodyParameter("oids", LoginDao.getOpenId());
					params.addBodyParameter("fav", "N");
					progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
					setProgressDialogDismissListen();
					HttpUtil.getInstance().HttpPost(params, getGroup, null,this);
				} else{
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}
	/**请求主播按钮状态*/
	private void getAnchorSt() {
		// Asks whether the user is an anchor; while isLoading is set a second call sends nothing
		// and shows the busy message. AnchorHanlder closes the dialog opened here and clears
		// isLoading whether the reply succeeded or not.
		if (mApp.isNetworkConnected()) {
			if(!isLoading){
				/**主播身份查明*/
				isLoading = true;
				params = new RequestParams(http_url + "/base/profile/v2/gAnchor");
				// 加载中...
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, getAnchorHanlder, null, this);
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));	
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	AnchorHanlder getAnchorHanlder = new AnchorHanlder(this);

	/**
	 * Static with a weak reference so a pending reply does not keep the fragment alive; when the
	 * fragment is gone the reply is dropped.
	 */
	private static class AnchorHanlder extends Handler {
		WeakReference<LiveRoomListFmt> mFmtReference;

		AnchorHanlder(LiveRoomListFmt act) {
			mFmtReference = new WeakReference<LiveRoomListFmt>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveRoomListFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
						case 0:
							// LeaderValid is parsed only to read the error code; anthorHanlder
							// parses the same JSON again as an AnthorModel.
							LeaderValid vail = LeaderValid.fromJson(DataGson.getInstance(), msg.obj.toString());
							if (vail != null) {
								if ("0".equals(vail.getError())) {
									act.anthorHanlder(msg.obj.toString());
								}else {
									DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
								}
							}else {
								DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							act.handleXcbException(msg.obj);
							DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
					}
				}
				// Runs for success, failure and empty replies alike, reopening the guard and
				// closing the dialog.
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}

	/**主播认证处理*/
	void anthorHanlder(String json) {
		// Copies the anchor flag zb onto the cached user and saves it, so later publish taps see
		// it; Y opens room creation, anything else offers anchor registration with the parsed
		// model kept in anthor for that dialog.
		this.anthor = AnthorModel.fromJson(DataGson.getInstance(), json);
		if (this.user != null) {
			this.user.setZb(this.anthor.getZb());
			UserProfileDao.saveLoginUserInfo(this.user);
		}
		if ("Y".equals(anthor.getZb())) {
			// 进入主播创建空间页
			startActivity(new Intent(mContext, CreateRoomAct.class));
		} else {
			showBecomeAnthor();
		}
	}
	/**
	 * Only the search box and the clear icon are routed here; the box opens the search screen like
	 * the header area.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.et_search:
				//搜索
				Intent intent = new Intent(mContext,PurchasePlaceAct.class);
				startActivity(intent);
				break;
			// Clearing empties the shown rooms at once, resets the page and both filters, logs an
			// empty search, reloads page 1 unfiltered and drops the search card before that reply
			// merges.
			case R.id.iv_clear:
				pn = 1;
				searchCon = "";
				rooms.clear();
				area = null;
				setSearchContent(area, searchCon);
				adapter.notifyDataSetChanged();
				loadData(area,searchCon);
				etSearch.getText().clear();
				iv_clear.setVisibility(View.INVISIBLE);
				if(adMsgs != null && adMsgs.size() > 0){
					for (int i= 0; i<adMsgs.size(); i++) {
						GMsg gMsg = adMsgs.get(i);
						LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
						if(ad.getCp().equals("SEAR")){
							adMsgs.remove(i);
							break;
						}
						adapter.notifyDataSetChanged();
					}
				}	
				break;
		}
	}
	/**
	 * Shows the area name if the area has one, otherwise the text, otherwise an empty box; the box
	 * content then goes to LogActionService as the search remark even when empty, so a clear is
	 * logged as an empty search.
	 */
	private void setSearchContent(PduAreaChildCountry are,String searchCt){
		if(are!=null && !StringUtils.isEmpty(are.getArea())){
			etSearch.setText(are.getArea());
		}else if(searchCt!=null && !StringUtils.isEmpty(searchCt)){
			etSearch.setText(searchCt);
		}else{
			etSearch.setText("");
		}
		//记录搜索日志
		Intent logAction = new Intent(mContext, LogActionService.class);
		logAction.putExtra("act", "SEARCH_ROOM_100001");
		logAction.putExtra("remark", etSearch.getText().toString().trim());
		mContext.startService(logAction);
	}
	
	/**
	 * Fills the reused overlay views from one room, hiding the rows the room has no data for.
	 */
	void showLiveView(LRoom room) {
		if (room != null) {
			if (!StringUtils.isEmpty(room.getNm())) {
				tv_comment_all.setText(room.getNm());
				tv_comment_all.setVisibility(View.VISIBLE);
			} else {
				tv_comment_all.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(room.getUsrNm())) {
				tv_builder.setText(getString(R.string.lb_anchor) + room.getUsrNm());
				tv_builder.setVisibility(View.VISIBLE);
			} else {
				tv_builder.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(room.getArea())) {
				tv_loc.setText(room.getArea());
				if (room.getArea().length() > 0) {
					ll_loc.setVisibility(View.VISIBLE);
				} else {
					ll_loc.setVisibility(View.GONE);
				}
			} else {
				ll_loc.setVisibility(View.GONE);
			}
			if (tag_view != null) {
				List<LRoomTag> tags = room.getTags();
				if (tags != null && tags.size() > 0) {
					ShowViewTagAdapter gridAdapter = new ShowViewTagAdapter(tags, mContext);
					tag_view.setAdapter(gridAdapter);
					tag_view.setVisibility(View.VISIBLE);
				} else {
					tag_view.setAdapter(null);
					tag_view.setVisibility(View.GONE);
				}
			}
			// At most three images are shown: the loop breaks after index 2, so a room with five
			// images shows indexes 0 to 2.
			List<String> imgs = new ArrayList<>();
			if (room.getIgs() != null && room.getIgs().size() > 0) {
				for (int i = 0; i < room.getIgs().size(); i++) {
					imgs.add(room.getIgs().get(i));
					if (i == 2) {
						break;
					}
				}
			}
			if (imgs != null && imgs.size() > 0) {
				tigAdapter = new TripImageGridAdapter(mContext, null, imgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "TYPE_LIVE");
				gv_photo.setAdapter(tigAdapter);
				gv_photo.setVisibility(View.VISIBLE);
			} else {
				iv_photo_1.setVisibility(View.GONE);
				gv_photo.setVisibility(View.GONE);
			}
			tv_fans_cnt.setText(getString(R.string.lb_fans_cnt, String.valueOf(room.getFansCnt())));
			if (!StringUtils.isEmpty(room.getReadCnt())) {
				tv_read_cnt.setText(room.getReadCnt());
				// The colour comes as hex without #, which is prefixed for Color.parseColor;
				// ff8000 also picks the looked icon. An empty count shows 0 with the not-looked
				// icon.
				if(!StringUtils.isEmpty(room.getReadCntColor())){
					tv_read_cnt.setTextColor(Color.parseColor("#"+room.getReadCntColor()));
					if("ff8000".equals(room.getReadCntColor())){
						iv_read_state.setImageResource(R.drawable.icon_liveroom_looked);
					}else{
						iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
					}
				}
				
			} else {
				tv_read_cnt.setText("0");
				iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
			}
			tv_reward.setText(String.valueOf(room.getRewardCnt())+"人");
			// 50 rewarders or more are shown highlighted.
			if(room.getRewardCnt() >= 50){
				//繁荣
				tv_reward.setTextColor(getResources().getColor(R.color.color_ff7500));
				iv_fv.setImageResource(R.drawable.ic_room_reward_m);
			}else{
				//普通
				tv_reward.setTextColor(getResources().getColor(R.color.color_a1a1a1));
				iv_fv.setImageResource(R.drawable.ic_room_reward);
			}
			// The red-packet sum is shown truncated to int while the threshold uses the full
			// value, so 50.7 shows 50 highlighted and 49.9 shows 49 plain.
			tv_red.setText(getString(R.string.lb_rmb, String.valueOf((int) room.getRed())));
			//红包额度判断
			if(room.getRed() >=50){
				//繁荣
				tv_red.setTextColor(getResources().getColor(R.color.color_ff7500));
			}
			else{
				//普通
				tv_red.setTextColor(getResources().getColor(R.color.color_a1a1a1));
			}
			//口袋购和获取房间分别处理跳转问题 
			if("Y".equals(room.getIsService())){
				tv_enter_live_room.setText(getString(R.string.lb_enter_live_room_service));
			}else{
				tv_enter_live_room.setText(getString(R.string.lb_enter_live_room));
			}
			// The room is kept on the button's tag so the listener uses the room shown now;
			// service rooms go through the product request, others straight to enterRoom, and the
			// overlay then closes.
			ll_enter_live_room.setTag(room);
			ll_enter_live_room.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LRoom rm = (LRoom) v.getTag();
					if (rm != null) {
						if ("Y".equals(rm.getIsService())){
							enterLiveRoomProAct(rm);
						}else {
							enterRoom(rm);
						}
					}
					if (rlShowView.getVisibility() == View.VISIBLE) {
						rlShowView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Loads the user if missing and wires the publish button: anonymous sessions go to login;
	 * users that are not bs, not zb and whose ut is not 1 query anchor status; the rest open room
	 * creation.
	 */
	private void setBtmBtn() {
		if (user == null) {
			user = UserProfileDao.getLoginUserInfo();
		}
		if (user != null) {
			iv_publish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!StringUtils.isEmpty(token_type) && "anony".equals(token_type)){
						//登陆
						getActivity().startActivity(new Intent(getActivity(), LoginSpeAct.class));
					}else {
						if (!"Y".equals(user.getBs()) && !"Y".equals(user.getZb())
								&& !"1".equals(user.getUt())) {
							getAnchorSt();
						} else {
							startActivity(new Intent(mContext, CreateRoomAct.class));
						}
					}
				}
			});
			// Both branches leave the publish button and the become-bs bar invisible.
			iv_publish.setVisibility(View.INVISIBLE);
			ll_become_bs.setVisibility(View.INVISIBLE);
		} else {
			ll_become_bs.setVisibility(View.INVISIBLE);
			iv_publish.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The dialog is created once and reused; its layout is set after show(), because an
	 * AlertDialog installs its own content when first shown and would replace a layout set
	 * earlier.
	 */
	private void showBecomeAnthor() {
		if (beAnthorDialog == null) {
			beAnthorDialog = new AlertDialog.Builder(mContext).create();
		}
		beAnthorDialog.show();
		beAnthorDialog.getWindow().setContentView(R.layout.dialog_confirm);

		TextView tv_content = (TextView) beAnthorDialog.findViewById(R.id.tv_content);
		tv_content.setText(R.string.lb_become_anthor_to_create_live_room);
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
				// Registration needs the model from the anchor reply; without it the dialog just
				// closes.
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

	// 显示是否成为BS对话框
	public void showBsDiaolg() {
		// Guide choice: verified users (bv 1) who are already bs get a notice, other verified
		// users go to WannaBeBsAct, and unverified ones to leader validation. The other choice
		// skips verification and goes to WannaBeBsAct unless the user is already bs. A null user
		// gets nothing.
		if (bsDialog == null) {
			bsDialog = new AlertDialog.Builder(mContext).create();
		}
		bsDialog.show();
		bsDialog.getWindow().setContentView(R.layout.dialog_want_be_bs);
		bsDialog.getWindow().findViewById(R.id.tv_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bsDialog.dismiss();
				if (user != null) {
					if (user != null && "1".equals(user.getBv())) {
						if ("Y".equals(user.getBs())) {
							DialogUtils.showMessage(mContext, getString(R.string.lb_you_are_bs));
						} else {
							Intent payIntent = new Intent(mContext, WannaBeBsAct.class);
							startActivity(payIntent);
						}
					} else {
						Intent intent = new Intent(mContext, LeaderValidateAct.class);
						startActivity(intent);
					}
				}
			}
		});
		bsDialog.getWindow().findViewById(R.id.tv_not_guide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bsDialog.dismiss();
				if (user != null) {
					if ("Y".equals(user.getBs())) {
						DialogUtils.showMessage(mContext, getString(R.string.lb_you_are_bs));
					} else {
						Intent payIntent = new Intent(mContext, WannaBeBsAct.class);
						startActivity(payIntent);
					}
				}
			}
		});
		// Tapping outside also cancels the dialog.
		bsDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Rebuilds the adapter's picture wall from the current rooms and redraws; the wall is emptied
	 * first, so an empty list leaves no pictures of earlier rooms.
	 */
	private void showData() {
		adapter.pics.clear();
		adapter.picIdexMap.clear();
		if(rooms!=null&&rooms.size()>0){
			PicWallUtils.setPicWallFromLiveRoom(rooms, adapter.pics,adapter.picIdexMap);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Bundled JSON replies from the string resources, shown before the first network reply.
	 */
	String initializeSpaceData=null;
	String initializeRcommentSpaceData = null;
	
	/**
	 * A bundled reply with code 0 goes through saveOldData like a later page, so its pn and pt
	 * drive paging until a network page replaces them.
	 */
	private void getInitializeSpaceData() {
		initializeSpaceData = getString(R.string.space_data);
		LRoomResp resp = LRoomResp.fromJson(initializeSpaceData);
		if (resp != null) {
			if ("0".equals(resp.getError())) {
				// 数据处理
				saveOldData(resp);
			} else if ("-1".equals(resp.getError())) {
				DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_server));
			} else {
				DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_server));
			}
		} else {
			DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_server));
		}
	}

	/**
	 * Fills the recommended row from the bundled reply; the row is hidden when the reply holds no
	 * rooms.
	 */
	private void getRecommentSpaceInitializeData() {
		initializeRcommentSpaceData = getString(R.string.space_rm_data);
		LRoomResp resp = LRoomResp.fromJson(initializeRcommentSpaceData);
		Log.i("DATA","获取本地推荐互动空间数据=>"+initializeRcommentSpaceData);
		if (resp != null) {
			if ("0".equals(resp.getError())) {
				if (resp.getDatas() != null && resp.getDatas().size() > 0) {
					mAvatar.clear();
					mAvatar.addAll(resp.getDatas());
					llAvatar.setVisibility(View.VISIBLE);
				} else {
					llAvatar.setVisibility(View.GONE);
				}
			} else if ("-1".equals(resp.getError())) {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			} else {
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
			}
		}
	}

	/**
	 * Requests page 1 with the last known city as fAreaName and the area name, or else the search
	 * text, as areaName. The area and text travel in a RespData as obj and reqId, so LoadHandler
	 * knows which filter produced the reply. A progress dialog opens only for filtered loads, and
	 * the pull indicator is closed 200 ms later whatever the outcome.
	 */
	private void loadData(PduAreaChildCountry area,String searchCt) {
		// Clearing the flag first lets each call send a fresh request even while another is
		// pending; each merged reply replaces the list, so the last one handled wins.
		isLiveLoading = false;
		if (mApp.isNetworkConnected()) {
			if(!isLiveLoading){
				isLiveLoading = true;
				params = new RequestParams(http_url + LOAD_API);
				/**
				 * 用户所在地
				 */
				params.addParameter("fAreaName", locCity);
				if(area!=null&&!StringUtils.isEmpty(area.getArea())){
    				params.addBodyParameter("areaName", area.getArea());
				}else{
    				params.addBodyParameter("areaName", searchCt);
				}
				params.addBodyParameter("pn", "1");
				if (!StringUtils.isEmpty(searchCt) || area!=null){
					// 加载中...
					progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
					setProgressDialogDismissListen();
				}
				RespData respData = new RespData();
				respData.setObj(area);
				respData.setReqId(searchCt);
				HttpUtil.getInstance().HttpPost(params, getMsgHandler, respData, this);
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));	
			}
		} else {
			isLiveLoading = false;
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				nslv_comment.onRefreshComplete();
			}
		}, 200);
	}

	// 设置加载进度条的关闭监听
	private void setProgressDialogDismissListen() {
		// Ties the current dialog to request state: its dismissal, through DialogUtils.disProgress
		// or otherwise, cancels the request held in canceable and clears all three loading flags,
		// so no guard stays set once the dialog is gone.
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
					isAdLoading = false;
					isLiveLoading = false;
				}
			});
		}
	}
	
	/**
	 * Handles page-1 list replies for loadData.
	 */
	private LoadHandler getMsgHandler = new LoadHandler(this);
	LiveRoomAdapterTest adapter;
	// 组图列表适配器
	TripImageGridAdapter tigAdapter;
	
	/**
	 * Last page-1 reply and its parsed form, kept so getHotLiveHandler can merge them when the ad
	 * feed answers second.
	 */
	RespData liveData;
	LRoomResp liveResp;
	
	/**
	 * Static with a weak reference so a late list reply does not hold the fragment.
	 */
	private static class LoadHandler extends Handler {
		WeakReference<LiveRoomListFmt> mFmtReference;

		LoadHandler(LiveRoomListFmt act) {
			mFmtReference = new WeakReference<LiveRoomListFmt>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveRoomListFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					act.liveData = (RespData) msg.obj;
					switch (msg.what) {
						case 0:
							act.isLiveLoading = false;
							if (act.liveData != null) {
								act.liveResp = LRoomResp.fromJson(act.liveData.getResultJson());
								Log.i("DATA","getMsgHandler=>"+act.liveData.getResultJson());
								// An empty page of a filtered load is treated as a search with no
								// result, before the error code is looked at. A search card is
								// added and the unfiltered list is loaded instead.
								if (act.liveResp != null && act.liveResp.getDatas() != null && act.liveResp.getDatas().size() > 0) {
									if ("0".equals(act.liveResp.getError())) {
										// A non-empty page with code 0 is merged now only if the
										// ad feed is idle; otherwise getHotLiveHandler merges it
										// from liveData and liveResp.
										if(!act.isAdLoading){
											// 数据处理
											act.saveData(act.liveData,act.liveResp,act.adMsgs);
										}
									} else if ("-1".equals(act.liveResp.getError())) {
										DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
									} else {
										DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
									}
								} else if (act.liveData.getObj() != null || !StringUtils.isEmpty(act.liveData.getReqId())) {
									act.isSearch = true;
									act.showSearchData((PduAreaChildCountry) act.liveData.getObj(), act.liveData.getReqId());
								}
							} else {
								DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							act.isLiveLoading = false;
							act.handleXcbException(msg.obj);
							break;
					}
				}
				// Same rule as the ad handler: the dialog closes only when neither request is
				// pending.
				if(act.isAdLoading == false && act.isLiveLoading == false){
					DialogUtils.disProgress(TAG);
				}
			}
		}
	}
	/**
	 * Replaces the shown rooms with one page-1 reply: the area filter comes from what was sent
	 * with the request, pn and pt from the reply, and the merged rooms and ads refill the same
	 * rooms list. A new adapter is set over that list and showData builds the picture wall on it.
	 * A null reply changes nothing, while an empty page clears the list.
	 */
	private void saveData(RespData data,LRoomResp resp,List<GMsg> gMsgs) {
		if (data != null) {
			area = (PduAreaChildCountry) data.getObj();
			rooms.clear();
			if(resp!=null){
				pn = resp.getPn();
				pt = resp.getPt();
			}
			if (resp != null && resp.getDatas() != null && resp.getDatas().size() > 0) {
				// Both branches add the same merged rows; the search branch also clears isSearch.
				if (!isSearch) {
					rooms.addAll(adDataSort(resp.getDatas(),gMsgs));
					tvHotLive.setVisibility(View.GONE);
				} else {
					rooms.addAll(adDataSort(resp.getDatas(),gMsgs));
					tvHotLive.setVisibility(View.GONE);
					isSearch = false;
				}
			}else{
				tvHotLive.setVisibility(View.GONE);
			}
			adapter = new LiveRoomAdapterTest(mApp, this, rooms);
			nslv_comment.setAdapter(adapter);
			showData();
		}
	}
	
	/**
	 * Requests page pn + 1 with the same filter but without fAreaName; isLoading keeps the scroll
	 * listener from asking again. Offline, only the footer spinner is removed and isLoading stays
	 * as it was.
	 */
	private void loadOldData(PduAreaChildCountry area,String cnt) {
		if (mApp.isNetworkConnected()) {
			isLoading = true;
			params = new RequestParams(http_url + LOAD_API);
			if(area!=null&&!StringUtils.isEmpty(area.getArea())){
				params.addBodyParameter("areaName", area.getArea());
			}else{
				params.addBodyParameter("areaName", cnt);
			}
			params.addBodyParameter("pn", String.valueOf(pn + 1));
			HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null, this);
		} else {
			removeFooteLoadingView();
		}
	}

	/**
	 * The reply arrives as the raw JSON string, since no RespData was passed; code 0 appends the
	 * page, other codes show the server error. While the fragment lives, isLoading is cleared, the
	 * footer removed and the pull indicator completed on every path.
	 */
	private static class LoadOldHandler extends Handler {
		WeakReference<LiveRoomListFmt> mFmtReference;

		LoadOldHandler(LiveRoomListFmt act) {
			mFmtReference = new WeakReference<LiveRoomListFmt>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			LiveRoomListFmt act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
						case 0:
							LRoomResp resp = LRoomResp.fromJson(msg.obj.toString());
							Log.i("DATA","getOldMsgHandler=>"+msg.obj.toString());
							if (resp != null) {
								if ("0".equals(resp.getError())) {
									// 数据处理
									act.saveOldData(resp);
								} else if ("-1".equals(resp.getError())) {
									DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
								} else {
									DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
								}
								act.isLoading = false;
							} else {
								DialogUtils.showMessage(act.getActivity(), act.getString(R.string.msg_err_server));
								act.isLoading = false;
							}
							break;
						case 1:
							act.handleXcbException(msg.obj);
							act.isLoading = false;
							break;
					}
				}else{
					act.isLoading = false;
				}
				act.isLoading = false;
				act.removeFooteLoadingView();
				act.nslv_comment.onRefreshComplete();
			}
		}
	}


	private LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);

	/**
	 * Takes pn and pt from the reply before merging, so adDataSort picks the ads of the new page:
	 * once page 2 arrives, pn is 2 and only ads with dp 2 are inserted. Rows are appended to those
	 * already shown.
	 */
	private void saveOldData(LRoomResp resp) {
		if(resp!=null){
			pn = resp.getPn();
			pt = resp.getPt();
		}
		if (resp != null && resp.getDatas() != null && resp.getDatas().size() > 0) {
			rooms.addAll(adDataSort(resp.getDatas(),adMsgs));
		}
		showData();
	}


	public void enterScanAct(){
		Intent intent=new Intent(mContext,RichScanAct.class);
		startActivity(intent);
	}

	GetNearByProData getNearByProData=new GetNearByProData(this);

	/**
	 * Handles the product reply for the room held in lRoom: a reply with what 0 is parsed into
	 * forbidden, and toProListAct then chooses the goods screen or the chat. Errors go to
	 * handleXcbException and close the dialog.
	 */
	private class GetNearByProData extends Handler {
		WeakReference<LiveRoomListFmt> mFmtReference;

		GetNearByProData(LiveRoomListFmt act) {
			mFmtReference = new WeakReference<LiveRoomListFmt>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			LiveRoomListFmt act = mFmtReference.get();
			if (act != null) {
				if (msg == null || msg.obj == null)
					return;
				switch (msg.what) {
					case 0:
						Log.i(TAG, "附近商家=" + msg.obj.toString());
						GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
						act.forbidden = gForbidden;
						toProListAct(lRoom.getGno(),lRoom.getOid());
						break;
					case 1:
						handleXcbException(msg.obj);
						DialogUtils.disProgress(TAG);
						break;
					default:
						handleXcbException(msg.obj);
						DialogUtils.disProgress(TAG);
						break;
				}
			}
		}
	}
	
	/**
	 * Stores the room for the reply handler, opens a progress dialog and asks for the group's
	 * products; the dialog stays open through toProListAct and, if needed, the join request.
	 */
	public void enterLiveRoomProAct(LRoom rm){
		lRoom = rm;
		//附近商家数据请求
		RequestParams nearByparams = new RequestParams(http_url + "/app/prodNew/v2/gCataProd");
		nearByparams.addBodyParameter("gno", rm.getGno());
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
	}

	/**前往支付智慧商品及活动页面*/
	private void toProListAct(final String gno, final String oid){
		// Rooms with products open XcbGoodsChatAct with the group number, owner id, room,
		// categories and products; with no products, or no parsed data, the chat is entered
		// through enterRoomWithNoProgress, which reuses the open dialog.
		final List<XcbGoods> prods = forbidden != null ? forbidden.getProds() : null;
		List<String> prodCata = forbidden != null ? forbidden.getProdCata() : null;
		if (prods != null && prods.size() > 0) {
			//直接进入提货页面
			DialogUtils.disProgress(TAG);
			Intent intent = new Intent(mContext, XcbGoodsChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("gno",gno);
			bundle.putString("oid",oid);
			if(lRoom!=null){
				bundle.putSerializable("lRoom",lRoom);
			}
			if(prodCata!=null){
				bundle.putSerializable("prodCata",(Serializable)prodCata);
			}
			if(prods!=null){
				bundle.putSerializable("prod",(Serializable)prods);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			//直接进入群聊房间，无需支付
			enterRoomWithNoProgress(lRoom);
		}
	}
	/**无进度条，处理进入新房间*/
	public void enterRoomWithNoProgress(LRoom room){
		// Like enterRoom but opens no dialog of its own: it closes the one left by
		// enterLiveRoomProAct when it opens a stored group or is offline, and leaves it to
		// getGroup after a join request.
		if(room!=null){
			if(GpDao.isExistGp(room.getGno())){
				DialogUtils.disProgress(TAG);
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", room.getGno());
				intent.putExtra("isLive","isLive");
				mContext.startActivity(intent);
			} else{
				if(mApp.isNetworkConnected()) {
					params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/aftg");
					params.addBodyParameter("gno", room.getGno());
					params.addBodyParameter("oids", LoginDao.getOpenId());
					params.addBodyParameter("fav", "N");
					HttpUtil.getInstance().HttpPost(params, getGroup, null,this);
				} else{
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}
		}
	}
	/**
	 * Handles join replies: code 0 saves the group unless GpDao already holds it, closes the
	 * dialog, sends a local ACTION_GROUP_UPDATE broadcast with the group number and opens the
	 * chat. Other codes show the busy message centred, and exceptions go to handleXcbException;
	 * isLoading is cleared on each of these paths.
	 */
	private Handler getGroup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null || msg.obj == null)
				return;
			switch (msg.what) {
				case 0:
					XcbGp gf = XcbGp.fromJson(msg.obj.toString());
					if ("0".equals(gf.getError())) {
						XcbGp old = GpDao.getXcbGp(gf.getGno());
						if (old == null) {
							GpDao.saveXcbGp(gf);
						}
						DialogUtils.disProgress(TAG);
						isLoading = false;

						Intent groupIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);

						Intent intent = new Intent(mContext, GroupChatAct.class);
						intent.putExtra("gno", gf.getGno());
						intent.putExtra("isLive","isLive");
						mContext.startActivity(intent);


					} else if ("-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						isLoading = false;
						DialogUtils.disProgress(TAG);
					}
					break;
				case 1:
					handleXcbException(msg.obj);
					isLoading = false;
					DialogUtils.disProgress(TAG);
					break;
				default:
					break;
			}
		}
	};
	
	
	/**
	 * Reopens the isLoading guard, closes the dialog and shows the server error; isAdLoading and
	 * isLiveLoading are only reset here if the dialog's dismiss listener runs.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}
	/**
	 * Sends the same request again to the same handler, with this fragment as callback once more.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}
	/**
	 * Keeps the latest handle, replacing the previous one; the dismiss listener and onDestroy
	 * cancel whichever is held.
	 */
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}
	/**
	 * Cancels the held request, closes dialogs, drops pending list replies and unregisters the
	 * receiver registered in initView.
	 */
	@Override
	public void onDestroy() {
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
		if (progressDialog != null) {
			// 退出关闭等待动画
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		getMsgHandler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private View footerShowView = null;
	private boolean isLoadingFooterMore = false;

	/**
	 * Adds the loading footer at most once: while it is shown a second call does nothing and
	 * returns false.
	 */
	private boolean addFooteLoadingView() {
		boolean flag = false;
		if (nslv_comment != null && footerShowView == null && !isLoadingFooterMore) {
			footerShowView = LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_header_xcb_black,
					nslv_comment, false);
			// 必须设置，否则listview不会显示
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A list child needs AbsListView.LayoutParams for the list to lay it out.
			footerShowView.setLayoutParams(layoutParams);
			// 添加底部加载视图
			nslv_comment.getRefreshableView().addFooterView(footerShowView);
			// 用变量来控制是否加在了Footer
			isLoadingFooterMore = true;
			flag = true;
		}
		return flag;
	}

	/**
	 * Removes the footer and resets its state so the next page load can add it again.
	 */
	private void removeFooteLoadingView() {
		if (nslv_comment != null && footerShowView != null && isLoadingFooterMore) {
			nslv_comment.getRefreshableView().removeFooterView(footerShowView);

			footerShowView.destroyDrawingCache();
			footerShowView = null;
			isLoadingFooterMore = false;
		}
	}

	/**
	 * Views of the pop-up menu, filled by initItem.
	 */
	class FilterViewHolder {
		TextView tv_launch_group;
		TextView tv_add_friend;
		TextView tv_my_scan;

		TextView tv_enter_broadcast_room;
		LinearLayout ll_enter_broadcast_room;

		LinearLayout ll_launch_group;
		LinearLayout ll_add_friend;
		LinearLayout ll_my_scan;
	
		ImageView iv_welcome;
		ImageView iv_hint_create_group;
		ImageView iv_hint_add_friend;

	}

	/**
	 * 接收购买服务信息
	 *
	 */
	private class PurChaseReceiver extends BroadcastReceiver {

		/**
		 * An area result loads page 1 for that area when it is non-null and updates the box and
		 * search log either way; a text result is stored in searchCon and loaded only when
		 * non-empty.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.ourbull.obtrip.action.ACTION_SEND_PURCHASE".equals(intent.getAction())) {
				// 接收区域搜索.
				PduAreaChildCountry ar = (PduAreaChildCountry) intent.getSerializableExtra("area");
				if (ar != null) {
					loadData(ar,null);
				}
				setSearchContent(ar,null);
			} else if("com.ourbull.obtrip.action.ACTION_SEND_LIVE_SEARCH".equals(intent.getAction())){
				// 接收文字搜索. 
				searchCon = intent.getStringExtra("search");
				if(searchCon!=null && !StringUtils.isEmpty(searchCon)){
					loadData(null,searchCon);
					setSearchContent(null, searchCon);
				}
			}
			// Runs for every received action, including the third, and removes at most one search
			// card from adMsgs.
			if(adMsgs != null && adMsgs.size() > 0){
				for (int i= 0; i<adMsgs.size(); i++) {
					GMsg gMsg = adMsgs.get(i);
					LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
					if(ad.getCp().equals("SEAR")){
						adMsgs.remove(i);
						break;
					}
					adapter.notifyDataSetChanged();
				}
			}else{
				return;
			}	
		}
	}

	/**
	 * 显示搜索提示
	 * @param area
	 * @param search
	 */
	public void showSearchData(PduAreaChildCountry area,String search) {		
		//移除广告
		if(adMsgs !=null && adMsgs.size()>0){
			// The previous search card is removed first, so a new search does not keep the old
			// one.
			for(int i=0;i<adMsgs.size();i++){
				GMsg gMsg = adMsgs.get(i);
				LiveRoomAd ad = LiveRoomAd.fromJson(gMsg.getMsg());
				if(ad.getCp().equals("SEAR")){
					adMsgs.remove(i);
					break;
				}
				adapter.notifyDataSetChanged();
			}
		}
		// The new card is a page-1, row-2 ad with cp SEAR, titled with the search text, or the
		// area name when there is no text; its JSON is appended to adMsgs for the next merge.
		LiveRoomAd ad = new LiveRoomAd();
			ad.setCp("SEAR");
			ad.setDl("2");
			ad.setDp("1");
			if (search != null) {
				ad.setTitle(search);
			}else if (area != null && area.getArea() != null) {
				ad.setTitle(area.getArea());
			}
			ad.setPic("");
			ad.setUrl("");
			ad.setPub("");
			ad.setLm("");
			ad.setLs("");
			ad.setShareURL("");
		GMsg gMsg = new GMsg();
		gMsg.setMsg(LiveRoomAd.toJson(ad));
		adMsgs.add(gMsg);
		// Reloads the unfiltered list; the card is placed when that reply is saved. Its further
		// pages are unfiltered too.
		searchCon = null;
		loadData(null, null);//重新加载直播间列表
	}

	/**
	 * Builds a new pop-up over the shared menu view on each call, dims the activity window to half
	 * and shows it below the right title button; PoponDismissListener restores full opacity when
	 * it closes.
	 */
	public void showItemMenu() {
		// 加载滑动更多菜单
		pw = new PopupWindow(filterContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pw.setFocusable(true); // 设置popupwindow外部可点击
		// A background drawable together with outside touch lets taps outside close the pop-up.
		pw.setOutsideTouchable(true);
		// 避免使用xml重写的时候不能显示
		pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.cartoon_right));
		// 设置背景透明度
		backgroundAlpha(0.5f);
		// <-----------------------设置pop关闭监听，用于改变背景透明度--------------------------->
		pw.setOnDismissListener(new PoponDismissListener());
		// 设置布局从屏幕的右边出来
		pw.setAnimationStyle(R.style.AnimationFade_Right);
		// 在右侧按钮下方弹出

		pw.showAsDropDown(iv_right, -40, -5);

	}

	/**
	 * Sets the alpha of the whole activity window, so everything in it fades together; 1 restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * 监听popupwindow的关闭事件，修改背景透明度
	 */
	class PoponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	/**
	 * 初始化筛选菜单
	 *
	 */
	public void initItem(View contentView) {
		// Binds the pop-up menu and its actions; each item closes the pop-up after acting.
		fvh = new FilterViewHolder();

		fvh.tv_launch_group = (TextView) contentView.findViewById(R.id.tv_launch_group);
		fvh.tv_add_friend = (TextView) contentView.findViewById(R.id.tv_add_friend);
		fvh.tv_my_scan = (TextView) contentView.findViewById(R.id.tv_my_scan);
		fvh.tv_enter_broadcast_room= (TextView) contentView.findViewById(R.id.tv_enter_broadcast_room);

		fvh.ll_enter_broadcast_room = (LinearLayout) contentView.findViewById(R.id.ll_enter_broadcast_room);
		fvh.ll_launch_group = (LinearLayout) contentView.findViewById(R.id.ll_launch_group);
		fvh.ll_add_friend = (LinearLayout) contentView.findViewById(R.id.ll_add_friend);
		fvh.ll_my_scan = (LinearLayout) contentView.findViewById(R.id.ll_my_scan);

		fvh.ll_enter_broadcast_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user != null){
					// Users flagged bs, zb or bv Y open room creation at once; others go through
					// the anchor-status request. Unlike the publish button, bv counts here and ut
					// does not, and nothing happens once the pop-up has closed.
					if((user.getBs() != null && user.getBs().equals("Y")) ||
							(user.getZb() != null && user.getZb().equals("Y")) || (user.getBv() != null && user.getBv().equals("Y"))){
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

		// 初始化群聊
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
		// 初始化添加好友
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
		// 初始化我的扫一扫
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
	 * Picks total tags in random order: total - 1 non-recommended ones plus one recommended tag
	 * inserted at recommendIndex, or total non-recommended ones when none is recommended. With 10
	 * tags, 2 of them recommended, 7 of the 8 others are drawn and one recommended goes to index
	 * 4, giving 8. Returns null when too few non-recommended tags remain, such as 6 for 7 slots;
	 * recommendIndex must not exceed total - 1.
	 */
	public List<LRoomHeadTag> randomTags(int total,int recommendIndex,List<LRoomHeadTag> list){
		List<LRoomHeadTag> lRoomHeadTags = new ArrayList<>(total);
		List<LRoomHeadTag> recommendList = new ArrayList<>();//推荐标签
		for (LRoomHeadTag tag : list) {
			if(1 ==tag.getRecommend()){
				recommendList.add(tag);
			}
		}
		// A copy, so the caller's list (the held tags, picked from again later) keeps them.
		list = new ArrayList<>(list);
		list.removeAll(recommendList);
		if(recommendList != null && recommendList.size()!=0){
			int[] notRecommendNum = randomArray(0,list.size()-1, total-1);
			// One random index among the recommended tags.
			int recommendNum = randomArray(0,recommendList.size()-1,1)[0];
			if(null != notRecommendNum){
				for(int num : notRecommendNum){
					lRoomHeadTags.add(list.get(num));
				}
				lRoomHeadTags.add(recommendIndex,recommendList.get(recommendNum));
				return lRoomHeadTags;
			}
		}else{
			int[] notRecommendNum = randomArray(0,list.size()-1, total);
			if(null != notRecommendNum){
				for(int num : notRecommendNum){
					lRoomHeadTags.add(list.get(num));
				}
				return lRoomHeadTags;
			}
		}
		return null;
	}
	/**
	 * Draws n distinct integers from min to max in random order with a partial Fisher-Yates
	 * shuffle; returns null when max is below min or n exceeds the range size, and an empty array
	 * for n of 0.
	 */
	public static int[] randomArray(int min, int max, int n) {
		int len = max - min + 1;
		if (max < min || n > len) {
				return null;
		}
		// 初始化给定范围的待选数组
		int[] source = new int[len];
		for (int i = min; i < min + len; i++) {
				source[i - min] = i;
		}
		int[] result = new int[n];
		Random rd = new Random();
		int index = 0;
		// len-- is read before it shrinks, and the absolute remainder falls in 0 to len - 1, so
		// the index picks one of the remaining candidates; source[len] is then the last remaining
		// one, moved into the taken slot. For 0 to 4, drawing index 3 yields 3 and moves 4 to slot
		// 3, leaving 0, 1, 2 and 4 for the next draw.
		for (int i = 0; i < result.length; i++) {
				// 待选数组0到(len-1)随机一个下标
				index = Math.abs(rd.nextInt() % len--);
				// 将随机到的数放入结果集
				result[i] = source[index];
				// 将待选数组中被随机到的数，用待选数组(len-1)下标对应的数替换
				source[index] = source[len];
		}
		return result;
	}

	/**
	 * Hides the tag bar; posted 5 seconds after scrolling stops and removed whenever the bar is
	 * hidden another way.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			rl_tag.setVisibility(View.GONE);
		}
	};

}
