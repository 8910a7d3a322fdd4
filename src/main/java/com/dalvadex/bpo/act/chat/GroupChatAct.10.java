package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.db.DoneAudioDao;
import com.dalvadex.bpo.db.LocationDataDao;
import com.dalvadex.bpo.db.MsgBestDao;
import com.dalvadex.bpo.model.PushContent;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.goods.XcbGoodsMap;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.location.LocationData;
import com.dalvadex.bpo.model.msg.AudioMsg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.msg.GMsgResp;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.PermissionUtils;
import com.dalvadex.bpo.utils.StringUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Group chat screen. Loads current and older messages, applies group settings, and reacts to local
 * broadcasts for audio playback, selection sync, exit and video playback.
 */
@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	private boolean isLoading = false;
	private boolean isDestroyed;// 是否已经销毁当前界面
	private boolean isStartInsertMsgsRunnable = false;

	private LRoom lRoom;

	public List<String> adminIds;

	private PullToRefreshListView lv_group;
	public XcbGp gp;
	public String gno;
	List<GMsg> msgs;
	GpChatAdapter adapter;

	public GroupForbidden forbidden;

	private List<XcbGoods> prods = new ArrayList<>();// 商品列表
	XcbGoodsMap map;
	private List<String> prodCata = new ArrayList<>();// 商品目录列表
	private List<String> mapCata = new ArrayList<>();//地图商品目录


	/**
	 * Filled from GroupForbidden only for type "25" groups.
	 */
	private String isShowProdAd;// 是否显示商品推送
	private int prodAdSec;// 商品推送时间
	private int prodAdStartSec;// 商品推送开始时间

	/**
	 * Holds "NO" or "YES". It is set to "YES" by the ACTION_MSG_SINGLE_PIC broadcast.
	 */
	private String isKeepGoing = "NO";

	

	// 附近商家
	private class GetNearByProData extends Handler {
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
					// Opens the product list for the live room once the group settings have been
					// parsed. Failures only report the error and close the progress dialog.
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
						// Only type "25" groups take the admin, product and live-state fields.
						// Other types still get act.forbidden replaced above.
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
		 * The weak reference lets a pending message outlive the activity without keeping it
		 * reachable. Handlers do nothing once the referent is gone.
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
				// Reset even when msg.obj is null or the response is an error, so a later load can
				// start and the progress dialog never stays open.
				act.isLoading = false;
				DialogUtils.disProgress("GroupChatAct");
			}
		}
	}

	// 更多历史记录(下划刷新)
	private static class LoadOldHandler extends Handler {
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
				// Always runs, whatever the response, so the pull-to-refresh header and spinner
				// are released and another history load can be started.
				act.isStartInsertMsgsRunnable = false;
				act.removeHeaderLoadingView();
				act.lv_group.onRefreshComplete();
			}
		}
	}

	// 群消息广播
	protected class MsgReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("DATA", "有新消息通知");
			// Every action is ignored unless checkGpIsExist() passes.
			if (checkGpIsExist()) {
				// Only new-message broadcasts for this group refresh the list. Transcript mode 1
				// is ListView.TRANSCRIPT_MODE_NORMAL, which scrolls to the new bottom only when
				// the list is already at the bottom.
				if (("com.ourbull.obtrip.action.MSG_" + gno).equals(intent.getAction())) {// 刷新必须是当前群消息
					((ListView) lv_group.getRefreshableView()).setTranscriptMode(1);
					showLastNewMsg();
				} else if ("com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_UI_START".equals(intent.getAction()) || "com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {// 通知播放开始
					// The screen stays on from the start broadcast until the matching finish
					// broadcast clears the flag.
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
						// If gmid is not found, the loop leaves ii equal to msgs.size(), so the
						// auto-play scan below never runs. For example, with 5 messages and a
						// match at index 2, indexes 3 and 4 are scanned.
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
							// Starts the first later message of type "190" whose payload parses as
							// AudioMsg, then stops. Unparseable or non-audio messages are skipped,
							// so one finished clip starts at most one next clip.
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
					// Asks GroupMsgReceiveService to fetch this group's messages again.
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
					// Exits only when the pushed content names this group's gno and the screen is
					// not already destroyed, so a push for another group is ignored.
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
					// Ignored until the forbidden settings have loaded, or when the extra is
					// missing.
					if (forbidden != null && addUserStatus != null)
						forbidden.setAddUserStatus(addUserStatus);
				} else if ("ACTION_LIVE_ROOM_SETTING_ADMINS_ST".equals(intent.getAction())) {// 设置管理员
					List<String> newAdminIds=(ArrayList<String>) intent.getSerializableExtra("adminIds");
					// A missing extra keeps the current admin list.
					if(newAdminIds!=null){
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
								
								// The selected message is copied field by field into a GMsgBest
								// and stored. Only the first message with a matching gmid is
								// handled.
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
					// Only the in-memory flag is set back to "N" here. No stored record is changed
					// and the adapter is not notified.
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
					adapter.notifyDataSetChanged();
					Intent videoIntent =new Intent(GroupChatAct.this,VideoPlaySurfaceAct.class);
					videoIntent.putExtra("url", file);
					// An empty or missing type falls back to "SMALL_VIDEO".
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

}
