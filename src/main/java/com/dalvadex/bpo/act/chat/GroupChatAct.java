/*
 * Shows the message list of the chat whose key arrives as the "gno" intent extra, and runs the
 * actions around it: the send bar, paid-entry checks, ads, votes, sharing, deletion and payment
 * orders. onCreate resolves gp from GpDao or from a stored contact, builds the views and fills
 * msgs from MsgDao through showData; only when the database holds no rows for the chat does
 * loadData ask the server. Server replies reach Handler objects, and saveData stores them,
 * advances three AppDao timestamps and rebuilds the list through showLastNewMsg. Reaching or
 * pulling the top prepends an older 20-row page from the database (addBeforeData), or from the
 * server through loadOldData and saveOldData once the database has none left. Two broadcast
 * receivers and addNewMsgToList merge sent, pending and deleted messages into msgs, where msgIndex
 * and msgTmpIndex map gmid and tmpid to list positions and must be rebuilt with saveMsgIndex after
 * any reordering.
 */
package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.chat.send.SendMsgPushFmt;
import com.dalvadex.bpo.act.pay.PaymentChannelAct;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.goods.XcbGoodsMap;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.group.run.LiveHeadRun;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.pay.Payment;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.utils.AutoHorizontalScrollTextView;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.LoadTimeCount;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.bpo.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.guide.MsgPanelGuideAct;
import com.dalvadex.bpo.act.chat.liveroom.setting.LiveRoomSettingAct;
import com.dalvadex.bpo.act.chat.location.AmapLocationGoodsAct;
import com.dalvadex.bpo.act.chat.shareforward.MyChatAct;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.contacts.publics.PublicInfoAct;
import com.dalvadex.bpo.act.gpsetting.GpSettingAct;
import com.dalvadex.bpo.act.gpsetting.GpSingleSettingAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.preview.LineProductCopyPreViewAct;
import com.dalvadex.bpo.act.pdu.preview.others.LineProductOtherPreViewAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.act.redpaper.RedPaperAct;
import com.dalvadex.bpo.act.report.ReportWebAct;
import com.dalvadex.bpo.act.reward.RewardDetailAct;
import com.dalvadex.bpo.act.reward.SendRewardAct;
import com.dalvadex.bpo.act.tripshare.AdWebActivity;
import com.dalvadex.bpo.act.web.CommonWebAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.ContactDao;
import com.dalvadex.bpo.db.DoneAudioDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.LogLivingDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgBestDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.db.VoteIntervalDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.PushContent;
import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.contacts.Contact;
import com.dalvadex.bpo.model.goods.XcbGoodsPayInfo;
import com.dalvadex.bpo.model.group.GroupPayment;
import com.dalvadex.bpo.model.group.LiveAds;
import com.dalvadex.bpo.model.group.LiveAdsPurl;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.logging.LogLiving;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.model.msg.AudioMsg;
import com.dalvadex.bpo.model.msg.DeleteSystemMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.msg.GMsgResp;
import com.dalvadex.bpo.model.msg.PduOrder;
import com.dalvadex.bpo.model.msg.PduShare;
import com.dalvadex.bpo.model.msg.SinglePic;
import com.dalvadex.bpo.model.nx.NxNewsMsg;
import com.dalvadex.bpo.model.nx.NxYearFeeOrder;
import com.dalvadex.bpo.model.pdu.PduStatusResult;
import com.dalvadex.bpo.model.vote.VoteInterval;
import com.dalvadex.bpo.service.AudioMsgPlayerService;
import com.dalvadex.bpo.service.AudioMsgRecorderService;
import com.dalvadex.bpo.service.FriendsReceiveService;
import com.dalvadex.bpo.service.GroupDownVideoService;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.GroupMsgSendAudioService;
import com.dalvadex.bpo.service.GroupMsgSendVideoService;
import com.dalvadex.bpo.service.GroupMsgSinglePicCommitService;
import com.dalvadex.bpo.service.LiveVirtualProService;
import com.dalvadex.bpo.service.LocatedFromAmapService;
import com.dalvadex.bpo.service.LogActionService;
import com.dalvadex.bpo.service.MsgBtnStateService;
import com.dalvadex.bpo.service.ShareCommitService;
import com.dalvadex.bpo.service.ShareNewsCommitService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DisplayUtil;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.NetUtils;
import com.dalvadex.bpo.utils.PermissionUtils;
import com.dalvadex.bpo.utils.abs.CountDownCallBack;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.xutils.http.RequestParams;
import org.xutils.common.Callback;

