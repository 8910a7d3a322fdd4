package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.guide.MsgPanelGuideAct;
import com.dalvadex.bpo.act.chat.send.SendMsgPushFmt;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.reward.SendRewardAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LogLivingDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.db.VoteIntervalDao;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.logging.LogLiving;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.DisplayUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Hosts a group or live-room chat. Many requests share the isLoading guard, the params field and
 * the "GroupChatAct" progress tag. Back handling and the vote prompt depend on the group type
 * "25".
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
    GpChatAdapter adapter;

    public LoginUser user = null;

    public String gno;
    public XcbGp gp;

    public List<String> adminIds;
    public GroupForbidden forbidden;
    private String http_url;
    RequestParams params;
    MyProgressDialog progressDialog;
    private SendMsgPushFmt sendMsgpushFmt;
    public String token_type = null;

    private int currentNum;
    private String beFromWeb;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus ends any recording in progress, so a recording is not left running
        // behind a dialog or another activity.
        if (!hasFocus) {
            if (sendMsgpushFmt != null && sendMsgpushFmt.isActiveRecorder()) {
                sendMsgpushFmt.finishRecorder();
            }
        }
    }

    private boolean isExitLive = false;
    public boolean isAnthor = false;
    public boolean isAdmin = false;

    /**
     * Shows the message-panel guide at most once per cache.
     */
    private void popupGuideAndMsgPanel() {
        String popuped = mApp.getCacheString("POPUP_GUIDE_TAG");
        if (StringUtils.isEmpty(popuped)) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (StringUtils.isEmpty(token_type) || !"anony".equals(token_type)) {
                        if (sendMsgpushFmt != null) {
                            sendMsgpushFmt.showPush();
                        }
                        Intent intent = new Intent(mContext, MsgPanelGuideAct.class);
                        intent.putExtra("gp", gp);
                        startActivity(intent);
                    }
                }
            }, 200);
            // The flag is saved right away, not when the delayed task runs. So anonymous users,
            // who are never shown the guide, also use up the one-time prompt.
            mApp.saveCache("POPUP_GUIDE_TAG", "POPUP_GUIDE_TAG");
        }
    }

    private boolean isLoading = false;

    private List<XcbGoods> prods = new ArrayList<XcbGoods>();
    private List<String> prodCata = new ArrayList<String>();
    private boolean isRequiredPay = true;


    private LRoom lRoom;

    /**
     * If the group is already stored locally, this activity is restarted on that gno. Otherwise
     * the join request is sent with fav "N".
     */
    public void enterRoom(LRoom room) {
        if (GpDao.isExistGp(room.getGno())) {
            finish();
            Intent intent = new Intent(mContext, GroupChatAct.class);
            intent.putExtra("gno", room.getGno());
            startActivity(intent);
        } else {
            if (mApp.isNetworkConnected()) {
                // Only one guarded request may be in flight. A second tap shows msg_err_600
                // instead of sending again.
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(http_url + "/app/group/v2/aftg");
                    params.addBodyParameter("gno", room.getGno());
                    params.addBodyParameter("oids", LoginDao.getOpenId());
                    params.addBodyParameter("fav", "N");
                    progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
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

    GetNearByProData getNearByProData = new GetNearByProData(this);

    @Override
    public void enterLiveRoomProAct(LRoom rm) {
        // The room is kept so toProListAct can fall back to entering it when the product list is
        // empty.
        lRoom = rm;
        RequestParams nearByparams = new RequestParams(http_url + "/app/prodNew/v2/gCataProd");
        nearByparams.addBodyParameter("gno", rm.getGno());

        progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
        setProgressDialogDismissListen();
        HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
    }

    /**
     * Reads the products and categories from forbidden, not from the fields of the same name, so
     * forbidden must already be loaded.
     */
    public void toProListAct(String gno, String oid) {
        List<XcbGoods> prods = forbidden.getProds();
        List<String> prodCata = forbidden.getProdCata();
        if (prods.size() > 0) {
            DialogUtils.disProgress("GroupChatAct");
            Intent intent = new Intent(mContext, XcbGoodsChatAct.class);
            Bundle bundle = new Bundle();
            bundle.putString("gno", gno);
            bundle.putString("oid", oid);
            if (lRoom != null) {
                bundle.putSerializable("lRoom", lRoom);
            }
            if (prodCata != null) {
                bundle.putSerializable("prodCata", (Serializable) prodCata);
            }
            if (prods != null) {
                bundle.putSerializable("prod", (Serializable) prods);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            enterRoomWithNoProgress(lRoom);
        }
    }

    @Override
    public void enterRoomWithNoProgress(LRoom room) {
        if (room != null) {
            if (GpDao.isExistGp(room.getGno())) {
                // The update broadcast goes out before finishing, so other screens refresh the
                // group before this activity is relaunched.
                Intent it = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
                it.putExtra("gno", room.getGno());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                DialogUtils.disProgress("GroupChatAct");
                finish();
                Intent intent = new Intent(mContext, GroupChatAct.class);
                intent.putExtra("gno", room.getGno());
                startActivity(intent);
            } else {
                if (mApp.isNetworkConnected()) {
                    params = new RequestParams(getString(R.string.http_service_url) + "/app/group/v2/aftg");
                    params.addBodyParameter("gno", room.getGno());
                    params.addBodyParameter("oids", LoginDao.getOpenId());
                    params.addBodyParameter("fav", "N");
                    HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }
            }
        }
    }

    /**
     * Joins with fav "Y" and the current user's id, so user must be non-null.
     */
    public void addMem(String gno) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/app/group/v2/aftg");
                params.addBodyParameter("gno", gno);
                params.addBodyParameter("fav", "Y");
                params.addBodyParameter("oids", user.getUoid());
                HttpUtil.getInstance().HttpPost(params, new GetGpInfoHandler(gno), new RespData(), this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    private PopupWindow headMorePopWindow;

    public void checkPayment(String gno) {
        if (!StringUtils.isEmpty(gno)) {
            // Offline, the cached gp.getEp() decides: "Y" clears the payment requirement and
            // stores it. Anything else keeps it and shows the alert.
            if (!mApp.isNetworkConnected()) {
                if ("Y".equals(gp.getEp())) {
                    isRequiredPay = false;
                    GpDao.updatePayment(gno);
                } else {
                    isRequiredPay = true;
                    showAlertDialog();
                }
            } else {
                LocationData locationData = LocationDataDao.getLatestLocation();
                RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/group/v2/chkp");
                rParams.addBodyParameter("gno", gno);
                // When no location is stored, "locate" is left out entirely.
                if (locationData != null) {
                    StringBuilder strLocation = new StringBuilder();
                    // Parts are joined only in order. Province needs a country, and city needs a
                    // province. For example, "A", "B", "C" gives "A,B,C". An empty country sends
                    // an empty string.
                    if (!StringUtils.isEmpty(locationData.getCty())) {
                        strLocation.append(locationData.getCty());
                        if (!StringUtils.isEmpty(locationData.getProv())) {
                            strLocation.append(",");
                            strLocation.append(locationData.getProv());
                            if (!StringUtils.isEmpty(locationData.getCity())) {
                                strLocation.append(",");
                                strLocation.append(locationData.getCity());
                            }
                        }
                    }
                    rParams.addBodyParameter("locate", strLocation.toString());
                }
                HttpUtil.getInstance().HttpPost(rParams, new CheckPaymentHandler(gno, this), null, this);
            }
        }
    }

    private LinearLayout ll_jy;
    private LinearLayout ll_reWard;
    private LinearLayout ll_info;
    private LinearLayout ll_bg;

    private LinearLayout ll_bg_gag;
    private int mShowMorePopupWindowHeight;

    public void showHeadLeftAlert(final GMsg msg, ImageView headView, String positin, String fans) {
        if (msg != null) {
            // Builds a new popup on every call.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            View content = inflater.inflate(R.layout.act_chat_head_left_show,null,false);
            headMorePopWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            // A background drawable is set so that outside touches can dismiss the popup on older
            // Android versions.
            headMorePopWindow.setBackgroundDrawable(new BitmapDrawable());
            headMorePopWindow.setOutsideTouchable(true);
            headMorePopWindow.setTouchable(true);
            // Measured before showing so the popup height is known for the vertical offset.
            content.measure(0,0);
            mShowMorePopupWindowHeight = content.getMeasuredHeight();
            View parent =headMorePopWindow.getContentView();
            ll_info = (LinearLayout) parent.findViewById(R.id.ll_info);
            ll_reWard = (LinearLayout) parent.findViewById(R.id.ll_reWard);
            ll_jy = (LinearLayout) parent.findViewById(R.id.ll_jy);
            ll_bg_gag = (LinearLayout) parent.findViewById(R.id.ll_bg);
            // The "fans" caller hides the ll_jy option.
            if (!StringUtils.isEmpty(fans)&&"fans".equals(fans)){
                ll_jy.setVisibility(View.GONE);
            }else {
                ll_jy.setVisibility(View.VISIBLE);
            }
            if ("left".equals(positin)){
                ll_bg_gag.setBackground(getResources().getDrawable(R.drawable.icon_chat_head_left_show_bg_new));
            }else {
                ll_bg_gag.setBackground(getResources().getDrawable(R.drawable.icon_chat_head_right_show_bg_new));
            }

            ll_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mContext,"XCB0331");
                    Intent intent = new Intent(mContext,FriendInfoAct.class);
                    intent.putExtra("oid",msg.getOid());
                    startActivity(intent);
                    headMorePopWindow.dismiss();
                }
            });
            ll_reWard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent redPaperIntent = new Intent(mContext, SendRewardAct.class);
                    redPaperIntent.putExtra("gno", gp.getGno());
                    redPaperIntent.putExtra("tp", gp.getTp());
                    redPaperIntent.putExtra("fOid", msg.getOid());
                    redPaperIntent.putExtra("fName", msg.getNm());
                    startActivity(redPaperIntent);
                    headMorePopWindow.dismiss();
                }
            });
            ll_jy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFansDisSMsg(msg.getOid());
                    headMorePopWindow.dismiss();
                }
            });
            if (headMorePopWindow.isShowing()) {
                headMorePopWindow.dismiss();
            }else {
                // The vertical offset centres the popup on the head view. For example, with a
                // 120px popup and an 80px head, the offset is -100. The popup top then sits 20px
                // above the head top, and both centres line up.
                int heightMoreBtnView = headView.getHeight();
                if ("left".equals(positin)){
                    headMorePopWindow.showAsDropDown(headView, DisplayUtil.dip2px(mContext,40), -(mShowMorePopupWindowHeight + heightMoreBtnView)/2);
                }else {
                    headMorePopWindow.showAsDropDown(headView, -DisplayUtil.dip2px(this,190), -(mShowMorePopupWindowHeight + heightMoreBtnView)/2);
                }
            }
        }
    }

    private void setFansDisSMsg(String oid){
        if (oid != null) {
            if (mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(http_url + "/app/groupLiveRoom/v2/bu");
                    // gno and oid are sent only when present.
                    if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                        params.addBodyParameter("gno", gp.getGno());
                    }
                    if (oid != null&&!StringUtils.isEmpty(oid)) {
                        params.addBodyParameter("oid", oid);
                    }
                    progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
                    setProgressDialogDismissListen();
                    HttpUtil.getInstance().HttpPost(params, setFansDisSMsgHanlder, null, this);
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            }
        }
    }

    private Handler voteHandler = null;
    private Runnable voteRunnable = null;
    private boolean isVoted = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, so a held key does not repeat the exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("Y".equals(beFromWeb)) {
                Intent intent = new Intent(mContext, MainAct.class);
                startActivity(intent);
            } else {
                // In a type "25" room, a non-owner or anonymous user is asked to collect the live
                // room instead of leaving, once isExitLive is set.
                if (gp != null && ((user != null && user.getUoid() != null && "25".equals(gp.getTp()) && !user.getUoid().equals
                        (gp.getOid())) || (token_type != null && token_type.equals("anony"))) && isExitLive) {
                    showCollectLive();
                } else {
                    // currentNum 2 returns to the main screen and broadcasts the switch before
                    // finishing.
                    if (2 == currentNum) {
                        Intent intent = new Intent(mContext, MainAct.class);
                        startActivity(intent);
                        Intent it = new Intent("com.ourbull.obtrip.action.ACTION_TO_MAIN_XCB");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                    }
                    finish();
                }
            }
            // Every back press, on any branch, marks the group read through GroupReceiveService.
            // This needs gp to be non-null.
            Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
            groupIntent.putExtra("gno", gp.getGno());
            groupIntent.putExtra("read", "read");
            mContext.startService(groupIntent);
            // Returning true consumes the key, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void isAdminHandler() {
        // With a null or empty admin list, isAdmin keeps its previous value.
        if (adminIds != null) {
            for (int i = 0; i < adminIds.size(); i++) {
                String ids = adminIds.get(i);
                if (ids != null && user != null && user.getUoid() != null && ids.equals(user.getUoid())) {
                    isAdmin = true;
                    break;
                } else {
                    isAdmin = false;
                }
            }
        }
        // isAnthor compares the stored open id with the group owner id, not with user.
        String openId = LoginDao.getOpenId();
        if (gp != null && gp.getOid() != null && openId != null && openId.equals(gp.getOid())) {
            isAnthor = true;
        } else {
            isAnthor = false;
        }
        // The adapter is refreshed so the role flags take effect in the rows.
        adapter.notifyDataSetChanged();
    }

    private void saveStartActionTime() {
        Log.i("GroupChatAct", "saveStartActionTime");
        Handler saveHandler = new Handler();
        saveHandler.post(new Runnable() {

            @Override
            public void run() {
                LogLiving log = new LogLiving();
                Date date = new Date();
                log.setsTime(DateUtil.getDateTime_GMT(date));
                log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
                log.setGno(gno);
                // An end time of 0 marks the session as still open.
                log.seteTime(0l);
                LogLivingDao.save(log);
            }
        });

    }

    private void saveEndActionTime() {
        Log.i("GroupChatAct", "saveEndActionTime");
        Handler saveHandler = new Handler();
        saveHandler.post(new Runnable() {

            @Override
            public void run() {
                Date date = new Date();
                // Looks up today's record for this group by GMT date.
                LogLiving logLiving = LogLivingDao.findCurrent(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)), gno);
                if (logLiving != null) {
                    // An open record with a start time is closed with the current time.
                    if (logLiving.getsTime()>0) {
                        logLiving.seteTime(DateUtil.getDateTime_GMT(date));
                        LogLivingDao.updateEndTime(logLiving);
                    }else{
                        LogLiving log = new LogLiving();
                        log.setsTime(DateUtil.getDateTime_GMT(date));
                        log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
                        log.setGno(gno);
                        log.seteTime(0l);
                        // With no usable record, a new one is written with end time = start + 300,
                        // so a session is always recorded.
                        log.seteTime(log.getsTime()+300l);
                        LogLivingDao.save(log);
                    }
                } else {
                    LogLiving log = new LogLiving();
                    log.setsTime(DateUtil.getDateTime_GMT(date));
                    log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
                    log.setGno(gno);
                    log.seteTime(0l);
                    log.seteTime(log.getsTime()+300l);
                    LogLivingDao.save(log);
                }
            }
        });

    }

    /**
     * Fire-and-forget: no callback, so failures are not reported. The "state" field carries the
     * country value.
     */
    private void sendLoaction(LocationData locationData) {
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url)
                + "/app/groupLiveRoom/v2/lrmLocate");
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("lng", String.valueOf(locationData.getLng()));
        rParams.addBodyParameter("lat", String.valueOf(locationData.getLat()));
        rParams.addBodyParameter("street", locationData.getStreet());
        rParams.addBodyParameter("city", locationData.getCity());
        rParams.addBodyParameter("prov", locationData.getProv());
        rParams.addBodyParameter("state", locationData.getCty());
        HttpUtil.getInstance().HttpPost(rParams, null, null);
    }

    /**
     * The vote prompt is only for type "25" rooms, with forbidden loaded and payment no longer
     * required.
     */
    final void setupVote() {
        if (gp != null && "25".equals(gp.getTp())) {
            if (forbidden != null) {
                if (!isRequiredPay) {
                    //是不是房主
                    boolean isMain;
                    if (user != null && forbidden.getOid() != null && forbidden.getOid().equals(user.getUoid())) {
                        isMain = true;
                    } else {
                        isMain = false;
                    }
                    //是不是管理员
                    boolean isAs;
                    if (user != null && user.getUoid() != null && forbidden.getAdminIds() != null) {
                        if (forbidden.getAdminIds().contains(user.getUoid())) {
                            isAs = true;
                        }else{
                            isAs = false;
                        }
                    } else {
                        isAs = false;
                    }
                    //当前时间
                    long thisTime = DateUtil.getSysTimeSecond() / 1000;
                    long lastVoteSec = VoteIntervalDao.findLastestVote(gno);
                    //投票间隔
                    boolean isCanVote;
                    // If either the interval or the last vote is not positive, voting is allowed.
                    // For example, with interval 600, last vote 1000 and now 1500, the gap of 500
                    // is under 600, so voting is blocked.
                    if (forbidden.getVoteInterval() > 0 && lastVoteSec > 0) {
                        if (thisTime - lastVoteSec >= forbidden.getVoteInterval()) {
                            isCanVote = true;
                        } else {
                            isCanVote = false;

                        }
                    } else {
                        isCanVote = true;
                    }
                    // The owner and admins are never prompted. isVote must be "Y" and non-empty,
                    // since "Y".contains("") would be true.
                    if (!isMain && !isAs && !StringUtils.isEmpty(forbidden.getIsVote()) && "Y".contains(forbidden
                            .getIsVote()) && !isVoted && isCanVote) {
                        //消息判定时间
                        long interval = 1200;
                        // Without a positive getVoteMsgSec, the look-back window is 1200 units.
                        if (forbidden.getVoteMsgSec() >0) {
                            interval = forbidden.getVoteMsgSec();
                        }
                        long limitLts = thisTime - interval;
                        ArrayList<String> openIds = new ArrayList<String>();
                        if (forbidden.getOid() != null) {
                            openIds.add(forbidden.getOid());
                        }
                        if (forbidden.getAdminIds() != null &&forbidden.getAdminIds().size()>0) {
                            for (String admId : forbidden.getAdminIds()) {
                                openIds.add(admId);
                            }
                        }
                        // Counts messages from the owner or admins sent since limitLts. The prompt
                        // is scheduled only if there is at least one.
                        long count = MsgDao.findMsgByLts(gno, openIds, limitLts);
                        if (count > 0) {
                            //投票
                            isVoted = true;
                            voteRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    showVoteDialog();
                                }
                            };
                            voteHandler = new Handler();
                            // The delay is in milliseconds, 60000 by default. For example, voteSec
                            // 30 gives 30000.
                            long delay = 60000;
                            if (forbidden.getVoteSec()>0) {
                                delay = forbidden.getVoteSec() * 1000;
                            }
                            voteHandler.postDelayed(voteRunnable, delay);
                        }
                    }
                }
            }
        }
    }

}
