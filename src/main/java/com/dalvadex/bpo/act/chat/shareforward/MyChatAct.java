/*
 * Lets the user pick one of their chats from a locally loaded group list and forward something to
 * it: a message, a product, a card, or a group card. onCreate reads the intent extras into fields,
 * and initView fills showList from GpDao and wires entries that pass the same extras on to search,
 * contact and pro screens. A tap sets the shared group and gno fields, then either posts a share
 * request, sends the bcType broadcast, or first checks ban status through getTipTask. Each
 * response handler stores the returned GMsg, starts GroupMsgReceiveService for gno, shows a result
 * message and finishes. The HttpCallBack methods dismiss progressDialog and keep the Cancelable
 * that onDestroy cancels.
 */
package com.dalvadex.bpo.act.chat.shareforward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAdapter.IMyChatListener;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.AdMsg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

public class MyChatAct extends BaseAct implements HttpUtil.HttpCallBack{
    
    /**
     * Also the first argument to every DialogUtils.showProgress and disProgress call here, so it
     * pairs each shown progress with the calls that clear it.
     */
    private static final String TAG = "MyGroupAct";
    /**
     * Used as the intent extra key under which the share type travels; the constants below are
     * values compared against shareType.
     */
    public static final String TYPE_SHARE = "TYPE_SHARE";
    public static final String TYPE_GROUP_CARD_SHARE_OTHER_GROUP = "TYPE_GROUP_CARD_SHARE_OTHER_GROUP";
    public static final String TYPE_LIVEROOM_SHARE_BEST_GROUP = "TYPE_LIVEROOM_SHARE_BEST_GROUP";
    public static final String TYPE_LIVEROOM_SHARE_OTHER_GROUP = "LIVEROOM_SHARE_OTHER_GROUP";
    /**
     * The only endpoint kept as a constant; the other share requests build their paths inline.
     */
    private static final String SHARE_API = "/app/groupMsg/v2/spm";

    private Context mContext;
    private ImageView iv_left;
    private TextView tv_title;
    private LinearLayout iv_search_id;
    private RelativeLayout rl_share_to_pro;
    private View v_share_to_pro_line;
    private ListView lv_my_chat;

    private MyChatAdapter adapter;
    /**
     * Backs the adapter, so an index reported by MyChatListener.onItemClick refers to this list.
     */
    private List<XcbGp> showList;
    /**
     * Set on each tap; gno is also read by the response handlers when they start
     * GroupMsgReceiveService, so it must still hold the tapped group when a response arrives.
     */
    private XcbGp group;
    private MyProgressDialog progressDialog;
    /**
     * Filled only by getHttp, which runs only for requests posted with this activity as the
     * HttpCallBack.
     */
    private Cancelable canceable;
    /**
     * Ban status from the most recent gbsm response parsed in LoadTipHandler.
     */
    private GroupForbidden forbidden;
    private String shareType;
    @SuppressWarnings("unused")
    private LoginUser user;
    private String oid;
    private String fGno;
    private String gno;
    private String tid;
    private GMsg mm;