/**
 * HttpUtil reports back through onFail, onSuccess and getHttp on this instance for every request
 * that passes this as its callback, so those three methods serve all the requests below. NewApi is
 * suppressed for framework calls such as View.setBackground.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {

    public static final String TAG = "GroupChatAct";
    public static final String POPUP_TAG = "POPUP_GUIDE_TAG";
    /**
     * Prefixes of the AppDao timestamp keys, each followed by gno. saveData, showData, loadData,
     * loadOldData and saveOldData spell the same strings inline, so a change here must be repeated
     * there.
     */
    public static final String NEW_MSG_ULTS_TAG = "/app/groupMsg/v2/gl_";
    public static final String OLD_MSG_ULTS_TAG = "/app/groupMsg/v2/gl_old_";
    public static final String OLD_MSG_LTS_TAG = "/app/groupMsg/v2/gl_updata_old_";
    public LoginUser user;
    public String gno;
    public String gpNm;
    public XcbGp gp;
    /**
     * Read from the "currentNum" extra. Only the value 2 changes back navigation: MainAct is then
     * opened and ACTION_TO_MAIN_XCB is broadcast before the screen finishes.
     */
    private int currentNum;
    public List<String> adminIds;
    /**
     * msgs is the one list object bound to the adapter. It is cleared and refilled in place, never
     * replaced, so the adapter sees each change after notifyDataSetChanged. msgsDb holds the last
     * page read from MsgDao.
     */
    List<GMsg> msgs;
    List<GMsg> msgsDb;
    /**
     * msgIndex maps a gmid (or the mid when gmid is empty) to its position in msgs, and
     * msgTmpIndex maps a tmpid. Both go stale when rows are prepended or removed, until
     * saveMsgIndex rebuilds them.
     */
    Map<String, Integer> msgIndex;
    Map<String, Integer> msgTmpIndex;
    public boolean isSingleChat = false;
    ComparatorMsg comparator = new ComparatorMsg();
    /**
     * Orders messages by lts ascending, returning 1, -1 or 0 explicitly rather than subtracting
     * two long values into an int. For lts 5 and 9 it returns -1.
     */
    class ComparatorMsg implements Comparator<GMsg> {
        @Override
        public int compare(GMsg lhs, GMsg rhs) {
            return lhs.getLts() > rhs.getLts() ? 1 : lhs.getLts() < rhs.getLts() ? -1 : 0;
        }
    }
    private LinearLayout ll_info;
    private FragmentManager fragmentManager;
    private SendMsgPushFmt sendMsgpushFmt;
    private FragmentTransaction transaction;
    private LinearLayout ll_reWard;
    private LinearLayout ll_jy;
    private AutoHorizontalScrollTextView tv_title;
    private TextView tv_read_cnt;
    private TextView tv_cp_txt;
    private TextView tv_count;
    private TextView tv_del;
    private TextView tv_report;
    private TextView tv_share_to;
    private TextView tv_return;
    private TextView tv_buy;
    private TextView tv_del_local;
    private ImageView ivSendReward;
    private ImageView ivSendRed;
    private ImageView iv_share_master;
    private ImageView ivShare;
    private ImageView iv_left;
    private ImageView iv_bg;
    private ImageView iv_seal;
    private ImageView iv_right;
    private ImageView iv_chat_rwd;
    private ImageView iv_collect;
    private View vDivider;
    private LinearLayout ll__turn_to_me;
    private View tv_share_to_line;
    private View tv_cp_txt_line;
    private View tv_del_line;
    private View tv_del_local_line;
    private LinearLayout ll_bg;
    private LinearLayout ll_bg_gag;
    private PullToRefreshListView lv_group;
    private RelativeLayout rlTip;
    private TextView tvTip;
    private TextView tvSwitch;

    private RelativeLayout rl_bs_bottom;
    public String token_type=null;
    public boolean isBuyer=false;

    private String isLive;
    TextView tv_payment_amount;
    TextView tv_payment_title;
    TextView tv_payment_action;
    LinearLayout tv_payment_exit;
    TextView payment_exit;
    /**
     * Filled by the scroll listener. visibleLastIndex adds 5 rows of slack to the last visible
     * position, and showLastNewMsg compares it with msgs.size() - 1 to decide whether the user is
     * near the bottom.
     */
    private int visibleFirstIndex;
    private int visibleLastIndex;
    private int visibCount;
    TextView tv_train_tips;

    /**
     * Shared guard: while it is true, request methods that check it skip the request or show the
     * busy message. Each response handler, onFail and the dismiss listener of progressDialog clear
     * it, so a path that sets it without reaching one of those keeps later guarded requests
     * waiting.
     */
    private boolean isLoading = false;
    /**
     * Row count last returned by MsgDao.getGMsgCnt. Every getPageData call overwrites it with the
     * count of rows older than the current top row.
     */
    private int totleSize = 0;
    /**
     * While true, each refresh from refMsgsHandler switches the list to always-scroll, and
     * showLastNewMsg scrolls to the last row. addNewMsgToList clears it once its queue drains.
     */
    public boolean isMoveLastItem = false;
    /**
     * True while a page of older rows is being merged into msgs. The delete actions in
     * showMoreDialog leave msgs, msgIndex and the server alone while it is set.
     */
    private boolean isStartInsertMsgsRunnable = false;

    /**
     * Created on the main thread, so the Runnables that addNewMsgToList posts and the empty
     * messages it sends both run there, in the order they were queued. Each empty message lands in
     * handleMessage and redraws the list after the insert posted just before it.
     */
    private Handler refMsgsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            // Always-scroll keeps the newest row in view as rows are appended, for as long as
            // isMoveLastItem stays true.
            if (GroupChatAct.this.isMoveLastItem) {
                Log.i("DATA", "3");
                ((ListView) lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    };

    private Timer mTimer;
    Map<String, Integer> tMsgIndex;
    Map<String, Integer> tMsgTmpIndex;
    private TextView tv_goods_intro;

    LinearLayout tv_vote_exit;
    TextView tv_vote_title;
    TextView tv_vote_tip;
    ImageView iv_vote_b_yes;
    ImageView iv_vote_b_no;
    private RelativeLayout rl_live_ad;
    private RoundAngleFImageView rv_ad;
    private ImageView iv_close_ad;
    private String isShowProdAd;
    private int prodAdSec;
    private int prodAdStartSec;
    private AlertDialog myDialog;

    /**
     * getPageData uses the literal 20 for the same page size.
     */
    public static final int PAGE_ITEM_CNT = 20;
    /**
     * Queue of message batches for addNewMsgToList. It is a synchronized list because the worker
     * thread reads and removes entries while the main thread adds them.
     */
    private List<List<GMsg>> insertMsgs;
    /**
     * One LoadTimeCount per tmpid of a message being sent. addLoadCount restarts an existing one,
     * and entries are never removed from the map.
     */
    public ArrayMap<String,LoadTimeCount> countMap;
    /**
     * Filled by updateSinglePicWallData with the non-emoji single-picture rows of msgs, with
     * sPicIdexMap indexing them.
     */
    public List<PicWall> sPiclist;
    public Map<String,Integer> sPicIdexMap;
    /**
     * Set in onDestroy. initView skips committing the fragment transaction, and the fan-disable
     * broadcast skips exitGp, while it is true.
     */
    private boolean isDestroyed;

    private LiveHeadRun liveheadRun;
    private String http_url;
    private AlertDialog collectDialog;
    private PopupWindow headMorePopWindow;
    private LinearLayout ll_goods_introduce;
    private LinearLayout ll_read_cnt;
    private RelativeLayout rlBottom;
    private ImageView iv_goods_img;
    private TextView tv_goods_store;
    private TextView tv_goods_price;
    private TextView tv_goods_no_price;
    private TextView tv_goods_price_intro;
    private TextView tv_goods_post_fee;

    GpChatAdapter adapter;
    XcbGoodsMap map;
    XcbGoods goods;
    /**
     * Last GroupForbidden received. LoadTipHandler, GetNearByMapData and GetNearByProData each
     * replace it, so code that reads products or flags from it sees whichever of those replies
     * came last.
     */
    public GroupForbidden forbidden;
    private LRoom lRoom;
    /**
     * Both are set by isAdminHandler: isAnthor when the login openId equals gp's oid, and isAdmin
     * when the user's uoid is in adminIds.
     */
    public boolean isAnthor = false;
    public boolean isAdmin = false;
    private View view_l;
    /**
     * "Y" makes the back button and the back key open MainAct instead of finishing.
     */
    private String beFromWeb;
    private String gpBg;
    /**
     * Copied from CheckPaymentHandler and passed on to BestGroupChatAct by entoBest.
     */
    private String isShare = "N";
    private String trainUrl;
    private String trainTip;
    private String title;
    /**
     * Newest stored message, refreshed by showLastNewMsg.
     */
    private GMsg newMsg;
    MyProgressDialog progressDialog;
    private List<XcbGoods> prods = new ArrayList<>();
    private List<String> prodCata = new ArrayList<>();
    private List<String> mapCata = new ArrayList<>();
    /**
     * Set by the first saveData call, so that the ten-second system-message cleanup is scheduled
     * at most once per activity instance. saveOldData schedules its own cleanup on every call.
     */
    boolean isDelete = false;
    /**
     * Starts true, and while it is true setupVote schedules no vote. onResume sets it per chat
     * type, and checkPayment or CheckPaymentHandler clears it when the entry is already paid (ep
     * "Y").
     */
    private boolean isRequiredPay = true;
    private int mShowMorePopupWindowHeight;
    private double grpPayAmount = 0.0;
    private boolean beGuideView = false;

    /**
     * Response handlers created with the activity and reused for every request of their kind. Each
     * reads the activity through a WeakReference and does nothing once that reference returns
     * null.
     */
    GetNearByMapData getNearByMapData = new GetNearByMapData(this);
    ExitGpHandler exitGpHandler = new ExitGpHandler(this);
    CreatorOnlyHandler creatorOnlyHandler = new CreatorOnlyHandler(this);
    SetFavHandler setFavHandler = new SetFavHandler(this);
    ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);
    SendRpHandler sendRpHandler = new SendRpHandler(this);
    LoadHandler getMsgHandler = new LoadHandler(this);
    LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);
    /**
     * Pending vote prompt posted by setupVote; onPause removes the callback and nulls both fields.
     * isVoted stays true from scheduling until a vote reply returns a url or the dialog's exit
     * button is pressed, so at most one prompt is pending.
     */
    private Handler voteHandler = null;
    private Runnable voteRunnable = null;
    private boolean isVoted = false;
    /**
     * Number of rows prepended by the last page merge. The delayed scroll restore uses it.
     */
    int dbSize = 0;

    /**
     * Becomes "YES" after an ACTION_MSG_SINGLE_PIC broadcast. The next onPause then leaves
     * AudioMsgPlayerService running once and resets the value to "NO".
     */
    private String isKeepGoing = "NO";

    /**
     * JSON list of DeleteSystemMsg entries from the GROUP_DELETE_SYSTEM config, read by the
     * delayed cleanups in saveData and saveOldData.
     */
    private String delSys = null;

    MsgReceive msgReceiver;
    MyReceive myReceiver;
    private static final String FIRST_LIVE_ROOM_CHAT_TAG = "FIRST_LIVE_ROOM_CHAT_TAG";
    /**
     * Set by toExitLive: true when fav is "N". While it is true, leaving a type "25" chat you do
     * not own, or any chat while anonymous, shows showCollectLive instead of finishing, and
     * checkGpIsExist stays silent.
     */
    private boolean isExitLive = false;

    /**
     * Set when startGroupService starts LocatedFromAmapService, so onDestroy knows to stop it.
     */
    private boolean isLocating = false;

    GetNearByProData getNearByProData = new GetNearByProData(this);

    /**
     * Receives the /aftg reply from enterRoom and enterRoomWithNoProgress. On error "0" it stores
     * the returned XcbGp when GpDao has none, broadcasts a group update, then closes this screen
     * and opens a new GroupChatAct for that gno, whose onCreate reads the stored record. Any other
     * error shows the no-group message, and case 1 goes to handleXcbMessage.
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
                            // An existing local record is kept as it is; only a missing one is
                            // written.
                            if (old == null) {
                                GpDao.saveXcbGp(gf);
                            }
                            Intent groupIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
                            groupIntent.putExtra("gno", gf.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                            // finish runs before startActivity, so the screen for the target gno
                            // takes this one's place instead of stacking on it.
                            DialogUtils.disProgress(TAG);
                            finish();
                            Intent intent = new Intent(mContext, GroupChatAct.class);
                            intent.putExtra("gno", gf.getGno());
                            startActivity(intent);
                        } else if ("-1".equals(gf.getError())) {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_no_group));
                            isLoading = false;
                            DialogUtils.disProgress(TAG);
                        } else {
                            DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_no_group));
                            isLoading = false;
                            DialogUtils.disProgress(TAG);
                        }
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
    LoadTipHandler getTipHandler = new LoadTipHandler(this);
    @SuppressLint("HandlerLeak")
    private Handler didGroupPaymentOrderHanlder = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                DialogUtils.disProgress(TAG);
                Payment pay = Payment.fromJson(msg.obj.toString());
                if (pay != null && "0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payIntent);
                }
            }
            isLoading = false;

        }

    };
    /**
     * Reply of the /eg call from didNotPay; its content is not read. Any reply marks the chat
     * inactive, deletes its local messages, broadcasts ACTION_GROUP_DELETE, closes the payment
     * dialog, starts GroupReceiveService with read "read" and finishes.
     */
    private Handler didNotPayHanlder = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            GpDao.updateInactiveGroup(gno);
            MsgDao.delAllMsgByGno(gno);
            DialogUtils.disProgress(TAG);
            Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_DELETE");
            intent.putExtra("gno", gno);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            isLoading = false;
            if(myDialog!=null&&myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog=null;
            }
            Intent it = new Intent(mContext, GroupReceiveService.class);
            it.putExtra("gno", gp.getGno());
            it.putExtra("read", "read");
            mContext.startService(it);
            finish();
        }

    };

    ChkPduStaHandler chkPduStaHandler = new ChkPduStaHandler(this);
    /**
     * True from onPause to onResume. showVoteDialog does nothing while it is set, so a prompt that
     * fires while the screen is paused is skipped.
     */
    private boolean isPauseTask = false;
    @SuppressLint("HandlerLeak")
    Handler sendBarHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        EntityData data = EntityData.fromJson(msg.obj.toString());
                        if (data != null) {
                            if("0".equals(data.getError())) {
                                if (sendMsgpushFmt == null) {
                                    sendMsgpushFmt = new SendMsgPushFmt();
                                    transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                                    transaction.commitAllowingStateLoss();
                                    sendMsgpushFmt.showBottomBoard();
                                } else {
                                    sendMsgpushFmt.showBottomBoard();
                                }
                            } else if("-2".equals(data.getError())) {
                                isBuyer = true;
                                showBuyView();
                            }
                        }
                        break;
                }
            }
        };
    };
    @SuppressLint("HandlerLeak")
    private Handler reqPayOrderHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                Payment pay = Payment.fromJson(msg.obj.toString());
                if (pay != null && "0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("gno", gno);
                    payIntent.putExtra("payData", pay);
                    startActivity(payIntent);
                } else if (pay != null && "-2".equals(pay.getError())) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_order_out_time));
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
            DialogUtils.disProgress(TAG);
            isLoading = false;
        };
    };

    @SuppressLint("HandlerLeak")
    private Handler nxPayOrderHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                Payment pay = Payment.fromJson(msg.obj.toString());
                if (pay != null && "0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    startActivity(payIntent);
                } else if (pay != null && "-2".equals(pay.getError())) {
                } else {
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
            DialogUtils.disProgress(TAG);
            isLoading = false;
        };
    };
    @SuppressLint("HandlerLeak")
    private Handler postPaymentHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                Payment pay = Payment.fromJson(msg.obj.toString());
                if ("0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payIntent);
                }
            }
            isLoading = false;

        }

    };
    @SuppressLint("HandlerLeak")
    private Handler setFansDisSMsgHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        GMsg gm = GMsg.fromJson(msg.obj.toString());
                        if (gm != null && "0".equals(gm.getError())) {
                            DialogUtils.showMessage(mContext, mContext.getString(R.string.lb_live_fans_dissmsg));
                        } else {
                            DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
                        }
                        break;
                    case 1:
                        handleXcbMessage(msg.obj);
                        break;
                }
            }
            isLoading = false;
            DialogUtils.disProgress(TAG);
        }
    };
    /**
     * Last stored gl_ timestamp, read by loadData and sent as ults.
     */
    private String lts;
    /**
     * Extra header row shown while older rows load. It is non-null exactly while
     * isLoadingHeaderMore is true, because addHeaderLoadingView and removeHeaderLoadingView set
     * both together.
     */
    View headerShowView = null;
    private boolean isLoadingHeaderMore = false;

    /**
     * Reply of /gbid from loadGoodsData. A parsed product gets a local XcbGp keyed by its prodId
     * when none exists (ep "Y", st "N", tp "20", otp "BS"). After 500 ms this screen closes and a
     * new one opens on that gno with the product as "prod"; a record created here carries otp
     * "BS", which sends the new screen into the buyer branch of initView.
     */
    private Handler goodsDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        final XcbGoods newGoods = XcbGoods.fromJson(msg.obj.toString());
                        if (newGoods != null) {
                            XcbGp xcbGp = GpDao.getXcbGp(newGoods.getProdId());
                            if (xcbGp == null) {
                                xcbGp = new XcbGp();
                                xcbGp.setGno(newGoods.getProdId());
                                xcbGp.setEp("Y");
                                xcbGp.setNm(newGoods.getCon());
                                xcbGp.setSt("N");
                                xcbGp.setTp("20");
                                xcbGp.setOtp("BS");
                                GpDao.saveXcbGp(xcbGp);
                            }
                            xcbGp.setOtp("BS");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    Intent intent = new Intent(mContext, GroupChatAct.class);
                                    intent.putExtra("gno", newGoods.getProdId());
                                    intent.putExtra("prod", newGoods);
                                    startActivity(intent);
                                }
                            }, 500L);
                        }
                        break;
                    case 1:
                        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
                        break;
                }
            }
            DialogUtils.disProgress(TAG);
            isLoading = false;
        }
    };

    // Downloads the group background image into the local image folder
    private Runnable downRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!StringUtils.isEmpty(gpBg) && !StringUtils.isEmpty(gno)) {
                    File imgRoot = new File(Const.IMG_SAVE_PATH);
                    if (!imgRoot.exists()) {
                        imgRoot.mkdirs();
                    }
                    File imgFile = new File(imgRoot, "gp_" + gno + ".jpg");
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    URL dUrl = new URL(gpBg);
                    URLConnection con = dUrl.openConnection();
                    InputStream inputStream = con.getInputStream();
                    byte[] buffer = new byte[2048];
                    OutputStream output = new FileOutputStream(imgFile);
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.close();
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    };

    RequestParams params;
    /**
     * Cancelable of the latest request, handed over by getHttp. Only that one request can be
     * cancelled by the dismiss listener or by onDestroy. params and respData are likewise reused
     * by many request methods.
     */
    org.xutils.common.Callback.Cancelable canceable;
    RespData respData;
    private String selectedOpen = "N";
    private String grpPayTip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_chat);

        // Each chat starts with ChatHeadUtil's static nickNameMap emptied.
        ChatHeadUtil.nickNameMap.clear();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MyApp.getInstance().register(this);

        http_url = getString(R.string.http_service_url);
        gno = getIntent().getStringExtra("gno");
        beFromWeb = getIntent().getStringExtra("beFromWeb");
        isLive = getIntent().getStringExtra("isLive");
        // The product comes from the "prod" extra. showBuyView reads it, and its isEdit flag
        // decides whether a "BS" chat gets an input bar.
        goods = (XcbGoods) getIntent().getSerializableExtra("prod");
        title = getIntent().getStringExtra("title");
        // A token_type of "anony" marks an anonymous login; protected actions then open
        // LoginSpeAct instead.
        LoginResponse login = LoginDao.getLoginInfo();
        if (login != null) {
            if (!StringUtils.isEmpty(login.getToken_type())) {
                token_type = login.getToken_type();
            }
        }
        currentNum = getIntent().getIntExtra("currentNum", 0);
        isDestroyed = false;
        user = UserProfileDao.getLoginUserInfo();
        // A null config value leaves delSys null, and the later cleanups then do nothing.
        if (AppConfigDao.getData("GROUP_DELETE_SYSTEM") != null) {
            delSys = AppConfigDao.getData("GROUP_DELETE_SYSTEM");
        }
        // gp is looked up in this order: GpDao by gno; then a stored contact with that gno, which
        // yields a minimal in-memory record of type "10" named and iconed after the contact;
        // otherwise checkGpIsExist shows a message and finishes, gp stays null and initView is
        // skipped.
        if (!StringUtils.isEmpty(gno))
            gp = GpDao.getXcbGp(gno);
        if (gp == null) {
            Contact cc = ContactDao.getContactByGno(gno);
            if (cc != null) {
                gp = new XcbGp();
                gp.setTp("10");
                gp.setGno(gno);
                gp.setNm(cc.getNm());
                gp.setLt(DateUtil.getSysTimeSecond());
                gp.setIco(cc.getImg());
            } else {
                checkGpIsExist();
            }
        }
        // isSingleChat must be set before initView, which picks icons and the settings screen from
        // it. For type "25", isAdminHandler needs the adapter built in initView, so it runs after
        // it; getTipTask then loads the room flags into forbidden.
        if (gp != null) {
            if ("10".equals(gp.getTp())) {
                isSingleChat = true;
            }
            this.initView();
            if ("25".equals(gp.getTp())) {
                adminIds = (List<String>) getIntent().getSerializableExtra("adminIds");
                isAdminHandler();
                this.getTipTask();
            }
        }

        // Background services start 15 s later through startGroupService. The Runnable still runs
        // if the screen has closed in the meantime; startGroupService does nothing while gp is
        // null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupChatAct.this.startGroupService();
            }
        }, 15000);
    }

    /**
     * Binds the views and listeners, loads messages, then sets up the bottom bar and both
     * receivers. gp is dereferenced without checks in several places, so this runs only once gp is
     * set.
     */
    void initView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_title = (AutoHorizontalScrollTextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tvTip = (TextView) findViewById(R.id.tv_tip);

        vDivider = findViewById(R.id.v_divider);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rlTip = (RelativeLayout) findViewById(R.id.rl_tip);
        tvSwitch = (TextView) findViewById(R.id.tv_switch);
        ivSendRed = (ImageView) findViewById(R.id.iv_red);
        ivSendReward = (ImageView) findViewById(R.id.iv_reward);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        iv_collect = (ImageView) findViewById(R.id.iv_collect_live);
        view_l = findViewById(R.id.view_l);
        iv_seal = (ImageView) findViewById(R.id.iv_seal);
        iv_share_master = (ImageView) findViewById(R.id.iv_share_master);

        rl_live_ad = (RelativeLayout) findViewById(R.id.rl_live_ad_view);
        iv_close_ad = (ImageView) findViewById(R.id.iv_close_ad);
        rv_ad = (RoundAngleFImageView) findViewById(R.id.rv_ad);
        iv_chat_rwd = (ImageView) findViewById(R.id.iv_chat_rwd);
        rl_bs_bottom = (RelativeLayout) findViewById(R.id.rl_bs_bottom);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_goods_no_price = (TextView) findViewById(R.id.tv_goods_no_price);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        ll_goods_introduce = (LinearLayout) findViewById(R.id.goods_introduce);
        iv_goods_img = (ImageView) findViewById(R.id.iv_goods_img);
        tv_goods_intro = (TextView) findViewById(R.id.tv_goods_intro);
        tv_goods_post_fee = (TextView) findViewById(R.id.tv_post_fee);
        tv_goods_store = (TextView) findViewById(R.id.tv_goods_sale_store);
        tv_goods_price_intro = (TextView) findViewById(R.id.tv_goods_price_intro);
        ll_read_cnt = (LinearLayout) findViewById(R.id.ll_read_cnt);
        tv_read_cnt = (TextView) findViewById(R.id.tv_read_cnt);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);

        // A "title" extra overrides the computed name. modGpNm also writes tv_title itself.
        if (StringUtils.isEmpty(title)) {
            super.initView(modGpNm(), tv_title, iv_left,null);
        } else {
            super.initView(title, tv_title, iv_left,null);
        }

        if (gp != null && "10".equals(gp.getTp())) {
            iv_chat_rwd.setVisibility(View.GONE);
        } else {
            iv_chat_rwd.setVisibility(View.GONE);
        }

        // Tapping the ad backdrop or its close button hides the ad.
        rl_live_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rl_live_ad.setVisibility(View.GONE);
            }
        });

        iv_close_ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                rl_live_ad.setVisibility(View.GONE);
            }
        });

        iv_left.setImageResource(R.drawable.title_bar_return_selector);
        // Back button. Coming from the web, it opens MainAct. A viewer leaving a type "25" chat
        // they do not own, or an anonymous user, is offered showCollectLive while isExitLive is
        // true. Otherwise the screen finishes, opening MainAct first when currentNum is 2. In
        // every case GroupReceiveService is then started with read "read".
        iv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if("Y".equals(beFromWeb)){
                    Intent intent = new Intent(GroupChatAct.this.mContext, MainAct.class);
                    startActivity(intent);
                }else if (gp != null && ((user != null && user.getUoid()!=null && "25".equals(gp.getTp()) && !user.getUoid().equals(gp.getOid()))||(token_type!=null&&token_type.equals("anony"))) && isExitLive) {
                    showCollectLive();
                }else{
                    if(2 == currentNum){
                        Intent intent = new Intent(GroupChatAct.this.mContext, MainAct.class);
                        startActivity(intent);
                        Intent intent1 = new Intent("com.ourbull.obtrip.action.ACTION_TO_MAIN_XCB");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
                    }

                    finish();
                }
                Intent groupIntent = new Intent(GroupChatAct.this.mContext, GroupReceiveService.class);
                groupIntent.putExtra("gno", gp.getGno());
                groupIntent.putExtra("read", "read");
                mContext.startService(groupIntent);
            }
        });

        iv_seal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        // Right title icon: public chats get the public icon and other group chats the settings
        // icon. In type "25" chats, logged-in viewers also get the share button and its divider.
        // Single chats get the add-friend icon and hide the member count.
        if (gp != null && "Y".equals(gp.getIsPublic())) {
            iv_right.setImageResource(R.drawable.icon_chat_public);
            iv_right.setPadding(0,
                    DisplayUtil.dip2px(mContext, 7.0f), 0,
                    DisplayUtil.dip2px(mContext, 7.0f));
        } else {
            if (!isSingleChat) {
                if ("25".equals(gp.getTp())) {
                    ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
                    iv_right.setImageResource(R.drawable.liveroom_nav_r_setting);
                    if (user != null && !StringUtils.isEmpty(user.getUoid())) {
                        if (gp != null && !StringUtils.isEmpty(gp.getOid())) {
                            if (user.getUoid().equals(gp.getOid())) {
                                iv_collect.setVisibility(View.VISIBLE);
                                view_l.setVisibility(View.VISIBLE);
                                iv_share_master.setVisibility(View.GONE);
                            } else {
                                if(gp.getIsProduct()!=null&&"Y".equals(gp.getIsProduct())){
                                    iv_collect.setVisibility(View.VISIBLE);
                                    view_l.setVisibility(View.VISIBLE);
                                }else{
                                    iv_collect.setVisibility(View.VISIBLE);
                                    view_l.setVisibility(View.VISIBLE);
                                }
                                iv_share_master.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        if(gp.getIsProduct()!=null&&"Y".equals(gp.getIsProduct())){
                            iv_collect.setVisibility(View.GONE);
                            view_l.setVisibility(View.GONE);
                        }else{
                            iv_collect.setVisibility(View.VISIBLE);
                            view_l.setVisibility(View.VISIBLE);
                        }
                        iv_share_master.setVisibility(View.GONE);
                    }
                } else {
                    iv_right.setImageResource(R.drawable.liveroom_nav_r_setting);
                }

            } else {
                iv_right.setImageResource(R.drawable.ic_nav_add_friend);
                iv_right.setPadding(0,
                        DisplayUtil.dip2px(mContext, 7.0f), 0,
                        DisplayUtil.dip2px(mContext, 7.0f));
                tv_count.setVisibility(View.GONE);
            }
        }

        // Right icon click. Anonymous users go to login. Otherwise, and only while gp still exists
        // locally (checkGpIsExist finishes the screen when it does not), public chats open
        // PublicInfoAct for the contact's oid, and others open LiveRoomSettingAct, GpSettingAct or
        // GpSingleSettingAct with gp.
        iv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(token_type)&&token_type.equals("anony")){
                    startActivity(new Intent(GroupChatAct.this, LoginSpeAct.class));
                }else{
                    if (checkGpIsExist()) {
                        if (gp != null && "Y".equals(gp.getIsPublic())) {
                            Contact cc = ContactDao.getContactByGno(gp.getGno());
                            if(cc != null){
                                Intent intent = new Intent(mContext, PublicInfoAct.class);
                                intent.putExtra("oid", cc.getOid());
                                mContext.startActivity(intent);
                            }
                        } else {
                            Intent intent;
                            if (!isSingleChat) {
                                if ("25".equals(gp.getTp())) {
                                    intent = new Intent(mContext,
                                            LiveRoomSettingAct.class);
                                    if(!StringUtils.isEmpty(gpNm)){
                                        intent.putExtra("gpNm", gpNm);
                                    }
                                } else {
                                    intent = new Intent(mContext, GpSettingAct.class);
                                }
                            } else {
                                intent = new Intent(mContext, GpSingleSettingAct.class);
                            }

                            intent.putExtra("gp", gp);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // The red packet and reward buttons send anonymous users to login first.
        ivSendRed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(token_type)&&token_type.equals("anony")){
                    startActivity(new Intent(GroupChatAct.this, LoginSpeAct.class));
                }else{
                    sendRedPacket(gp);
                }
            }
        });

        ivSendReward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!StringUtils.isEmpty(token_type)&&token_type.equals("anony")){
                    startActivity(new Intent(GroupChatAct.this, LoginSpeAct.class));
                }else{
                    sendReward(gp);
                }
            }
        });

        // All three share buttons open ShareForPullAct with TYPE_SHARE LIVEROOM_SHARE_OTHER_GROUP
        // and gp; only iv_share_master leaves out gpNm.
        ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ShareForPullAct.class);
                intent.putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP");
                if(!StringUtils.isEmpty(gpNm)){
                    intent.putExtra("gpNm", gpNm);
                }
                intent.putExtra("gp", gp);
                startActivity(intent);
            }
        });

        iv_share_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ShareForPullAct.class);
                intent.putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP");
                intent.putExtra("gp", gp);
                startActivity(intent);
            }
        });

        iv_collect.setImageResource(R.drawable.liveroom_nav_r_share);

        iv_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ShareForPullAct.class);
                intent.putExtra("TYPE_SHARE", "LIVEROOM_SHARE_OTHER_GROUP");
                intent.putExtra("gp", gp);
                if(!StringUtils.isEmpty(gpNm)){
                    intent.putExtra("gpNm", gpNm);
                }
                startActivity(intent);
            }
        });

        // PULL_FROM_START limits the pull gesture to the top of the list, where it loads older
        // rows.
        lv_group = (PullToRefreshListView) findViewById(R.id.lv_group);
        lv_group.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Image loading is resumed in every scroll state. For buyers, the product panel hides
        // while the finger drags or the list flings and comes back when scrolling stops.
        lv_group.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView lv, int scrollState) {
                boolean isTop = false;

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        if (lv.getFirstVisiblePosition() == 0) {
                            isTop=true;
                        }
                        if(isBuyer){
                            ll_goods_introduce.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().resume();
                        if(isBuyer){
                            if(ll_goods_introduce.getVisibility()==View.VISIBLE){
                                ll_goods_introduce.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().resume();
                        if(isBuyer){
                            if(ll_goods_introduce.getVisibility()==View.VISIBLE){
                                ll_goods_introduce.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The early return fires only when all three terms are false. isTop is then false
                // as well, so whether older rows load depends only on isTop and
                // isLoadingHeaderMore below.
                boolean noChange = visibleLastIndex < msgs.size() || isLoading
                        || isTop;
                if (!noChange)
                    return;
                // Reaching the top loads older messages
                if (isTop && !isLoadingHeaderMore) {
                    // addHeaderLoadingView returns false while a header is already shown, so
                    // stopping at the top a second time does not start a second page load.
                    if (addHeaderLoadingView()) {
                        addBeforeData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                visibleFirstIndex = arg1;
                visibCount = arg2;
                // Example: first visible position 12 with 8 rows on screen gives 25, so
                // showLastNewMsg treats any list of up to 26 rows as scrolled to its end.
                visibleLastIndex = visibleFirstIndex + visibCount + 5;
            }
        });

        lv_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull path shares addBeforeData with the scroll path. isLoadingHeaderMore
                // keeps it from running while the header load started by scrolling is still open.
                if (lv_group.isHeaderShown() && !isLoadingHeaderMore) {
                    addBeforeData();
                }

            }
        });

        if (user == null) {
            user = UserProfileDao.getLoginUserInfo();
        }
        // The adapter keeps this list object; later code only clears and refills it.
        msgs = new ArrayList<GMsg>();
        adapter = new GpChatAdapter(mApp, this, msgs, user);
        lv_group.setAdapter(adapter);

        msgIndex = new HashMap<String, Integer>();
        msgTmpIndex = new HashMap<String, Integer>();
        tMsgIndex = new HashMap<String, Integer>();
        tMsgTmpIndex = new HashMap<String, Integer>();
        insertMsgs = Collections.synchronizedList(new ArrayList<List<GMsg>>());

        countMap = new ArrayMap<String, LoadTimeCount>();
        sPiclist = new ArrayList<PicWall>();
        sPicIdexMap = new HashMap<String, Integer>();

        // showData fills the list from MsgDao. The server is asked only when the database has no
        // rows for gno (totleSize 0); later new rows come in through the MSG_ broadcast.
        showData();
        if (totleSize == 0) {
            loadData();
        }


        // One transaction is begun here and kept in the field; sendBarHandler later adds the
        // fragment through the same object.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

        // Chats whose otp is not "BS" get the input fragment right away. Type "25" hides its
        // bottom board again, and other types may show the one-time guide. In "BS" chats only an
        // editable product (isEdit "Y") gets the input bar, everyone else gets the buy panel, and
        // getSendBarState then asks the server which of the two applies.
        if (!"BS".equals(gp.getOtp())) {
            if (sendMsgpushFmt == null) {
                sendMsgpushFmt = new SendMsgPushFmt();
                transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                if (!isDestroyed) {
                    transaction.commitAllowingStateLoss();
                }
                sendMsgpushFmt.showBottomBoard();
            } else
                sendMsgpushFmt.showBottomBoard();
            if ("25".equals(gp.getTp())) {
                if (sendMsgpushFmt != null) {
                    sendMsgpushFmt.hideBottomBoard();
                }
                if (forbidden != null) {
                    SetLiveState(forbidden);
                }
            } else {
                popupGuideAndMsgPanel();
            }


        } else {
            iv_right.setVisibility(View.INVISIBLE);
            iv_chat_rwd.setVisibility(View.GONE);
            if(goods!=null && goods.getIsEdit()!=null && "Y".equals(goods.getIsEdit())){
                if (sendMsgpushFmt == null) {
                    sendMsgpushFmt = new SendMsgPushFmt();
                    transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                    transaction.commitAllowingStateLoss();
                    sendMsgpushFmt.showBottomBoard();
                } else
                    sendMsgpushFmt.showBottomBoard();
            }else{

                // In buyer mode the scroll listener hides the product panel during scrolls and
                // shows it again at rest.
                isBuyer = true;
                showBuyView();
            }
            getSendBarState();
        }

        if (gp != null && gp.getGno() != null){

            iv_chat_rwd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(!StringUtils.isEmpty(token_type)&&token_type.equals("anony")){
                        startActivity(new Intent(GroupChatAct.this, LoginSpeAct.class));
                    }else {
                        Intent intent = new Intent(mContext, RewardDetailAct.class);
                        intent.putExtra("gno", gp.getGno());
                        startActivity(intent);
                    }
                }
            });
        }


        // myReceiver is registered through the system broadcast path because it also listens for
        // the connectivity change. Two of its actions carry gp's gno, so only this chat's share
        // and dismiss broadcasts match them.
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
        filter.addAction("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_NEWS");
        filter.addAction("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG");
		/* 发布修改群名称 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE_NAME");
		/* 发布群支付完成 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GP_DID_GROUP_PAY");
		/* 消息发送中 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_AUDIO");
		/* 消息发送完成 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_AUDIO");
        filter.addAction("com.ourbull.obtrip.action.ACTION_CHAT_CHANCE_MEMNER");
		/*网络链接变化监听*/
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		/*消息发送中*/
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_VIDEO");
		/*消息发送完成 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_VIDEO");
		/*视频发送进度 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
		/*直播间分享到群*/
        filter.addAction("ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_" + gp.getGno());
		/* 群聊解散 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_DISMISS" + gp.getGno());
		/* 服务端开启直播消息 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_LIVE_ANCHOR_SERVICE");
		/* 修改群背景 */
        filter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_EDIT_BG");
        // Priority only affects ordered broadcasts.
        filter.setPriority(Integer.MAX_VALUE);
        // 只收本应用和系统发的广播
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and later this flag keeps other apps from sending to the receiver. On
            // older versions, the permission string limits senders to holders of that permission.
            registerReceiver(myReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, filter, getPackageName() + ".permission.APP_BROADCAST", null);
        }

        // msgReceiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this process reach it. The MSG_ action is specific to this gno.
        msgReceiver = new MsgReceive();
        IntentFilter msgFilter = new IntentFilter();
        msgFilter.addAction("com.ourbull.obtrip.action.MSG_" + gno);
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_DELETE");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_FINISH");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_START");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_FINISH");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_START");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_FINSH_GROUPCHAT");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_XCB_NX_YEAR_PAY");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_GP_UPDATA_NICKNAME");
        msgFilter.addAction("ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST");
        msgFilter.addAction("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST");
        msgFilter.addAction("ACTION_LIVE_ROOM_SETTING_ADMINS_ST");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_FAN_DISA_SENDMSG");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_LOCATED_CHINA");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_NO_PERMISSION");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_UPDATE_SELECT");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_UPDATE_SELECT_DEL");
        msgFilter.addAction("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_FINISH");
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, msgFilter);


        // Face text loads on a plain background thread, so onCreate does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();
    }

    /**
     * Opens BestGroupChatAct with gp, adminIds, isShare, gpNm and, when forbidden is known, its
     * changeSelected flag.
     */
    public void entoBest() {
        Intent intent = new Intent(mContext, BestGroupChatAct.class);
        intent.putExtra("gp", gp);
        if (forbidden != null) {
            intent.putExtra("changeSelected", forbidden.getChangeSelected());
        }
        intent.putExtra("adminIds", (Serializable) adminIds);
        intent.putExtra("isShare", isShare);
        intent.putExtra("gpNm", gpNm);
        startActivity(intent);
    }

    /**
     * Opens XcbGoodsChatAct with the products and categories last copied from forbidden by
     * LoadTipHandler, plus an LRoom rebuilt from gp's gno, isService and name. LoadTipHandler can
     * set these fields to null, which is why they are checked.
     */
    public void entoGoods() {
        if (prods != null) {
            Intent i = new Intent(this, XcbGoodsChatAct.class);
            Bundle bundle = new Bundle();
            if (gp != null) {
                bundle.putString("gno", gp.getGno());
                bundle.putString("oid", gp.getOid());
            }

            LRoom lRoom = new LRoom();
            lRoom.setGno(gp.getGno());
            lRoom.setIsService(gp.getIsService());
            lRoom.setNm(gp.getNm());

            if (lRoom != null) {
                bundle.putSerializable("lRoom", lRoom);
            }
            if (map != null) {
                bundle.putSerializable("LatLng", map);
            }
            if (prodCata != null) {
                bundle.putSerializable("prodCata", (Serializable) prodCata);
            }
            if (mapCata != null) {
                bundle.putSerializable("mapCata", (Serializable) mapCata);
            }
            if (prods != null) {
                bundle.putSerializable("prod", (Serializable) prods);
            }

            i.putExtras(bundle);
            startActivity(i);
        }
    }

    // 请求商品信息
    private void requestNearByMapData(final String gno, String prodId) {
        RequestParams proDataParams = new RequestParams(getString(R.string.http_service_url)+"/app/prodNew/v2/gNearP");
        proDataParams.addBodyParameter("prodId", prodId);
        proDataParams.addBodyParameter("gno", gno);
        HttpUtil.getInstance().HttpPost(proDataParams, getNearByMapData, null, this);

    }

    /**
     * Called by GetNearByMapData right after it stores its reply in forbidden, so products and
     * categories are read from there. gp is reloaded from GpDao, and the oid comes from that
     * stored record.
     */
    private void toMapAct(String gno) {
        List<XcbGoods> prods = forbidden.getProds();
        List<String> prodCata = forbidden.getProdCata();
        List<String> mapCata = forbidden.getProdMapCata();
        DialogUtils.disProgress("GroupChatAct");
        Intent i = new Intent(this, AmapLocationGoodsAct.class);
        Bundle bundle = new Bundle();
        XcbGp gp = GpDao.getXcbGp(gno);
        if (gp != null) {
            bundle.putString("gno", gno);
            bundle.putString("oid", gp.getOid());
        }
        if (prods != null) {
            bundle.putSerializable("prod", (Serializable) prods);
        }
        bundle.putString("from", "group");
        if (prodCata != null) {
            bundle.putSerializable("prodCata", (Serializable) prodCata);
        }
        if (mapCata != null) {
            bundle.putSerializable("mapCata", (Serializable) mapCata);
        }
        i.putExtras(bundle);
        startActivity(i);

    }


    public void enterScanAct() {
        Intent i = new Intent(this, RichScanAct.class);
        startActivity(i);
    }

    /**
     * Joins the getNm values with a comma before every item but the first: names A and B give
     * "A,B", an empty list gives "", and a null list gives null.
     */
    public static String listToString(List<XcbGoodsMap> mapLIst) {
        if (mapLIst != null) {
            StringBuilder sb = new StringBuilder();
            boolean flag = false;
            for (XcbGoodsMap str : mapLIst) {
                if (flag) {
                    sb.append(",");
                } else {
                    flag = true;
                }
                sb.append(str.getNm());
            }
            return sb.toString();

        } else {
            return null;
        }
    }

    // counts how often the live room chat was opened, up to 3
    private void setGuideView() {
        if (StringUtils.isEmpty(mApp.getCacheString("FIRST_LIVE_ROOM_CHAT_TAG"))) {
            mApp.saveCache("FIRST_LIVE_ROOM_CHAT_TAG", "1");
        } else {
            int time = Integer.parseInt(mApp.getCacheString("FIRST_LIVE_ROOM_CHAT_TAG"));
            if (time < 3) {
                mApp.saveCache("FIRST_LIVE_ROOM_CHAT_TAG", String.valueOf(time + 1));
            }
        }
    }

    /**
     * Dialog for leaving (isExit true) or dissolving the chat. Both buttons close it and clear
     * myDialog; cancel also finishes the screen, and confirm calls exitGp.
     */
    public void showDelDialog(final boolean isExit) {
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_exit_gp);
        TextView tv_title = (TextView) myDialog.getWindow().findViewById(R.id.tv_title);
        TextView tv_content = (TextView) myDialog.getWindow().findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
        if (isExit) {
            tv_title.setText(getString(R.string.lb_dellive_title));
            tv_content.setText(getString(R.string.lb_dellive_tips));
        } else {
            tv_title.setText(getString(R.string.lb_dissgroup_title));
            tv_content.setText(getString(R.string.lb_dissgroup_tips));
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                myDialog = null;
                finish();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGp(isExit);
                myDialog.dismiss();
                myDialog = null;
            }
        });
    }

    // isExit: leave the group, otherwise dissolve it
    private void exitGp(boolean isExit) {
        // Needs a connection and no request in flight. The reply goes to ExitGpHandler, which on
        // error "0" deletes the chat locally and finishes.
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                if (isExit) {
                    params = new RequestParams(http_url + "/app/group/v2/eg");
                } else {
                    params = new RequestParams(http_url + "/app/group/v2/dg");
                }
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("gno", gp.getGno());
                }
                progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, exitGpHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Local deletion and the delete broadcast run on the HttpUtil executor, while finish is called
     * at once, so the screen closes without waiting for the database.
     */
    private void delGpFromDb() {
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                GpDao.deleteGroup(gp.getGno());
                MsgDao.delAllMsgByGno(gp.getGno());
                Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_DELETE");
                intent.putExtra("gno", gp.getGno());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
        finish();
    }

    /**
     * Asks /gbsm for the room flags. The reply goes to LoadTipHandler, which fills forbidden and
     * applies it through SetLiveState, and SetLiveState writes the ad_count, ad_time and ad_img
     * caches read here.
     */
    private void getTipTask() {
        String adCount = mApp.getCacheString("ad_count" + gno);
        String time = mApp.getCacheString("ad_time" + gno);
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/app/groupLiveRoom/v2/gbsm");
            if (!StringUtils.isEmpty(gno)) {
            }
            params.addBodyParameter("gno", gno);
            // the advert is asked for only if none was shown yet, or a day has passed without one
            if (!StringUtils.isEmpty(time)) {
                // Example: ad_time 100,000,000 and now 186,500,000 are 86,500,000 ms apart, more
                // than 86,400,000 (24 h), so advert is "Y" unless ad_count is 1 or more.
                // SetLiveState writes "1" whenever it shows an ad.
                if (System.currentTimeMillis() - Long.valueOf(time) > 86400000L) {
                    if (!StringUtils.isEmpty(adCount) && Integer.valueOf(adCount).intValue() >= 1) {
                        params.addBodyParameter("advert", "N");
                    } else {
                        params.addBodyParameter("advert", "Y");
                    }
                } else {
                    params.addBodyParameter("advert", "N");
                }
            } else {
                params.addBodyParameter("advert", "Y");
            }
            HttpUtil.getInstance().HttpPost(params, getTipHandler, null, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * The requested st travels as respData's reqId, so CreatorOnlyHandler can store it in
     * forbidden and redraw the switch.
     */
    private void setCreatorOnly(String st) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/app/groupLiveRoom/v2/ugo");
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                params.addBodyParameter("gno", gp.getGno());
            }
            params.addBodyParameter("st", st);
            respData = new RespData();
            respData.setReqId(st);
            HttpUtil.getInstance().HttpPost(params, creatorOnlyHandler, respData, this);
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    // stores a random product of the list as a local virtual message and shows it
    public void showVirtualMsg(List<XcbGoods> prods) {
        // Picks a random index from 0 to size - 1. The fixed gmid "virtual_id" lets the anchor
        // broadcast delete the earlier virtual row through MsgDao.delNewsMsg before adding a new
        // one.
        if (prods != null && prods.size() > 0) {
            int index = new Random().nextInt(prods.size());
            if (index >= prods.size()) {
                index = 0;
            }
            XcbGoods goods = prods.get(index);
            GMsg msg = new GMsg();
            msg.setMsg(XcbGoods.toJson(goods));
            msg.setNm(goods.getNm());
            msg.setOid(goods.getOid());
            msg.setImg(goods.getImg());
            msg.setLts(System.currentTimeMillis());
            msg.setTp("11");
            msg.setGmid("virtual_id");
            msg.setGno(gno);
            MsgDao.saveGmsg(msg);
            // Mode 1 is TRANSCRIPT_MODE_NORMAL, the only mode in which showLastNewMsg scrolls to
            // the new row.
            lv_group.getRefreshableView().setTranscriptMode(1);
            showLastNewMsg();
        }
    }

    /**
     * "Y" shows the free-speak label with the green on-style switch; any other value shows the
     * forbidden-speak label with the white off-style. The click compares the label text with a
     * fixed string literal and requests "Y" on a match, "N" otherwise.
     */
    private void setSendMsgPermission(String type) {
        if (type != null && "Y".equals(type)) {
            tvSwitch.setText(getResources().getString(R.string.lb_free_speak));
            tvSwitch.setTextColor(getResources().getColor(R.color.color_0cd22d));
            tvSwitch.setBackground(getResources().getDrawable(R.drawable.bd_live_switch_on));
            tvTip.setText(R.string.lb_forbidden_speak_introduce);
        } else {
            tvSwitch.setTextColor(getResources().getColor(R.color.color_ffffff));
            tvSwitch.setText(getResources().getString(R.string.lb_forbiidden_speak));
            tvSwitch.setBackground(getResources().getDrawable(R.drawable.bd_live_switch_off));
            tvTip.setText(R.string.lb_free_speak_introduce);
        }
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("\u7981\u8a00".equals(tvSwitch.getText())) {
                    setCreatorOnly("Y");
                } else {
                    setCreatorOnly("N");
                }
            }
        });
    }

    /**
     * The requested fav travels as reqId; SetFavHandler stores it in forbidden and passes it to
     * toExitLive.
     */
    private void setFavState(String fav) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/app/groupLiveRoom/v2/fav");
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                params.addBodyParameter("gno", gp.getGno());
            }
            params.addBodyParameter("fav", fav);
            respData = new RespData();
            respData.setReqId(fav);
            HttpUtil.getInstance().HttpPost(params, setFavHandler, respData, this);

        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }

    }

    /**
     * Starts the upload, audio send, button state and friend services for gp's gno. For the owner
     * of a type "25" chat it also reports a location: a stored one is sent when its lts is less
     * than 1800000 from getSysTimeSecond(), and an older one starts LocatedFromAmapService
     * instead. With no stored location nothing happens. The ACTION_LOCATED_CHINA handler in
     * MsgReceive sends the latest stored location when that broadcast arrives.
     */
    private void startGroupService() {
        if (gp != null) {
            Intent shareIntent = new Intent(mContext, ShareCommitService.class);
            shareIntent.putExtra("gno", gp.getGno());
            startService(shareIntent);

            Intent shareNewsIntent = new Intent(mContext, ShareNewsCommitService.class);
            shareNewsIntent.putExtra("gno", gp.getGno());
            startService(shareNewsIntent);

            Intent intent2 = new Intent(mContext,GroupMsgSinglePicCommitService.class);
            intent2.putExtra("gno", gp.getGno());
            startService(intent2);
            //同步并发送群聊的语音消息
            Intent sendingIntent = new Intent(mContext,GroupMsgSendAudioService.class);
            sendingIntent.putExtra("gno", gp.getGno());
            mContext.startService(sendingIntent);
            mContext.startService(new Intent(mContext,(MsgBtnStateService.class)));
            startService(new Intent(mContext,(FriendsReceiveService.class)));
            if (gp.getTp() != null && "25".equals(gp.getTp())) {
                if (user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid())) {
                    LocationData ltsLocation = LocationDataDao.getLatestLocation();
                    if (ltsLocation != null && ltsLocation.getLts() != null && ltsLocation.getLts() > 0) {
                        // a recent stored location is sent, otherwise a new one is requested
                        if (DateUtil.getSysTimeSecond() - (ltsLocation.getLts()) < 1800000L) {
                            sendLoaction(ltsLocation);
                        } else {
                            isLocating = true;
                            Intent locatedIntent = new Intent(mContext, LocatedFromAmapService.class);
                            startService(locatedIntent);
                        }
                    }
                }

            }
        }
    }

    /**
     * Only types "10", "20", "22" and "25" open RedPaperAct; other types do nothing and show no
     * message.
     */
    public void sendRedPacket(XcbGp gp) {
        if (mApp.isNetworkConnected()) {
            if (gp != null && ("10".equals(gp.getTp()) || "20".equals(gp.getTp()) || "22".equals(gp.getTp()) || "25".equals(gp.getTp()))) {
                Intent i = new Intent(mContext,RedPaperAct.class);
                i.putExtra("gno", gp.getGno());
                i.putExtra("gp", gp);
                i.putExtra("tp", gp.getTp());
                startActivity(i);

            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * fGno is this chat and tGno the target. On success, ShareLiveRoomHandler reloads the target's
     * messages.
     */
    private void shareLRtoGroup(String tGno) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/app/groupMsg/v2/slr");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("fGno", gp.getGno());
                }
                if (!TextUtils.isEmpty(tGno)) {
                    params.addBodyParameter("tGno", tGno);
                }
                progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, shareLRHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

    /**
     * A null gp falls into the offline branch and shows the network message.
     */
    public void sendReward(XcbGp gp) {
        if (mApp.isNetworkConnected() && gp != null) {
            if ("10".equals(gp.getTp()) || "20".equals(gp.getTp()) || "22".equals(gp.getTp()) || "25".equals(gp.getTp())) {
                Intent i = new Intent(mContext, SendRewardAct.class);
                i.putExtra("gno", gp.getGno());
                i.putExtra("tp", gp.getTp());
                i.putExtra("goid", gp.getOid());
                // a private chat without target takes the reward receiver from the contact
                if ("10".equals(gp.getTp()) && StringUtils.isEmpty(gp.getTargetOid())) {
                    Contact cc = ContactDao.getContactByGno(gp.getGno());
                    // A single chat whose contact has no oid returns without any message.
                    if (cc == null || StringUtils.isEmpty(cc.getOid())) {
                        return;
                    }
                    i.putExtra("oid", cc.getOid());
                } else {
                    i.putExtra("oid", gp.getTargetOid());
                }
                startActivity(i);
            }
        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }

	/**
	 * Applies a GroupForbidden to the screen. It may show one of its ads, removes stored messages
	 * of banned users, sets tip and input visibility from the error and banLevel, and updates
	 * isExitLive from fav.
	 */
	private void SetLiveState(GroupForbidden forbidden) {

		if (forbidden != null) {
			String type = forbidden.getCreatorOnly();

			String isFav = forbidden.getFav();

			String error = forbidden.getError();

			int banlevel = forbidden.getBanLevel();

			String isShowRed = forbidden.getIsShowRed();

			// Local copies, so removals made for the ad pick do not touch forbidden's own lists.
			final List<String> banList = new ArrayList<String>();
			final List<LiveAds> liveAds = new ArrayList<LiveAds>();

			if (forbidden.getBanUserIds() != null
					&& forbidden.getBanUserIds().size() > 0) {
				banList.addAll(forbidden.getBanUserIds());
			}

			if (forbidden.getAds() != null && forbidden.getAds().size() > 0) {
				liveAds.addAll(forbidden.getAds());
			}

			if (liveAds != null && liveAds.size() > 0 && !beGuideView) {

				String img = mApp.getCacheString("ad_img" + gno);

				// 避免连续两次显示同一张广告图
				if (liveAds.size() > 1) {
					// When there is more than one ad, entries whose image equals the cached
					// last-shown image (ad_img) are dropped before the random pick.
					for (int i = 0; i < liveAds.size(); i++) {
						if (liveAds.get(i).getImg().equals(img)) {
							liveAds.remove(i);
						}
					}
				}

				int index = new Random().nextInt(liveAds.size());

				if (index >= liveAds.size()) {
					index = 0;
				}

				// Marks that an ad was shown now; getTipTask reads these keys to set the next
				// advert flag.
				mApp.saveCache("ad_count" + gno, "1");
				mApp.saveCache("ad_time" + gno,
						String.valueOf(System.currentTimeMillis()));

				rl_live_ad.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(liveAds.get(index).getImg())) {
					mApp.saveCache("ad_img" + gno, liveAds.get(index).getImg());
				}
				if (!StringUtils.isEmpty(liveAds.get(index).getImg())) {
					ImageLoader.getInstance().displayImage(
							liveAds.get(index).getImg(), rv_ad,
							ImageUtil.getAdOptionsInstance());
				}

				WindowManager wm = this.getWindowManager();

				DisplayMetrics outMetrics = new DisplayMetrics();

				wm.getDefaultDisplay().getMetrics(outMetrics);

				ViewGroup.LayoutParams params2 = rv_ad.getLayoutParams();

				// Example: a 1080 px wide screen at density 3 has 60 dp = 180 px, so width is 1080
				// - 360 = 720 and height is (int)(720 * 1.214) = 874.
				params2.width = outMetrics.widthPixels
						- DisplayUtil.dip2px(mContext, 60) * 2;

				params2.height = (int) (params2.width * 1.214);

				rv_ad.setLayoutParams(params2);

				if (liveAds.get(index) != null) {
					// The LiveAds travels as the view tag, so the click reads the ad bound last.
					rv_ad.setTag(liveAds.get(index));
					rv_ad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LiveAds la = (LiveAds) v.getTag();
							if (la != null) {
								// Type U with a url opens CommonWebAct. Type P with oid and prodid
								// loads the product, whose reply reopens the screen on it. Any ad
								// with an id is reported through clickAdRecord, and the ad hides
								// after every tap.
								if (!StringUtils.isEmpty(la.getTp())
										&& LiveAds.LIVEAD_TYPE_U.equals(la
												.getTp())
										&& !StringUtils.isEmpty(la.getUrl())) {
									String url = la.getUrl();
									Intent intent = new Intent(mContext,
											CommonWebAct.class);
									intent.putExtra("url", url);
									startActivity(intent);
								} else if (!StringUtils.isEmpty(la.getTp())
										&& LiveAds.LIVEAD_TYPE_P.equals(la
												.getTp())
										&& la.getPurl() != null) {
									LiveAdsPurl purl = la.getPurl();
									if (purl != null
											&& !StringUtils
													.isEmpty(purl.getOid())
											&& !StringUtils.isEmpty(purl
													.getProdid())) {
										loadGoodsData(null, purl);
									}
								}
								if (la.getAdId() != null) {
									clickAdRecord(la.getAdId());
								}
							}
							rl_live_ad.setVisibility(View.GONE);
						}
					});
				}
			} else {
				rl_live_ad.setVisibility(View.GONE);
			}

			// Deleting banned users' messages is posted to a later pass of the main loop and
			// followed by showData, so the list reloads without them. An empty ban list skips both
			// steps.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (banList != null && banList.size() > 0) {
						for (int i = 0; i < banList.size(); i++) {
							String banOid = banList.get(i);
							if (!StringUtils.isEmpty(banOid)) {
								MsgDao.delAllSelfMsg(gno, banOid);
							}
						}
						showData();
					}
				}
			});

			// Error "0" applies creatorOnly to the tip. For "-2", banLevel 0 hides the input board
			// and keeps the bottom row only when isShowRed is "Y"; banLevel 1 also hides the
			// settings and reward icons but keeps share; banLevel 2 shows iv_seal, whose click
			// finishes the screen.
			if (forbidden != null && "0".equals(error)) {
				setTipState(type);
			} else if ("-2".equals(error)) {
				if (banlevel == 0) {

					if (!StringUtils.isEmpty(isShowRed)
							&& "Y".equals(isShowRed)) {
						rlTip.setVisibility(View.GONE);
						rlBottom.setVisibility(View.VISIBLE);
					} else {

						rlTip.setVisibility(View.GONE);
						rlBottom.setVisibility(View.GONE);
						iv_chat_rwd.setVisibility(View.GONE);
					}
					vDivider.setVisibility(View.GONE);
					tvSwitch.setVisibility(View.GONE);
					tvTip.setText(getString(R.string.lb_forbiddened_speak_introduce));
					if (sendMsgpushFmt != null) {
						sendMsgpushFmt.hideBottomBoard();
					}
				} else if (1 == banlevel) {
					rlTip.setVisibility(View.GONE);
					tvSwitch.setVisibility(View.GONE);
					iv_share_master.setVisibility(View.GONE);
					vDivider.setVisibility(View.GONE);
					rlBottom.setVisibility(View.GONE);
					iv_right.setVisibility(View.GONE);
					iv_chat_rwd.setVisibility(View.GONE);
					iv_collect.setVisibility(View.VISIBLE);
					view_l.setVisibility(View.VISIBLE);
					if (sendMsgpushFmt != null) {
						sendMsgpushFmt.hideBottomBoard();
					}
				} else if (2 == banlevel) {
					iv_seal.setVisibility(View.VISIBLE);
				}
			}
			toExitLive(isFav);

		}
	}

	/**
	 * "Y" clears isExitLive and "N" sets it; null, empty or any other value leaves it unchanged.
	 */
	private void toExitLive(String isFav) {
		if (!StringUtils.isEmpty(isFav)) {
			if ("Y".equals(isFav)) {
				isExitLive = false;

			} else if ("N".equals(isFav)) {
				isExitLive = true;
			}
		}
	}

	/**
	 * Asks /gl for rows newer than the stored gl_ timestamp, or for all rows when none is stored,
	 * with f "N". The reply goes to LoadHandler and then saveData. The progress dialog appears
	 * only while the list is empty, so refreshing a filled list runs silently.
	 */
	void loadData() {
		lts = AppDao.getTimeStamp("/app/groupMsg/v2/gl_" + gno);
		if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + "/app/groupMsg/v2/gl");
				if (!StringUtils.isEmpty(lts)) {
					params.addBodyParameter("ults", lts);
				}
				params.addBodyParameter("f", "N");
				params.addBodyParameter("gno", gno);

				if (msgs != null && msgs.size() == 0) {
					if (progressDialog == null || !progressDialog.isShowing()) {
						progressDialog = DialogUtils.showProgress(
								"GroupChatAct", mContext, "", false);
					}
					setProgressDialogDismissListen();
				}
				HttpUtil.getInstance().HttpPost(params, getMsgHandler, null,
						this);
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Dismissing this dialog by any route cancels the request last reported by getHttp and clears
	 * isLoading and isMoveLastItem, so a dialog closed early frees the guard even when no reply
	 * arrives.
	 */
	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			progressDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (canceable != null) {
								canceable.cancel();
								canceable = null;
							}
							isLoading = false;
							isMoveLastItem = false;
						}
					});
		}
	}

	/**
	 * Stores a server page. Each row is saved to MsgDao, rows whose st is not "Y" are removed from
	 * the given list, and three marks are recorded: gl_ gets the highest ults, gl_old_ the lowest
	 * ults including the stored one, and gl_updata_old_ the lowest lts of this page only. Example:
	 * with gl_ 100 stored, no gl_old_, and rows with ults 120 and 90 and lts 5000 and 4000, the
	 * stored values become 120, 90 and 4000.
	 */
	private void saveData(List<GMsg> msgsList) {
		if (msgsList == null || msgsList.size() <= 0) {
			return;
		}
		String key = "/app/groupMsg/v2/gl_" + gno;
		String oldkey = "/app/groupMsg/v2/gl_old_" + gno;
		String minkey = "/app/groupMsg/v2/gl_updata_old_" + gno;
		// With no timestamp stored under key, lt starts at 0. lt only grows, so the stored
		// ults sync mark never moves backwards.
		String storedLt = AppDao.getTimeStamp(key);
		long lt = StringUtils.isEmpty(storedLt) ? 0 : Long.parseLong(storedLt);
		// Long.MAX_VALUE means "no value"; the saves below skip a mark still at that value.
		long oldLt = Long.MAX_VALUE;
		long minLts = Long.MAX_VALUE;
		if (!StringUtils.isEmpty(AppDao.getTimeStamp(oldkey))
				&& !"0".equals(AppDao.getTimeStamp(oldkey))) {
			oldLt = Long.parseLong(AppDao.getTimeStamp(oldkey));
		}
		Iterator<GMsg> its = msgsList.iterator();
		while (its.hasNext()) {
			GMsg msg = its.next();
			if (msg.getOrgTags() != null) {
				msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
			}
			String openId = LoginDao.getOpenId();
			// When openId is known and the row has an oid, a type "80" row is stored only if its
			// PushContent has no aoid, or if that aoid or the row's oid equals openId. Content
			// that does not parse is not stored. All other rows are stored as they come.
			if (msg.getTp().equals("80") && msg.getOid() != null
					&& !StringUtils.isEmpty(openId)) {
				PushContent content = PushContent.fromJson(msg.getMsg());
				if (content != null && content.getAoid() != null) {
					if (content.getAoid().equals(openId)
							|| msg.getOid().equals(openId)) {
						MsgDao.saveGmsg(msg);
					}
				} else if (content != null) {

					MsgDao.saveGmsg(msg);
				}
			} else {
				MsgDao.saveGmsg(msg);
			}
			// Rows whose st is not "Y" are still saved above; they are only removed from the
			// caller's list.
			if (!"Y".equals(msg.getSt())) {
				its.remove();
			}
			if (lt <= msg.getUlts()) {
				lt = msg.getUlts();
			}
			if (oldLt >= msg.getUlts()) {
				oldLt = msg.getUlts();
			}
			// Keeps the smallest lts: a row with a larger lts is skipped, and a smaller or equal
			// one replaces the current value.
			if (minLts < msg.getLts()) {
				continue;
			}
			minLts = msg.getLts();
		}

		// Ten seconds later the cleanup deletes the stored system messages listed in delSys whose
		// gt equals gp's type, using each entry's mt and a positive lts.
		if (!isDelete) {
			isDelete = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					List<DeleteSystemMsg> list = new ArrayList<DeleteSystemMsg>();
					Type t = new TypeToken<ArrayList<DeleteSystemMsg>>() {
					}.getType();

					if (!StringUtils.isEmpty(delSys)) {
						list = DataGson.getInstance().fromJson(delSys, t);

						if (list != null && list.size() > 0) {
							for (DeleteSystemMsg msg : list) {
								if (gp != null
										&& !StringUtils.isEmpty(gp.getTp())
										&& !StringUtils.isEmpty(msg.getGt())
										&& msg.getGt().equals(gp.getTp())) {
									if (msg.getLts() > 0) {
										MsgDao.delAllSysMsg(gno, msg.getMt(),
												msg.getLts());
									}
								}
							}
						}
					}
				}
			}, 10000);
		}

		// gl_ is written every time, even when its value did not change.
		TimeStamp ts = new TimeStamp();
		ts.seturl(key);
		ts.setLts(String.valueOf(lt));
		AppDao.saveTimeStamp(ts);
		if (oldLt < Long.MAX_VALUE) {
			TimeStamp old_ts = new TimeStamp();
			old_ts.seturl(oldkey);
			old_ts.setLts(String.valueOf(oldLt));
			AppDao.saveTimeStamp(old_ts);
		}
		if (minLts < Long.MAX_VALUE) {
			TimeStamp old_ts = new TimeStamp();
			old_ts.seturl(minkey);
			old_ts.setLts(String.valueOf(minLts));
			AppDao.saveTimeStamp(old_ts);
		}

		// Always-scroll keeps the newest row in view, except in "BS" chats. showLastNewMsg then
		// rebuilds the list from MsgDao.
		if (!"BS".equals(gp.getOtp())) {
			lv_group.getRefreshableView().setTranscriptMode(
					AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		showLastNewMsg();
	}

	/**
	 * Rebuilds msgs from MsgDao from scratch. If the newest stored row is older than the cutoff
	 * below, all rows and the three sync marks of the chat are deleted first, so the next loadData
	 * asks for everything again.
	 */
	private void showData() {
		msgs.clear();
		Long groupLts = MsgDao.findLastestTimeStamp(gno); // 防止重复创建的消息占据数据库空间
															// ，最后一条消息在2天前，清除所有消息
		if (groupLts != null
				&& (groupLts + 48 * 60 * 60 * 1000 < DateUtil
						.getSysTimeSecond())) {
			// The cutoff is groupLts plus 48 * 60 * 60 * 1000 = 172,800,000, compared against
			// getSysTimeSecond().
			MsgDao.delAllMsgByGno(gno); // 清除
			AppDao.delTimeStamp("/app/groupMsg/v2/gl_" + gno);
			AppDao.delTimeStamp("/app/groupMsg/v2/gl_old_" + gno);
			AppDao.delTimeStamp("/app/groupMsg/v2/gl_updata_old_" + gno);
		}

		// With no stored rows, non-"BS" chats set isMoveLastItem so that the first loaded rows
		// scroll into view.
		totleSize = MsgDao.getGMsgCnt(gno, 0);
		if (totleSize > 0) {
			msgsDb = getPageData();
		} else {
			if (!"BS".equals(gp.getOtp())) {
				isMoveLastItem = true;
			}
		}
		if (msgsDb != null && msgsDb.size() > 0) {
			msgs.addAll(msgsDb);
			saveMsgIndex();
			adapter.notifyDataSetChanged();
			// The selection is posted so it runs after the adapter change has reached the
			// ListView. "BS" chats stay at their current position.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (!"BS".equals(gp.getOtp())) {
						((ListView) lv_group.getRefreshableView())
								.setSelection(msgs.size() - 1);
					}
				}
			});

			setupVote();
		}
	}

	/**
	 * Prepends one older page from MsgDao, or asks the server when the database has none left.
	 * Transcript mode is disabled first, so adding rows does not pull the view to the bottom.
	 */
	private void addBeforeData() {
		isStartInsertMsgsRunnable = true;
		lv_group.getRefreshableView().setTranscriptMode(
				AbsListView.TRANSCRIPT_MODE_DISABLED);
		msgsDb = getPageData();
		if (msgsDb != null && msgsDb.size() > 0) {
			// The current rows are copied, then msgs is refilled with the older page followed by
			// them, keeping the list object the adapter holds.
			List<GMsg> temp = new ArrayList<GMsg>(msgs);

			msgs.clear();

			if (msgsDb != null && msgsDb.size() > 0) {
				dbSize = msgsDb.size();
				msgs.addAll(msgsDb);
			}

			if (temp != null && temp.size() > 0) {
				msgs.addAll(temp);
			}
			saveMsgIndex();
			adapter.notifyDataSetChanged();
			// After 200 ms the header is removed and the view returns to the row that was on top
			// before. ListView positions count header views, so that row is at position dbSize +
			// 1, placed 50 px from the top; for example, 20 prepended rows select position 21.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					removeHeaderLoadingView();
					lv_group.onRefreshComplete();
					if (dbSize > 0) {
						((ListView) lv_group.getRefreshableView())
								.setSelectionFromTop(dbSize + 1, 50);
					}
				}
			}, 200);
		} else {
			// loadOldData sends its request and returns. isStartInsertMsgsRunnable is cleared
			// right afterwards, and LoadOldHandler clears it again when the reply arrives.
			loadOldData();
		}
		isStartInsertMsgsRunnable = false;
	}

	/**
	 * Reads the page just above the current top row. The cut is the top row's lts minus 1, or
	 * Long.MAX_VALUE for an empty list, and the read takes size rows from offset start among the
	 * rows before the cut. Example: 45 older rows give start 25 and size 20, 7 give start 0 and
	 * size 7, and 0 give an empty page.
	 */
	private List<GMsg> getPageData() {
		long lts = Long.MAX_VALUE;
		if (msgs != null && msgs.size() > 0) {
			lts = msgs.get(0).getLts() - 1;// 获取列表最顶端的lts
		}
		totleSize = MsgDao.getGMsgCnt(gno, lts);
		int size = totleSize > 20 ? 20 : totleSize;
		int start = totleSize - size;
		return MsgDao.getGMsgByPage(gno, start, size, lts, false);
	}

	/**
	 * Rebuilds both maps from msgs in order, so a duplicate key keeps its last position. A row
	 * with both gmid and tmpid appears in both maps, and a row without gmid falls back to its mid.
	 */
	public void saveMsgIndex() {
		msgIndex.clear();
		msgTmpIndex.clear();
		if (msgs != null && msgs.size() > 0) {
			for (int i = 0; i < msgs.size(); i++) {
				GMsg msg = msgs.get(i);
				if (!StringUtils.isEmpty(msg.getGmid())) {
					msgIndex.put(msg.getGmid(), i);
				} else if (!StringUtils.isEmpty(msg.getMid())) {
					msgIndex.put(msg.getMid(), i);
				}
				if (!StringUtils.isEmpty(msg.getTmpid())) {
					msgTmpIndex.put(msg.getTmpid(), i);
				}
			}
		}
	}

	/**
	 * Batches are queued and drained in order on the HttpUtil executor, whose single thread runs
	 * one drain at a time; each row is inserted on the main thread and followed by a refresh
	 * message. After the queue empties, the worker sleeps 1 s and re-checks so batches that
	 * arrive shortly after are drained by the same run.
	 */
	public void addNewMsgToList(List<GMsg> mgs) {
		// The null check covers a queue that has not been created yet.
		if (insertMsgs == null) {
			insertMsgs = Collections.synchronizedList(new ArrayList<List<GMsg>>());
		}
		// checkGpIsExist finishes the screen when the chat is gone, and nothing is queued in that
		// case.
		if (!StringUtils.isEmpty(gno) && checkGpIsExist()) {
			insertMsgs.add(mgs);
			HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					// Each row is posted as its own Runnable followed by an empty message, so the
					// main thread inserts one row and redraws before handling the next.
					while (insertMsgs.size() > 0) {
						List<GMsg> temp = insertMsgs.get(0);
						if (temp != null && temp.size() > 0) {

							for (int i = 0; i < temp.size(); i++) {
								final GMsg m = temp.get(i);
								refMsgsHandler.post(new Runnable() {
									@Override
									public void run() {
										insertNewMsg(m);
									}
								});
								refMsgsHandler.obtainMessage().sendToTarget();
							}

						}
						insertMsgs.remove(0);
						if (insertMsgs.size() == 0) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// After the queue drains, the main thread updates gp's last-message fields,
					// restarts GroupReceiveService for gno and clears isMoveLastItem.
					refMsgsHandler.post(new Runnable() {
						@Override
						public void run() {
							updateGpLts();
							Intent groupIntent = new Intent(mContext,
									GroupReceiveService.class);
							groupIntent.putExtra("gno", gno);
							mContext.startService(groupIntent);
							isMoveLastItem = false;
						}
					});
				}
			});
		}
	}

	/**
	 * Appends a new row or replaces an existing one in place, keyed by gmid or, when gmid is
	 * empty, by tmpid; a row with neither is dropped. Example: gmid "a" already mapped to index 3
	 * replaces msgs[3]. A stored index past the end of msgs is ignored.
	 */
	private void insertNewMsg(GMsg msg) {
		String gmid = msg.getGmid();
		String tmpid = msg.getTmpid();
		if (!StringUtils.isEmpty(gmid)) {
			if (!msgIndex.containsKey(gmid)) {
				msgIndex.put(gmid, msgs.size());
				msgs.add(msg);
			} else {
				int index = msgIndex.get(gmid);
				if (index < msgs.size()) {
					msgs.set(index, msg);
				}
			}
		} else if (!StringUtils.isEmpty(tmpid)) {
			if (!msgTmpIndex.containsKey(tmpid)) {
				msgTmpIndex.put(tmpid, msgs.size());
				msgs.add(msg);
			} else {
				int index = msgTmpIndex.get(tmpid);
				if (index < msgs.size()) {
					msgs.set(index, msg);
				}
			}
		}
	}

	/**
	 * Any failed request clears the guard and the progress and shows the server error, whatever
	 * handler it carried.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress("GroupChatAct");
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	/**
	 * Sends the same params, handler and respData again with this as callback, so the reply to the
	 * retry reaches the same handler.
	 */
	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}

	/**
	 * Keeps only the latest Cancelable; an earlier request can no longer be cancelled from here.
	 */
	@Override
	public void getHttp(Callback.Cancelable cancelable) {
		canceable = cancelable;
	}

	/**
	 * Cancels the latest request, unregisters both receivers, drops pending LoadHandler messages
	 * and closes dialogs before super.onDestroy. Other handlers keep their queued messages, which
	 * may still run.
	 */
	@Override
	protected void onDestroy() {
		isDestroyed = true;
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}

		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if (msgReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					msgReceiver);
		}
		getMsgHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress("GroupChatAct");

		// LocatedFromAmapService is stopped only if this screen started it.
		if (isLocating) {
			stopService(new Intent(mContext, LocatedFromAmapService.class));
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();

	}
	
	/**
	 * Buttons of the payment dialog: pay, decline, and the training tip, whose tag holds the url
	 * set in showAlertDialog. A tip without a url does nothing.
	 */
	class AlertDialogOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_payment_action:
				didGroupPaymentOrder();
				break;
			case R.id.tv_payment_exit:
				didNotPay();
				break;
			case R.id.tv_train:
				String url = v.getTag()!=null?v.getTag().toString():null;
				if(!StringUtils.isEmpty(url)){
					Intent intent=new Intent(mContext,AdWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			
		}
	}

	
	/******************点赞 begin*******************/
	public void clickFv(GMsg gm,int position ){
		// Likes the message. The first row with the same gmid gets fvr + 1 and bf "Y", which is
		// stored in MsgDao and copied to MsgBestDao when a best copy exists. The /sdfm request
		// follows whenever there is a network, with no reply handler. position only has to lie
		// within msgs; the row itself is found by gmid.
		if(gm != null && gm.getGmid() != null && msgs != null && position < msgs.size()){
			for(int ii = 0 ; ii < msgs.size() ;ii++){
				GMsg msg = msgs.get(ii);
				if(gm.getGmid().equals(msg.getGmid())){
					msg.setFvr(msg.getFvr()+1);
					msg.setBf("Y");
					MsgDao.saveGmsg(msg);
					GMsgBest msgBest = MsgBestDao.getGMsgBest(gm.getGmid());
					if(msgBest != null && !StringUtils.isEmpty(msgBest.getGmid())){
						msgBest.setBf("Y");
						msgBest.setFvr(msgBest.getFvr()+1);
						MsgBestDao.saveGmsg(msgBest);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		if(mApp.isNetworkConnected()){
			 RequestParams params = new RequestParams(getString(R.string.http_service_url)+"/app/fvr/v2/sdfm");
			 params.addBodyParameter("mid",gm.getMid());
			 HttpUtil.getInstance().HttpPost(params, null, null,GroupChatAct.this);
		}
	
	}
	
	/****************** 根据群的状态设置tip begin*******************/
	private void setTipState(String busystatus){
		// For viewers and for the owner alike, each branch hides the tip, the switch and the share
		// button; the "Y" branch for non-admins also hides the reward icon. setSendMsgPermission
		// then sets the switch from the value. An empty value shows the divider and hides the tip
		// and the bottom row.
		if(!StringUtils.isEmpty(busystatus)){
			if(user != null && !StringUtils.isEmpty(user.getUoid()) && gp != null && !StringUtils.isEmpty(gp.getOid())){
				if(!gp.getOid().equals(user.getUoid())){
					if(isAdmin){//如果是管理员 全部关闭
						rlTip.setVisibility(View.GONE);
						tvSwitch.setVisibility(View.GONE);
						iv_share_master.setVisibility(View.GONE);
					}
					else if("N".equals(busystatus)){
						rlTip.setVisibility(View.GONE);
						tvSwitch.setVisibility(View.GONE);
						iv_share_master.setVisibility(View.GONE);
					}else{
						iv_chat_rwd.setVisibility(View.GONE);
						rlTip.setVisibility(View.GONE);
						tvSwitch.setVisibility(View.GONE);
						iv_share_master.setVisibility(View.GONE);
					}
				}else{//群主
					rlTip.setVisibility(View.GONE);
					tvSwitch.setVisibility(View.GONE);
					iv_share_master.setVisibility(View.GONE);
				}
			}
			setSendMsgPermission(busystatus);//设置发送状态权限
		}else{
			vDivider.setVisibility(View.VISIBLE);
			rlTip.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置群标题
	 * @return 显示的群名
	 */
	private String modGpNm(){
		// Writes the title and returns it. With pc above 0, types "25" and "10" show only the
		// lb_gnm_gpc name, while other types append lb_gp_group_count with pc and hide tv_count;
		// type "25" also scrolls the title as a marquee, repeating forever (-1). With pc 0 the
		// bare name is shown. An empty name hides tv_count and is returned formatted, without
		// being written to the title.
		String nm = gp.getNm();
		if(!StringUtils.isEmpty(nm)){
			if(gp.getPc() >0){//群的数量
				if(gp !=null &&gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("10")) ){//不显示数量
					tv_title.setText(getString(R.string.lb_gnm_gpc, nm));
				}else{
					tv_title.setText(getString(R.string.lb_gnm_gpc, nm)+ getString(R.string.lb_gp_group_count,gp.getPc()));
					tv_count.setVisibility(View.GONE);
				}
				if(gp !=null &&gp.getTp() != null && gp.getTp().equals("25") ){//走马灯
					tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
					tv_title.setHorizontallyScrolling(true);  
					tv_title.setMarqueeRepeatLimit(-1); 
				}
				// Returns the text now on screen, which the caller passes to super.initView.
				nm = tv_title.getText().toString();
			}else{
				tv_title.setText(nm);
			}
		}else{
			tv_count.setVisibility(View.GONE);
			nm = getString(R.string.lb_gnm_gpc, nm);
		}
		return nm;
	}
	
	/******************转圈计时器*******************/
	public void addLoadCount(String tmpid){
		// Starts a 30 s LoadTimeCount for a message being sent; a second call with the same tmpid
		// restarts it. When the time runs out, hiddenLoad clears the row's committing flag.
		if(!StringUtils.isEmpty(tmpid)){
			if(countMap.containsKey(tmpid)){
				LoadTimeCount mCount = countMap.get(tmpid);
				mCount.cancel();
				mCount.start();
			}else{
				LoadTimeCount mCount = new LoadTimeCount(30*1000, 30*1000, tmpid,new CountDownCallBack() {
				
					@Override
					public void onCountFinish(final String tmpid) {
						hiddenLoad(tmpid);
					}
				});
				mCount.start();
				countMap.put(tmpid, mCount);
			}
		}
	}
	
	/**
	 * 结束转圈
	 * @param tmpid
	 */
	public void cancelLoadCount(String tmpid){
		// Stops the timer and clears the spinner at once; the timer stays in countMap.
		if(!StringUtils.isEmpty(tmpid)){
			if(countMap.containsKey(tmpid)){
				LoadTimeCount mCount = countMap.get(tmpid);
				mCount.cancel();
			}
			hiddenLoad(tmpid);
		}
	}
	
	/**
	 * 隐藏转圈
	 * @param tmpid
	 */
	private void hiddenLoad(String tmpid){
		// Clears committing on the row found through msgTmpIndex, or by scanning msgs for the
		// tmpid when the map has no entry. The list redraws whenever tmpid is non-empty.
		if(!StringUtils.isEmpty(tmpid)){
			if(msgTmpIndex.containsKey(tmpid)){
				int index = msgTmpIndex.get(tmpid);
				GMsg msg = msgs.get(index);
				msg.setCommitting(false);
			}else{
				for(GMsg m: msgs){
					if(tmpid.equals(m.getTmpid())){
						m.setCommitting(false);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Asks /gl, with f "O", for rows older than the gl_old_ mark, which is the lowest ults saved
	 * so far; with no mark, ults is left out. Offline, the header and the pull state are reset at
	 * once.
	 */
	private void loadOldData(){

		//获取服务器时间戳服务器time stamp
		String oldkey = "/app/groupMsg/v2/gl_old_"+gno;
		long oldLt = 0 ;
		if(!StringUtils.isEmpty(AppDao.getTimeStamp(oldkey))){
			oldLt = Long.parseLong(AppDao.getTimeStamp(oldkey));
		}

		if(mApp.isNetworkConnected()){
			 params = new RequestParams(http_url+"/app/groupMsg/v2/gl");
			 if(oldLt > 0){
				 params.addBodyParameter("ults",oldLt+"");
			 }
			 params.addBodyParameter("gno",gno);
			 params.addBodyParameter("f","O");
			 HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null,GroupChatAct.this);

		}else{
			removeHeaderLoadingView();
			//断网
			lv_group.onRefreshComplete();
			isStartInsertMsgsRunnable = false;
		}
	}
	
	/**
	 * Stores a server page of older rows like saveData does, but without the type "80" filter,
	 * without removing rows by st, and without the gl_updata_old_ mark; it then prepends a page
	 * from MsgDao as addBeforeData does. It parses the stored gl_ value directly, so a gl_ value
	 * must already be stored.
	 */
	private void saveOldData(List<GMsg> gms){
		lv_group.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		if(gms !=null && gms.size() >0){//缓存到数据库
			int size = gms.size();
			String key = "/app/groupMsg/v2/gl_"+gno;
			String oldkey = "/app/groupMsg/v2/gl_old_"+gno;
			long lt= Long.parseLong(AppDao.getTimeStamp(key));
			long oldLt = Long.MAX_VALUE;
			if(!StringUtils.isEmpty(AppDao.getTimeStamp(oldkey)) && !"0".equals(AppDao.getTimeStamp(oldkey))){
				oldLt = Long.parseLong(AppDao.getTimeStamp(oldkey));
			}
			for(int i = 0;i<size ;i++){
				GMsg msg = gms.get(i);
				if(msg.getOrgTags() != null){
					msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
				}
				MsgDao.saveGmsg(msg);
				if(lt <= msg.getUlts()){
					lt = msg.getUlts();
				}
				if(oldLt >= msg.getUlts()){
					oldLt = msg.getUlts();
				}
			}
			//处理群系统消息的删除
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The same delayed system-message cleanup as in saveData, scheduled on every
					// call here.
					List<DeleteSystemMsg> list = new ArrayList<DeleteSystemMsg>();
					Type t = new TypeToken<ArrayList<DeleteSystemMsg>>(){}.getType();
					if(!StringUtils.isEmpty(delSys)){
						list = DataGson.getInstance().fromJson(delSys, t);
						if(list !=null && list.size() > 0){
							for(DeleteSystemMsg systemMsg : list){
								if(gp != null && !StringUtils.isEmpty(gp.getTp())
									&& !StringUtils.isEmpty(systemMsg.getGt())
										&& systemMsg.getGt().equals(gp.getTp())
										&& systemMsg.getLts() > 0){
										MsgDao.delAllSysMsg(gno,systemMsg.getMt(),systemMsg.getLts());
									}
							}
						}
					}

				}
			}, 1000*10);
			//保存时间戳
			TimeStamp ts = new TimeStamp();
			ts.seturl(key);
			ts.setLts(String.valueOf(lt));
			AppDao.saveTimeStamp(ts);
			// gl_old_ ends at the lower of the stored mark and this page's lowest ults.
			if(oldLt <Long.MAX_VALUE){
				ts = new TimeStamp();
				ts.seturl(oldkey);
				ts.setLts(String.valueOf(oldLt));
				AppDao.saveTimeStamp(ts);
			}
			// Set around the merge, so the delete actions in showMoreDialog wait until the list
			// has settled.
			isStartInsertMsgsRunnable = true;
			//从数据库获取
			msgsDb = getPageData();
			// If MsgDao returns no rows, nothing is prepended; LoadOldHandler still removes the
			// header.
			if(msgsDb!=null && msgsDb.size()>0){
				List<GMsg> temp = new ArrayList<GMsg>(msgs);
				msgs.clear();
				if(msgsDb != null && msgsDb.size()>0){
					dbSize = msgsDb.size();
					msgs.addAll(msgsDb);
				}
				if(temp !=null && temp.size()>0){
					msgs.addAll(temp);
				}
				saveMsgIndex();
				adapter.notifyDataSetChanged();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						lv_group.onRefreshComplete();
						removeHeaderLoadingView();
						if(dbSize > 0 ){
							((ListView) lv_group.getRefreshableView()).setSelectionFromTop(dbSize+1,50);
						}
					}
				}, 200);
				
			}
			isStartInsertMsgsRunnable = false;

			
		}
	}
	
	//显示最新消息
	private void showLastNewMsg(){
		// With rows present, calls MsgDao.getLastestMsgByPage with the top row's lts minus 1 and,
		// if that returns rows, replaces msgs with them. An empty list instead gets a page through
		// addNewMsgToList. Scrolling to the end needs the user to have been near the bottom and
		// the list to be in TRANSCRIPT_MODE_NORMAL, and happens after 200 ms.
		if(msgs !=null && msgs.size() > 0){
			//可见的最后一个条目为最后一条消息时，需要滚动到底部
			if(visibleLastIndex >= msgs.size() -1 && !"BS".equals(gp.getOtp())){
				isMoveLastItem =true;
			}
			
			long lastlts = msgs.get(0).getLts() -1;//取当前最上面一条消息的
			msgsDb = MsgDao.getLastestMsgByPage(gno,lastlts, false);
			if(msgsDb!=null && msgsDb.size()>0){
				msgs.clear();
				msgs.addAll(msgsDb);
				saveMsgIndex();
				adapter.notifyDataSetChanged();
				{
					GMsg newMsg = MsgDao.getLastestMsg(gno);
					this.newMsg = newMsg;
					if(isMoveLastItem){
						if(lv_group.getRefreshableView().getTranscriptMode() == ListView.TRANSCRIPT_MODE_NORMAL){//此时能滚动
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((ListView) lv_group.getRefreshableView()).setSelectionFromTop(msgs.size()-1,10);
								}
							}, 200);
						}
					    isMoveLastItem =false;
					}
				}
			}
			setupVote();
		}else{
			msgsDb = getPageData();
			if(msgsDb!=null && msgsDb.size()>0){
				if(visibleLastIndex  >= msgs.size() -1 && !"BS".equals(gp.getOtp())){
					isMoveLastItem =true;
				}
				addNewMsgToList(msgsDb);
			}
			setupVote();
		}
	
		
	}
	
	/**
	 * 根据单图消息更新图片墙数据，表情除外
	 */
	public void updateSinglePicWallData(){
		// The scan is posted to the calling thread's queue. The wall is rebuilt only when at least
		// one non-emoji type "110" row exists; otherwise the previous wall stays.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				List<GMsg> temp = new ArrayList<GMsg>();
				if(msgs != null && msgs.size() > 0){
					for(GMsg gMsg : msgs){
						if("110".equals(gMsg.getTp())){
							SinglePic ts = SinglePic.fromJson(gMsg.getMsg());
							if(ts != null && ts.getIsEmoji() != null && ts.getIsEmoji().equals("Y")){
								continue;
							}
							temp.add(gMsg);
						}
					}
				}
				if(temp.size() > 0){
					sPiclist.clear();
					sPicIdexMap.clear();
					PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);
				}
			}
		});
	}
	
	/**
	 * Replaces gp with the stored record, sets its lt to the last row's lts + 1 and sets its
	 * preview text and sender, then broadcasts the red-dot removal and a group update. gp becomes
	 * null if GpDao has no record. With an empty list or lts 0, gp is left alone and only the
	 * broadcasts go out.
	 */
	private void updateGpLts(){
		GMsg msg = null;
		if(msgs != null && msgs.size() > 0){
			msg = msgs.get(msgs.size()-1);
		}
		if(msg !=null && msg.getLts() > 0){
			gp =GpDao.getXcbGp(gno);
			if(gp != null){
				gp.setLt(msg.getLts() +1);
				String gtips = GroupReceiveService.didConvertTip(mContext, msg);
				gp.setLtMsg(gtips);
				gp.setMsgOpenId(msg.getOid());
				GpDao.updateActiveGroup(gp);
			}
		}
		
		Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
		intent.putExtra("gno",gno);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		Intent groupIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
		groupIntent.putExtra("gno",gno);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
	
	}
	
	/**
	 * 确认对话框
	 */
	private void showAlertDialog(){
		// Replaces any open dialog with the paid-entry dialog, which back and outside touches
		// cannot cancel, so the user has to pay or decline. The amount text prefers grpPayTip over
		// gp's eTips. The training tip appears only in type "25" chats whose name contains
		// lb_class, and prefers trainTip and trainUrl over gp's tips and url.
		if (myDialog != null) {
			if (myDialog.isShowing()) {
				myDialog.dismiss();
			}
			myDialog = null;
		}
		myDialog = new AlertDialog.Builder(mContext,R.style.activityDimDialog).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.act_group_chat_payment_dialog); 
		tv_payment_amount = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_amount);
		tv_payment_action = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_action);
		payment_exit = (TextView) myDialog.getWindow().findViewById(R.id.payment_exit);
		tv_train_tips = (TextView) myDialog.getWindow().findViewById(R.id.tv_train);
		if(gp != null && !StringUtils.isEmpty(gp.getTp()) && "25".equals(gp.getTp())){
			if(!StringUtils.isEmpty(grpPayTip)){
				tv_payment_amount.setText(grpPayTip);
			}else if(gp != null && !StringUtils.isEmpty(gp.geteTips())){
				tv_payment_amount.setText(gp.geteTips());
			}
			tv_payment_action.setText(getString(R.string.lb_to_pay));
			payment_exit.setText(getString(R.string.lb_donot_pay));
			if(!StringUtils.isEmpty(gp.getNm()) && gp.getNm().contains(getString(R.string.lb_class))){
				if(!StringUtils.isEmpty(trainTip)){
					tv_train_tips.setVisibility(View.VISIBLE);
					tv_train_tips.setText(trainTip);
				}else if(gp != null && !StringUtils.isEmpty(gp.getTips())){
					tv_train_tips.setVisibility(View.VISIBLE);
					tv_train_tips.setText(gp.getTips());
				}else{
					tv_train_tips.setVisibility(View.GONE);
				}
				if(!StringUtils.isEmpty(trainUrl)){
					tv_train_tips.setTag(trainUrl);
				}else if(gp != null && !StringUtils.isEmpty(gp.getTipsUrl())){
					tv_train_tips.setTag(gp.getTipsUrl());
				}
			}
		}else{
			tv_train_tips.setVisibility(View.GONE);
			if(!StringUtils.isEmpty(grpPayTip)){
				tv_payment_amount.setText(grpPayTip);
			}else if(gp != null && !StringUtils.isEmpty(gp.geteTips())){
				tv_payment_amount.setText(gp.geteTips());
			}
			tv_payment_action.setText(getString(R.string.lb_to_pay));
			payment_exit.setText(getString(R.string.lb_donot_pay));
		}
		tv_payment_exit=(LinearLayout)myDialog.getWindow().findViewById(R.id.tv_payment_exit);
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		tv_payment_action.setOnClickListener(new AlertDialogOnClickListener());
		tv_payment_exit.setOnClickListener(new AlertDialogOnClickListener());
		tv_train_tips.setOnClickListener(new AlertDialogOnClickListener());
	}
	

	
	/******************付款开始 begin*******************/
	private void didGroupPaymentOrder(){
		// Requests an entry payment order over the SSL base url. A tap while another request runs
		// is ignored without a message.
		if(!isLoading){
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url)+"/app/order/v2/pego");//确认付款
			rParams.addBodyParameter("gno",gno);
			progressDialog = DialogUtils.showProgress("GroupChatAct",mContext, "",false);
			setProgressDialogDismissListen();
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didGroupPaymentOrderHanlder, null,GroupChatAct.this);
		}
	}
	/******************付款结束 end*******************/
	
	/******************不付款开始 begin*******************/
	private void didNotPay(){
			// Reports the decline through /eg, the path exitGp uses for leaving. didNotPayHanlder
			// then removes the chat locally.
			if(!isLoading){
				RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url)+"/app/group/v2/eg");//上报不付款行为
				rParams.addBodyParameter("gno",gno);
				progressDialog = DialogUtils.showProgress("GroupChatAct",mContext,"",false);
				setProgressDialogDismissListen();
				isLoading = true;
				HttpUtil.getInstance().HttpPost(rParams, didNotPayHanlder, null,GroupChatAct.this);
			}
	}
	/******************不付款开始 end*******************/

	public void checkPdu(GMsg msg ,PduShare p ,String type,int position ){
		if(p !=null && !StringUtils.isEmpty(p.getTid()) ){
			if(mApp.isNetworkConnected() && !isLoading){
				isLoading =true;
				 params = new RequestParams(http_url+"/app/custrip/v2/chkSt");//加载订单状态
				 params.addBodyParameter("tid",p.getTid());
				 progressDialog = DialogUtils.showProgress("GroupChatAct",mContext,"",false);
				 setProgressDialogDismissListen();
				 respData = new RespData();
		    	 respData.setObj(msg);
		    	 respData.setReqId(type);
		    	 respData.setIndex(position);
		    	 HttpUtil.getInstance().HttpPost(params,chkPduStaHandler,respData, GroupChatAct.this);
			}
		}
	}

	/**
	 * Type "0" likes the message at the stored position; "1" opens the copy preview for the user's
	 * own item or the other preview, then finishes; "2" opens showMoreDialog; "3" forwards through
	 * ShareForPullAct when the message has a gmid.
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
	 * Builds the long-press menu for msg, which must not be null. Copy appears only with cpText,
	 * share and delete depend on type and role as below, and report and return are always present.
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
		// Example: a row 90,000 below getSysTimeSecond() is within 120,000, so its author can
		// still delete it on the server.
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
			// && binds tighter than ||, so the grpPayAmount limit applies only to "190" rows of
			// type "25" chats; rows of type "110", "230" and "30" always get share.
			tv_share_to.setVisibility(View.VISIBLE);
			tv_share_to_line.setVisibility(View.VISIBLE);
			tv_share_to.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long count = 0;
					if(msg != null){
					 count = MsgBestDao.getGMsgBestCount(msg.getGmid());
					}
					// Admin rows of type "230" or "30" in a type "25" chat with changeSelected
					// "Y", no best copy and not yet selected go to ShareForPullAct as
					// LocationVideoView. Other rows with a mid go to MyChatAct; rows without a mid
					// do nothing and the dialog stays open.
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
			// Reached by the owner in non-single chats, by the author within 120,000 of sending,
			// or by an admin on a row the owner did not write.
			tv_del.setVisibility(View.VISIBLE);
			tv_del_line.setVisibility(View.VISIBLE);
			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While a page merge runs, the whole delete is skipped and only the dialog
					// closes.
					if (!isStartInsertMsgsRunnable){
						if(msgIndex.containsKey(msg.getGmid())){
							int index = msgIndex.get(msg.getGmid()).intValue();
							msgIndex.remove(msg.getGmid());
							if(index<msgs.size()){
								msgs.remove(index);
								saveMsgIndex();
								adapter.notifyDataSetChanged();
							}
						}
						// Marks the row st "N" in MsgDao and drops its best copy, then asks /dgm
						// to delete it on the server, with no reply handler.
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
			tv_del_local.setVisibility(View.VISIBLE);
			tv_del_local_line.setVisibility(View.VISIBLE);
			tv_del_local.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The local delete only marks st "N" and removes the row; nothing is sent to
					// the server.
					if (!isStartInsertMsgsRunnable){
						if(msgIndex.containsKey(msg.getGmid())){
							int index = msgIndex.get(msg.getGmid()).intValue();
							msgIndex.remove(msg.getGmid());
							if (index < msgs.size()) {
								msgs.remove(index);
								saveMsgIndex();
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
		// Returns false and finishes when GpDao has no record for gno; the message is skipped
		// while isExitLive is true. Both receivers and addNewMsgToList stop early on false.
		boolean ret = true;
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
		// Stops the vote prompt, voice recording and LiveVirtualProService. The audio player stops
		// unless isKeepGoing was "YES", which is then reset. The owner of a type "25" chat also
		// gets an end time logged.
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
		// Starts audio playback, video download, recording and LiveVirtualProService. Types "20",
		// "21", "22" and "25" go through checkPayment first, whose handler may then set up votes;
		// other types count as free and set up votes right away.
		isPauseTask = false;
		/* 启动后台语音服务 */
		Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
		this.startService(playerIntent);
		Intent downIntent = new Intent(mContext, GroupDownVideoService.class);
		this.startService(downIntent);
		/* 启动后台录音语音服务 */
		Intent recorderIntent = new Intent(mContext, AudioMsgRecorderService.class);
		this.startService(recorderIntent);
		Intent virtulIntent = new Intent(mContext, LiveVirtualProService.class);
		this.startService(virtulIntent);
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
		// The reply goes to sendBarHandler, which shows either the input bar or the buy panel.
		if (mApp.isNetworkConnected()) {
			params = new RequestParams(http_url + "/app/group/v2/ceppg");
			HttpUtil.getInstance().HttpPost(params, sendBarHandler, null,  this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	// 显示购买界面
	protected void showBuyView() {
		// Fills the product panel from goods and shows it; without goods nothing changes.
		if( goods != null )
		{
			// 若有商品，则显示商品购买界面
			ll_goods_introduce.setVisibility(View.VISIBLE);
			rl_bs_bottom.setVisibility(View.VISIBLE);
			// A price whose integer part is 0 shows the no-price label. Otherwise lb_price shows
			// the integer price, so 99.8 becomes "99", with the first character drawn at 70 %
			// size.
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
				// pics holds a JSON array of strings, and its first entry is shown; an empty array
				// shows the empty drawable.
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
			// Negative sale and stock counts are shown as 0.
			tv_goods_store.setText(mContext.getResources().getString(
					R.string.lb_count_sale_store,
					String.valueOf(goods.getSaleCnt() < 0 ? 0 : goods.getSaleCnt()),
					String.valueOf(goods.getStoreCnt() < 0 ? 0 : goods.getStoreCnt())));
			
			// 购买按钮：匿名用户先登录，否则进入预下单
			tv_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every tap logs PRODUCT_INTRODUCE_SHOPPING_100001 through LogActionService
					// before the login check.
					Intent logAction = new Intent(mContext, LogActionService.class);
					logAction.putExtra("act", "PRODUCT_INTRODUCE_SHOPPING_100001");
					mContext.startService(logAction);
					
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
		// A skuId containing "discount" uses /ppdo, any other uses /pspo. The progress is shown
		// without the dismiss listener, so only reqPayOrderHandler or onFail clears isLoading.
		if (gpi != null && !StringUtils.isEmpty(gpi.getOrderId())) {
			if (mApp.isNetworkConnected()) {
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
		// Sends the order id as gcoid to /pgcfo; the reply goes to nxPayOrderHandler.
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
		// cpoid carries the order id and is added only when the custrip id is non-empty; otherwise
		// the request goes without it.
		if (po != null) {
			if (mApp.isNetworkConnected()) {
				if (!this.isLoading) {
					this.isLoading = true;
					RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/app/order/v2/pcpo");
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

    /**
     * When the window loses focus, an active voice recording in SendMsgPushFmt is ended.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            if (sendMsgpushFmt != null && sendMsgpushFmt.isActiveRecorder()) {
                sendMsgpushFmt.finishRecorder();
            }
        }
    }

    private void popupGuideAndMsgPanel() {
        // The cache flag is written at once, before the delayed Runnable runs, so the guide is
        // offered only once for that cache, even to an anonymous user who does not see it.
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
            mApp.saveCache("POPUP_GUIDE_TAG", "POPUP_GUIDE_TAG");
        }
    }

    /**
     * A chat already in GpDao reopens directly. Otherwise /aftg joins it with fav "N", and
     * getGroup reopens the screen once the server confirms.
     */
    public void enterRoom(LRoom room) {
        if (GpDao.isExistGp(room.getGno())) {
            finish();
            Intent intent = new Intent(mContext, GroupChatAct.class);
            intent.putExtra("gno", room.getGno());
            startActivity(intent);
        } else {
            if (mApp.isNetworkConnected()) {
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

    @Override
    public void enterLiveRoomProAct(LRoom rm) {
        // lRoom is kept for GetNearByProData, which reads its gno and oid when the /gCataProd
        // reply arrives.
        lRoom = rm;
        RequestParams nearByparams = new RequestParams(http_url + "/app/prodNew/v2/gCataProd");
        nearByparams.addBodyParameter("gno", rm.getGno());

        progressDialog = DialogUtils.showProgress("GroupChatAct", mContext, "", false);
        setProgressDialogDismissListen();
        HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
    }

    /**
     * Reads the products and categories from forbidden, not from the fields of the same name.
     * Without forbidden or products the room is entered directly.
     */
    public void toProListAct(String gno, String oid) {
        List<XcbGoods> prods = forbidden != null ? forbidden.getProds() : null;
        List<String> prodCata = forbidden != null ? forbidden.getProdCata() : null;
        if (prods != null && prods.size() > 0) {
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
            // Falls back to the lRoom field, so the gno and oid passed in are not used on this
            // path.
            enterRoomWithNoProgress(lRoom);
        }
    }

    /**
     * Works like enterRoom but without the isLoading guard and without its own progress dialog; it
     * closes any progress the caller left open.
     */
    @Override
    public void enterRoomWithNoProgress(LRoom room) {
        if (room != null) {
            if (GpDao.isExistGp(room.getGno())) {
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
                    DialogUtils.disProgress("GroupChatAct");
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
                }
            }
        }
    }

    /**
     * Joins gno with the user's uoid and fav "Y". GetGpInfoHandler then restarts
     * GroupReceiveService and reopens the screen on gno after 500 ms.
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

    /**
     * Offline, the cached ep decides: "Y" passes, anything else shows the payment dialog. Online,
     * /chkp gets gno and, when a location is stored, a "locate" value of cty, then prov, then
     * city, each added only when the previous part is present. Example: cty A, prov B and city C
     * give "A,B,C"; cty A with an empty prov gives "A"; an empty cty gives "".
     */
    public void checkPayment(String gno) {
        if (!StringUtils.isEmpty(gno)) {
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
                if (locationData != null) {
                    StringBuilder strLocation = new StringBuilder();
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

    /**
     * Popup of actions for a tapped avatar: profile, reward and, unless fans is "fans", mute. A
     * new PopupWindow is created on every call.
     */
    public void showHeadLeftAlert(final GMsg msg, ImageView headView, String positin, String fans) {
        if (msg != null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
            View content = inflater.inflate(R.layout.act_chat_head_left_show,null,false);
            headMorePopWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            headMorePopWindow.setBackgroundDrawable(new BitmapDrawable());
            headMorePopWindow.setOutsideTouchable(true);
            headMorePopWindow.setTouchable(true);
            // measure(0, 0) passes UNSPECIFIED specs, which gives the natural height before the
            // popup is shown.
            content.measure(0,0);
            mShowMorePopupWindowHeight = content.getMeasuredHeight();
            View parent =headMorePopWindow.getContentView();
            ll_info = (LinearLayout) parent.findViewById(R.id.ll_info);
            ll_reWard = (LinearLayout) parent.findViewById(R.id.ll_reWard);
            ll_jy = (LinearLayout) parent.findViewById(R.id.ll_jy);
            ll_bg_gag = (LinearLayout) parent.findViewById(R.id.ll_bg);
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
                // The y offset -(popup + avatar) / 2 centres the popup on the avatar. With a 120
                // px popup and an 80 px avatar it is -100, so the popup top sits 100 px above the
                // avatar's bottom and its centre 40 px above it, at the avatar's centre. Left-side
                // rows shift 40 dp right, right-side rows 190 dp left.
                int heightMoreBtnView = headView.getHeight();
                if ("left".equals(positin)){
                    headMorePopWindow.showAsDropDown(headView, DisplayUtil.dip2px(mContext,40), -(mShowMorePopupWindowHeight + heightMoreBtnView)/2);
                }else {
                    headMorePopWindow.showAsDropDown(headView, -DisplayUtil.dip2px(this,190), -(mShowMorePopupWindowHeight + heightMoreBtnView)/2);
                }
            }
        }
    }

    /**
     * Asks /bu to stop oid from sending in gp's chat; the reply goes to setFansDisSMsgHanlder.
     */
    private void setFansDisSMsg(String oid){
        if (oid != null) {
            if (mApp.isNetworkConnected()) {
                if (!isLoading) {
                    isLoading = true;
                    params = new RequestParams(http_url + "/app/groupLiveRoom/v2/bu");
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled (repeat count 0). It follows the same paths as the
        // title back button and always consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("Y".equals(beFromWeb)) {
                Intent intent = new Intent(mContext, MainAct.class);
                startActivity(intent);
            } else {
                if (gp != null && ((user != null && user.getUoid() != null && "25".equals(gp.getTp()) && !user.getUoid().equals
                        (gp.getOid())) || (token_type != null && token_type.equals("anony"))) && isExitLive) {
                    showCollectLive();
                } else {
                    if (2 == currentNum) {
                        Intent intent = new Intent(mContext, MainAct.class);
                        startActivity(intent);
                        Intent it = new Intent("com.ourbull.obtrip.action.ACTION_TO_MAIN_XCB");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
                    }
                    finish();
                }
            }
            Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
            groupIntent.putExtra("gno", gp.getGno());
            groupIntent.putExtra("read", "read");
            mContext.startService(groupIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recomputes isAdmin from adminIds, leaving it unchanged when adminIds is null, and isAnthor
     * from the login openId, then redraws so the adapter picks up both flags.
     */
    private void isAdminHandler() {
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
        String openId = LoginDao.getOpenId();
        if (gp != null && gp.getOid() != null && openId != null && openId.equals(gp.getOid())) {
            isAnthor = true;
        } else {
            isAnthor = false;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Deferred through a Handler on the calling thread. The record keeps eTime 0 until
     * saveEndActionTime closes it; times are GMT and lvDate is a yyyyMMdd number.
     */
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
                // Today's record for gno, if it has a start time, gets an end time of now.
                // Otherwise a new record is saved with its end set to its start plus 300.
                LogLiving logLiving = LogLivingDao.findCurrent(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)), gno);
                if (logLiving != null) {
                    if (logLiving.getsTime()>0) {
                        logLiving.seteTime(DateUtil.getDateTime_GMT(date));
                        LogLivingDao.updateEndTime(logLiving);
                    }else{
                        LogLiving log = new LogLiving();
                        log.setsTime(DateUtil.getDateTime_GMT(date));
                        log.setLvDate(Long.valueOf(FormatUitl.getDate_yyyyMMdd_GMT(date)));
                        log.setGno(gno);
                        log.seteTime(0l);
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
     * Sends the location without a reply handler or callback; the country value is sent as
     * "state".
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
     * Schedules one vote prompt in type "25" chats once payment has passed and forbidden is known.
     * The user must be neither owner nor admin, isVote must be "Y", no prompt may be pending, and
     * the vote interval must have elapsed; the owner or an admin must also have written a row
     * within the last voteMsgSec (default 1200).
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
                    // Times are getSysTimeSecond() / 1000, the same form in which showVoteDialog
                    // stores them. Example: interval 600, last vote 1000 and now 1500 give 500,
                    // which is too soon. With no interval or no earlier vote, voting is allowed.
                    if (forbidden.getVoteInterval() > 0 && lastVoteSec > 0) {
                        if (thisTime - lastVoteSec >= forbidden.getVoteInterval()) {
                            isCanVote = true;
                        } else {
                            isCanVote = false;

                        }
                    } else {
                        isCanVote = true;
                    }
                    // Since an empty value is excluded, "Y".contains matches only "Y".
                    if (!isMain && !isAs && !StringUtils.isEmpty(forbidden.getIsVote()) && "Y".contains(forbidden
                            .getIsVote()) && !isVoted && isCanVote) {
                        //消息判定时间
                        long interval = 1200;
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
                        // limitLts is thisTime minus the interval, in the same units, and
                        // MsgDao.findMsgByLts receives it together with the owner and admin ids.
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
                            // voteSec is in seconds, with a default of 60000 ms; for example,
                            // voteSec 30 waits 30,000 ms.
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

    /**
     * 投票对话框，同时记录本次弹出的时间
     */
    private void showVoteDialog() {
        // Stores the prompt time first, so setupVote's interval counts from when the prompt is
        // shown. Then it replaces any open dialog with the vote dialog, which cannot be cancelled.
        if (!isPauseTask) {
            VoteInterval vote = new VoteInterval();
            vote.setGno(gno);
            vote.setvTime(DateUtil.getSysTimeSecond() / 1000L);
            VoteIntervalDao.save(vote);
            if (myDialog != null) {
                if (myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                myDialog = null;
            }
            myDialog = new AlertDialog.Builder(mContext, R.style.activityDimDialog).create();
            myDialog.show();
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
        // On a reply with a url, isVoted clears and CommonWebAct opens the url with the access
        // token appended. Otherwise forbidden's isVote becomes "N", which stops further prompts,
        // and the dialog closes after 2 s.
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/app/groupLiveRoom/v2/vrm");
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("vt", v);
        HttpUtil.getInstance().HttpPost(rParams, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == 0 && msg.obj != null) {
                    isVoted = false;
                    NxNewsMsg nxMsg = NxNewsMsg.fromJson(msg.obj.toString());
                    if (nxMsg != null && !StringUtils.isEmpty(nxMsg.getUrl())) {
                        Intent webIntent = new Intent(mContext, CommonWebAct.class);
                        webIntent.putExtra("url", nxMsg.getUrl().concat("&access_token=") + LoginDao.getToken());
                        webIntent.putExtra("title", "");
                        mContext.startActivity(webIntent);
                    } else {
                        if (forbidden != null) {
                            forbidden.setIsVote("N");
                        }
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
        return random.nextInt(max) % (max - min + 1) + min;
    }

    private double random_double(double min, double max, int digit) {
        Random random = new Random();
        double d = random.nextDouble() * (max - min) + min;
        return new BigDecimal(d).setScale(digit, 4).doubleValue();
    }

    /**
     * Adds the loading header only when none is shown and the pull header is hidden. A true result
     * tells the caller it may start a page load.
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

    /**
     * Removes the header and clears the flag, so the next time the top is reached another load can
     * start.
     */
    private void removeHeaderLoadingView() {
        if (lv_group != null && headerShowView != null && isLoadingHeaderMore) {
            lv_group.getRefreshableView().removeHeaderView(headerShowView);
            headerShowView.destroyDrawingCache();
            headerShowView = null;
            isLoadingHeaderMore = false;
        }

    }

    /**
     * 类说明：检查是否购买过该群
     */
    static class CheckPaymentHandler extends Handler {
        /**
         * Reply of /chkp. On error "0" it applies the server's admins, name, background, share
         * flag and member count. ep "Y" marks the entry paid and posts a SetupVoteRunnable.
         * Otherwise payment stays required, the price and tips are kept, and the dialog opens only
         * for a price above 0.
         */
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
                        // A body that does not parse ends here, leaving isRequiredPay as onResume
                        // set it.
                        if (group == null) return;
                        if (group != null && !StringUtils.isEmpty(group.getError()) && "0".equals(group.getError())) {

                            act.adminIds = group.getAdminIds();
                            act.gpNm = group.getNm();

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

                            if (group.getPc() > 0 && act.gp != null) {
                                act.gp.setPc(group.getPc());
                                act.modGpNm();                      //显示当前聊天室的人数
                                act.tv_count.setText(act.getString(R.string.lb_gp_group_count, group.getPc()));
                            }
                        }

                        // Runs for any parsed reply, whatever its error code.
                        if (group.getReadCnt() != null && "25".equals(act.gp.getTp())) {
                            act.tv_read_cnt.setText(group.getReadCnt());
                            act.ll_read_cnt.setVisibility(View.VISIBLE);
                        } else {
                            act.ll_read_cnt.setVisibility(View.GONE);
                        }

                        if ("Y".equals(group.getEp())) {
                            act.isRequiredPay = false;
                            GpDao.updatePayment(gno);

                            if (act.gp.getTp() != null && "25".equals(act.gp.getTp()) &&
                                    act.user != null && act.user.getUoid() != null && act.user.getUoid().equals(act.gp.getOid())) {
                                act.saveStartActionTime();
                            }

                            new Handler().post(new SetupVoteRunnable(this, act));

                        } else {
                            act.isRequiredPay = true;
                            act.grpPayAmount = group.getePrice();
                            act.grpPayTip = group.geteTips();
                            act.trainTip = group.getTips();
                            act.trainUrl = group.getTipsUrl();
                            if (act.gp != null) {
                                act.gp.seteTips(group.geteTips());

                            }
                            GpDao.updatePaymentTips(gno, group.geteTips(), group.getTips(), group.getTipsUrl());


                            if (group.getePrice() > 0) {
                                act.showAlertDialog();
                            }
                        }
                    } else if (msg.what == 1 && msg.obj != null) {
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
        /**
         * Reply of /eg or /dg from exitGp. Error "0" deletes the chat locally and finishes through
         * delGpFromDb; anything else shows the server error.
         */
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
                act.isLoading = false;
                DialogUtils.disProgress("GroupChatAct");
            }
        }
    }

    /**
     * Reply of /ugo. Error "0" stores the requested value in forbidden. After any what-0 reply the
     * switch shows the requested value.
     */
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
        /**
         * Reply of /chkSt from checkPdu. respData is stored on the activity, so dealPduAction
         * reads the msg, type and position that the request carried.
         */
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
                            act.respData = (RespData) msg.obj;
                            if (act.respData != null) {
                                PduStatusResult data = PduStatusResult.fromJson(act.respData.getResultJson());
                                if (data != null) {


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
     * 加载商品信息
     *
     * @param msg PDu的消息
     */
    public void loadGoodsData(GMsg msg, LiveAdsPurl purl) {
        // 如果网络不可达，提示网络不可达
        if (mApp.isNetworkConnected()) {
            // Product and owner come from the message's pay info or from an ad's purl. The request
            // needs both and no request in flight; otherwise the busy message is shown. A message
            // that does not parse returns silently.
            String prodId = null;
            String oid = null;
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
            if (!isLoading && prodId != null && oid != null) {
                RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/app/prodNew/v2/gbid");
                params.addBodyParameter("prodId", prodId);
                params.addBodyParameter("oid", oid);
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
        /**
         * Reply of /gNearP. It stores the parsed GroupForbidden and opens the map screen for gp's
         * gno; errors go to handleXcbException.
         */
        WeakReference<GroupChatAct> mFmtReference;

        GetNearByMapData(GroupChatAct actInstance) {
            mFmtReference = new WeakReference<GroupChatAct>(actInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            DialogUtils.disProgress("GroupChatAct");
            GroupChatAct act = mFmtReference.get();
            if (act != null) {
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            Log.i("GroupChatAct", "附近商家=" + msg.obj.toString());
                            GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
                            DialogUtils.disProgress("GroupChatAct");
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

    /**
     * Offers to keep the room before leaving. Cancel leaves through exitGp(true); confirm sends
     * anonymous users to login, and otherwise requests fav "Y" and finishes. The dialog object is
     * reused across calls.
     */
    private void showCollectLive() {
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
                exitGp(true);
            }
        });


        tv_sure.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                collectDialog.dismiss();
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
            isLoading = false;
        }
    }

    /**
     * 上传
     */
    public void startUpload(String gno, int type) {
        // Type 0 starts GroupMsgSendVideoService and any other value ShareCommitService, both with
        // gno.
        Intent i;
        if (type == 0)
            i = new Intent(mContext, GroupMsgSendVideoService.class);
        else
            i = new Intent(mContext, ShareCommitService.class);
        i.putExtra("gno", gno);
        startService(i);
    }


    /**
     * Reports an ad tap for gp's gno without waiting for a reply.
     */
    private void clickAdRecord(String adId) {
        if (gp != null && gp.getGno() != null) {
            RequestParams para = new RequestParams(http_url + "/app/groupLiveRoom/v2/adc");
            para.addBodyParameter("adId", adId);
            para.addBodyParameter("gno", gp.getGno());
            HttpUtil.getInstance().HttpPost(para, null, null);
        }
    }

	

	// 附近商家
	private class GetNearByProData extends Handler {
		/**
		 * Reply of /gCataProd from enterLiveRoomProAct. It stores the parsed forbidden and opens
		 * the product list for lRoom, or enters the room when there are no products.
		 */
		WeakReference<GroupChatAct> mFmtReference;

		GetNearByProData(GroupChatAct act) {
			mFmtReference = new WeakReference<GroupChatAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct act = mFmtReference.get();
			if (null != act && null != msg.obj) {
				switch (msg.what) {
				case 0:
					Log.i("GroupChatAct", "附近商家=" + msg.obj.toString());
					GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
					act.forbidden = gForbidden;
					toProListAct(lRoom.getGno(), lRoom.getOid());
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

	// 加载最新提示文本
	private class LoadTipHandler extends Handler {
		/**
		 * Reply of /gbsm. forbidden is replaced for any chat type, but only type "25" copies the
		 * admins, products, ad timings, map centre and categories and then applies the state
		 * through SetLiveState.
		 */
		WeakReference<GroupChatAct> mFmtReference;

		LoadTipHandler(GroupChatAct act) {
			mFmtReference = new WeakReference<GroupChatAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct act = mFmtReference.get();
			if (null != act && null != msg.obj) {
				switch (msg.what) {
				case 0:
					GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
					act.forbidden = gForbidden;
					if(gForbidden!=null){
						if("25".equals(act.gp.getTp())){
							act.adminIds=gForbidden.getAdminIds();
							act.isAdminHandler();
							act.prods = gForbidden.getProds();
						
							act.prodAdSec = gForbidden.getProdAdSec();
							act.prodAdStartSec = gForbidden.getProdAdStartSec();
							act.isShowProdAd = gForbidden.getIsShowProdAd();
							
							act.map=gForbidden.getRmCenter();
							act.prodCata=gForbidden.getProdCata();
							act.mapCata=gForbidden.getProdMapCata();
							SetLiveState(act.forbidden);
						}
					}
					
					break;
				default:
					break;
				}
			}
		}
	}

	// 加载消息
	private static class LoadHandler extends Handler {
		/**
		 * Reply of /gl with f "N". Non-empty pages go to saveData; isLoading and the progress
		 * clear for every message.
		 */
		WeakReference<GroupChatAct> mFmtReference;

		LoadHandler(GroupChatAct act) {
			mFmtReference = new WeakReference<GroupChatAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct act = mFmtReference.get();
			if (null != act) {
				if (null != msg.obj) {
					switch (msg.what) {
					case 0:
						GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {
									act.saveData(msgResp.getMsgs());
								}
							} else if ("-1".equals(msgResp.getError())) {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							} else {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						}
						break;
					case 1:
						act.handleXcbException(msg.obj);
						break;
					default:
						break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress("GroupChatAct");
			}
		}
	}

	// 更多历史记录(下划刷新)
	private static class LoadOldHandler extends Handler {
		/**
		 * Reply of /gl with f "O". Non-empty pages go to saveOldData; the merge flag, the header
		 * and the pull state reset for every message.
		 */
		WeakReference<GroupChatAct> mFmtReference;

		LoadOldHandler(GroupChatAct act) {
			mFmtReference = new WeakReference<GroupChatAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct act = mFmtReference.get();
			if (null != act) {
				if (null != msg.obj) {
					switch (msg.what) {
					case 0:
						GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
						if (msgResp != null) {
							if ("0".equals(msgResp.getError())) {
								if (msgResp.getMsgs() != null && msgResp.getMsgs().size() > 0) {// 处理数据
									act.saveOldData(msgResp.getMsgs());
								}
							} else if ("-1".equals(msgResp.getError())) {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							} else {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						}
						break;
					default:
						break;
					}
				}
				act.isStartInsertMsgsRunnable = false;
				act.removeHeaderLoadingView();
				act.lv_group.onRefreshComplete();
			}
		}
	}

	// 群消息广播
	protected class MsgReceive extends BroadcastReceiver {
		/**
		 * Every action is ignored once the chat is gone from GpDao, which also finishes the
		 * screen. The MSG_ action for gno reloads new rows, and the audio start and finish actions
		 * keep the screen on during playback and mark the playing row.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("DATA", "有新消息通知");
			if (checkGpIsExist()) {
				if (("com.ourbull.obtrip.action.MSG_" + gno).equals(intent.getAction())) {// 刷新必须是当前群消息
					((ListView) lv_group.getRefreshableView()).setTranscriptMode(1);
					showLastNewMsg();
				} else if ("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction()) || "com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {// 通知播放开始
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 开启屏幕常亮
					String gmid = intent.getStringExtra("gmid");
					if (gmid != null && msgs != null && msgs.size() > 0) {
						for (int ii = 0; ii < msgs.size(); ii++) {
							GMsg msg = msgs.get(ii);
							if (gmid.equals(msg.getGmid())) {
								msg.setIsPlay(1);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				} else if ("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_FINISH".equals(intent.getAction()) || "com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {// 通知播放结束处理
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 关闭屏幕常亮
					String gmid = intent.getStringExtra("gmid");
					if (gmid != null && msgs != null && msgs.size() > 0) {
						int count = msgs.size();
						int ii;
						for (ii = 0; ii < msgs.size(); ii++) {
							GMsg msg = msgs.get(ii);
							if (gmid.equals(msg.getGmid())) {
								DoneAudioDao.saveRecorder(msg.getGmid());
								msg.setIsPlay(0);
								adapter.notifyDataSetChanged();
								break;
							}
						}
						// 自动播放其后的下一条语音
						if (count > (ii + 1)) {
							// ii is the finished row's index, or msgs.size() when no row matched.
							// The first later type "190" row whose audio parses is announced for
							// playback; for example, a row finishing at index 4 of 10 scans
							// indices 5 to 9.
							for (int i = (ii + 1); i < msgs.size(); i++) {
								GMsg gm = msgs.get(i);
								if (gm != null && "190".equals(gm.getTp()) && gm.getMsg() != null) {
									AudioMsg msgAudio = AudioMsg.fromJson(gm.getMsg());
									if (msgAudio != null) {// 获取正常消息
										Intent audioIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_PLAY");
										audioIntent.putExtra("amrUri", msgAudio.getAudio());
										audioIntent.putExtra("gmid", gm.getGmid());
										LocalBroadcastManager.getInstance(mContext).sendBroadcast(audioIntent);
										break;
									}
								}
							}
						}
					}
				} else if ("com.ourbull.obtrip.action.ACTION_FINSH_GROUPCHAT".equals(intent.getAction())) {// 关闭群聊
					finish();
				} else if ("com.ourbull.obtrip.action.ACTION_XCB_NX_YEAR_PAY".equals(intent.getAction())) {// 重新获取消息
					Intent msg = new Intent(mContext, GroupMsgReceiveService.class);
					msg.putExtra("gno", gno);
					startService(msg);
				} else if ("com.ourbull.obtrip.action.ACTION_GP_UPDATA_NICKNAME".equals(intent.getAction())) {// 更新昵称
					adapter.notifyDataSetChanged();
				} else if ("ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST".equals(intent.getAction())) {// 提示文本设置
					String forbidden_type = intent.getStringExtra("creatorOnly");
					if ("25".equals(gp.getTp())) {
						setTipState(forbidden_type);
					}
				} else if ("com.ourbull.obtrip.action.ACTION_MSG_SINGLE_PIC".equals(intent.getAction())) {// 继续发图片
					isKeepGoing = "YES";
				}else if ("com.ourbull.obtrip.action.ACTION_FAN_DISA_SENDMSG".equals(intent.getAction())) {// 退出群
					PushContent pushC=PushContent.fromJson(intent.getStringExtra("msg"));
					// Leaves the chat when the pushed content equals this gno and the screen is
					// still alive.
					if(pushC!=null && !StringUtils.isEmpty(pushC.getContent()) && gp.getGno().equals(pushC.getContent())&&!isDestroyed){
						exitGp(true);
					}
					
				} else if ("com.ourbull.obtrip.action.ACTION_LOCATED_CHINA".equals(intent.getAction())) {// 发送定位
					LocationData ltsLocation = LocationDataDao.getLatestLocation();
					if (ltsLocation != null) {
						sendLoaction(ltsLocation);
					}
				} else if ("ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST".equals(intent.getAction())) {// 加好友
					String addUserStatus = intent.getStringExtra("addUserStatus");
					if (forbidden != null && addUserStatus != null)
						forbidden.setAddUserStatus(addUserStatus);
				} else if ("ACTION_LIVE_ROOM_SETTING_ADMINS_ST".equals(intent.getAction())) {// 设置管理员
					List<String> newAdminIds=(ArrayList<String>) intent.getSerializableExtra("adminIds");
					if(newAdminIds!=null){
						// New admin ids replace the list, and both role flags are recomputed.
						adminIds=newAdminIds;
						isAdminHandler();
					}
				} else if ("com.ourbull.obtrip.action.ACTION_NO_PERMISSION".equals(intent.getAction())) { //权限不够
					int pms=intent.getIntExtra("pms",0);
					PermissionUtils.showPermissionMsg(mContext, pms);
				} else if ("com.ourbull.obtrip.action.ACTION_UPDATE_SELECT".equals(intent.getAction())) {// 同步选中状态
					String gmid = intent.getStringExtra("gmid");
					if (gmid != null && msgs != null && msgs.size() > 0) {
						for (int ii = 0; ii < msgs.size(); ii++) {
							GMsg msg = msgs.get(ii);
							if (gmid.equals(msg.getGmid())) {
								// 设置已选中
								msg.setIsSelected("Y");
								
								// Builds a GMsgBest copy of the row with isSelected "Y" and stores
								// it; only the first row with that gmid is used.
								GMsgBest msgBest=new GMsgBest();
								msgBest.setBf(msg.getBf());
								msgBest.setCol(msg.getCol());
								msgBest.setFvr(msg.getFvr());
								msgBest.setGlts(msg.getGlts());
								msgBest.setGmid(msg.getGmid());
								msgBest.setGno(msg.getGno());
								msgBest.setGpType(msg.getGpType());
								msgBest.setIco(msg.getIco());
								msgBest.setImg(msg.getImg());
								msgBest.setIsBs(msg.getIsBs());
								msgBest.setIsReq(msg.getIsReq());
								msgBest.setIsVl(msg.getIsVl());
								msgBest.setLeft(msg.getLeft());
								msgBest.setLts(msg.getLts());
								msgBest.setMid(msg.getMid());
								msgBest.setMsg(msg.getMsg());
								msgBest.setNm(msg.getNm());
								msgBest.setOid(msg.getOid());
								msgBest.setOrgTags(msg.getOrgTags());
								msgBest.setRank(msg.getRank());
								msgBest.setRlts(msg.getRlts());
								msgBest.setRps(msg.getRps());
								msgBest.setSid(msg.getSid());
								msgBest.setSt(msg.getSt());
								msgBest.setTags(msg.getTags());
								msgBest.setTitle(msg.getTitle());
								msgBest.setTp(msg.getTp());
								msgBest.setUlts(msg.getUlts());
								msgBest.setVer(msg.getVer());
								msgBest.setIsAdmin(msg.getIsAdmin());
								msgBest.setIsSelected("Y");
								
								//保存精彩
								MsgBestDao.saveGmsg(msgBest);
								
								break;
							}

						}
					}
				} else if ("com.ourbull.obtrip.action.ACTION_UPDATE_SELECT_DEL".equals(intent.getAction())) {// 同步取消选中
					String gmid = intent.getStringExtra("gmid");
					if (gmid != null && msgs != null && msgs.size() > 0) {
						for (int ii = 0; ii < msgs.size(); ii++) {
							GMsg msg = msgs.get(ii);
							if (gmid.equals(msg.getGmid())) {
								msg.setIsSelected("N");
								break;
							}
						}
					}
				} else if ("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_FINISH".equals(intent.getAction())) {// 播放下载完成的视频
					GMsg gMsg = (GMsg) intent.getSerializableExtra("msg");
					String file = intent.getStringExtra("filePath");
					String type = intent.getStringExtra("type");
					// Opens the downloaded file in VideoPlaySurfaceAct, with the type defaulting
					// to SMALL_VIDEO.
					adapter.notifyDataSetChanged();
					Intent videoIntent =new Intent(GroupChatAct.this,VideoPlaySurfaceAct.class);
					videoIntent.putExtra("url", file);
					if(!StringUtils.isEmpty(type)){
						videoIntent.putExtra("type", type);
					}else{
						videoIntent.putExtra("type", "SMALL_VIDEO");
					}
					videoIntent.putExtra("msg",gMsg);
					startActivity(videoIntent);
				}
			}
		}
	}
	

	/**
	 * 广播接收者
	 */
	protected class MyReceive extends BroadcastReceiver {

		/**
		 * Pending sends follow one pattern. A SENDING action appends the row with committing true
		 * and maps its tmpid. The SENT action puts the server row into that position, maps its
		 * gmid and drops the tmpid, or appends the row when the tmpid is unknown. Each SENT path
		 * then updates gp and restarts GroupReceiveService.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!checkGpIsExist()) return;
			if ("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG".equals(intent.getAction())) {// 分享社群消息
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				// Only rows for this gno are added, shown as still sending.
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size()); 
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}else if ("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_NEWS".equals(intent.getAction())) {// 分享动态
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size()); 
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}else if("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG".equals(intent.getAction())){// 分享社群异步发送消息
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				String tmpid=intent.getStringExtra("tmpid");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					if(!StringUtils.isEmpty(tmpid)){
						if(msgTmpIndex.containsKey(tmpid)){
							int index=msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							if(index!=-1&&index<msgs.size()){
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
							// The spinner timer is stopped only when the tmpid was still pending.
							cancelLoadCount(tmpid);
						}else{
							msgIndex.put(msg.getGmid(), msgs.size());
							msgs.add(msg);
						}
					}else{
						msgIndex.put(msg.getGmid(), msgs.size());
						msgs.add(msg);
						((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
					adapter.notifyDataSetChanged();
				}
				updateGpLts();
				Intent i=new Intent(mContext, GroupReceiveService.class); 
				i.putExtra("gno", gp.getGno());
				mContext.startService(i);
			}else if ("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE_NAME".equals(intent.getAction())) {// 修改圈子名
				String gno=intent.getStringExtra("gno");
				String nm=intent.getStringExtra("nm");
				if(gp!=null&&!StringUtils.isEmpty(gp.getGno())&&gp.getGno().equals(gno)){
					gp.setNm(nm);
					modGpNm();
				}
			}// 打赏
			else if("com.ourbull.obtrip.action.ACTION_GP_DID_GROUP_PAY".equals(intent.getAction())){
				// A completed payment closes the open paid-entry dialog.
				if(myDialog!=null&&myDialog.isShowing()){
					myDialog.dismiss();
					myDialog=null;
				}
			}
			else if("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_AUDIO".equals(intent.getAction())){// 异步发送音频开始
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				if(msg!=null){
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size()); 
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					//直接发送
					Intent ai=new Intent(mContext, GroupMsgSendAudioService.class); 
					ai.putExtra("gno", msg.getGno());
					mContext.startService(ai);
				}
			}else if("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_AUDIO".equals(intent.getAction())){// 异步发送音频完成
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				String tmpid=intent.getStringExtra("tmpid");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					if(!StringUtils.isEmpty(tmpid)){
						if(msgTmpIndex.containsKey(tmpid)){
							int index=msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							if(index!=-1&&index<msgs.size()){
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
						}else{
							msgIndex.put(msg.getGmid(), msgs.size());
							msgs.add(msg);
						}
					}
					adapter.notifyDataSetChanged();
				}
				updateGpLts();
				Intent i=new Intent(mContext, GroupReceiveService.class); 
				i.putExtra("gno", gp.getGno());
				mContext.startService(i);
			}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			    // When NetUtils reports a network type above 0, pending audio sends are retried 5
			    // s later.
			    if(NetUtils.getNetworkType(mContext)>0){
		        	//发送消息服务 
		        	new Handler().postDelayed(new Runnable(){
		        	    public void run() {
		        			//直接发送
			        		Intent ai=new Intent(mContext, GroupMsgSendAudioService.class); 
			        		ai.putExtra("gno", gp.getGno());
			        		mContext.startService(ai);
		        	    } 
		        	 }, 5000);	
		        }
			}else if(("ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_"+gp.getGno()).equals(intent.getAction())){//分享直播室
				String sGno = intent.getStringExtra("gno");
				if(!TextUtils.isEmpty(sGno)){
					shareLRtoGroup(sGno);
				}
			}else if("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_VIDEO".equals(intent.getAction())){// 异步视频发送开始
				Log.i("GroupChatAct","视频发送请求");
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				if(msg!=null){
					msg.setCommitting(true);
					msgTmpIndex.put(msg.getTmpid(), msgs.size()); 
					msgs.add(msg);
					adapter.notifyDataSetChanged();
					((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}else if("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS".equals(intent.getAction())){// 异步发送视频进度
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				if(msg!=null){
					if(!StringUtils.isEmpty(msg.getTmpid())){
						if(!msgTmpIndex.containsKey(msg.getTmpid())){
							msgTmpIndex.put(msg.getTmpid(), msgs.size()); 
							msgs.add(msg);
						}else{
							int index=msgTmpIndex.get(msg.getTmpid());
							if(index<msgs.size())msgs.set(index, msg);
						}
					}
					adapter.notifyDataSetChanged();
					// The "tmp" cache remembers the tmpid the list last scrolled to. The first
					// progress update for a new upload switches the list to always-scroll; later
					// updates for the same tmpid leave the scroll mode alone.
					String tmpid=mApp.getCacheString("tmp");
					if(tmpid==null){
						mApp.saveCache("tmp", msg.getTmpid());
						String tmp=mApp.getCacheString("tmp");
						if(tmp!=null&&tmp.equals(msg.getTmpid())){
							((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						}
					}else if(msg.getTmpid()!=null&&msg.getTmpid().equals(tmpid)){
					}else{
						mApp.saveCache("tmp", msg.getTmpid());
						((ListView)lv_group.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					}
				}
			}else if("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENT_VIDEO".equals(intent.getAction())){// 异步发送视频完成
				Log.i("GroupChatAct","视频发送完成");
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				String tmpid=intent.getStringExtra("tmpid");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					if(!StringUtils.isEmpty(tmpid)){
						if(msgTmpIndex.containsKey(tmpid)){
							int index=msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							if(index!=-1&&index<msgs.size()){
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
						}else{
							msgIndex.put(msg.getGmid(), msgs.size());
							msgs.add(msg);
						}
					}
					adapter.notifyDataSetChanged();
				}
				updateGpLts();
				Intent i=new Intent(mContext, GroupReceiveService.class); 
				i.putExtra("gno", gp.getGno());
				mContext.startService(i);
			}else if(("com.ourbull.obtrip.action.ACTION_GROUP_DISMISS"+gp.getGno()).equals(intent.getAction())){
				//转发解散群广播
				Intent broadGroupIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_DISMISS"+gp.getGno());
				mContext.sendBroadcast(broadGroupIntent);
				DialogUtils.showMessage(mContext,getString(R.string.lb_no_gp_men));
				finish();
			}else if("com.ourbull.obtrip.action.ACTION_LIVE_ANCHOR_SERVICE".equals(intent.getAction())){
				// Finds the newest non-virtual row written by the owner or any admin. If it is
				// within prodAdSec seconds of now, the stored virtual row is replaced with a new
				// random product. Example: prodAdSec 300 and a row 100,000 ms old give 100,000 <
				// 300,000, so a product is shown; with no owner oid, temp stays 0 and the test
				// fails.
				long temp = 0;
				if(gp!=null&&gp.getOid()!=null){
					GMsg gpMsg = MsgDao.getLastestMsgExceptVir(gno, gp.getOid());
					temp = gpMsg!=null?gpMsg.getLts():0;
					if(adminIds!=null&&adminIds.size()>0){
						for(String oid:adminIds){
							GMsg adMsg = MsgDao.getLastestMsgExceptVir(gno, oid);
							if(adMsg!=null&&temp<adMsg.getLts()){
								temp = adMsg.getLts();
							}
						}
					}
				}
				if((System.currentTimeMillis()-temp)<(prodAdSec*1000)){
					MsgDao.delNewsMsg("virtual_id");
					showVirtualMsg(prods);
				}
			}else if("com.ourbull.obtrip.action.ACTION_GROUP_EDIT_BG".equals(intent.getAction())){
				String bg = intent.getStringExtra("bg");
				if(!StringUtils.isEmpty(bg))ImageLoader.getInstance().displayImage(bg, iv_bg, ImageUtil.getLiveBgOptionsInstance());
			}
		}
	}

	/**
	 * Reply of /fav. Error "0" stores fav in forbidden and shows a toast, except while isLive is
	 * set from the intent, in which case isLive is cleared instead. toExitLive runs for every
	 * what-0 reply that has a body.
	 */
	private static class SetFavHandler extends Handler { 
        WeakReference<GroupChatAct> mFmtReference; 
        SetFavHandler(GroupChatAct act) { 
            mFmtReference = new WeakReference<GroupChatAct>(act); 
        } 
        @Override 
        public void handleMessage(Message msg) { 
        	GroupChatAct act = mFmtReference.get();  
            if (act!=null) { 
            	RespData rqdata=null; 
            	if (msg.obj != null) {
            	switch (msg.what) {
				case 0:
					rqdata = (RespData) msg.obj;
					if (rqdata != null) {
						EntityData data=EntityData.fromJson(rqdata.getResultJson());
						if(data!=null){
							if("0".equals(data.getError())){
								if(act.forbidden!=null) act.forbidden.setFav(rqdata.getReqId());
								if(StringUtils.isEmpty(act.isLive)){
									if("Y".equals(rqdata.getReqId())){
										DialogUtils.showMessage(act,act.getString(R.string.lb_collect_success));
									}else if("N".equals(rqdata.getReqId())){
										DialogUtils.showMessage(act,act.getString(R.string.lb_cancel_collect_success));
									}
								}else{
									act.isLive = null;
								}
							}else{
								DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
							}
							
						}else{
							DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
						}
					}else{
						DialogUtils.showMessage(act,act.getString(R.string.msg_err_server));
					}
					break;
				case 1:
					act.handleXcbMessage(msg.obj);
					break;
				}
            	}
            	if(rqdata!=null) act.toExitLive(rqdata.getReqId());
            	DialogUtils.disProgress("GroupChatAct");
            }  
        } 
    } 

	/**
	 * Reply carrying a sent message. On "0" the server row takes reqId as its tmpid, and gno when
	 * it has none, is stored, and is queued through addNewMsgToList with isMoveLastItem set so the
	 * list scrolls to it.
	 */
	private static class SendRpHandler extends Handler {
		WeakReference<GroupChatAct> mFmtReference;

		SendRpHandler(GroupChatAct fmt) {
			mFmtReference = new WeakReference<GroupChatAct>(fmt);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct fmt = mFmtReference.get();
			if (fmt!=null&& msg.obj != null) {
				fmt.respData = (RespData) msg.obj;
				GMsg rpMsg;
				switch (msg.what) {
				case 0:
					rpMsg=GMsg.fromJson(fmt.respData.getResultJson());
					if(rpMsg!=null){
						if("0".equals(rpMsg.getError())){
							if(!StringUtils.isEmpty(fmt.respData.getReqId())) rpMsg.setTmpid(fmt.respData.getReqId());
							if(StringUtils.isEmpty(rpMsg.getGno())) rpMsg.setGno(fmt.gno);
							MsgDao.saveGmsg(rpMsg);
							List<GMsg> msgs=new ArrayList<GMsg>();
							msgs.add(rpMsg);
							fmt.isMoveLastItem=true;
							fmt.addNewMsgToList(msgs);
						}else if("-1".equals(rpMsg.getError())){
							DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
							if(!StringUtils.isEmpty(rpMsg.getError_description())) Log.e("DATA", "sendRpHandler=Error=>"+rpMsg.getError_description());
						}else{
							DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
						}
					}else{
						DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
					}
					break;
				case 1:
					DialogUtils.showMessage(fmt, fmt.getString(R.string.msg_err_server));
					break;
				}
			}
			DialogUtils.disProgress("GroupChatAct");
		}
	}
	
	/**
	 * On "0", restarts GroupMsgReceiveService with justLoading for the gno in the reply and
	 * confirms the share.
	 */
	private static class ShareLiveRoomHandler extends Handler {
		WeakReference<GroupChatAct> mFmtReference;

		ShareLiveRoomHandler(GroupChatAct act) {
			mFmtReference = new WeakReference<GroupChatAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct act = mFmtReference.get();
			if (act!=null) {
				GMsg gm;
				if(msg.obj!=null){
				switch (msg.what) {
				case 0:
					gm=GMsg.fromJson(msg.obj.toString());
					if(gm!=null){
						if("0".equals(gm.getError())){
							String gno = gm.getGno();
							Intent msgIntent = new Intent();  
				      	  	msgIntent.setClass(act, GroupMsgReceiveService.class);  
				      	  	msgIntent.putExtra("justLoading", true);
				      	  	msgIntent.putExtra("gno", gno);
				      	  	act.startService(msgIntent);
							DialogUtils.showMessage(act, act.getString(R.string.lb_recommend_success));
						}else{
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						}
					}else{
						DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
					}
					break;
				case 1:
					act.handleXcbMessage(msg.obj);
					break;
				}
				}
				act.isLoading=false;
				DialogUtils.disProgress("GroupChatAct");
			}
		}
	}

	
	/**
	 * The yes button disables itself and sends "L", and no sends "D". Exit clears isVoted, so
	 * setupVote may schedule another prompt.
	 */
	class showVoteDialogOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_vote_b_yes:
				iv_vote_b_yes.setBackgroundResource(R.drawable.icon_vote_yes_p_1);
				tv_vote_tip.setText(R.string.lb_vote_tip_y);
				iv_vote_b_yes.setEnabled(false);
				sendVote("L");
				break;
			case R.id.iv_vote_b_no:
				sendVote("D");
				break;
			case R.id.tv_vote_exit:
				isVoted=false;
				if(myDialog!=null&&myDialog.isShowing()){
					myDialog.dismiss();
				}
				myDialog=null;
				break;

			default:
				break;
			}
			
		}
	}
}
