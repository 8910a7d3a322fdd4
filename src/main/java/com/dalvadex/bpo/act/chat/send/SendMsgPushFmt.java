package com.dalvadex.bpo.act.chat.send;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.google.gson.JsonObject;

import org.xutils.http.RequestParams;

/**
 * The chat's bottom bar, which GroupChatAct adds to ll_main_content: a text input and a send
 * button. A text goes to /app/groupMsg/v2/smsg as a text message (tp "80", msg {"text":...});
 * on "0" the reply GMsg is stored and GroupMsgReceiveService pulls the chat's new messages, as
 * the forward screens do. Voice recording and the "+" panel are not written.
 */
public class SendMsgPushFmt extends Fragment {
	private View board;
	private EditText etMsg;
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
		return board;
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

	/** Shows the bar (the "+" panel it would open is not written). */
	public void showPush() {
		showBottomBoard();
	}

	/** No voice recording is written here, so none is ever running. */
	public boolean isActiveRecorder() {
		return false;
	}

	/** Nothing to end: no voice recording is written here. */
	public void finishRecorder() {
	}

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
