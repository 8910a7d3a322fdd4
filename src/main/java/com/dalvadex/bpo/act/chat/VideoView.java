/*
 * Builds and fills one chat-list row for a video message, with the bubble on the right or the
 * left. getView reuses or inflates the row and caches its child views in a VideoViewHolder, then
 * fillData sets the date header and parses the message body. showMsg picks a side and wires the
 * thumbnail, play, pause, long-press and (right side only) upload-retry controls. Tapping play
 * either starts VideoPlaySurfaceAct or calls DownType, directly or through showDownDialog, and
 * DownType broadcasts a download request. Play and pause share a per-message flag stored through
 * AppConfigDao under "DOWN_VIDEO_PROGRESS" plus the gmid: "Y" lets an existing file play, and
 * pause writes "N".
 */
package com.dalvadex.bpo.act.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.utils.ChatHeadUtil;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.pdu.share.ShareStatWebAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.model.AppConfig;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.OrgTags;
import com.dalvadex.bpo.model.msg.VideoMsg;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * 视频视图
 */
public class VideoView {

	/**
	 * 获取Item View
	 * 
	 * @param sendMsgView
	 * @param gMsg
	 * @param lastLts
	 * @param position
	 * @return
	 */
	public static View getView(final GroupChatAct act, String uoid, View sendMsgView, GMsg gMsg, LoginUser currLoginUser, long lastLts, int position) {
		// The holder comes from one of three cases: a new row, a recycled video row, or a recycled
		// row of some other kind.
		VideoViewHolder currHolder = null;
		// With no view to recycle, the layout is inflated and each child view is looked up once
		// and cached in the holder, so later rebinds of this row skip findViewById.
		if (sendMsgView == null) {
			currHolder = new VideoViewHolder();
			sendMsgView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_video, null);
			currHolder.tv_date = (TextView) sendMsgView.findViewById(R.id.tv_date);
			currHolder.ll_left_msg = (LinearLayout) sendMsgView.findViewById(R.id.ll_left_msg);
			currHolder.iv_head_left = (CircleImage) sendMsgView.findViewById(R.id.iv_head_left);
			currHolder.iv_identy_left = (ImageView) sendMsgView.findViewById(R.id.iv_identy_left);
			currHolder.tv_identy_left = (TextView) sendMsgView.findViewById(R.id.tv_identy_left);
			currHolder.iv_left_pic = (ImageView) sendMsgView.findViewById(R.id.iv_left_pic);
			currHolder.tv_name_left = (TextView) sendMsgView.findViewById(R.id.tv_name_left);
			currHolder.iv_head_bg_left = (ImageView) sendMsgView.findViewById(R.id.iv_head_bg_left);
			currHolder.ll_identy_left = (LinearLayout) sendMsgView.findViewById(R.id.ll_identy_left);
			currHolder.iv_left_play = (ImageView) sendMsgView.findViewById(R.id.iv_left_play);
			currHolder.ll_right_msg = (LinearLayout) sendMsgView.findViewById(R.id.ll_right_msg);
			currHolder.iv_head_right = (CircleImage) sendMsgView.findViewById(R.id.iv_head_right);
			currHolder.iv_identy_right = (ImageView) sendMsgView.findViewById(R.id.iv_identy_right);
			currHolder.tv_identy_right = (TextView) sendMsgView.findViewById(R.id.tv_identy_right);
			currHolder.iv_right_pic = (ImageView) sendMsgView.findViewById(R.id.iv_right_pic);
			currHolder.tv_name_right = (TextView) sendMsgView.findViewById(R.id.tv_name_right);
			currHolder.iv_head_bg_right = (ImageView) sendMsgView.findViewById(R.id.iv_head_bg_right);
			currHolder.ll_identy_right = (LinearLayout) sendMsgView.findViewById(R.id.ll_identy_right);
			currHolder.iv_right_play = (ImageView) sendMsgView.findViewById(R.id.iv_right_play);
			currHolder.ll_tags =(LinearLayout)sendMsgView.findViewById(R.id.ll_tags);
			currHolder.iv_head_left_f = (RoundAngleFImageView) sendMsgView.findViewById(R.id.iv_head_left_offical);
			currHolder.iv_head_right_f = (RoundAngleFImageView) sendMsgView.findViewById(R.id.iv_head_right_offical);
			
			// Upload status, spinner and percent views exist only for the right side, because only
			// the right bubble shows an upload in progress.
			currHolder.iv_right_video_status_id=(ImageView) sendMsgView.findViewById(R.id.iv_right_video_status_id); 
			currHolder.rl_right_video_status_id=(RelativeLayout) sendMsgView.findViewById(R.id.rl_right_video_status_id); 
			
			currHolder.tv_send_percent=(TextView) sendMsgView.findViewById(R.id.tv_send); 
			currHolder.iv_play_left_pause=(ImageView) sendMsgView.findViewById(R.id.iv_left_play_pause); 
			currHolder.iv_play_right_pause=(ImageView) sendMsgView.findViewById(R.id.iv_right_play_pause); 
			
			currHolder.tv_size_left=(TextView) sendMsgView.findViewById(R.id.tv_size_left); 
			currHolder.tv_size_right=(TextView) sendMsgView.findViewById(R.id.tv_size_right);
			
			currHolder.tv_tm_left=(TextView) sendMsgView.findViewById(R.id.tv_tm_left);
			currHolder.tv_tm_right=(TextView) sendMsgView.findViewById(R.id.tv_tm_right);
			
			
			
			

			// The holder is stored as the tag, which lets the instanceof check below recognise
			// this row when the list hands it back.
			sendMsgView.setTag(currHolder);
		} else if (sendMsgView.getTag() instanceof VideoViewHolder) {
			currHolder = (VideoViewHolder) sendMsgView.getTag();
		} else {
			// A recycled view whose tag is not a VideoViewHolder has the wrong layout for a video
			// message, so it is discarded and a new row is built exactly as in the first branch.
			currHolder = new VideoViewHolder();
			sendMsgView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_video, null);
			currHolder.tv_date = (TextView) sendMsgView.findViewById(R.id.tv_date);
			currHolder.ll_left_msg = (LinearLayout) sendMsgView.findViewById(R.id.ll_left_msg);
			currHolder.iv_head_left = (CircleImage) sendMsgView.findViewById(R.id.iv_head_left);
			currHolder.iv_identy_left = (ImageView) sendMsgView.findViewById(R.id.iv_identy_left);
			currHolder.tv_identy_left = (TextView) sendMsgView.findViewById(R.id.tv_identy_left);
			currHolder.iv_left_pic = (ImageView) sendMsgView.findViewById(R.id.iv_left_pic);
			currHolder.tv_name_left = (TextView) sendMsgView.findViewById(R.id.tv_name_left);
			currHolder.iv_head_bg_left = (ImageView) sendMsgView.findViewById(R.id.iv_head_bg_left);
			currHolder.ll_identy_left = (LinearLayout) sendMsgView.findViewById(R.id.ll_identy_left);
			currHolder.iv_left_play = (ImageView) sendMsgView.findViewById(R.id.iv_left_play);
			currHolder.ll_right_msg = (LinearLayout) sendMsgView.findViewById(R.id.ll_right_msg);
			currHolder.iv_head_right = (CircleImage) sendMsgView.findViewById(R.id.iv_head_right);
			currHolder.iv_identy_right = (ImageView) sendMsgView.findViewById(R.id.iv_identy_right);
			currHolder.tv_identy_right = (TextView) sendMsgView.findViewById(R.id.tv_identy_right);
			currHolder.iv_right_pic = (ImageView) sendMsgView.findViewById(R.id.iv_right_pic);
			currHolder.tv_name_right = (TextView) sendMsgView.findViewById(R.id.tv_name_right);
			currHolder.iv_head_bg_right = (ImageView) sendMsgView.findViewById(R.id.iv_head_bg_right);
			currHolder.ll_identy_right = (LinearLayout) sendMsgView.findViewById(R.id.ll_identy_right);
			currHolder.iv_right_play = (ImageView) sendMsgView.findViewById(R.id.iv_right_play);
			currHolder.ll_tags =(LinearLayout)sendMsgView.findViewById(R.id.ll_tags);
			currHolder.iv_head_left_f = (RoundAngleFImageView) sendMsgView.findViewById(R.id.iv_head_left_offical);
			currHolder.iv_head_right_f = (RoundAngleFImageView) sendMsgView.findViewById(R.id.iv_head_right_offical);
			

