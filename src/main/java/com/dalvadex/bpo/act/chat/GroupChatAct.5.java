package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.chat.send.SendMsgPushFmt;
import com.dalvadex.bpo.act.web.CommonWebAct;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.PushContent;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.LiveAds;
import com.dalvadex.bpo.model.group.LiveAdsPurl;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.msg.DeleteSystemMsg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.service.LocatedFromAmapService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.DisplayUtil;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyProgressDialog;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	public String gno;
	List<GMsg> msgsDb;

	List<GMsg> msgs; // 列表显示对象list

	private SendMsgPushFmt sendMsgpushFmt;
	public XcbGp gp;

	MyProgressDialog progressDialog;

	private PullToRefreshListView lv_group;

	GpChatAdapter adapter;

	private String http_url;
	RequestParams params;
	private boolean isDestroyed;
	private Timer mTimer;

	private ImageView iv_chat_rwd;
	private ImageView iv_collect;
	private ImageView iv_right;
	private ImageView iv_seal;
	private ImageView iv_share_master;
	private RelativeLayout rlBottom;
	private RelativeLayout rlTip;
	private RelativeLayout rl_live_ad;
	private RoundAngleFImageView rv_ad;
	private TextView tvSwitch;
	private TextView tvTip;
	private View vDivider;
	private View view_l;

	private boolean isLoading = false;// 是否正在读取聊天记录

	private String lts;// 上一次读取的最大同步key时间戳
	private int totleSize = 0;
	public boolean isMoveLastItem = false;// 是否是自己刚发的消息，自己刚发的置底

	Map<String, Integer> msgIndex;
	Map<String, Integer> msgTmpIndex;

	private boolean isStartInsertMsgsRunnable = false;
	private List<List<GMsg>> insertMsgs;// 收到的消息存储用于插入列表
	private String delSys = null;

	private boolean isExitLive = false;// 是否退出群

	private boolean isLocating = false;// 是否正在定位

	boolean isDelete = false;

	private boolean beGuideView = false;

	GroupChatAct.LoadHandler getMsgHandler = new GroupChatAct.LoadHandler(this);

	int dbSize = 0;

	Callback.Cancelable canceable;

	MyReceive myReceiver;
	MsgReceive msgReceiver;

	private void SetLiveState(GroupForbidden forbidden) {

		if (forbidden != null) {
			String type = forbidden.getCreatorOnly();

			String isFav = forbidden.getFav();

			String error = forbidden.getError();

			int banlevel = forbidden.getBanLevel();

			String isShowRed = forbidden.getIsShowRed();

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

				// The ad is screen width minus a 60 dp margin on each side, with a 1.214 height
				// ratio. For example, at 1080 px and density 3, 60 dp is 180 px, so the width is
				// 720 and the height is 874.
				params2.width = outMetrics.widthPixels
						- DisplayUtil.dip2px(mContext, 60) * 2;

				params2.height = (int) (params2.width * 1.214);

				rv_ad.setLayoutParams(params2);

				if (liveAds.get(index) != null) {
					rv_ad.setTag(liveAds.get(index));
					rv_ad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LiveAds la = (LiveAds) v.getTag();
							if (la != null) {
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

			// Posted so the deletion of banned users' messages runs after the layout changes
			// below. showData reloads from the database only when the ban list is non-empty.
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

			// "0" is the normal state. "-2" hides controls by banlevel: 0 keeps the bottom bar
			// only when isShowRed is "Y", 1 hides nearly everything but the collect icon, and 2
			// only shows the seal.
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
	 * Only "Y" or "N" change isExitLive; null, empty or any other value leave it unchanged.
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

	void loadData() {
		lts = AppDao.getTimeStamp("/app/groupMsg/v2/gl_" + gno);
		if (mApp.isNetworkConnected()) {
			// isLoading blocks overlapping requests. It is cleared in onFail and when the progress
			// dialog is dismissed.
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + "/app/groupMsg/v2/gl");
				// Without a stored sync mark, ults is omitted and the server gets a full request.
				if (!StringUtils.isEmpty(lts)) {
					params.addBodyParameter("ults", lts);
				}
				params.addBodyParameter("f", "N");
				params.addBodyParameter("gno", gno);

				// The blocking progress dialog appears only when the list exists and is still
				// empty.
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
	 * Dismissing the dialog cancels the in-flight request and resets isLoading, so loadData can
	 * run again.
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

	private void saveData(List<GMsg> msgsList) {
		if (msgsList == null || msgsList.size() <= 0) {
			return;
		}
		String key = "/app/groupMsg/v2/gl_" + gno;
		String oldkey = "/app/groupMsg/v2/gl_old_" + gno;
		String minkey = "/app/groupMsg/v2/gl_updata_old_" + gno;
		// Precondition: a numeric timestamp must already be stored under key, since Long.parseLong
		// throws NumberFormatException on null or non-numeric text. lt only grows, so the stored
		// ults sync mark never moves backwards.
		long lt = Long.parseLong(AppDao.getTimeStamp(key));
		long oldLt = Long.MAX_VALUE;
		long minLts = Long.MAX_VALUE;
		// An empty or "0" stored value counts as unset, so oldLt starts at Long.MAX_VALUE and is
		// lowered to the smallest ults in this batch.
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
			// Type "80" messages are stored only if their aoid or sender oid is the current user,
			// or if the content parses but has no aoid. When the content does not parse, the
			// message is not saved.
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
			// Messages whose st is not "Y" are stored but dropped from the caller's list. They
			// still count toward the lt, oldLt and minLts marks below.
			if (!"Y".equals(msg.getSt())) {
				its.remove();
			}
			if (lt <= msg.getUlts()) {
				lt = msg.getUlts();
			}
			if (oldLt >= msg.getUlts()) {
				oldLt = msg.getUlts();
			}
			// minLts ends as the smallest lts in the batch and is saved under minkey.
			if (minLts < msg.getLts()) {
				continue;
			}
			minLts = msg.getLts();
		}

		// isDelete makes this cleanup run once per activity instance, 10 s after the first
		// non-empty save. It deletes system messages of type mt up to lts only when gt equals the
		// group's tp and lts > 0.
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

		TimeStamp ts = new TimeStamp();
		ts.seturl(key);
		ts.setLts(String.valueOf(lt));
		AppDao.saveTimeStamp(ts);
		// oldkey and minkey are written only when this batch lowered them below Long.MAX_VALUE.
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

		if (!"BS".equals(gp.getOtp())) {
			// Only groups whose otp is not "BS" auto-scroll to the bottom when rows are added;
			// "BS" groups keep their scroll position here and in showData.
			lv_group.getRefreshableView().setTranscriptMode(
					AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		showLastNewMsg();
	}

	private void showData() {
		msgs.clear();
		Long groupLts = MsgDao.findLastestTimeStamp(gno); // 防止重复创建的消息占据数据库空间
															// ，最后一条消息在2天前，清除所有消息
		if (groupLts != null
				&& (groupLts + 48 * 60 * 60 * 1000 < DateUtil
						.getSysTimeSecond())) {
			MsgDao.delAllMsgByGno(gno); // 清除
			AppDao.delTimeStamp("/app/groupMsg/v2/gl_" + gno);
			AppDao.delTimeStamp("/app/groupMsg/v2/gl_old_" + gno);
			AppDao.delTimeStamp("/app/groupMsg/v2/gl_updata_old_" + gno);
		}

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
			// Posted so the selection is applied after the adapter has laid out the new rows.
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

	private void addBeforeData() {
		isStartInsertMsgsRunnable = true;
		// Transcript mode is disabled so that prepending older rows does not jump the list to the
		// bottom.
		lv_group.getRefreshableView().setTranscriptMode(
				AbsListView.TRANSCRIPT_MODE_DISABLED);
		msgsDb = getPageData();
		if (msgsDb != null && msgsDb.size() > 0) {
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
			// The 200 ms delay lets the adapter lay out the prepended rows before the header is
			// removed and the selection is restored past the dbSize new rows, 50 px from the top.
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
			loadOldData();
		}
		isStartInsertMsgsRunnable = false;
	}

	/**
	 * Returns the newest page of at most 20 messages older than the top row, for example 45 older
	 * rows give size 20 and start 25. With an empty list, lts is Long.MAX_VALUE and the newest 20
	 * of all rows come back.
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
	 * Positions are absolute list indexes, so this must be rerun after any prepend or clear. The
	 * key is gmid, or mid when gmid is empty, and tmpid entries go in a separate map.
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
	 * Batches are queued and drained in order on the HttpUtil executor, with a refresh message per
	 * inserted row. After the queue empties, the worker sleeps 1 s and re-checks so batches that
	 * arrive shortly after are drained by the same run.
	 */
	public void addNewMsgToList(List<GMsg> mgs) {
		if (insertMsgs == null) {
			insertMsgs = new ArrayList<List<GMsg>>();
		}
		if (!StringUtils.isEmpty(gno) && checkGpIsExist()) {
			insertMsgs.add(mgs);
			HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					while (insertMsgs.size() > 0) {
						List<GMsg> temp = insertMsgs.get(0);
						if (temp != null && temp.size() > 0) {

							for (int i = 0; i < temp.size(); i++) {
								insertNewMsg(temp.get(i));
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
					// Runs only once the queue has stayed empty through the 1 s wait.
					updateGpLts();
					Intent groupIntent = new Intent(mContext,
							GroupReceiveService.class);
					groupIntent.putExtra("gno", gno);
					mContext.startService(groupIntent);
					isMoveLastItem = false;
				}
			});
		}
	}

	/**
	 * gmid takes precedence over tmpid. An unknown id is appended and its index recorded, a known
	 * id replaces the row in place, and a message with neither id is dropped.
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

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress("GroupChatAct");
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		HttpUtil.getInstance().HttpPost(params, handler, null, this);
	}

	@Override
	public void getHttp(Callback.Cancelable cancelable) {
		canceable = cancelable;
	}

	/**
	 * isDestroyed is set first, and the request is cancelled and pending handler messages removed
	 * before super.onDestroy. This keeps callbacks from touching a destroyed activity.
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

		// The location service is stopped only if this activity marked a location as in progress.
		if (isLocating) {
			stopService(new Intent(mContext, LocatedFromAmapService.class));
		}
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();

	}
}
