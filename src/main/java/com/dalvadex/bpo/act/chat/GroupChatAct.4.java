package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.chat.location.AmapLocationGoodsAct;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.act.redpaper.RedPaperAct;
import com.dalvadex.bpo.act.reward.SendRewardAct;
import com.dalvadex.bpo.db.ContactDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.contacts.Contact;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.goods.XcbGoodsMap;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.FriendsReceiveService;
import com.dalvadex.bpo.service.GroupMsgSendAudioService;
import com.dalvadex.bpo.service.GroupMsgSinglePicCommitService;
import com.dalvadex.bpo.service.LocatedFromAmapService;
import com.dalvadex.bpo.service.MsgBtnStateService;
import com.dalvadex.bpo.service.ShareCommitService;
import com.dalvadex.bpo.service.ShareNewsCommitService;
import com.dalvadex.bpo.utils.AutoHorizontalScrollTextView;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.http.RequestParams;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
    public List<String> adminIds;
    public GroupForbidden forbidden;
    public String gno;
    XcbGoods goods;
    public XcbGp gp;
    public String gpNm;
    private String http_url;
    private LRoom lRoom;
    private PullToRefreshListView lv_group;
    XcbGoodsMap map;
    private AlertDialog myDialog;
    RequestParams params;
    MyProgressDialog progressDialog;
    RespData respData;
    private TextView tvSwitch;
    private TextView tvTip;
    private AutoHorizontalScrollTextView tv_title;
    public LoginUser user;
    private boolean isLoading = false;
    private boolean isLocating = false;
    private List<XcbGoods> prods = new ArrayList<XcbGoods>();
    private List<String> prodCata = new ArrayList<String>();
    private List<String> mapCata = new ArrayList<String>();
    private String isShare = "N";
    GetNearByMapData getNearByMapData = new GetNearByMapData(this);
    ExitGpHandler exitGpHandler = new ExitGpHandler(this);
    LoadTipHandler getTipHandler = new LoadTipHandler(this);
    CreatorOnlyHandler creatorOnlyHandler = new CreatorOnlyHandler(this);
    SetFavHandler setFavHandler = new SetFavHandler(this);
    ShareLiveRoomHandler shareLRHandler = new ShareLiveRoomHandler(this);

    /**
     * changeSelected is only added when forbidden is set. The cast needs adminIds to be a
     * Serializable list, and a null list goes in as a null extra.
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

    public void entoGoods() {
        if (prods != null) {
            Intent i = new Intent(this, XcbGoodsChatAct.class);
            Bundle bundle = new Bundle();
            if (gp != null) {
                bundle.putString("gno", gp.getGno());
                bundle.putString("oid", gp.getOid());
            }

            // This local shadows the lRoom field, and the field is left unchanged.
            LRoom lRoom = new LRoom();
            lRoom.setGno(gp.getGno());
            lRoom.setIsService(gp.getIsService());
            lRoom.setNm(gp.getNm());

            // Only non-null values are put in the bundle, so the receiving screen sees missing
            // keys for absent ones.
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
     * The lists come from forbidden, not from the fields of the same name, so forbidden must be
     * set. gno and oid are only added when the group exists in the local database.
     */
    private void toMapAct(String gno) {
        List<XcbGoods> prods = forbidden.getProds();
        List<String> prodCata = forbidden.getProdCata();
        List<String> mapCata = forbidden.getProdMapCata();
        // The progress dialog tagged "GroupChatAct" is dismissed before the map screen opens.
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
     * Joins the names with commas and no trailing separator, e.g. names A and B give "A,B". An
     * empty list gives "" and a null list gives null.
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
            // A non-numeric cached value makes parseInt throw NumberFormatException. The stored
            // value goes "1", "2", "3" and then stays at 3.
            int time = Integer.parseInt(mApp.getCacheString("FIRST_LIVE_ROOM_CHAT_TAG"));
            if (time < 3) {
                mApp.saveCache("FIRST_LIVE_ROOM_CHAT_TAG", String.valueOf(time + 1));
            }
        }
    }

    /**
     * The dialog is shown before setContentView on its window, because AlertDialog installs its
     * own content on show and would replace an earlier layout. Cancel also closes this activity,
     * while confirm only starts the request.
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
        // isLoading is shared with shareLRtoGroup, so either request blocks the other until the
        // flag is cleared. A second tap meanwhile shows msg_err_600.
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                if (isExit) {
                    params = new RequestParams(http_url + "/app/group/v2/eg");
                } else {
                    params = new RequestParams(http_url + "/app/group/v2/dg");
                }
                // Without a gno the request is still posted, just without the gno parameter.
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
     * Deletion and the broadcast run on the HTTP executor, and finish() does not wait for them.
     * The background code reads gp, so gp must still be non-null when it runs.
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

    private void getTipTask() {
        // Advert state is cached per group, keyed by the prefix plus gno.
        String adCount = mApp.getCacheString("ad_count" + gno);
        String time = mApp.getCacheString("ad_time" + gno);
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/app/groupLiveRoom/v2/gbsm");
            if (!StringUtils.isEmpty(gno)) {
            }
            params.addBodyParameter("gno", gno);
            // the advert is asked for only if none was shown yet, or a day has passed without one
            if (!StringUtils.isEmpty(time)) {
                // 86400000 ms is 24 × 60 × 60 × 1000, one day. A stored time older than that asks
                // for the advert only if ad_count is empty or below 1. A newer time always sends
                // "N", and no stored time always sends "Y". A non-numeric cached time makes
                // Long.valueOf throw NumberFormatException.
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
     * st is stored as the request id, so the handler can tell which state was asked for.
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
        if (prods != null && prods.size() > 0) {
            // nextInt is bounded by the list size, so with 5 products the index is 0 to 4.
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
            // Every virtual message carries the same fixed gmid.
            msg.setGmid("virtual_id");
            msg.setGno(gno);
            MsgDao.saveGmsg(msg);
            // Transcript mode 1 is AbsListView's normal mode. The list follows new items to the
            // bottom only if the last item is already visible.
            lv_group.getRefreshableView().setTranscriptMode(1);
            showLastNewMsg();
        }
    }

    private void setSendMsgPermission(String type) {
        // A null type, or anything other than "Y", shows the off state.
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
                // The current label of the switch decides the request. Only an exact match of this
                // literal sends "Y", and any other text sends "N". Each call replaces the previous
                // listener.
                if ("\u7981\u8a00".equals(tvSwitch.getText())) {
                    setCreatorOnly("Y");
                } else {
                    setCreatorOnly("N");
                }
            }
        });
    }

    private void setFavState(String fav) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/app/groupLiveRoom/v2/fav");
            if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                params.addBodyParameter("gno", gp.getGno());
            }
            params.addBodyParameter("fav", fav);
            respData = new RespData();
            // The requested fav value travels as the request id for the handler.
            respData.setReqId(fav);
            HttpUtil.getInstance().HttpPost(params, setFavHandler, respData, this);

        } else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }

    }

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
            // Location is only sent for groups of tp 25 whose oid equals the logged-in user's
            // uoid.
            if (gp.getTp() != null && "25".equals(gp.getTp())) {
                if (user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid())) {
                    LocationData ltsLocation = LocationDataDao.getLatestLocation();
                    // A stored location whose lts is null or 0 takes neither branch, so nothing is
                    // sent and no locating is started.
                    if (ltsLocation != null && ltsLocation.getLts() != null && ltsLocation.getLts() > 0) {
                        // a recent stored location is sent, otherwise a new one is requested
                        if (DateUtil.getSysTimeSecond() - (ltsLocation.getLts()) < 1800000L) {
                            sendLoaction(ltsLocation);
                        } else {
                            // The flag is raised before the service starts and is only set here,
                            // never cleared in this method.
                            isLocating = true;
                            Intent locatedIntent = new Intent(mContext, LocatedFromAmapService.class);
                            startService(locatedIntent);
                        }
                    }
                }

            }
        }
    }

    public void sendRedPacket(XcbGp gp) {
        if (mApp.isNetworkConnected()) {
            // Only tp 10, 20, 22 and 25 open the red packet screen. Other types, or a null gp, do
            // nothing while online.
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

    private void shareLRtoGroup(String tGno) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/app/groupMsg/v2/slr");
                if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
                    params.addBodyParameter("fGno", gp.getGno());
                }
                // An empty target gno is left out of the request, and fGno is left out when the
                // current group has no gno.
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

    public void sendReward(XcbGp gp) {
        // A null gp also falls through to the network error message.
        if (mApp.isNetworkConnected() && gp != null) {
            if ("10".equals(gp.getTp()) || "20".equals(gp.getTp()) || "22".equals(gp.getTp()) || "25".equals(gp.getTp())) {
                Intent i = new Intent(mContext, SendRewardAct.class);
                i.putExtra("gno", gp.getGno());
                i.putExtra("tp", gp.getTp());
                i.putExtra("goid", gp.getOid());
                // a private chat without target takes the reward receiver from the contact
                if ("10".equals(gp.getTp()) && StringUtils.isEmpty(gp.getTargetOid())) {
                    Contact cc = ContactDao.getContactByGno(gp.getGno());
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

}