			currHolder.iv_right_video_status_id=(ImageView) sendMsgView.findViewById(R.id.iv_right_video_status_id); 
			currHolder.rl_right_video_status_id=(RelativeLayout) sendMsgView.findViewById(R.id.rl_right_video_status_id); 
			
			currHolder.tv_send_percent=(TextView) sendMsgView.findViewById(R.id.tv_send); 
			currHolder.iv_play_left_pause=(ImageView) sendMsgView.findViewById(R.id.iv_left_play_pause); 
			currHolder.iv_play_right_pause=(ImageView) sendMsgView.findViewById(R.id.iv_right_play_pause); 
			
			currHolder.tv_size_left=(TextView) sendMsgView.findViewById(R.id.tv_size_left); 
			currHolder.tv_size_right=(TextView) sendMsgView.findViewById(R.id.tv_size_right);
			
			currHolder.tv_tm_left=(TextView) sendMsgView.findViewById(R.id.tv_tm_left);
			currHolder.tv_tm_right=(TextView) sendMsgView.findViewById(R.id.tv_tm_right);

			
			sendMsgView.setTag(currHolder);
		}

		// Binding runs on every call, both fresh and recycled, so fillData and showMsg must
		// overwrite every view state a previous message may have left behind.
		fillData(act, uoid, currHolder, gMsg, currLoginUser, lastLts, position);

		// The returned view may differ from the one passed in, so the caller has to use this
		// return value.
		return sendMsgView;
	}

	/**
	 * 填充数据
	 * 
	 * @param currHolder
	 * @param gMsg
	 * @param lastLts
	 * @param position
	 */
	private static void fillData(final GroupChatAct act, String uoid, final VideoViewHolder currHolder, final GMsg gMsg, LoginUser currLoginUser, long lastLts,
			int position) {
		// The header shows only when lts is positive and lastLts differs from glts, or lastLts is
		// -1. For example, lastLts 500 with glts 500 hides it, glts 600 shows it, and lastLts -1
		// shows it for any positive lts.
		if (gMsg.getLts() > 0 && (lastLts != gMsg.getGlts() || lastLts == -1L)) {
			currHolder.tv_date.setVisibility(View.VISIBLE);
			// 是否是今天，替换显示时间样式
			if (DateUtil.isToday(gMsg.getLts())) {
				// For a timestamp from today only hours and minutes are shown; any other day gets
				// the full date-and-time pattern.
				currHolder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(gMsg.getLts())));
			} else {
				currHolder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(gMsg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			// GONE rather than INVISIBLE, so a hidden header takes no space in the row.
			currHolder.tv_date.setVisibility(View.GONE);
		}
		VideoMsg vm = null;
		// An empty message body hides both bubbles; only the date is shown.
		if (!StringUtils.isEmpty(gMsg.getMsg())) {
			// A null result from VideoMsg.fromJson is handled the same way as an empty body in the
			// branch below.
			vm = VideoMsg.fromJson(gMsg.getMsg());
		}

		if (vm != null) {
			showMsg(act, uoid, currHolder, gMsg, currLoginUser, vm, position);
		} else {
			currHolder.ll_left_msg.setVisibility(View.GONE);
			currHolder.ll_right_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示消息
	 * 
	 * @param currHolder
	 * @param gMsg
	 * @param vm
	 * @param position
	 */
	private static void showMsg(final GroupChatAct act, String uoid, final VideoViewHolder currHolder, final GMsg gMsg, final LoginUser currLoginUser, final VideoMsg vm,
			int position) {
        // A message goes on the right only when act.gp is set. If the group type is not "25", the
        // sender must be uoid. If the type is "25", the sender is uoid and uoid is the group oid
        // or an admin. Also right: uoid is neither, and the sender is uoid, or neither the group
        // oid nor in adminIds (adminIds null or empty counts as no admins). Everything else goes
        // on the left.
        if ((act.gp!=null&&!"25".equals(act.gp.getTp())&&uoid.equals(gMsg.getOid()))||
        	((act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&uoid.equals(act.gp.getOid())&&uoid.equals(gMsg.getOid())))
        	||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&act.adminIds!=null&&act.adminIds.size()>0&&act.adminIds.contains(uoid)&&uoid.equals(gMsg.getOid()))
        	||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(uoid)&&((!act.gp.getOid().equals(gMsg.getOid())&&(act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(gMsg.getOid())))||uoid.equals(gMsg.getOid())))
        	||(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&(act.adminIds==null||act.adminIds.size()==0)&&((!act.gp.getOid().equals(gMsg.getOid()))||uoid.equals(gMsg.getOid())))) {
			// 右边为自己的
            ChatHeadUtil.setUserAvatar(act,currLoginUser,act.gp,gMsg,act.forbidden,act.adminIds,"right",currHolder.iv_head_bg_right,currHolder.ll_identy_right,
            		currHolder.iv_identy_right,currHolder.tv_identy_right,currHolder.iv_head_right,currHolder.iv_head_right_f, true);

			// The right bubble hides the sender name. The text is also cleared so a recycled row
			// keeps no previous name.
			currHolder.tv_name_right.setText("");
			currHolder.tv_name_right.setVisibility(View.GONE);

			if (!StringUtils.isEmpty(vm.getPic())) {
				if (StringUtils.isHttp(vm.getPic())) {
					ImageLoader.getInstance().displayImage(vm.getPic(), currHolder.iv_right_pic, ImageUtil.getImageOptionsInstance());
				} else {
					ImageLoader.getInstance().displayImage("file://" + Const.VCR_SAVE_PATH + vm.getPic(), currHolder.iv_right_pic, ImageUtil.getImageOptionsInstance());
				}
			} else {
				// Without a thumbnail, the empty drawable replaces whatever image a recycled row
				// still showed.
				currHolder.iv_right_pic.setImageResource(R.drawable.empty);
			}
			
			// Long-pressing the thumbnail sends a token_type of "anony" to the login screen;
			// anyone else gets the message's more-actions dialog. Returning false leaves the long
			// press unconsumed.
			currHolder.iv_right_pic.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					if(act.token_type!=null&&"anony".equals(act.token_type)) {
						act.startActivity(new Intent(act,LoginSpeAct.class));
					} else {
						act.showMoreDialog(gMsg,null,null);
					}
					return false;
				}
			});

			// 右边为自己的
			currHolder.ll_right_msg.setVisibility(View.VISIBLE);
			// Only one bubble is visible per row, so the left one is hidden explicitly on every
			// bind.
			currHolder.ll_left_msg.setVisibility(View.GONE);
			// The video URL is kept in the button's tag and read back with getTag().toString() for
			// the player and the dialog. The empty-URL check in the click handler runs before any
			// such read.
			currHolder.iv_right_play.setTag(vm.getVideo());
			// Each bind replaces this listener, so a recycled row's play button acts on the
			// current message only.
			currHolder.iv_right_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 请检测网络连接状态again
					if (!MyApp.getInstance().isNetworkConnected()) {
						// With no network nothing else runs, so even a local, non-http video
						// cannot be played offline from here.
						DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
					} else {
						String url = vm.getVideo();
						if (!StringUtils.isEmpty(url)) {

							// The save directory is created first so the cached-file check below
							// looks in an existing folder.
							File root = new File(Const.VCR_SAVE_PATH);
							if (!root.exists()) {
								root.mkdirs();
							}
							if (url.startsWith("http")) {
								int temp = vm.getVideo().lastIndexOf("/");
								if (temp >= 0) {
									String fileName = vm.getVideo().substring(temp + 1);
									if (fileName == null || fileName.length() == 0) {
									} else {
										File file = new File(root, fileName);
										// No local copy yet: on Wi-Fi the download starts at once.
										// Off Wi-Fi, a size above 3 asks first, for example "5.2"
										// opens the dialog, while "2" or an empty size downloads
										// directly. A non-numeric size makes Double.valueOf throw
										// NumberFormatException.
										if (!file.exists()) {
											if (MyApp.getInstance().isWifi(act)) {
												DownType(act, gMsg, currHolder, "right");
											} else if (!StringUtils.isEmpty(vm.getSize()) && Double.valueOf(vm.getSize()) > 3) {
												showDownDialog(act, gMsg, currHolder, vm.getSize(), v.getTag().toString(), "right");
											} else {
												DownType(act, gMsg, currHolder, "right");
											}
										} else {
											// A file that exists is not enough to play it. The
											// stored flag must be "Y". A flag of "N" (written by
											// pause) or no flag goes through the same Wi-Fi and
											// size choice again, and an empty gmid makes the tap
											// do nothing.
											String filePath = file.getAbsolutePath();
											if (gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())) {
												String value = AppConfigDao.getData("DOWN_VIDEO_PROGRESS" + gMsg.getGmid());
												if (!StringUtils.isEmpty(value) && "Y".equals(value)) {
													// The player receives the original URL from the tag,
													// not the local file path, along with the type
													// "SMALL_VIDEO" and the whole message.
													Intent Intent1 = new Intent(act, VideoPlaySurfaceAct.class);
													Intent1.putExtra("url", v.getTag().toString());
													Intent1.putExtra("type", "SMALL_VIDEO");
													Intent1.putExtra("msg", gMsg);
													act.startActivity(Intent1);
												} else if (MyApp.getInstance().isWifi(act)) {
													DownType(act, gMsg, currHolder, "right");
												} else if (!StringUtils.isEmpty(vm.getSize()) && Double.valueOf(vm.getSize()) > 3) {
													showDownDialog(act, gMsg, currHolder, vm.getSize(), v.getTag().toString(), "right");
												} else {
													DownType(act, gMsg, currHolder, "right");
												}
											}

										}
									}
								}
							} else {
								// A non-http video plays only when it is a bare file name with no
								// '/'. The player then receives that bare name as its url extra.
								if (url.lastIndexOf("/") < 0) {
									File amrFile = new File(root, url);
									String amrFielPath = amrFile.getAbsolutePath();
									Intent Intent1 = new Intent(act, VideoPlaySurfaceAct.class);
									Intent1.putExtra("url", v.getTag().toString());
									Intent1.putExtra("type", "SMALL_VIDEO");
									Intent1.putExtra("msg", gMsg);
									act.startActivity(Intent1);
								}
							}

						} else {
							DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
						}
					}
				}
			});
			// A rank of 100 resets the play button to its static icon and hides pause, which also
			// stops a spinner left on a recycled row.
			if(gMsg.getRank()==100){
				currHolder.iv_right_play.setAnimation(null);
				currHolder.iv_right_play.setImageResource(R.drawable.icon_play_video);
				currHolder.iv_play_right_pause.setVisibility(View.INVISIBLE);
			}
			// Pause stops the spinner, restores the play icon, broadcasts a pause request carrying
			// the message, and stores "N" so later taps do not treat the file as complete.
			currHolder.iv_play_right_pause.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currHolder.iv_right_play.setAnimation(null);
					currHolder.iv_right_play.setImageResource(R.drawable.icon_play_video);
					currHolder.iv_play_right_pause.setVisibility(View.INVISIBLE);
					
					// LocalBroadcastManager delivers only inside this app process; the receiver
					// that handles the pause is registered elsewhere.
					Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
					intent.putExtra("msg", gMsg);
					LocalBroadcastManager.getInstance(act).sendBroadcast(intent);	
					if(gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())){
						AppConfig ac = new AppConfig();
						ac.setConfKey("DOWN_VIDEO_PROGRESS" + gMsg.getGmid());
						ac.setConfVal("N");
						AppConfigDao.save(ac);
					}
					
				}
			});
			
			
			// Status starts hidden with no animation, so a recycled row does not keep spinning or
			// showing an old state.
			currHolder.rl_right_video_status_id.setVisibility(View.INVISIBLE);
			
			currHolder.iv_right_video_status_id.setAnimation(null);
			// A non-empty tmpid marks a message whose upload state this row displays.
			if(!StringUtils.isEmpty(gMsg.getTmpid())){
				currHolder.rl_right_video_status_id.setVisibility(View.VISIBLE);
				// While committing, the status icon spins with a LinearInterpolator for constant
				// speed, and the text shows the rank as a percent. A rank of 40 gives the sending
				// label followed by "(40%)...".
				if (gMsg.isCommitting()){
					Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					
				    currHolder.iv_right_video_status_id.setImageResource(R.drawable.xcb_minus);
				    currHolder.iv_right_video_status_id.setAnimation(operatingAnim);
				    currHolder.tv_send_percent.setText(new StringBuilder(act.getString(R.string.lb_sending)).append("(").append(gMsg.getRank()).append("%)...").toString());
				    
				}else{
					// A failed upload stores gno in the status tag and shows the error icon with
					// the retry label, so a tap can restart that message's upload.
					currHolder.rl_right_video_status_id.setTag(gMsg.getGno());
					currHolder.iv_right_video_status_id.setAnimation(null);
					currHolder.iv_right_video_status_id.setImageResource(R.drawable.xcb_exception);
					currHolder.tv_send_percent.setText(act.getString(R.string.lb_retry));
					// Retry shows the spinner first, then calls startUpload with the tagged gno
					// and 0 when online. Offline, it goes back to the failed state and shows the
					// network error.
					currHolder.rl_right_video_status_id.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View arg0) {
					    	Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
							LinearInterpolator lin = new LinearInterpolator();
							operatingAnim.setInterpolator(lin);
							
						    currHolder.iv_right_video_status_id.setImageResource(R.drawable.xcb_minus);
						    currHolder.iv_right_video_status_id.setAnimation(operatingAnim);
						    currHolder.tv_send_percent.setText(new StringBuilder(act.getString(R.string.lb_sending)).append("(").append(gMsg.getRank()).append("%)...").toString());
					    	if (MyApp.getInstance().isNetworkConnected()){
					    		act.startUpload(arg0.getTag().toString(), 0);
				            }else{
				            	currHolder.iv_right_video_status_id.setAnimation(null);
						    	currHolder.iv_right_video_status_id.setImageResource(R.drawable.xcb_exception);
						    	currHolder.tv_send_percent.setText(act.getString(R.string.lb_retry));
				            	DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
				            }
						
					    
					    }
					});			
				}
				//上传完了
				if(gMsg.getRank()==100){
					// This check runs after the committing and failed branches, so a rank of 100
					// hides the status view whichever branch ran. The deleted key is the global
					// UPLOAD_VIDEO_PROGRESS, not a per-message one.
					AppConfigDao.delete("UPLOAD_VIDEO_PROGRESS");
					currHolder.rl_right_video_status_id.setVisibility(View.INVISIBLE);
				}
				
			}else{
				currHolder.rl_right_video_status_id.setVisibility(View.INVISIBLE);
			}
			
			if(!StringUtils.isEmpty(vm.getSize())){
				// The size string gets "M" appended as is, so "2.5" shows as "2.5M".
				currHolder.tv_size_right.setText(new StringBuilder(vm.getSize()).append("M").toString());
			}else{
				currHolder.tv_size_right.setText("");
			}
			if(!StringUtils.isEmpty(vm.getTm())){
				// tm is read as seconds, and Double-to-long truncates before the ×1000. "12.7"
				// becomes 12 and then 12000 ms passed to getTimeFromMillisecond.
				String strTm = FormatUitl.getTimeFromMillisecond(Double.valueOf(vm.getTm()).longValue() * 1000);
				if(!StringUtils.isEmpty(strTm)){
					currHolder.tv_tm_right.setText(strTm);
				}
			}else{
				currHolder.tv_tm_right.setText("");
			}
			

		} else {
			// 左边为别人的

			ChatHeadUtil.setUserAvatar(act,currLoginUser,act.gp,gMsg,act.forbidden,act.adminIds,"left",currHolder.iv_head_bg_left,currHolder.ll_identy_left,
            		currHolder.iv_identy_left,currHolder.tv_identy_left,currHolder.iv_head_left,currHolder.iv_head_left_f, true);

			// Only the left bubble shows the sender's tag avatars.
			addTag(act, gMsg, currHolder);

			if (!StringUtils.isEmpty(gMsg.getNm())) {
				currHolder.tv_name_left.setText(gMsg.getNm());
			} else {
				currHolder.tv_name_left.setText("");
			}
			// In a single chat the sender name is hidden, since the other person is already known.
			if (act.isSingleChat) {
				currHolder.tv_name_left.setVisibility(View.GONE);
			}
			// The left thumbnail also keeps its picture value in the tag.
			currHolder.iv_left_pic.setTag(vm.getPic());
			if (!StringUtils.isEmpty(vm.getPic())) {
				if (StringUtils.isHttp(vm.getPic())) {
					ImageLoader.getInstance().displayImage(vm.getPic(), currHolder.iv_left_pic, ImageUtil.getImageOptionsInstance());
				} else {
					ImageLoader.getInstance().displayImage("file://" + vm.getPic(), currHolder.iv_left_pic, ImageUtil.getImageOptionsInstance());
				}
			} else {
				currHolder.iv_left_pic.setImageResource(R.drawable.empty);
			}

		    currHolder.iv_left_pic.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(act.token_type!=null&&"anony".equals(act.token_type)) {
						act.startActivity(new Intent(act,LoginSpeAct.class));
					} else {
						act.showMoreDialog(gMsg,null,null);
					}
					return false;
				}
			});
			
			
            // 左边为别人的
			currHolder.ll_left_msg.setVisibility(View.VISIBLE);
			currHolder.ll_right_msg.setVisibility(View.GONE);
			currHolder.iv_left_play.setTag(vm.getVideo());
			// This is the same play decision as the right bubble, written with early returns and
			// passing "left" so DownType and showDownDialog animate the left button.
			currHolder.iv_left_play.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!MyApp.getInstance().isNetworkConnected()) {
						DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
						return;
					}
					if (!MyApp.getInstance().isNetworkConnected()) {
						DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
						return;
					}

					String url = vm.getVideo();
					// An empty video URL shows the broken-file message instead of trying to play
					// or download.
					if (StringUtils.isEmpty(url)) {
						DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
						return;
					}

					File root = new File(Const.VCR_SAVE_PATH);
					if (!root.exists()) {
						root.mkdirs();
					}
					if (url.startsWith("http")) {
						int temp = vm.getVideo().lastIndexOf("/");
						if (temp >= 0) {
							String fileName = vm.getVideo().substring(temp + 1);
							if (fileName == null || fileName.length() == 0) {
							} else {
								File file = new File(root, fileName);
								// The Wi-Fi and size choice matches the right side: on Wi-Fi
								// download now, off Wi-Fi ask when the size is above 3, otherwise
								// download now.
								if (!file.exists()) {
									if (MyApp.getInstance().isWifi(act)) {
										DownType(act, gMsg, currHolder, "left");
									} else if (!StringUtils.isEmpty(vm.getSize()) && Double.valueOf(vm.getSize()) > 3) {
										showDownDialog(act, gMsg, currHolder, vm.getSize(), v.getTag().toString(), "left");
									} else {
										DownType(act, gMsg, currHolder, "left");
									}
								} else {
									String filePath = file.getAbsolutePath();
									if (gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())) {
										// Only the "Y" flag plays an existing file here too;
										// otherwise the download choice is made again.
										String value = AppConfigDao.getData("DOWN_VIDEO_PROGRESS" + gMsg.getGmid());
										if (!StringUtils.isEmpty(value) && "Y".equals(value)) {
											Intent Intent1 = new Intent(act, VideoPlaySurfaceAct.class);
											Intent1.putExtra("url", v.getTag().toString());
											Intent1.putExtra("type", "SMALL_VIDEO");
											Intent1.putExtra("msg", gMsg);
											act.startActivity(Intent1);
										} else if (MyApp.getInstance().isWifi(act)) {
											DownType(act, gMsg, currHolder, "left");
										} else if (!StringUtils.isEmpty(vm.getSize()) && Double.valueOf(vm.getSize()) > 3) {
											showDownDialog(act, gMsg, currHolder, vm.getSize(), v.getTag().toString(), "left");
										} else {
											DownType(act, gMsg, currHolder, "left");
										}
									}
								}
							}
						}
					} else {
						// As on the right, a non-http value plays only when it contains no '/'.
						if (url.lastIndexOf("/") < 0) {
							File amrFile = new File(root, url);
							String amrFielPath = amrFile.getAbsolutePath();
							Intent Intent1 = new Intent(act, VideoPlaySurfaceAct.class);
							Intent1.putExtra("url", v.getTag().toString());
							Intent1.putExtra("type", "SMALL_VIDEO");
							Intent1.putExtra("msg", gMsg);
							act.startActivity(Intent1);
						}
					}

				}
			});

            // A finished transfer resets the left button, as on the right side.
            if(gMsg.getRank()==100){
				currHolder.iv_left_play.setAnimation(null);
				currHolder.iv_left_play.setImageResource(R.drawable.icon_play_video);
				currHolder.iv_play_left_pause.setVisibility(View.INVISIBLE);
			}
            // Left pause does the same as right pause: it stops the spinner, sends the pause
            // broadcast and stores "N" for this gmid.
            currHolder.iv_play_left_pause.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currHolder.iv_left_play.setAnimation(null);
					currHolder.iv_left_play.setImageResource(R.drawable.icon_play_video);
					currHolder.iv_play_left_pause.setVisibility(View.INVISIBLE);
					
					Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
					intent.putExtra("msg", gMsg);
					LocalBroadcastManager.getInstance(act).sendBroadcast(intent);	
					if(gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())){
						AppConfig ac = new AppConfig();
						ac.setConfKey("DOWN_VIDEO_PROGRESS" + gMsg.getGmid());
						ac.setConfVal("N");
						AppConfigDao.save(ac);
					}
					
				}
			});
            
			// Size and duration are reset to "" when missing, so recycled rows show no old values.
			if(!StringUtils.isEmpty(vm.getSize())){
				currHolder.tv_size_left.setText(new StringBuilder(vm.getSize()).append("M").toString());
			}else{
				currHolder.tv_size_left.setText("");
			}
			if(!StringUtils.isEmpty(vm.getTm())){
				// Fractional seconds are truncated before conversion, as on the right side.
				String strTm = FormatUitl.getTimeFromMillisecond(Double.valueOf(vm.getTm()).longValue() * 1000);
				if(!StringUtils.isEmpty(strTm)){
					currHolder.tv_tm_left.setText(strTm);
				}
			}else{
				currHolder.tv_tm_left.setText("");
			}
			
		}
	}
	
	/**
	 * 添加标签
	 * @param chatAct
	 * @param gMsg
	 * @param currHolder
	 */
	private static void addTag(final GroupChatAct chatAct, final GMsg gMsg, final VideoViewHolder currHolder) {
		// Starting from an empty list means a message without tags produces no tag views.
		ArrayList<OrgTags> orgTags = new ArrayList<OrgTags>();
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())){
        	// The TypeToken gives Gson the generic element type, which ArrayList.class alone
        	// cannot carry. The result can still be null, which the check below handles.
        	orgTags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        } 
		
		// Old tag views are removed first, because a recycled row may still hold another message's
		// tags.
		currHolder.ll_tags.removeAllViews();
		if (orgTags!=null && orgTags.size() > 0) {
			int count;
        	// At most three tags are shown: five tags give count 3, and two give count 2.
        	if (orgTags.size()>=3){
        		count =3;
        	}else {
        		count=orgTags.size();
        	}
			for (int i=0;i<count;i++) {
				final OrgTags orTags = orgTags.get(i);
				// Inflating against ll_tags with attachToRoot false applies that parent's layout
				// params without attaching, and addView below attaches it.
				View v = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar,currHolder.ll_tags, false);
				ImageView mImg = (ImageView) v.findViewById(R.id.iv_head_offical);
				// A tag with no image gets the head_no_f placeholder.
				if (orTags!=null && !StringUtils.isEmpty(orTags.getImg())){
					ImageLoader.getInstance().displayImage(orTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				
				// Only tags with a url are clickable. The OrgTags object rides in the view's tag
				// and is read back in the listener to open ShareStatWebAct; tags without a url are
				// disabled.
				if (orTags!=null && !StringUtils.isEmpty(orTags.getUrl())){
					mImg.setTag(orTags);
					mImg.setEnabled(true);
				    mImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							OrgTags org = (OrgTags)arg0.getTag();
							Intent intent = new Intent(chatAct, ShareStatWebAct.class);
	                        intent.putExtra("url", org.getUrl());
	                        chatAct.startActivity(intent);
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				currHolder.ll_tags.addView(v);
			}

		}
		
	}

	/**
	 * Asks before downloading a large video off Wi-Fi, and calls DownType only if the user
	 * confirms.
	 */
	private static void showDownDialog(final GroupChatAct act, final GMsg msg, final VideoViewHolder currHolder, final String size, final String url, final String type) {
		final AlertDialog downDialog = new AlertDialog.Builder(act).create();
		// show() runs before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace content set earlier. The lookups below work only after
		// the custom layout is in place.
		downDialog.show();
		downDialog.getWindow().setContentView(R.layout.dialog_confirm);

		TextView tv_content = (TextView) downDialog.findViewById(R.id.tv_content);
		TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) downDialog.getWindow().findViewById(R.id.tv_sure);

		tv_sure.setText(R.string.lb_sure);
		tv_cancel.setText(R.string.lb_cancel);
		// The size string is formatted into msg_down_vedio_tip, so the prompt shows the same value
		// as the bubble.
		tv_content.setText(act.getString(R.string.msg_down_vedio_tip, size));

		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downDialog.dismiss();
			}
		});

		tv_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming starts the download on the same side that was tapped, then closes the
				// dialog. Cancel only dismisses it.
				DownType(act, msg, currHolder, type);
				downDialog.dismiss();
			}
		});

	}

	/**
	 * Switches the tapped side's play button to a spinning busy icon, shows its pause button, then
	 * broadcasts a download request with the type "SMALL_VIDEO" and the message. The download is
	 * handled by whatever receives the broadcast. Any type other than "left" is treated as the
	 * right side.
	 */
	private static void DownType(final GroupChatAct act, GMsg msg, final VideoViewHolder currHolder, String type) {
		if (type.equals("left")) {
			currHolder.iv_left_play.setImageResource(R.drawable.xcb_minus);
			Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			currHolder.iv_left_play.setAnimation(operatingAnim);
			
			// Pause appears only once a download has been requested, and the pause handler hides
			// it again.
			currHolder.iv_play_left_pause.setVisibility(View.VISIBLE);
		} else {
			currHolder.iv_right_play.setImageResource(R.drawable.xcb_minus);
			Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			currHolder.iv_right_play.setAnimation(operatingAnim);
			
			currHolder.iv_play_right_pause.setVisibility(View.VISIBLE);
		}

		Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN");
		intent.putExtra("type", "SMALL_VIDEO");
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	}

	/**
	 * Caches one row's child views, with separate sets for the left and right bubbles. ll_tags is
	 * private but still reachable from VideoView, because a nested class shares its enclosing
	 * class's access.
	 */
	final static class VideoViewHolder {
		public TextView tv_date;
		public CircleImage iv_head_left;
		public CircleImage iv_head_right;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		public LinearLayout ll_left_msg;
		public ImageView iv_left_pic;
		public TextView tv_name_left;
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_left_play;
		public LinearLayout ll_right_msg;
		public ImageView iv_right_pic;
		public TextView tv_name_right;
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		public ImageView iv_right_play;
		private LinearLayout ll_tags;
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
		public RelativeLayout rl_right_video_status_id;
		public ImageView iv_right_video_status_id;
		public TextView tv_send_percent;
		public TextView tv_tm_left;
		public TextView tv_tm_right;
		public ImageView iv_play_left_pause;
		public ImageView iv_play_right_pause;
		public TextView tv_size_left;
		public TextView tv_size_right;
	}

}
