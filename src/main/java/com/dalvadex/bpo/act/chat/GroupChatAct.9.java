package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.tripshare.AdWebActivity;
import com.dalvadex.bpo.act.web.CommonWebAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.VoteIntervalDao;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoodsPayInfo;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.GroupPayment;
import com.dalvadex.bpo.model.group.LiveAdsPurl;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.nx.NxNewsMsg;
import com.dalvadex.bpo.model.pdu.PduStatusResult;
import com.dalvadex.bpo.model.vote.VoteInterval;
import com.dalvadex.bpo.service.GroupMsgSendVideoService;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.service.ShareCommitService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.xutils.http.RequestParams;

/**
 * 类说明：群聊主页面
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {

    public XcbGp gp;                //直播间的对象信息

    private PullToRefreshListView lv_group; //直播间群聊的列表

    private ImageView iv_bg;

    private AlertDialog myDialog;
    private AlertDialog collectDialog;

    public LoginUser user;
    private boolean isLoading = false;  //加载
    public String gno;
    public String gpNm;
    private double grpPayAmount = 0;

    /**
     * Payment is assumed required until the server reply says otherwise.
     */
    private boolean isRequiredPay = true;
    private String grpPayTip;

    private String trainTip;
    private String trainUrl;

    /**
     * Sharing and public-room settings stay "N" unless the server reply sets them.
     */
    private String isShare = "N";
    private String selectedOpen = "N";

    private String http_url;
    private String gpBg;

    public String token_type = null;

    private boolean isVoted = false;
    private boolean isPauseTask = false;

    private LinearLayout ll_read_cnt;
    private TextView tv_read_cnt;
    private TextView tv_count;

    View headerShowView = null;
    private boolean isLoadingHeaderMore = false;
    public GroupForbidden forbidden;
    RespData respData;

    public List<String> adminIds;

    ImageView iv_vote_b_no;
    ImageView iv_vote_b_yes;
    LinearLayout tv_vote_exit;
    TextView tv_vote_tip;
    TextView tv_vote_title;

    TextView tv_payment_action;
    LinearLayout tv_payment_exit;

    RequestParams params;
    MyProgressDialog progressDialog;

    /**
     * 投票对话框，同时记录本次弹出的时间
     */
    private void showVoteDialog() {
        // While the task is paused no dialog is shown and no vote time is saved. Otherwise the
        // time is saved each time the dialog opens, whether or not the user votes.
        if (!isPauseTask) {
            VoteInterval vote = new VoteInterval();
            vote.setGno(gno);
            vote.setvTime(DateUtil.getSysTimeSecond() / 1000L);
            VoteIntervalDao.save(vote);
            // Dismiss and drop any earlier vote dialog so that only one is ever on screen.
            if (myDialog != null) {
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                myDialog = null;
            }
            myDialog = new AlertDialog.Builder(mContext, R.style.activityDimDialog).create();
            myDialog.show();
            // The content view must be set after show(). AlertDialog installs its own layout when
            // first shown and would replace a view set earlier.
            myDialog.getWindow().setContentView(R.layout.act_group_chat_vote);
            tv_vote_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_vote_title);
            if (forbidden != null && !StringUtils.isEmpty(forbidden.getVoteTips())) {
                tv_vote_title.setText(forbidden.getVoteTips());
            } else {
                tv_vote_title.setText(getString(R.string.lb_your_judgement));
            }
            iv_vote_b_yes = (ImageView) myDialog.getWindow().findViewById(R.id.iv_vote_b_yes);
            iv_vote_b_no = (ImageView) myDialog.getWindow().findViewById(R.id.iv_vote_b_no);
            tv_vote_exit = (LinearLayout) myDialog.getWindow().findViewById(R.id.tv_vote_exit);
            tv_vote_tip = (TextView) myDialog.getWindow().findViewById(R.id.tv_vote_tip);
            // The user cannot dismiss the dialog by back or outside touch. It closes only through
            // the yes, no or exit views.
            myDialog.setCancelable(false);
            myDialog.setCanceledOnTouchOutside(false);
            iv_vote_b_yes.setOnClickListener(new showVoteDialogOnClickListener());
            iv_vote_b_no.setOnClickListener(new showVoteDialogOnClickListener());
            tv_vote_exit.setOnClickListener(new showVoteDialogOnClickListener());
        }
    }

    /**
     * 提交投票；返回链接时打开网页，否则延时关闭投票对话框
     */
    private void sendVote(String v) {
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupLiveRoom/v2/vrm");
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("vt", v);
        HttpUtil.getInstance().HttpPost(rParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == 0 && msg.obj != null) {
                    // isVoted is reset on any successful reply, whichever branch follows. A failed
                    // request leaves the dialog open and the flag unchanged.
                    isVoted = false;
                    NxNewsMsg nxMsg = NxNewsMsg.fromJson(msg.obj.toString());
                    if (nxMsg != null && !StringUtils.isEmpty(nxMsg.getUrl())) {
                        Intent webIntent = new Intent(mContext, CommonWebAct.class);
                        // The token is joined with "&", so the returned URL is expected to already
                        // carry a query string. The vote dialog stays open in this branch.
                        webIntent.putExtra("url", nxMsg.getUrl().concat("&access_token=") + LoginDao.getToken());
                        webIntent.putExtra("title", "");
                        mContext.startActivity(webIntent);
                    } else {
                        // Marking the vote as done locally keeps later checks from prompting again
                        // before the server data is reloaded.
                        if (forbidden != null) {
                            forbidden.setIsVote("Y");
                        }
                        // The delay keeps the dialog on screen for 2 seconds after the vote before
                        // it closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (myDialog != null && myDialog.isShowing()) {
                                    myDialog.dismiss();
                                }
                                myDialog = null;
                            }
                        }, 2000L);
                    }
                }
            }
        }, null, this);
    }

    private int random_int(int min, int max) {
        Random random = new Random();
        // Example: min 3, max 5 gives nextInt(5) in 0..4, then % 3 in 0..2, then + 3 in 3..5.
        // nextInt throws if max is not positive.
        return random.nextInt(max) % (max - min + 1) + min;
    }

    private double random_double(double min, double max, int digit) {
        Random random = new Random();
        double d = random.nextDouble() * (max - min) + min;
        // A rounding mode of 4 is BigDecimal.ROUND_HALF_UP. Example: min 1.0, max 2.0, digit 2 and
        // nextDouble 0.12345 give 1.12345, which rounds to 1.12.
        return new BigDecimal(d).setScale(digit, 4).doubleValue();
    }

    /**
     * Returns true only when a header was actually added. A shown refresh header or an existing
     * loading header prevents adding a second one.
     */
    private boolean addHeaderLoadingView() {
        boolean rs = false;
        if (lv_group != null && !lv_group.isHeaderShown() && headerShowView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            headerShowView = inflater.inflate(R.layout.pull_to_refresh_header_xcb, lv_group, false);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            headerShowView.setLayoutParams(lp);
            lv_group.getRefreshableView().addHeaderView(headerShowView);
            isLoadingHeaderMore = true;
            rs = true;
        }
        return rs;
    }

    private void removeHeaderLoadingView() {
        // Removes the header only if addHeaderLoadingView added it, so both the view and the flag
        // return to their idle state together.
        if (lv_group != null && headerShowView != null && isLoadingHeaderMore) {
            lv_group.getRefreshableView().removeHeaderView(headerShowView);
            headerShowView.destroyDrawingCache();
            headerShowView = null;
            isLoadingHeaderMore = false;
        }

    }

    /**
     * 能否交付的dialog click事件
     *
     */
    class AlertDialogOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_payment_exit:
                    didNotPay();
                    break;
                case R.id.tv_payment_action:
                    didGroupPaymentOrder();
                    break;
                case R.id.tv_train:
                    // The train view's tag holds the URL to open. An empty string opens nothing.
                    String url = v.getTag().toString();
                    if (!StringUtils.isEmpty(url)) {
                        Intent intent = new Intent(mContext, AdWebActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    break;

            }
        }
    }

    /**
     * 类说明：检查是否购买过该群
     */
    static class CheckPaymentHandler extends Handler {
        private String gno;
        private WeakReference<GroupChatAct> actWeak;

        public CheckPaymentHandler(String gno, GroupChatAct refAct) {
            this.gno = gno;
            actWeak = new WeakReference<GroupChatAct>(refAct);

        }

        @Override
        public void handleMessage(Message msg) {
            if (actWeak != null) {
                GroupChatAct act = actWeak.get();
                if (act != null) {
                    if (msg.what == 0 && msg.obj != null) {
                        GroupPayment group = GroupPayment.fromJson(msg.obj.toString());
                        // Server data is applied only when the error code is exactly "0".
                        if (group != null && !StringUtils.isEmpty(group.getError()) && "0".equals(group.getError())) {

                            act.adminIds = group.getAdminIds();
                            act.gpNm = group.getNm();

                            // adminIds must be assigned before this call, which reads them.
                            act.isAdminHandler();

                            // 背景被修改
                            if (!StringUtils.isEmpty(group.getBg())) {
                                act.gpBg = group.getBg();
                                ImageLoader.getInstance().displayImage(group.getBg(), act.iv_bg, ImageUtil.getLiveBgOptionsInstance());
                                GpDao.updateGpBg(gno, group.getBg());
                            }
                            // 群名称被修改
                            if (!StringUtils.isEmpty(group.getNm())) {
                                GpDao.updateGpNm(gno, group.getNm());
                            }
                            // 是否显示分享
                            if (group.getIsShare() != null) {
                                act.isShare = group.getIsShare();
                            }
                            // 是否公开直播间
                            if (group.getSelectedOpen() != null) {
                                act.selectedOpen = group.getSelectedOpen();
                            }

                            // A count of zero or less leaves the stored member count and the title
                            // unchanged.
                            if (group.getPc() > 0 && act.gp != null) {
                                act.gp.setPc(group.getPc());
                                act.modGpNm();                      //显示当前聊天室的人数
                                act.tv_count.setText(act.getString(R.string.lb_gp_group_count, group.getPc()));
                            }
                        }

                        // The read count is shown only for rooms of type "25". Other types hide
                        // the row.
                        if (group.getReadCnt() != null && "25".equals(act.gp.getTp())) {
                            act.tv_read_cnt.setText(group.getReadCnt());
                            act.ll_read_cnt.setVisibility(View.VISIBLE);
                        } else {
                            act.ll_read_cnt.setVisibility(View.GONE);
                        }

                        // "Y" means this user may enter without paying. The payment is recorded
                        // locally so the room is treated as paid next time.
                        if ("Y".equals(group.getEp())) {
                            act.isRequiredPay = false;
                            GpDao.updatePayment(gno);

                            // Only the owner of a type "25" room, whose uoid equals the room oid,
                            // gets a start time saved.
                            if (act.gp.getTp() != null && "25".equals(act.gp.getTp()) &&
                                    act.user != null && act.user.getUoid() != null && act.user.getUoid().equals(act.gp.getOid())) {
                                act.saveStartActionTime();
                            }

                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });

                        } else {
                            // The price and tips are kept for the payment dialog and also stored
                            // locally with the room.
                            act.isRequiredPay = true;
                            act.grpPayAmount = group.getePrice();
                            act.grpPayTip = group.geteTips();
                            act.trainTip = group.getTips();
                            act.trainUrl = group.getTipsUrl();
                            if (act.gp != null) {
                                act.gp.seteTips(group.geteTips());

                            }
                            GpDao.updatePaymentTips(gno, group.geteTips(), group.getTips(), group.getTipsUrl());


                            // A price of zero keeps isRequiredPay true but shows no payment
                            // prompt.
                            if (group.getePrice() > 0) {
                                act.showAlertDialog();
                            }
                        }
                    } else if (msg.what == 1 && msg.obj != null) {
                        // A reply with what 1 is handed to the common error handling.
                        act.handleXcbMessage(msg.obj);
                    }
                }

            }

        }
    }

    /**
     *
     * @desc： 退出
     */
    private static class ExitGpHandler extends Handler {
        WeakReference<GroupChatAct> mFmtReference;

        ExitGpHandler(GroupChatAct actInstance) {
            mFmtReference = new WeakReference<GroupChatAct>(actInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {

                        case 0:
                            EntityData data = EntityData.fromJson(msg.obj.toString());
                            if (data != null) {
                                // The room is removed from the local database only after the
                                // server confirms the exit with "0".
                                if ("0".equals(data.getError())) {
                                    act.delGpFromDb();
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                    }
                }
                // The loading flag and progress dialog are cleared for every message while the
                // activity exists, including failures and empty replies.
                act.isLoading = false;
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }

    private static class CreatorOnlyHandler extends Handler {
        WeakReference<GroupChatAct> mFmtReference;

        CreatorOnlyHandler(GroupChatAct actInstance) {
            mFmtReference = new WeakReference<GroupChatAct>(actInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                RespData rqdata = null;
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // The request id carries the requested creator-only value. The
                            // forbidden data takes it only after the server returns "0".
                            rqdata = (RespData) msg.obj;
                            if (rqdata != null) {
                                EntityData data = EntityData.fromJson(rqdata.getResultJson());
                                if (data != null) {

                                    if ("0".equals(data.getError())) {
                                        if (act.forbidden != null) {
                                            //改变数据
                                            act.forbidden.setCreatorOnly(rqdata.getReqId());
                                        }
                                    } else {
                                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }

                            break;
                    }
                }
                // Send permission follows the request id whenever a reply object arrived, even if
                // the server returned an error code.
                if (rqdata != null) {
                    act.setSendMsgPermission(rqdata.getReqId());
                }
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }

    /**
     * pdu商品状态校验，有效则继续处理，否则提示已下架
     */
    private static class ChkPduStaHandler extends Handler {
        WeakReference<GroupChatAct> mFmtReference;

        ChkPduStaHandler(GroupChatAct actInstance) {
            mFmtReference = new WeakReference<GroupChatAct>(actInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            // The reply is kept on the activity so that dealPduAction receives the
                            // request that was checked.
                            act.respData = (RespData) msg.obj;
                            if (act.respData != null) {
                                PduStatusResult data = PduStatusResult.fromJson(act.respData.getResultJson());
                                if (data != null) {


                                    // The goods must pass two checks. Code "200" means the call
                                    // succeeded, and status "Y" means they are still on sale. Any
                                    // other status shows the off-shelf message.
                                    if ("200".equals(data .getCode())) {
                                        if(data!= null && "Y".equals(data.getStatus())){
                                            //有效
                                            act.dealPduAction(act.respData);
                                        }else{
                                            //过期
                                            DialogUtils.showMessage(act, act.getString(R.string.lb_pdu_off_shelf));
                                        }

                                    } else {
                                        DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                    }
                                } else {
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                                }
                            } else {
                                DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            }
                            break;
                        case 1:
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
                            break;
                    }
                }
                DialogUtils.disProgress("GroupChatAct");
                act.isLoading = false;
            }
        }
    }



    /**
     * xcb聊天记录消息排序
     */
    class ComparatorMsg implements Comparator<GMsg> {
        @Override
        public int compare(GMsg result1, GMsg result2) {
            // Sorts messages by lts ascending. Comparing values, rather than subtracting them,
            // avoids overflow when a difference is cast to int.
            return result1.getLts() > result2.getLts() ? 1 : (result1.getLts() < result2.getLts() ? -1 : 0);
        }
    }

    /**
     * 加载商品信息
     *
     * @param msg PDu的消息
     */
    public void loadGoodsData(GMsg msg, LiveAdsPurl purl) {
        // 如果网络不可达，提示网络不可达
        if (mApp.isNetworkConnected()) {
            String prodId = null;
            String oid = null;
            // A chat message takes priority over the ad link. If the message cannot be parsed, the
            // method returns without showing anything.
            if (msg != null) {
                XcbGoodsPayInfo gpi = XcbGoodsPayInfo.fromJson(msg.getMsg());
                if(gpi == null){
                    return;
                }
                prodId = gpi.getProdId();
                oid = gpi.getRecOpenId();
            } else if (purl != null) {
                prodId = purl.getProdid();
                oid = purl.getOid();
            }
            // No request is sent while another is loading or while either id is missing. Those
            // cases show the msg_err_600 message instead.
            if (!isLoading && prodId != null && oid != null) {
                RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/app/prodNew/v2/gbid");
                params.addBodyParameter("prodId", prodId);
                params.addBodyParameter("oid", oid);
                // The progress dialog is tagged "GroupChatAct". The reply handlers close it with
                // the same tag.
                progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, goodsDataHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * 获取附近商家后跳转到地图
     */
    private class GetNearByMapData extends Handler {
        WeakReference<GroupChatAct> mFmtReference;

        GetNearByMapData(GroupChatAct actInstance) {
            mFmtReference = new WeakReference<GroupChatAct>(actInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed first, so it goes away even if the activity is gone or
            // the reply is empty.
            DialogUtils.disProgress("GroupChatAct");
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            Log.i("GroupChatAct", "附近商家=" + msg.obj.toString());
                            GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                            DialogUtils.disProgress("GroupChatAct");
                            // The whole forbidden data is replaced by the reply before the map
                            // opens.
                            act.forbidden = gForbidden;
                            toMapAct(act.gp.getGno());

                            break;
                        case 1:
                            handleXcbException(msg.obj);
                            DialogUtils.disProgress("GroupChatAct");
                            break;
                        default:
                            handleXcbException(msg.obj);
                            DialogUtils.disProgress("GroupChatAct");
                            break;
                    }
                }
            }
        }
    }

    private void showCollectLive() {
        // The dialog is created once and reused. Its content and listeners are set again on every
        // call.
        if (collectDialog == null) {
            collectDialog = new AlertDialog.Builder(mContext).create();
        }
        collectDialog.show();
        collectDialog.getWindow().setContentView(R.layout.dialog_confirm);


        TextView tv_content = (TextView) collectDialog.findViewById(R.id.tv_content);
        tv_content.setText(getString(R.string.lb_collect_this_live));

        TextView tv_cancel = (TextView) collectDialog.getWindow()
                .findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) collectDialog.getWindow()
                .findViewById(R.id.tv_sure);
        tv_sure.setText(getString(R.string.lb_collect));
        tv_cancel.setText(getString(R.string.lb_no));

        tv_cancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                collectDialog.dismiss();
                // Declining to collect the live room also exits the group.
                exitGp(true);
            }
        });


        tv_sure.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                collectDialog.dismiss();
                // An anonymous user is sent to log in first. The activity stays open and nothing
                // is saved as a favourite.
                if (token_type != null && token_type.equals("anony")) {
                    startActivity(new Intent(mContext, LoginSpeAct.class));
                } else {
                    setFavState("Y");
                    finish();
                }
            }
        });
    }



    @SuppressLint("HandlerLeak")
    public class GetGpInfoHandler extends Handler {

        private String gno;

        public GetGpInfoHandler(String gno) {
            this.gno = gno;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                RespData respData = null;
                EntityData data = null;
                if (msg.obj != null) {
                    respData = (RespData) msg.obj;
                    data = null;
                    if (respData != null) {
                        data = EntityData.fromJson(respData.getResultJson());
                    }
                    // On success the receive service starts. After 500 ms this activity finishes
                    // and reopens for the same gno, so the room loads again.
                    if (data != null && "0".equals(data.getError())) {

                        Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
                        mContext.startService(groupIntent);

                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                                Intent intent = new Intent(mContext, GroupChatAct.class);
                                intent.putExtra("gno", gno);
                                startActivity(intent);
                            }
                        }, 500);
                    } else if (data != null && "-2".equals(data.getError())) {
                        DialogUtils.showMessage(mContext, getString(R.string.lb_no_gp));
                    }
                }
            }
            // The loading flag is cleared for every reply, whether it succeeded or failed.
            isLoading = false;
        }
    }

    /**
     * 上传
     */
    public void startUpload(String gno, int type) {
        Intent i;
        // A type of 0 uploads a video. Any other value starts the share commit service.
        if (type == 0)
            i = new Intent(mContext, GroupMsgSendVideoService.class);
        else
            i = new Intent(mContext, ShareCommitService.class);
        i.putExtra("gno", gno);
        startService(i);
    }


    private void clickAdRecord(String adId) {
        if (gp != null && gp.getGno() != null) {
            // The request uses http_url and passes no handler, so the reply is never read. Nothing
            // is sent until the room and its gno are known.
            RequestParams para = new RequestParams(http_url + "/app/groupLiveRoom/v2/adc");
            para.addBodyParameter("adId", adId);
            para.addBodyParameter("gno", gp.getGno());
            HttpUtil.getInstance().HttpPost(para, null, null);
        }
    }
}
