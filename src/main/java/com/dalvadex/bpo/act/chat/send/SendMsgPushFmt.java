package com.dalvadex.bpo.act.chat.send;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.video.VideoListAct;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.GroupMsgSendVideoService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.google.gson.JsonObject;

import org.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

/**
 * The chat's bottom bar, which GroupChatAct adds to ll_main_content: a hold-to-talk button, a
 * text input, a "+" button and a send button. A text goes to /app/groupMsg/v2/smsg as a text
 * message (tp "80", msg {"text":...}); on "0" the reply GMsg is stored and GroupMsgReceiveService
 * pulls the chat's new messages, as the forward screens do. Holding the voice button records
 * through AudioMsgRecorderService (local RECORD_START with the chat's gno; letting go sends
 * RECORD_FINISH, letting go off the button RECORD_CANCEL). The "+" panel opens the video picker
 * (VideoListAct in its "justBc" mode, whose pick comes back as ACTION_MSG_VIDEO_RECORD_END and
 * goes to GroupMsgSendVideoService as a tp "230" message), the best-of messages, the goods and
 * the scanner of the chat.
 */
public class SendMsgPushFmt extends Fragment {
	private static final String START = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_START";
	private static final String FINISH = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_FINISH";
	private static final String CANCEL = "com.ourbull.obtrip.action.ACTION_GROUP_AUDIO_RECORD_CANCEL";

	private View board;
	private View push;
	private EditText etMsg;
	private boolean recording;
	/** The chat shows or hides the bar right after adding it, before the view exists. */
	private boolean boardShown = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		board = inflater.inflate(R.layout.scr_send_bar, container, false);
		board.setVisibility(boardShown ? View.VISIBLE : View.GONE);
		etMsg = (EditText) board.findViewById(R.id.scr_et_msg);
		board.findViewById(R.id.scr_btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		board.findViewById(R.id.scr_btn_voice).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					record(START);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// a finger slid off the button drops the clip
					boolean on = event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight();
					record(on ? FINISH : CANCEL);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					record(CANCEL);
				}
				return true;
			}
		});
		push = board.findViewById(R.id.scr_ll_push);
		board.findViewById(R.id.scr_btn_push).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				push.setVisibility(push.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		View.OnClickListener entry = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupChatAct act = (GroupChatAct) getActivity();
				switch (v.getId()) {
				case R.id.scr_btn_video:
					pickVideo();
					break;
				case R.id.scr_btn_best:
					act.entoBest();
					break;
				case R.id.scr_btn_goods:
					act.entoGoods();
					break;
				case R.id.scr_btn_scan:
					act.enterScanAct();
					break;
				}
			}
		};
		board.findViewById(R.id.scr_btn_video).setOnClickListener(entry);
		board.findViewById(R.id.scr_btn_best).setOnClickListener(entry);
		board.findViewById(R.id.scr_btn_goods).setOnClickListener(entry);
		board.findViewById(R.id.scr_btn_scan).setOnClickListener(entry);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(videoReceiver,
				new IntentFilter("com.ourbull.obtrip.action.ACTION_MSG_VIDEO_RECORD_END"));
		return board;
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(videoReceiver);
		super.onDestroyView();
	}

	public void showBottomBoard() {
		boardShown = true;
		if (board != null) {
			board.setVisibility(View.VISIBLE);
		}
	}

	public void hideBottomBoard() {
		boardShown = false;
		if (board != null) {
			board.setVisibility(View.GONE);
		}
	}

	/** Shows the bar with its "+" panel open. */
	public void showPush() {
		showBottomBoard();
		push.setVisibility(View.VISIBLE);
	}

	/** True while the voice button is held. */
	public boolean isActiveRecorder() {
		return recording;
	}

	/** Ends the recording as letting go of the button does: the clip is sent. */
	public void finishRecorder() {
		record(FINISH);
	}

	/** Tells the recorder service to start, finish or cancel a clip of this chat. */
	private void record(String action) {
		recording = START.equals(action);
		Intent intent = new Intent(action);
		intent.putExtra("gno", ((GroupChatAct) getActivity()).gno);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/** Opens the video picker on the videos kept in Const.VCR_SAVE_PATH; the pick comes back by broadcast. */
	private void pickVideo() {
		File dir = new File(Const.VCR_SAVE_PATH);
		dir.mkdirs();
		ArrayList<File> videos = new ArrayList<File>();
		File[] files = dir.listFiles();
		for (File f : files != null ? files : new File[0]) {
			if (f.getName().endsWith(".mp4")) {
				videos.add(f);
			}
		}
		Intent intent = new Intent(getActivity(), VideoListAct.class);
		intent.putExtra("video_list", videos);
		intent.putExtra("gp", ((GroupChatAct) getActivity()).gp);
		intent.putExtra("bc", "justBc");
		startActivity(intent);
	}

	/**
	 * The picked video (extra "video", a file name under Const.VCR_SAVE_PATH, and "img", its
	 * thumbnail's path there) goes to GroupMsgSendVideoService as a tp "230" message naming both
	 * files, which the service uploads before it posts the message.
	 */
	private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String gno = ((GroupChatAct) getActivity()).gno;
			String tmpid = "tmp" + System.currentTimeMillis();
			JsonObject video = new JsonObject();
			video.addProperty("video", intent.getStringExtra("video"));
			video.addProperty("pic", new File(intent.getStringExtra("img")).getName());
			GMsg msg = GMsg.sending(gno, LoginDao.getOpenId(), "230", tmpid, video.toString());
			Intent send = new Intent(getActivity(), GroupMsgSendVideoService.class);
			send.putExtra("gno", gno);
			send.putExtra("msg", msg);
			getActivity().startService(send);
		}
	};

	private void sendText() {
		String text = etMsg.getText().toString();
		if (text.trim().length() == 0) {
			return;
		}
		GroupChatAct act = (GroupChatAct) getActivity();
		JsonObject msg = new JsonObject();
		msg.addProperty("text", text);
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/app/groupMsg/v2/smsg");
		params.addBodyParameter("gno", act.gno);
		params.addBodyParameter("tp", "80");
		params.addBodyParameter("msg", msg.toString());
		// the chat screen sends again after a token renewal and cancels the request when it closes
		HttpUtil.getInstance().HttpPost(params, sendHandler, null, act);
	}

	@SuppressLint("HandlerLeak")
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GMsg gMsg = msg.what == 0 && msg.obj != null ? GMsg.fromJson(msg.obj.toString()) : null;
			if (gMsg != null && "0".equals(gMsg.getError())) {
				etMsg.setText("");
				MsgDao.saveGmsg(gMsg);
				String gno = ((GroupChatAct) getActivity()).gno;
				Intent msgIntent = new Intent(getActivity(), GroupMsgReceiveService.class);
				msgIntent.putExtra("justLoading", true);
				msgIntent.putExtra("gno", gno);
				getActivity().startService(msgIntent);
			} else {
				DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_server));
			}
		}
	};
}
