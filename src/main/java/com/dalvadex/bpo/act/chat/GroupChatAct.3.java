package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.MainAct;
import com.dalvadex.bpo.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.bpo.act.chat.liveroom.setting.LiveRoomSettingAct;
import com.dalvadex.bpo.act.chat.send.SendMsgPushFmt;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.contacts.publics.PublicInfoAct;
import com.dalvadex.bpo.act.gpsetting.GpSettingAct;
import com.dalvadex.bpo.act.gpsetting.GpSingleSettingAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.reward.RewardDetailAct;
import com.dalvadex.bpo.db.ContactDao;
import com.dalvadex.bpo.db.UserProfileDao;
import com.dalvadex.bpo.model.contacts.Contact;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.utils.AutoHorizontalScrollTextView;
import com.dalvadex.bpo.utils.DisplayUtil;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.LoadTimeCount;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group chat screen.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
    public XcbGp gp;
    XcbGoods goods;
    public GroupForbidden forbidden;

    private int visibleFirstIndex;
    private int visibCount;
    private int visibleLastIndex;
    private boolean isLoading = false;
    private boolean isLoadingHeaderMore = false;

    private PullToRefreshListView lv_group;

    public String gpNm;
    List<GMsg> msgs;
    private int totleSize = 0;

    Map<String, Integer> msgIndex;
    Map<String, Integer> msgTmpIndex;
    Map<String, Integer> tMsgIndex;
    Map<String, Integer> tMsgTmpIndex;

    public ArrayMap<String, LoadTimeCount> countMap;
    public List<PicWall> sPiclist;
    public Map<String, Integer> sPicIdexMap;

    private SendMsgPushFmt sendMsgpushFmt;
    private AutoHorizontalScrollTextView tv_title;
    private ImageView iv_right, iv_chat_rwd;

    private TextView tvSwitch, tvTip;
    private View vDivider;

    MyReceive myReceiver;
    MsgReceive msgReceiver;

    private FragmentManager fragmentManager;

    private RelativeLayout rl_live_ad;
    private RelativeLayout rlBottom, rl_bs_bottom;
    private RelativeLayout rlTip;
    private FragmentTransaction transaction;
    private ImageView ivSendRed;
    private ImageView ivSendReward;
    private ImageView ivShare;
    private ImageView iv_collect, iv_close_ad;
    private ImageView iv_left;
    private View view_l;
    private ImageView iv_seal;
    private ImageView iv_share_master;
    private TextView tv_count;

    private LinearLayout ll_bg;
    private ImageView iv_bg;
    private RoundAngleFImageView rv_ad;
    private TextView tv_goods_price;
    private TextView tv_goods_no_price;
    private TextView tv_buy;
    private LinearLayout ll_goods_introduce;
    private ImageView iv_goods_img;
    private TextView tv_goods_intro;
    private TextView tv_goods_post_fee;
    private TextView tv_goods_store;
    private TextView tv_goods_price_intro;

    private LinearLayout ll_read_cnt;
    private TextView tv_read_cnt;

    private String title;
    public boolean isSingleChat = false;
    private boolean isExitLive = false;

    public LoginUser user;
    GpChatAdapter adapter;

    public String gno;

    private int currentNum;
    private List<List<GMsg>> insertMsgs;
    private boolean isDestroyed;
    public String token_type = null;
    private String beFromWeb;

    public boolean isBuyer = false;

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

        lv_group = (PullToRefreshListView) findViewById(R.id.lv_group);
        lv_group.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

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
                boolean noChange = visibleLastIndex < msgs.size() || isLoading
                        || isTop;
                if (!noChange)
                    return;
                // Reaching the top loads older messages
                if (isTop && !isLoadingHeaderMore) {
                    if (addHeaderLoadingView()) {
                        addBeforeData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                visibleFirstIndex = arg1;
                visibCount = arg2;
                visibleLastIndex = visibleFirstIndex + visibCount + 5;
            }
        });

        lv_group.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (lv_group.isHeaderShown() && !isLoadingHeaderMore) {
                    addBeforeData();
                }

            }
        });

        if (user == null) {
            user = UserProfileDao.getLoginUserInfo();
        }
        msgs = new ArrayList<GMsg>();
        adapter = new GpChatAdapter(mApp, this, msgs, user);
        lv_group.setAdapter(adapter);

        msgIndex = new HashMap<String, Integer>();
        msgTmpIndex = new HashMap<String, Integer>();
        tMsgIndex = new HashMap<String, Integer>();
        tMsgTmpIndex = new HashMap<String, Integer>();
        insertMsgs = new ArrayList<List<GMsg>>();

        countMap = new ArrayMap<String, LoadTimeCount>();
        sPiclist = new ArrayList<PicWall>();
        sPicIdexMap = new HashMap<String, Integer>();

        showData();
        if (totleSize == 0) {
            loadData();
        }


        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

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
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(myReceiver, filter);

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


        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();
    }


}