    /**
     * Handles the shareToGp response. A what of 0 with a body whose error is "0" counts as
     * success; anything else shows the generic error but keeps the screen open. disProgress runs
     * at the end, which is the only place that clears the progress shown by shareToGp.
     */
    private Handler shareToGpHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Log.i(TAG, "shareToGpHandler=" + msg.obj);
    		if (msg.what == 0 && msg.obj != null) {
    	    	GMsg m = GMsg.fromJson(msg.obj.toString());
    	    	if (m != null && "0".equals(m.getError())) {
     	            MsgDao.saveGmsg(m);
     	            Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
     	            msgIntent.putExtra("justLoading", true);
     	            msgIntent.putExtra("gno", gno);
     	            startService(msgIntent);

     	            DialogUtils.showMessage(mContext, getString(R.string.msg_sms_success));

     	            finish();
    	    	} else {
    	    		DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
    	    	}
    		} else {
    			DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));          		
    		}

            DialogUtils.disProgress(TAG);
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_chat);
        mApp.register(this);
        mContext = this;
        // Any of these extras may be absent; the optional ones decide which share request is used
        // later.
        mm = (GMsg)getIntent().getSerializableExtra("msg");
        tid = getIntent().getStringExtra("tid");
        oid = getIntent().getStringExtra("oid");
        shareType = getIntent().getStringExtra(TYPE_SHARE);
        fGno = getIntent().getStringExtra("fGno");
        user = UserProfileDao.getLoginUserInfo();
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_choose_friend),tv_title, iv_left, null, this);
        rl_share_to_pro = (RelativeLayout)this.findViewById(R.id.rl_share_to_pro);
        v_share_to_pro_line = (View)this.findViewById(R.id.v_share_to_pro_line);
        // The entry for sharing to a pro contact appears only for message types "10" and "230";
        // otherwise both the row and its divider are hidden.
        if(mm!=null&&mm.getTp()!=null&&(mm.getTp().equals("10")||mm.getTp().equals("230"))){
        	rl_share_to_pro.setVisibility(View.VISIBLE);
        	v_share_to_pro_line.setVisibility(View.VISIBLE);
        }else{
        	rl_share_to_pro.setVisibility(View.GONE);
        	v_share_to_pro_line.setVisibility(View.GONE);
        }
        iv_search_id = (LinearLayout)findViewById(R.id.iv_search_id);
        iv_search_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ShareForwardSearchAct.class);
				intent.putExtra("msg", mm);
				intent.putExtra("tid", tid);
				// For an ad message (type "100") whose cp is "T", the ad url replaces tid. For
				// example, tid "a" with ad url "b" sends tid "b" to the search screen.
				if(mm!=null&&!StringUtils.isEmpty(mm.getTp())){
					if("100".equals(mm.getTp())){
						AdMsg ad = AdMsg.fromJson(mm.getMsg());
						if("T".equals(ad.getCp())){
							intent.putExtra("tid", ad.getUrl());
						}
					}
				}
				// bcType is forwarded only together with a share type, because the next screen
				// only needs it to send the selection broadcast.
				if (!StringUtils.isEmpty(shareType)) {
		            intent.putExtra(TYPE_SHARE, shareType);
                    intent.putExtra("bcType", getIntent().getStringExtra("bcType"));
				}
				if (!StringUtils.isEmpty(fGno)) {
					intent.putExtra("fGno", fGno);
				}
				intent.putExtra("oid", oid);
				startActivity(intent);
			}
        });
        
        rl_share_to_pro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyChatAct.this,MyProAct.class);
				intent.putExtra("msg", mm);
				startActivity(intent);
			}
		});

        lv_my_chat = (ListView) findViewById(R.id.lv_my_chat);

        findViewById(R.id.rl_mine_setting).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent contactIntent = new Intent(mContext, MyContactSelectAct.class);
                contactIntent.putExtra("msg", mm);
                contactIntent.putExtra("tid", tid);
				if(mm!=null&&!StringUtils.isEmpty(mm.getTp())){
					if("100".equals(mm.getTp())){
						AdMsg ad = AdMsg.fromJson(mm.getMsg());
						if("T".equals(ad.getCp())){
							contactIntent.putExtra("tid", ad.getUrl());
						}
					}
				}
                contactIntent.putExtra("oid", oid);
                if (!StringUtils.isEmpty(shareType)) {
                    contactIntent.putExtra(TYPE_SHARE, shareType);
                    contactIntent.putExtra("bcType", getIntent().getStringExtra("bcType"));
                }
                if (!StringUtils.isEmpty(fGno)) {
                    contactIntent.putExtra("fGno", fGno);
                }
                mContext.startActivity(contactIntent);
            }
        });

        // Live-room sharing to other groups uses a narrower query. Goods messages (type "11") then
        // replace whatever was loaded with findSingleGroupForSearch, whatever the share type.
        showList = new ArrayList<XcbGp>();
        if (!StringUtils.isEmpty(shareType) && TYPE_LIVEROOM_SHARE_OTHER_GROUP.equals(shareType)) {
	        showList.addAll(GpDao.findMyChatNoOtherLR());
        } else {
	        showList.addAll(GpDao.findMyChat());
        }
        
        if(mm!=null&&mm.getTp()!=null&&"11".equals(mm.getTp())){
        	showList.clear();
            showList.addAll(GpDao.findSingleGroupForSearch());
        }
        
        adapter = new MyChatAdapter(mContext, showList, new MyChatListener());
        lv_my_chat.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    
    /**
     * Needs gno from a prior tap. Ad messages go to didShareProductAd; any other message is resent
     * by its mid.
     */
    private void didShare() {
    	if(mm!=null){
    		if(mm!=null&&!StringUtils.isEmpty(mm.getTp())&&"100".equals(mm.getTp())){
    			didShareProductAd();
    		}else{
	    	    RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) +
	                "/app/groupMsg/v2/smsg");
		    	rParams.addBodyParameter("gno", gno);
		    	rParams.addBodyParameter("mid", mm.getMid());
		    	progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
				HttpUtil.getInstance().HttpPost(rParams, new DidShareHandler(),
						null, this);
    		}
    	}    
    }    
    
    /**
     * Sends only when cp is "T", with the ad url as tid. For any other cp no request and no
     * progress are started, and the screen stays open.
     */
    private void didShareProductAd(){
		AdMsg ad = AdMsg.fromJson(mm.getMsg());
		if("T".equals(ad.getCp())){
	    	RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) +
	                "/app/groupMsg/v2/snc");
	    	rParams.addBodyParameter("gno", gno);
	    	rParams.addBodyParameter("tid", ad.getUrl());
	    	progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams, new DidProductShareHandler(),
					null, this);
		}
    }
    
    /**
     * Shares the product named by the tid extra into the tapped group gno.
     */
    private void didProductShare() {
	    RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) +
                "/app/groupMsg/v2/snc");
    	rParams.addBodyParameter("gno", gno);
    	rParams.addBodyParameter("tid", tid);
    	progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(rParams, new DidProductShareHandler(),
				null, this);
    }

    /**
     * Handles responses from both product share paths. If what is not 0 or the body is null, only
     * the progress is cleared and the screen stays open. Otherwise it finishes whether the server
     * reports success or not.
     */
    @SuppressLint("HandlerLeak")
    class DidProductShareHandler extends Handler {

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
                    DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
                    finish();
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
                    finish();
                }
            }
        }
    }

    /**
     * Handles the smsg response in the same way as DidProductShareHandler, with the same success
     * and failure texts.
     */
    @SuppressLint("HandlerLeak")
    class DidShareHandler extends Handler {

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
                    DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
                    finish();
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
                    finish();
                }
            }
        }
    }

    /**
     * Asks the server for the ban status of a live-room group before sharing into it. The gno
     * passed here is held by the handler, separate from the activity field.
     */
    private void getTipTask(String gno) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupLiveRoom/v2/gbsm");
            if (!StringUtils.isEmpty(gno)) {
            }
            params.addBodyParameter("gno", gno);
            HttpUtil.getInstance().HttpPost(params, new LoadTipHandler(gno), null, this);
        } else {
        	DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * On a what of 0 it parses GroupForbidden. An error of "-2" with ban level 0, 1 or 2 blocks
     * the share with a message. Other ban levels, and any other response, fall through to the
     * normal dispatch: broadcast, product, card, then plain share.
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
                    forbidden = GroupForbidden.fromJson(msg.obj.toString());
                    if (forbidden != null && "-2".equals(forbidden.getError())) {
                        if (1 == forbidden.getBanLevel() || forbidden.getBanLevel() == 0) {
                        	DialogUtils.showMessage(mContext, getString(R.string.lb_live_forbidden));
                        } else if (2 == forbidden.getBanLevel()) {
                        	DialogUtils.showMessage(mContext, getString(R.string.lb_live_forbidden_protect));
                        } else {
	                    	// With a share type set but no bcType, it returns without sending
	                    	// anything and without finishing.
	                    	if (!StringUtils.isEmpty(shareType) ) {
	                        	String bcType = getIntent().getStringExtra("bcType");
	                        	if (!StringUtils.isEmpty(bcType)) {
		                            Intent intent = new Intent(bcType);
		                            intent.putExtra("gno", gno);
		                            sendBroadcast(intent);
		                            finish();
	                        	}
	                        	return;
	                    	}
	                    	
	                    	// This branch, unlike the one below, has no separate case for goods
	                    	// messages (type "11").
	                    	if (tid != null && !StringUtils.isEmpty(tid)) {
	                    		didProductShare();
	                    	} else if (oid != null && !StringUtils.isEmpty(oid)) {
	                    		didCardShare(gno, oid);
	                    	} else {
	                    		didShare();
	                    	}
                        }
                    } else {
                    	if (!StringUtils.isEmpty(shareType) ) {
                        	String bcType = getIntent().getStringExtra("bcType");
                        	if (!StringUtils.isEmpty(bcType)) {
	                            Intent intent = new Intent(bcType);
	                            intent.putExtra("gno", gno);
	                            sendBroadcast(intent);
	                            finish();
                        	}
                        	return;
                    	}

                    	if (tid != null && !StringUtils.isEmpty(tid)) {
                    		didProductShare();
                    	} else if (oid != null && !StringUtils.isEmpty(oid)) {
                    		didCardShare(gno, oid);
                    	} else {
                    		// Goods messages are shared by the sid parsed from the message body;
                    		// nothing is sent when parsing fails or the sid is null.
                    		if(mm!=null&&!StringUtils.isEmpty(mm.getTp())&&"11".equals(mm.getTp())){
                    			XcbGoods goods = DataGson.getInstance().fromJson(mm.getMsg(), XcbGoods.class);
                    			if(goods!=null&&goods.getSid()!=null){
                    				shareToGp(gno,goods.getSid());
                    			}                   			
                    		}else{
                        		didShare();
                    		}
                    	}
                    }
                    break;
                case 1:
                    handleXcbMessage(msg.obj);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Runs the share flow for a tapped list row.
     */
    class MyChatListener implements IMyChatListener {

        @Override
        public void onItemClick(int position, String action) {
            // Ignores stale indices. For example, with 3 rows a position of 3 returns here.
            if (showList == null || showList.size() <= 0 || showList.size() <= position)
                return;
            group = (XcbGp) showList.get(position);
            if (group != null) {
                gno = group.getGno();
            }
            if (!StringUtils.isEmpty(gno)&&
            		 group != null && !StringUtils.isEmpty(group.getTp())) {
            	// A group-card share posts fGno's card to the tapped group and finishes at once,
            	// without waiting for ShareGroupCardHandler.
            	if (TYPE_GROUP_CARD_SHARE_OTHER_GROUP.equals(shareType)) {
                	shareGroupCard(gno, fGno);
                	finish();
                    return;
                }

                // Groups of type "25" first pass the ban check in getTipTask, which runs the same
                // dispatch once the response arrives. Other groups dispatch directly below.
                if ("25".equals(group.getTp())) {
                    getTipTask(gno);
                } else {
                	if (!StringUtils.isEmpty(shareType) ) {
	                	String bcType = getIntent().getStringExtra("bcType");
                    	if (!StringUtils.isEmpty(bcType)) {
		                    Intent intent = new Intent(bcType);
		                    intent.putExtra("gno", gno);
		                    sendBroadcast(intent);
		                    finish();
                    	}
                    	return;
                	}
                
                	if (tid != null && !StringUtils.isEmpty(tid)) {
                		didProductShare();
                	} else if (oid != null && !StringUtils.isEmpty(oid)) {
                		didCardShare(gno, oid);
                	} else {
	                    if(mm!=null&&!StringUtils.isEmpty(mm.getTp())&&"11".equals(mm.getTp())){
	            			XcbGoods goods = DataGson.getInstance().fromJson(mm.getMsg(), XcbGoods.class);
	            			if(goods!=null){
	        					shareToGp(gno,goods.getSid()); 
	            			}             			
	            		}else{
	            			didShare();
	            		}	

                	}
                }
            }
        }

    }
    
    /**
     * Posts the tapped group and the oid extra to the card share endpoint. The progress shown here
     * is cleared by disProgress in DidCardShareHandler.
     */
    private void didCardShare(String gno, String oid) {
    	RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupMsg/v2/sc");
        params.addBodyParameter("gno", gno);
        params.addBodyParameter("oid", oid);
    	progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
    	// Unlike most other requests, this call passes no HttpCallBack, so onSuccess, onFail and
    	// getHttp are not called for it.
    	HttpUtil.getInstance().HttpPost(params, new DidCardShareHandler(), null);
    }

    /**
     * Same flow as the other share handlers, but shows recommendation texts for success and
     * failure.
     */
    @SuppressLint("HandlerLeak")
    class DidCardShareHandler extends Handler {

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
     * tGno is the tapped target group and fGno is the group whose card is shared. No callback is
     * passed, so progressDialog is left for onDestroy, which follows the finish call in
     * onItemClick.
     */
    private void shareGroupCard(String tGno, String fGno) {
        if (mApp.isNetworkConnected()) {
            RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupMsg/v2/sGrpCd");
            params.addBodyParameter("fGno", fGno);
            params.addBodyParameter("tGno", tGno);
            progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(params, new ShareGroupCardHandler(), null);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }

    }

    /**
     * Finishes whatever the outcome. A failed or unparsable response shows no message, and only
     * success saves the message and starts the receive service.
     */
    private class ShareGroupCardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                GMsg gm = GMsg.fromJson(msg.obj.toString());
                if (gm != null && "0".equals(gm.getError())) {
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

    /**
     * The progress handle is not stored in progressDialog, so onSuccess and onFail cannot dismiss
     * it; shareToGpHandler clears it through disProgress.
     */
    private void shareToGp(String gno,String sid) {
        if (mApp.isNetworkConnected()) {
            RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + SHARE_API);
            rParams.addBodyParameter("gno", gno);
            rParams.addBodyParameter("sid", sid);
            DialogUtils.showProgress(TAG, mContext, "", false);
            HttpUtil.getInstance().HttpPost(rParams, shareToGpHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }

    }

    
    /**
     * Cancels the last request handed over through getHttp and clears any progress still showing,
     * whether it was stored in progressDialog or only registered under TAG.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    };

	/**
	 * Only dismisses the stored progress; user-facing error texts come from the handlers.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		Log.e(TAG, "onFail");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
	}

	/**
	 * Same dismissal as onFail; the response itself is processed by the Handler passed with the
	 * request.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		Log.i(TAG, "onSuccess");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
	}

	/**
	 * Keeps only the latest Cancelable, so a newer request replaces the one onDestroy would
	 * cancel.
	 */
	@Override
	public void getHttp(Cancelable canceable) {
		Log.i(TAG, "getHttp");
		this.canceable = canceable;
	}
}
