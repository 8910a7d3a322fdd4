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

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.xutils.http.RequestParams;

/**
 * Suppresses lint warnings for calls to APIs newer than the minimum SDK, so such calls need their
 * own version checks.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {

    public static final String TAG = "GroupChatAct";
    public static final String POPUP_TAG = "POPUP_GUIDE_TAG";
    public static final String NEW_MSG_ULTS_TAG = "/app/groupMsg/v2/gl_";
    public static final String OLD_MSG_ULTS_TAG = "/app/groupMsg/v2/gl_old_";
    public static final String OLD_MSG_LTS_TAG = "/app/groupMsg/v2/gl_updata_old_";
    public LoginUser user;
    public String gno;
    public String gpNm;
    public XcbGp gp;
    private int currentNum;
    public List<String> adminIds;
    List<GMsg> msgs;
    List<GMsg> msgsDb;
    Map<String, Integer> msgIndex;
    Map<String, Integer> msgTmpIndex;
    public boolean isSingleChat = false;
    ComparatorMsg comparator = new ComparatorMsg();
    /**
     * Orders messages by getLts() ascending, so the oldest comes first.
     */
    class ComparatorMsg implements Comparator<GMsg> {
        @Override
        public int compare(GMsg lhs, GMsg rhs) {
            // Uses an explicit three-way comparison rather than subtraction, so large values
            // cannot overflow. Equal values return 0.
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
    private int visibleFirstIndex;
    private int visibleLastIndex;
    private int visibCount;
    TextView tv_train_tips;

    /**
     * Set while a request is in flight. Each response handler clears it, on success as well as on
     * failure.
     */
    private boolean isLoading = false;
    private int totleSize = 0;
    public boolean isMoveLastItem = false;
    private boolean isStartInsertMsgsRunnable = false;

    /**
     * Refreshes the list on the main thread. When isMoveLastItem is set, ALWAYS_SCROLL makes the
     * list jump to the newest row as rows arrive. Nothing here resets that mode afterwards.
     */
    private Handler refMsgsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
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
     * Number of messages per page.
     */
    public static final int PAGE_ITEM_CNT = 20;
    private List<List<GMsg>> insertMsgs;
    public ArrayMap<String,LoadTimeCount> countMap;
    public List<PicWall> sPiclist;
    public Map<String,Integer> sPicIdexMap;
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
    public GroupForbidden forbidden;
    private LRoom lRoom;
    public boolean isAnthor = false;
    public boolean isAdmin = false;
    private View view_l;
    private String beFromWeb;
    private String gpBg;
    private String isShare = "N";
    private String trainUrl;
    private String trainTip;
    private String title;
    private GMsg newMsg;
    MyProgressDialog progressDialog;
    private List<XcbGoods> prods = new ArrayList<>();
    private List<String> prodCata = new ArrayList<>();
    private List<String> mapCata = new ArrayList<>();
    boolean isDelete = false;
    private boolean isRequiredPay = true;
    private int mShowMorePopupWindowHeight;
    private double grpPayAmount = 0.0;
    private boolean beGuideView = false;

    GetNearByMapData getNearByMapData = new GetNearByMapData(this);
    ExitGpHandler exitGpHandler = new ExitGpHandler(this);
    CreatorOnlyHandler creatorOnlyHandler = new CreatorOnlyHandler(this);
    SetFavHandler setFavHandler = new SetFavHandler(this);
    ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);
    SendRpHandler sendRpHandler = new SendRpHandler(this);
    LoadHandler getMsgHandler = new LoadHandler(this);
    LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);
    private Handler voteHandler = null;
    private Runnable voteRunnable = null;
    private boolean isVoted = false;
    int dbSize = 0;

    private String isKeepGoing = "NO";

    private String delSys = null;

    MsgReceive msgReceiver;
    MyReceive myReceiver;
    private static final String FIRST_LIVE_ROOM_CHAT_TAG = "FIRST_LIVE_ROOM_CHAT_TAG";
    private boolean isExitLive = false;

    private boolean isLocating = false;

    GetNearByProData getNearByProData = new GetNearByProData(this);

    /**
     * what 0 carries group JSON. what 1 is passed to handleXcbMessage.
     */
    private Handler getGroup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                switch (msg.what) {
                    case 0:
                        XcbGp gf = XcbGp.fromJson(msg.obj.toString());
                        if ("0".equals(gf.getError())) {
                            // Saves the group only when no local record exists, so a stored record
                            // is never overwritten here.
                            XcbGp old = GpDao.getXcbGp(gf.getGno());
                            if (old == null) {
                                GpDao.saveXcbGp(gf);
                            }
                            // Local broadcast, so only receivers inside this app see the update.
                            Intent groupIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
                            groupIntent.putExtra("gno", gf.getGno());
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
                            DialogUtils.disProgress(TAG);
                            // On success isLoading is left set, because this screen is finished
                            // and reopened for the same gno instead of being reused.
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
    /**
     * Opens the payment screen only when the error code is "0". isLoading is cleared for every
     * message, including ones with no payload.
     */
    @SuppressLint("HandlerLeak")
    private Handler didGroupPaymentOrderHanlder = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                DialogUtils.disProgress(TAG);
                Payment pay = Payment.fromJson(msg.obj.toString());
                if ("0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    // Starts the payment screen in a new task.
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payIntent);
                }
            }
            isLoading = false;

        }

    };
    /**
     * Ignores the message content. It marks the group inactive, deletes all its local messages and
     * broadcasts the deletion. It then tells GroupReceiveService to mark the group read and closes
     * this screen.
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
            // Reads the gno from gp, so gp must be non-null when this runs.
            it.putExtra("gno", gp.getGno());
            it.putExtra("read", "read");
            mContext.startService(it);
            finish();
        }

    };

    ChkPduStaHandler chkPduStaHandler = new ChkPduStaHandler(this);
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
                                // The fragment is created and added only once. Later "0" responses
                                // just show its bottom board again.
                                if (sendMsgpushFmt == null) {
                                    sendMsgpushFmt = new SendMsgPushFmt();
                                    transaction.add(R.id.ll_main_content, sendMsgpushFmt);
                                    // Commits even after the state has been saved. This avoids an
                                    // IllegalStateException, but the change can be lost if the
                                    // activity is recreated. A FragmentTransaction can be
                                    // committed only once, and this path runs only once.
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
    private String lts;
    View headerShowView = null;
    private boolean isLoadingHeaderMore = false;

    /**
     * On success, this makes sure a local group record keyed by the product id exists. It then
     * reopens this screen for that id with the goods attached.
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
                            // Creates a record with these defaults only when none is stored yet.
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
                            // Changes only the in-memory object. An already stored record is not
                            // re-saved here.
                            xcbGp.setOtp("BS");
                            // Waits 500 ms before finishing and restarting.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    Intent intent = new Intent(mContext, GroupChatAct.class);
                                    // The product id doubles as the gno of the reopened screen.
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
        // Network and file I/O, so it must run off the main thread, where Android rejects network
        // calls.
        @Override
        public void run() {
            try {
                // Does nothing unless both the background URL and gno are non-empty.
                if (!StringUtils.isEmpty(gpBg) && !StringUtils.isEmpty(gno)) {
                    File imgRoot = new File(Const.IMG_SAVE_PATH);
                    if (!imgRoot.exists()) {
                        imgRoot.mkdirs();
                    }
                    // One file per group. For example, gno "123" gives gp_123.jpg.
                    File imgFile = new File(imgRoot, "gp_" + gno + ".jpg");
                    // Deletes any old file first, so the download fully replaces it.
                    if (imgFile.exists()) {
                        imgFile.delete();
                    }
                    URL dUrl = new URL(gpBg);
                    URLConnection con = dUrl.openConnection();
                    InputStream inputStream = con.getInputStream();
                    byte[] buffer = new byte[2048];
                    OutputStream output = new FileOutputStream(imgFile);
                    int len;
                    // Copies in 2048-byte chunks until read() returns -1 at end of stream.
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
    org.xutils.common.Callback.Cancelable canceable;
    RespData respData;
    private String selectedOpen = "N";
    private String grpPayTip;
}
