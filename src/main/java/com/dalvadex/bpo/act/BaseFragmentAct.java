/*
 * Base activity that other screens extend; it reacts to shared codes on the clipboard by showing a
 * friend profile or a live-room preview, and it opens or joins group chats. Each onResume reads
 * login and config state and may inspect the clipboard, which starts a network request through
 * HttpUtil. The result returns to one of several Handlers, which parse the JSON, open the next
 * activity and clear the clipboard. The fields gno, new_user, lRoom, forbidden and clipboard are
 * shared between onResume, the request methods and those handlers, so a handler relies on values
 * written before its request was sent.
 */
package com.dalvadex.bpo.act;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.liveroom.ImgGridAdapter;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.app.exception.AppException;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.contacts.MyFriend;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.liveroom.LRoomResp;
import com.dalvadex.bpo.model.liveroom.LRoomTag;
import com.dalvadex.bpo.model.login.LoginResponse;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.PushLimitService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.tagview.TagFlowLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

/**
 * 基类Act
 */
public class BaseFragmentAct extends FragmentActivity {
	private static final String TAG = "BaseFragmentAct";
	/**
	 * Static, so it is filled once by the first subclass instance to reach onCreate and then
	 * shared by every later activity.
	 */
	protected static MyApp mApp;
	public Context mContext = this;
	/**
	 * Only assigned in onResume for non-anonymous logins; the friend and live handlers clear it
	 * after a successful lookup.
	 */
	ClipboardManager clipboard;
	/**
	 * Keeps its last value when login info is missing, so a later resume can still use the token
	 * type from an earlier one.
	 */
	String token_type;
	/**
	 * Written by GetNearByProData before toProListAct reads its products and categories.
	 */
	public GroupForbidden forbidden;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned once per process; later activities reuse the same application reference.
		if (mApp == null) {
			mApp = ((MyApp) getApplication());
		}
	}

	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's own dimen by name; a result of 0 means the resource does not
		// exist, and the method then returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}


	/**
	 * 设置标题
	 */
	public void initView(String title, TextView tv_title, ImageView iv_left, ImageView iv_right) {
		// An empty title leaves the current text unchanged rather than blanking it.
		if (tv_title != null && !StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		// The right icon is accepted but never configured here.
		if (iv_left != null) {
			iv_left.setImageResource(R.drawable.title_bar_return_selector);
			iv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

	}

	/**
	 * 判断应用程序处于前台
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses may return null, which is treated as running in the background.
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Both conditions must hold: the process name must equal the app package, and its
			// importance must be exactly IMPORTANCE_FOREGROUND.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// STOP_PULL set to "Y" marks group-message pulling as paused; it is reset to "N" right
		// away so the restart below runs once per pause.
		String isStopPush = mApp.getCacheString("STOP_PULL");
		if (isStopPush != null) {
			if ("Y".equals(isStopPush)) {
				mApp.saveCache("STOP_PULL", "N");
				//app重新打开时，群消息重新刷
				String openId = LoginDao.getOpenId();
				if (!StringUtils.isEmpty(openId)) {
					// Restarts group message loading for this user, with the conversation id built
					// as the F_8888_ prefix followed by the open id.
					Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", "F_8888_" + openId);
					startService(msgIntent);
				}
				// Sets the push silence window to run from 0:00 to 23:59.
				JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);
			}
		}
		// Read on every resume, because enterLRoom and the getGroup handler depend on whether the
		// user is marked new.
		new_user = AppConfigDao.getData("NEW_USER");
		LoginResponse loginReponse = LoginDao.getLoginInfo();
		if (loginReponse != null && loginReponse.getToken_type() != null) {
			token_type = loginReponse.getToken_type();
		}
		// Anonymous logins, and a resume with no token type ever seen, skip the clipboard check
		// entirely.
		if (token_type != null && !token_type.equals("anony")) {
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			boolean chk = clipboard.hasPrimaryClip();
			if (chk && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				// The welcome and ad screens never act on clipboard content.
				if (mContext instanceof WelcomeAct || mContext instanceof AdAct) {

				} else {
					// Only the first clip item is read.
					ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
					if (item.getText() != null) {
						String code = item.getText().toString();
						// A friend code needs the marker string plus both "^$" and "$^". The id is
						// the text between the first and the last '$' anywhere in the clip, so
						// "…^$abc123$^" yields "abc123".
						if (code.contains(getResources().getString(R.string.lb_copy_this_message))
								&& code.contains("^$") && code.contains("$^")) {
							int start = code.indexOf("$");
							int end = code.lastIndexOf("$");
							String no = code.substring(start + 1, end);
							loadFriendData(no);
						} else if (code.contains(getResources().getString(R.string.lb_copy_this_message))
								&& code.contains("#$") && code.contains("$#")) {
							// Same extraction as the friend case, between the first and last '$'.
							// The result is stored in the gno field rather than in a local
							// variable.
							int start = code.indexOf("$");
							int end = code.lastIndexOf("$");
							gno = code.substring(start + 1, end);
							// New users go straight into the room, while other users only see a
							// preview dialog.
							if (new_user != null && new_user.equals("Y")) {
								enterLRoom(gno);
							} else {   //老用户
								// The preview appears only when all three stored counters exist
								// and each parses to at least 2; a missing counter suppresses it.
								String firCount = AppConfigDao.getData("FIR_COUNT");
								String secCount = AppConfigDao.getData("SEC_COUNT");
								String thiCount = AppConfigDao.getData("THI_COUNT");
								if (firCount != null && Integer.valueOf(firCount) >= 2
										&& secCount != null && Integer.valueOf(secCount) >= 2
										&& thiCount != null && Integer.valueOf(thiCount) >= 2) {
									loadLiveData(gno);
								}
							}
						}
					}
				}
			}
		}
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
		// Runs when the user leaves the app, for example by pressing Home, and not on every pause.
		startService(new Intent(mContext, PushLimitService.class));
	}

	/**
	 * Set by the clipboard parsing in onResume.
	 */
	String gno;
	private String new_user;

	/**
	 * 统一处理由于网络问题导致的Exception
	 */
	protected void handleXcbException(Object exception) {
		// For network failures, the HTTP status code becomes the message what and is passed to
		// AppException.
		if (exception != null && exception instanceof HttpException) {
			HttpException he = (HttpException) exception;
			if (exceptionHandler != null) {
				exceptionHandler.obtainMessage(he.getCode(), null).sendToTarget();
			}
		} else {
			// Any other failure is read as a JSON error body, and its code is used as the message
			// what.
			EntityData res = EntityData.fromJson(exception.toString());
			if (res != null) {
				if (exceptionHandler != null) {
					try {
						// A code that does not parse as an integer is sent as -1 instead.
						exceptionHandler.obtainMessage(Integer.valueOf(res.getCode()), null).sendToTarget();
					} catch (NumberFormatException e) {
						exceptionHandler.obtainMessage(-1, null).sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * Ignores its argument and always reports the generic -1 error.
	 */
	protected void handleXcbMessage(Object exception) {
		if (exceptionHandler != null) {
			exceptionHandler.obtainMessage(-1, null).sendToTarget();
		}
	}

	/**
	 * Every message posted here has a null obj, so AppException receives only the numeric code.
	 */
	protected Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppException.httpError(msg.what, msg.obj != null ? (Exception) msg.obj : null).handle(mContext);
		}
	};

	LoadHandler getFriendHandler = new LoadHandler();
	private AlertDialog liveDialog;

	/**
	 * Receives the friend lookup result: what 0 holds a JSON body and what 1 is a failure. The
	 * progress dialog is dismissed in every case, even when obj is null.
	 */
	private class LoadHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						MyFriend mf = MyFriend.fromJson(msg.obj.toString());
						if (mf != null) {
							// Error "0" opens the profile, error "-1" shows a server error, and
							// any other error code is ignored silently.
							if ("0".equals(mf.getError())) {
								Intent intent = new Intent(BaseFragmentAct.this, FriendInfoAct.class);
								intent.putExtra("myFriend", mf);
								startActivity(intent);
								// Clearing the clipboard stops the same code from triggering
								// another lookup on the next resume.
								clipboard.setPrimaryClip(ClipData.newPlainText(null, null));
							} else if ("-1".equals(mf.getError())) {
								DialogUtils.showMessage(BaseFragmentAct.this, getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(BaseFragmentAct.this, getString(R.string.msg_err_server));
						}
						break;
					case 1:
						handleXcbMessage(msg.obj);
						break;
				}
			}
			DialogUtils.disProgress(TAG);
		}

	}

	LoadLiveHandler getLiveHandler = new LoadLiveHandler();

	/**
	 * Same flow as LoadHandler, but for the live-room lookup. Only the first returned room is
	 * previewed.
	 */
	private class LoadLiveHandler extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
					case 0:
						LRoomResp resp = LRoomResp.fromJson(msg.obj.toString());
						if (resp != null) {
							if ("0".equals(resp.getError())) {
								if (resp.getDatas() != null
										&& resp.getDatas().size() > 0) {
									showLiveDialog(resp.getDatas().get(0));
								}
								// The clipboard is cleared even if the response holds no rooms.
								clipboard.setPrimaryClip(ClipData.newPlainText(
										null, null));
							} else if ("-1".equals(resp.getError())) {
								DialogUtils.showMessage(BaseFragmentAct.this,
										getString(R.string.msg_err_server));
							}
						} else {
							DialogUtils.showMessage(BaseFragmentAct.this,
									getString(R.string.msg_err_server));
						}
						break;
					case 1:
						handleXcbMessage(msg.obj);
						break;
				}
			}
			DialogUtils.disProgress(TAG);
		}

	}

	/**
	 * Fills the live-room preview dialog from room. Each optional field hides its view when it is
	 * empty, and tapping the enter button or a photo leaves the dialog.
	 */
	public void showLiveDialog(final LRoom room) {
		liveDialog = new AlertDialog.Builder(mContext).create();
		// show() must come before setContentView on the window, so the custom layout replaces the
		// content the dialog installs when it is shown.
		liveDialog.show();
		liveDialog.getWindow().setContentView(R.layout.dialog_show_liveroom);
		ImageView iv_official = (ImageView) liveDialog
				.findViewById(R.id.iv_official);
		TextView tv_official = (TextView) liveDialog
				.findViewById(R.id.tv_official);
		TextView tv_builder = (TextView) liveDialog
				.findViewById(R.id.tv_builder);
		TextView tv_comment_all = (TextView) liveDialog
				.findViewById(R.id.tv_comment_all);
		ImageView iv_photo_1 = (ImageView) liveDialog
				.findViewById(R.id.iv_photo_1);
		MyGridView gv_photo = (MyGridView) liveDialog
				.findViewById(R.id.gv_photo);
		ImageView iv_fv = (ImageView) liveDialog.findViewById(R.id.iv_fv);
		LinearLayout ll_loc = (LinearLayout) liveDialog
				.findViewById(R.id.ll_loc);
		TextView tv_loc = (TextView) liveDialog.findViewById(R.id.tv_loc);
		TextView tv_fans_cnt = (TextView) liveDialog
				.findViewById(R.id.tv_fans_count);
		TextView tv_read_cnt = (TextView) liveDialog
				.findViewById(R.id.tv_read_count);
		ImageView iv_read_state = (ImageView) liveDialog
				.findViewById(R.id.iv_read_state);
		TextView tv_reward = (TextView) liveDialog
				.findViewById(R.id.tv_reward);
		TextView tv_red = (TextView) liveDialog
				.findViewById(R.id.tv_red);
		LinearLayout ll_enter_live_room = (LinearLayout) liveDialog
				.findViewById(R.id.ll_enter_live_room);
		TagFlowLayout tag_view = (TagFlowLayout) liveDialog.findViewById(R.id.tag_view);
		TextView tv_enter_live_room_dialog = (TextView) liveDialog
				.findViewById(R.id.tv_enter_live_room_dialog);
		if (!StringUtils.isEmpty(room.getNm())) {
			tv_comment_all.setText(room.getNm());
			tv_comment_all.setVisibility(View.VISIBLE);
		} else {
			tv_comment_all.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(room.getUsrNm())) {
			tv_builder.setText(getResources().getString(R.string.lb_anchor) + room.getUsrNm());
			tv_builder.setVisibility(View.VISIBLE);
		} else {
			tv_builder.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(room.getArea())) {
			tv_loc.setText(room.getArea());
			// Always true here, because the empty case was already excluded above.
			if (room.getArea().length() > 0) {
				ll_loc.setVisibility(View.VISIBLE);
			} else {
				ll_loc.setVisibility(View.GONE);
			}
		} else {
			ll_loc.setVisibility(View.GONE);
		}
		if (tag_view != null) {
			List<LRoomTag> tags = room.getTags();
			if (tags != null && tags.size() > 0) {
				com.dalvadex.bpo.view.tagview.ShowViewTagAdapter gridAdapter = new com.dalvadex.bpo.view.tagview.ShowViewTagAdapter(tags, mContext);
				tag_view.setAdapter(gridAdapter);
				tag_view.setVisibility(View.VISIBLE);
			} else {
				tag_view.setAdapter(null);
				tag_view.setVisibility(View.GONE);
			}
		}
		// Copies at most the first three image URLs. With five images, indices 0, 1 and 2 are
		// added, and the loop then breaks.
		List<String> imgs = new ArrayList<String>();
		if (room.getIgs() != null && room.getIgs().size() > 0) {
			for (int i = 0; i < room.getIgs().size(); i++) {
				imgs.add(room.getIgs().get(i));
				if (i == 2) {
					break;
				}
			}
		}
		if (imgs != null && imgs.size() > 0) {
			ImgGridAdapter gridAdapter = new ImgGridAdapter(imgs, mContext);
			gv_photo.setAdapter(gridAdapter);
			gv_photo.setVisibility(View.VISIBLE);
		} else {
			// The single-photo view is only hidden here; a non-empty list never changes it.
			iv_photo_1.setVisibility(View.GONE);
			gv_photo.setVisibility(View.GONE);
		}
		tv_fans_cnt.setText(getString(R.string.lb_fans_cnt, String.valueOf(room.getFansCnt())));
		if (!StringUtils.isEmpty(room.getReadCnt())) {
			tv_read_cnt.setText(room.getReadCnt());
			if (!StringUtils.isEmpty(room.getReadCntColor())) {
				// The server colour is sent without '#', so "ff8000" becomes "#ff8000" before
				// parsing.
				tv_read_cnt.setTextColor(Color.parseColor("#" + room.getReadCntColor()));
				// The colour value also encodes read state: exactly "ff8000" shows the read icon,
				// and any other colour shows the unread icon.
				if ("ff8000".equals(room.getReadCntColor())) {//已读
					iv_read_state.setImageResource(R.drawable.icon_liveroom_looked);
				} else {
					iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
				}
			}
		} else {
			tv_read_cnt.setText("0");
			iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
		}
		tv_reward.setText(room.getRewardCnt() + getResources().getString(R.string.lb_people));
		// 50 or more rewarders switch to the highlight colour and icon; 49 stays grey.
		if (room.getRewardCnt() >= 50) {
			tv_reward.setTextColor(getResources().getColor(R.color.color_ff7500));
			iv_fv.setImageResource(R.drawable.ic_room_reward_m);
		}else{
			tv_reward.setTextColor(getResources().getColor(R.color.color_a1a1a1));
			iv_fv.setImageResource(R.drawable.ic_room_reward);
		}
		// The amount is cast to int for display, but the colour test below compares the uncast
		// value.
		tv_red.setText(getString(R.string.lb_rmb, String.valueOf((int)room.getRed())));
		if (room.getRed() >= 50) {
			tv_red.setTextColor(getResources().getColor(R.color.color_ff7500));
		}else{
			tv_red.setTextColor(getResources().getColor(R.color.color_a1a1a1));
		}
		if("Y".equals(room.getIsService())){
			tv_enter_live_room_dialog.setText(getString(R.string.lb_enter_live_room_service));
		}else{
			tv_enter_live_room_dialog.setText(getString(R.string.lb_enter_live_room));
		}
		ll_enter_live_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Service rooms go through the product lookup first, while other rooms join or
				// open the chat directly.
				if("Y".equals(room.getIsService())){
					enterLiveRoomProAct(room);
				}else{
					if (!StringUtils.isEmpty(room.getGno())) {
						enterLRoom(room.getGno());
					}
				}
				// The dialog closes even when the room has no gno and nothing is opened.
				liveDialog.dismiss();
			}
		});
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (!StringUtils.isEmpty(room.getGno())) {
					enterLRoom(room.getGno());
				}
				liveDialog.dismiss();
			}
		});
	}

	/**
	 * Posts the friend number and shows a blocking progress dialog. Both callbacks and LoadHandler
	 * dismiss it under the same TAG.
	 */
	void loadFriendData(String no) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(
					getString(R.string.http_service_url) + "/app/friend/v2/gfs");
			// An empty number is sent without the "no" parameter rather than as an empty value.
			if (!StringUtils.isEmpty(no)) {
				params.addBodyParameter("no", no);
			}
			DialogUtils.showProgressWithContent(TAG, mContext, getResources().getString(R.string.lb_loading), false);
			HttpUtil.getInstance().HttpPost(params, getFriendHandler, null,
					new HttpUtil.HttpCallBack() {

						@Override
						public void onSuccess(RequestParams params,
								Handler handler, RespData respData) {
							DialogUtils.disProgress(TAG);
						}

						@Override
						public void onFail(RequestParams params,
								Handler handler, RespData respData) {
							DialogUtils.disProgress(TAG);
						}

						@Override
						public void getHttp(Cancelable canceable) {
						}
					});
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Looks up the room given by the clipboard code. LoadLiveHandler turns the reply into the
	 * preview dialog.
	 */
	void loadLiveData(String gno) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(
					getString(R.string.http_service_url)
							+ "/app/groupLiveRoom/v2/grms");
			if (!StringUtils.isEmpty(gno)) {
				// Sent under the plural key "gnos", although only one id is passed.
				params.addBodyParameter("gnos", gno);
			}
			DialogUtils.showProgressWithContent(TAG, mContext, getResources().getString(R.string.lb_loading), false);
			HttpUtil.getInstance().HttpPost(params, getLiveHandler, null,
					new HttpUtil.HttpCallBack() {

						@Override
						public void onSuccess(RequestParams params,
								Handler handler, RespData respData) {
							DialogUtils.disProgress(TAG);
						}

						@Override
						public void onFail(RequestParams params,
								Handler handler, RespData respData) {
							DialogUtils.disProgress(TAG);
						}

						@Override
						public void getHttp(Cancelable canceable) {
						}
					});
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 进入聊天室
	 * 
	 * @param gno
	 */
	public void enterLRoom(final String gno) {
		// A null gno does nothing. A group already stored locally opens at once without any
		// network call.
		if (gno != null) {
			if (GpDao.isExistGp(gno)) {
				// An open chat screen is finished first, so the new chat replaces it instead of
				// stacking on top.
				if (mContext instanceof GroupChatAct) {
					finish();
				}
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", gno);
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams params = new RequestParams(
							getString(R.string.http_service_url) + "/app/group/v2/aftg");
					params.addBodyParameter("gno", gno);
					params.addBodyParameter("oids", LoginDao.getOpenId());
					// Joins with fav "Y"; enterRoomWithNoProgress joins the same endpoint with
					// "N".
					params.addBodyParameter("fav", "Y");
					HttpUtil.getInstance().HttpPost(params, getGroup, null,
							new HttpUtil.HttpCallBack() {

								@Override
								public void onSuccess(RequestParams params,
										Handler handler, RespData respData) {
									DialogUtils.disProgress(TAG);
								}

								@Override
								public void onFail(RequestParams params,
										Handler handler, RespData respData) {
									DialogUtils.disProgress(TAG);
								}

								@Override
								public void getHttp(Cancelable canceable) {
								}
							});
				} else {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_1000));
				}
			}
		}
	}
	
	/**
	 * Handles the join-group reply for both enterLRoom and enterRoomWithNoProgress. It stores the
	 * group, notifies listeners and may open the chat.
	 */
	private Handler getGroup = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					XcbGp gf = XcbGp.fromJson(msg.obj.toString());
					if ("0".equals(gf.getError())) {
						// 保存群数据
						XcbGp old = GpDao.getXcbGp(gf.getGno());
						// An existing local copy is kept, and only unknown groups are saved.
						if (old == null) {
							GpDao.saveXcbGp(gf);
						}
						DialogUtils.disProgress(TAG);
						Intent groupIntent = new Intent(
								"com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(groupIntent);
						// The first branch is empty, so the chat opens only when new_user is null
						// or equals "N".
						if (new_user != null && (new_user == null || !new_user.equals("N"))) {
						} else {
							if (mContext instanceof GroupChatAct) {
								finish();
							}
							Intent intent = new Intent(mContext, GroupChatAct.class);
							intent.putExtra("gno", gf.getGno());
							mContext.startActivity(intent);
						}
					} else if ("-1".equals(gf.getError())) {
						DialogUtils.showMessageCenter(mContext,
								getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					} else {
						DialogUtils.showMessageCenter(mContext,
								getString(R.string.msg_err_600));
						DialogUtils.disProgress(TAG);
					}
					break;
				case 1:
					handleXcbException(msg.obj);
					DialogUtils.disProgress(TAG);
					break;
				}
			}
		}
	};
	
	public void enterLiveRoomProAct(LRoom rm){
		// Stored because the reply handler needs this room's gno, oid and the room itself, and it
		// reads them from the field.
		lRoom = rm;
		RequestParams nearByparams = new RequestParams(getString(R.string.http_service_url) + "/app/prodNew/v2/gCataProd");
		nearByparams.addBodyParameter("gno", rm.getGno());
		DialogUtils.showProgress(TAG, mContext, "", false);
		// No callback is passed, so the progress shown above is dismissed only by the handler path
		// that runs later.
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, null);
	}

	/**
	 * Created with this activity, so handler messages reach the same instance through its weak
	 * reference.
	 */
	private GetNearByProData getNearByProData = new GetNearByProData(this);
	private LRoom lRoom;

	/**
	 * Holds the activity weakly, and drops the reply if the activity has already been collected.
	 */
	private class GetNearByProData extends Handler {
		WeakReference<BaseFragmentAct> mFmtReference;

		GetNearByProData(BaseFragmentAct activity) {
			mFmtReference = new WeakReference<BaseFragmentAct>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final BaseFragmentAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
						case 0:
							// 获取到附近商品数据
							Log.i(TAG, "附近商家=" + msg.obj.toString());
							// The reply is kept on the activity even if parsing yields null;
							// toProListAct then treats null as having no products.
							GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
							act.forbidden = gForbidden;
							// Uses lRoom from enterLiveRoomProAct, which must have run before this
							// reply arrives.
							toProListAct(lRoom.getGno(),lRoom.getOid());
							break;
						case 1:
							handleXcbException(msg.obj);
							DialogUtils.disProgress(TAG);
							break;
						default:
							handleXcbException(msg.obj);
							DialogUtils.disProgress(TAG);
							break;
					}
				}
			}
		}
	}

	/**
	 * A non-empty product list opens the goods chat with the room, categories and products. With
	 * no products, it falls back to entering the room as a group chat.
	 */
	private void toProListAct(String gno,String oid){
		List<XcbGoods> prods = forbidden != null ? forbidden.getProds() : null;
		List<String> prodCata = forbidden != null ? forbidden.getProdCata() : null;
		if(prods != null && prods.size() > 0){
			DialogUtils.disProgress(TAG);
			Intent intent = new Intent(mContext,XcbGoodsChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("gno",gno);
			bundle.putString("oid",oid);
			if(lRoom != null){
				bundle.putSerializable("lRoom", lRoom);
			}
			if(prodCata != null){
				bundle.putSerializable("prodCata",(Serializable) prodCata);
			}
			// Always true here, because the branch already requires a non-empty list.
			if(prods != null){
				bundle.putSerializable("prod",(Serializable) prods);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			enterRoomWithNoProgress(lRoom);
		}
	}

	/**
	 * Follows enterLiveRoomProAct, whose progress dialog is still showing. Each path that ends
	 * here dismisses it, and the network path leaves it for getGroup to dismiss.
	 */
	public void enterRoomWithNoProgress(final LRoom room) {
		if (room != null) {
			if (GpDao.isExistGp(room.getGno())) {
				DialogUtils.disProgress(TAG);
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", room.getGno());
				// Marks the chat as opened from a live room.
				intent.putExtra("isLive", "isLive");
				mContext.startActivity(intent);
			} else {
				if (mApp.isNetworkConnected()) {
					RequestParams params = new RequestParams(
							getString(R.string.http_service_url) + "/app/group/v2/aftg");
					params.addBodyParameter("gno", room.getGno());
					params.addBodyParameter("oids", LoginDao.getOpenId());
					// Joins with fav "N". The getGroup handler opens the chat after the join,
					// depending on new_user.
					params.addBodyParameter("fav", "N");
					HttpUtil.getInstance().HttpPost(params, getGroup, null,null);
				} else {
					// The progress must be closed here, because no request will arrive to dismiss
					// it.
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_1000));
				}
			}
		}
	}
}
