/*
 * Shows a search box over the user's chat groups and forwards one item to the group the user taps:
 * a chat message, an ad or goods message, a product, a contact card, a group card, or a live-room
 * recommendation. Each text change refills showList from a GpDao query through filterData. A tap
 * stores the group's gno and picks one POST request from the intent extras. Each request has its
 * own Handler, which on error "0" saves the returned GMsg, starts GroupMsgReceiveService for that
 * gno, shows a message and finishes. As HttpCallBack, the activity keeps the latest Cancelable for
 * onDestroy and dismisses the progress dialog on success or failure.
 */
package com.dalvadex.bpo.act.chat.shareforward;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.msg.AdMsg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ShareForwardSearchAct extends BaseAct implements HttpUtil.HttpCallBack{
	
	private static final String TAG = "ShareForwardSearchAct";
	
	/**
	 * Compared with shareType in filterData to choose the live-room search query.
	 */
	public static final String TYPE_LIVEROOM_SHARE_OTHER_GROUP = "LIVEROOM_SHARE_OTHER_GROUP";//群直播分享至其它群
	
	/**
	 * Used as the extra key that shareType is read from, not as a shareType value.
	 */
	public static final String TYPE_SHARE = "TYPE_SHARE";//分享聊天记录至其它群
	/**
	 * When non-empty and not the group-card type, a tapped group leads to a broadcast instead of a
	 * POST.
	 */
	private String shareType;
	
	/**
	 * Checked before any other branch in onItemClick; fGno names the source group whose card is
	 * sent.
	 */
	public static final String TYPE_GROUP_CARD_SHARE_OTHER_GROUP = "TYPE_GROUP_CARD_SHARE_OTHER_GROUP";//群名片分享至其它群
	private String fGno;
	
	private ImageView iv_del;
	private EditText et_search;
	private TextView tv_cancle;
	private ListView lv_contacts;
	private MyChatAdapter adapter;
	private List<XcbGp> showList;
	/**
	 * gno is the target group, set on each tap or by LoadTipHandler, and read by every share
	 * request and by the handlers' service intents.
	 */
	private String gno,tid,oid;
	private MyProgressDialog progressDialog;
	private XcbGp group;
	private GroupForbidden forbidden;
	
	/**
	 * Set by getHttp and cancelled in onDestroy.
	 */
	private Callback.Cancelable canceable;
	
	/**
	 * The message being forwarded; tp "100" selects the ad path and tp "11" the goods path. It may
	 * be null when the extra is absent, and every use checks for that.
	 */
	private GMsg mm;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shareforward_search);
		MyApp.getInstance().register(this);
		mm=(GMsg) getIntent().getSerializableExtra("msg");
		tid = getIntent().getStringExtra("tid");
		oid = getIntent().getStringExtra("oid");
		shareType = getIntent().getStringExtra(TYPE_SHARE);
		fGno = getIntent().getStringExtra("fGno");
		initView();
		bindAction();
	}
	
	void initView(){
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancel);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
			}
		});
		
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		showList = new ArrayList<XcbGp>();
		// The adapter holds this same list object, and filterData changes it in place, so showList
		// must not be reassigned.
		adapter = new MyChatAdapter(mContext, showList, new ListViewListener());
		lv_contacts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	void bindAction(){
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty query also hides the clear button, so an emptied search shows no
				// groups.
				filterData(s.toString());
				if(s.length()==0){
					iv_del.setVisibility(View.INVISIBLE);
				}else{
					iv_del.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 数据过滤
	 * @param filterStr
	 */
	public void filterData(String filterStr){
		// An empty query clears the list rather than listing all groups.
		if(StringUtils.isEmpty(filterStr)){
			showList.clear();
			adapter.notifyDataSetChanged();
		}else{
			showList.clear();
			if(!StringUtils.isEmpty(shareType) && TYPE_LIVEROOM_SHARE_OTHER_GROUP.equals(shareType))
			showList.addAll(GpDao.findMyChatNoOtherLRForSearch(filterStr));
			else
			showList.addAll(GpDao.findMyChatNoLRForSearch(filterStr));
			// A goods message (tp "11") throws away the query result above and uses
			// findGroupNoLiveRoomForSearch instead, even when shareType is the live-room type.
			if (mm!=null&&mm.getTp()!=null && "11".equals(mm.getTp())) {
				showList.clear();
				showList.addAll(GpDao.findGroupNoLiveRoomForSearch(filterStr));
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void didShare(){
		// Does nothing when no message was passed in.
		if(mm != null){
			if (!StringUtils.isEmpty(mm.getTp()) && "100".equals(mm.getTp())) {
				didShareProductAd();
			} else {
				RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)+"/app/groupMsg/v2/smsg");
				rParams.addBodyParameter("gno", gno);
				rParams.addBodyParameter("mid",mm.getMid());
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				// Passing this lets getHttp record the request and lets onSuccess or onFail
				// dismiss progressDialog.
				HttpUtil.getInstance().HttpPost(rParams,new DidShareHandler(),null,this);
			}
		}
	}

	/**
	 * 广告分享
	 */
	private void didShareProductAd() {
		AdMsg ad = AdMsg.fromJson(mm.getMsg());
		// The request is sent only when cp is "T"; otherwise no dialog is shown and nothing is
		// sent. The ad's url goes out as the tid.
		if("T".equals(ad.getCp())){
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)+"/app/groupMsg/v2/snc");
			rParams.addBodyParameter("gno", gno);
			rParams.addBodyParameter("tid",ad.getUrl());
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams,new DidProductShareHandler(),null,this);
		}
	}
	
	/**
	 * 直接打开商品分享
	 */
	private void didProductShare(){
		// Same endpoint as the ad path, but the tid comes from the intent.
		RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)+"/app/groupMsg/v2/snc");
		rParams.addBodyParameter("gno", gno);
		rParams.addBodyParameter("tid",tid);
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(rParams,new DidProductShareHandler(),null,this);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, here the UI
	 * thread. Any server error other than "0" shows the failure text and finishes as well.
	 */
	@SuppressLint("HandlerLeak")
	class DidShareHandler extends Handler{
		public DidShareHandler(){}
		
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			// When what is not 0 or the body is null, the dialog is closed but the activity stays
			// open.
			if(msg.what==0 && msg.obj != null){
				GMsg msgx = GMsg.fromJson(msg.obj.toString());
				if("0".equals(msgx.getError())){
					// The returned message is saved locally before the service is started with
					// justLoading true for the target gno.
					MsgDao.saveGmsg(msgx);
					Intent msgIntent = new Intent();
					msgIntent.setClass(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);
					DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
					finish();
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
					finish();
				}
			}
		}
	}
	
	/**
	 * Handles snc responses exactly as DidShareHandler handles smsg responses.
	 */
	@SuppressLint("HandlerLeak")
	class DidProductShareHandler extends Handler{
		public DidProductShareHandler(){}
		
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if(msg.what==0 && msg.obj != null){
				GMsg msgx = GMsg.fromJson(msg.obj.toString());
				if("0".equals(msgx.getError())){
					MsgDao.saveGmsg(msgx);
					Intent msgIntent = new Intent();
					msgIntent.setClass(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);
					DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
					finish();
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
					finish();
				}
			}
		}
	}
	
	/**
	 * The action argument is not read; only the position picks the group.
	 */
	class ListViewListener implements MyChatAdapter.IMyChatListener{
		@Override
		public void onItemClick(int position, String action) {
			// Taps whose position lies outside the current list are ignored.
			if (showList!=null && showList.size()>0 && showList.size()>position) {
				group = showList.get(position);
				if(group != null){
					gno = group.getGno();
				}
				// Groups without a tp are ignored. Branch order matters: the group-card share
				// comes first, so a group-card share to a tp "25" group skips the ban check.
				if (!StringUtils.isEmpty(gno) && group !=null && !StringUtils.isEmpty(group.getTp())) {
					if (TYPE_GROUP_CARD_SHARE_OTHER_GROUP.equals(shareType)) {
						shareGroupCard(gno, fGno);
					} else if("25".equals(group.getTp())){// 直播群：先检查禁言状态
						// A live-room group (tp "25") is shared only after getTipTask's reply is
						// checked in LoadTipHandler.
						getTipTask(gno);
					}else if(!StringUtils.isEmpty(shareType)){//群直播推荐至其它群
						// With an empty bcType nothing is sent and the screen stays open.
						String bcType = getIntent().getStringExtra("bcType");
						if(!StringUtils.isEmpty(bcType)){
							Intent intent = new Intent(bcType);
							intent.putExtra("gno", gno);
							sendBroadcast(intent);
							finish();
						}
					} else if (tid != null && !StringUtils.isEmpty(tid)) {//商品分享
						didProductShare();
					} 
					else if (oid != null && !StringUtils.isEmpty(oid)) {//名片分享
						didCardShare(gno,oid);
					}else if (mm!=null && !StringUtils.isEmpty(mm.getTp()) && "11".equals(mm.getTp())) {
						// The goods JSON in the message supplies the sid sent by shareToGp.
						XcbGoods gos = DataGson.getInstance().fromJson(mm.getMsg(), XcbGoods.class);
						if (gos!=null) 
							shareToGp(gno,gos.getSid());
					} else {
						didShare();
					}
				}
			}
		}
		
	}
	
	/**
	 * Holds the gno captured when the request was made and writes it back to the activity field,
	 * so later share handlers use this group.
	 */
	@SuppressLint("HandlerLeak")
	private class LoadTipHandler extends Handler {

		private String gno;

		private LoadTipHandler(String gno) {
			this.gno = gno;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					ShareForwardSearchAct.this.gno = gno;
					forbidden = GroupForbidden.fromJson(msg.obj.toString());
					// Error "-2" carries a ban level. Levels 0 and 1 block with the forbidden text
					// and level 2 with the protect text; any other level falls through to the
					// normal share dispatch.
					if (forbidden != null && "-2".equals(forbidden.getError())) {
						// banLevel 0 / 1: forbidden, 2: protected, others may still share
						if (1 == forbidden.getBanLevel() || forbidden.getBanLevel() == 0) {
							DialogUtils.showMessage(mContext, getString(R.string.lb_live_forbidden));
						} else if (2 == forbidden.getBanLevel()) {
							DialogUtils.showMessage(mContext, getString(R.string.lb_live_forbidden_protect));
						}else if(!StringUtils.isEmpty(shareType)){//群直播推荐至其它群
							String bcType = getIntent().getStringExtra("bcType");
							if(!StringUtils.isEmpty(bcType)){
								Intent intent = new Intent(bcType);
								intent.putExtra("gno", gno);
								sendBroadcast(intent);
								finish();
							}
						} else if (tid != null && !StringUtils.isEmpty(tid)) {//商品分享
							didProductShare();
						} else if (oid != null && !StringUtils.isEmpty(oid)) {//名片分享
							didCardShare(gno, oid);
						}else {
							didShare();
						}
					} else {
						// Any reply other than "-2" uses the same dispatch as onItemClick, without
						// the group-card and tp "25" branches.
						if(!StringUtils.isEmpty(shareType)){//群直播推荐至其它群
							String bcType = getIntent().getStringExtra("bcType");
							if(!StringUtils.isEmpty(bcType)){
								Intent intent = new Intent(bcType);
								intent.putExtra("gno", gno);
								sendBroadcast(intent);
								finish();
							}
						} else if (tid != null && !StringUtils.isEmpty(tid)) {//商品分享
							didProductShare();
						} else if (oid != null && !StringUtils.isEmpty(oid)) {//名片分享
							didCardShare(gno, oid);
						}else if (mm!=null && !StringUtils.isEmpty(mm.getTp()) && "11".equals(mm.getTp())) {
							XcbGoods gos = DataGson.getInstance().fromJson(mm.getMsg(), XcbGoods.class);
							if (gos!=null) 
								shareToGp(gno,gos.getSid());
						}else {
							didShare();
						}
					}
					break;
				// A reply with what 1 is handed to handleXcbMessage, and no share is made.
				case 1:
					handleXcbMessage(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 好友名片分享至其他群或好友
	 * @param oid
	 */
	private void didCardShare(String gno, String oid) {
		// Posts the target gno and the contact's oid to the card-share endpoint.
		RequestParams params = new RequestParams(getResources()
				.getString(R.string.http_service_url) + "/app/groupMsg/v2/sc");
		params.addBodyParameter("gno", gno);
		params.addBodyParameter("oid", oid);
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, new DidCardShareHandler(),
				null);
	}
	
	/**
	 * Uses the recommend texts for success and failure, and finishes in both cases.
	 */
	@SuppressLint("HandlerLeak")
	class DidCardShareHandler extends Handler {
		public DidCardShareHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);

			if (msg.what == 0 && msg.obj != null) {
				GMsg msgx = GMsg.fromJson(msg.obj.toString());
				if ("0".equals(msgx.getError())) {
					MsgDao.saveGmsg(msgx);
					Intent msgIntent = new Intent();
					msgIntent.setClass(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);
					DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_success));
					finish();
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_undone));
					finish();
				}	
			}
		}
	}  
	
	/**
	 * 目标群组获取活动明细 用以群直播推荐内容的填充
	 * @param gno
	 */
	private void getTipTask(String gno){		
		// When offline, shows msg_err_1000 and sends nothing.
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getString(R.string.http_service_url)+"/app/groupLiveRoom/v2/gbsm");
			params.addBodyParameter("gno", gno);
			HttpUtil.getInstance().HttpPost(params, new LoadTipHandler(gno), null,this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	
	/**
	 * The progress dialog is not stored in progressDialog, so only DialogUtils.disProgress(TAG)
	 * closes it.
	 */
	private void shareToGp(String gno,String sid) {
		if (mApp.isNetworkConnected()) {
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupMsg/v2/spm");
			rParams.addBodyParameter("gno", gno);
			rParams.addBodyParameter("sid", sid);

			DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams, shareToGpHandler, null,this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	
	/**
	 * Created when the activity is constructed, so it runs on the UI thread. On success it also
	 * opens the chat through intentToChat. On failure it shows msg_err_600 and the screen stays
	 * open. The dialog is dismissed last in every case.
	 */
	private Handler shareToGpHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "shareToGpHandler="+msg.obj);
			if (msg.what == 0 && msg.obj != null) {
				GMsg m = GMsg.fromJson(msg.obj.toString());
				if (m != null && "0".equals(m.getError())) {
					MsgDao.saveGmsg(m);
					Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);
					DialogUtils.showMessage(mContext, getString(R.string.msg_sms_success));
					MyApp.getInstance().intentToChat(mApp);
					finish();
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
			DialogUtils.disProgress(TAG);
		}
	};
	
	/**
	 * fGno is the group whose card is shared and tGno is the group that receives it.
	 */
	private void shareGroupCard(String tGno, String fGno) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url)+"/app/groupMsg/v2/sGrpCd");
			params.addBodyParameter("fGno",fGno);
			params.addBodyParameter("tGno",tGno);
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(params, new ShareGroupCardHandler(), null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	
	/**
	 * Finishes even when the body is null or the error is not "0", and shows no failure text. This
	 * handler never closes the dialog itself; onDestroy does.
	 */
	private class ShareGroupCardHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				GMsg gm = GMsg.fromJson(msg.obj.toString());
				if(gm != null && "0".equals(gm.getError())){
					MsgDao.saveGmsg(gm);
					Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);
					DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_success));
				}
			}
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the most recent request recorded by getHttp.
		if(canceable != null){
			canceable.cancel();
			canceable = null;
		}
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		// Also closes dialogs opened by shareToGp, which has no reference in progressDialog.
		DialogUtils.disProgress(TAG);
	}
	
	@Override
	public void onFail(RequestParams param, Handler handler, RespData resp) {
		Log.e(TAG, "onFail");
		// Only closes the dialog; no message is shown and the activity stays open.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	@Override
	public void onSuccess(RequestParams param, Handler handler, RespData resp) {
		Log.i(TAG, "onSuccess");
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	@Override
	public void getHttp(Callback.Cancelable cancel) {
		Log.i(TAG, "getHttp");
		// Each new request overwrites the one before, so only the latest can be cancelled.
		this.canceable = cancel;
	}

}
