package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.service.GroupMsgReceiveService;
import com.dalvadex.bpo.service.GroupMsgSendAudioService;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.NetUtils;
import com.dalvadex.bpo.utils.StringUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack {
	List<GMsg> msgs;
	Map<String, Integer> msgIndex;// 消息索引
	Map<String, Integer> msgTmpIndex;// 消息索引用于显示loading的标志
	RespData respData;
	public String gno;
	public XcbGp gp;
	private String isLive;
	
	public GroupForbidden forbidden;

	private PullToRefreshListView lv_group;
	GpChatAdapter adapter;
	ImageView iv_vote_b_yes,iv_vote_b_no;
	LinearLayout tv_vote_exit;
	TextView tv_vote_tip;
	
	private ImageView iv_bg;
	private boolean isLoading=false;
	public boolean isMoveLastItem=false;
	private AlertDialog myDialog;
	private List<XcbGoods> prods=new ArrayList<XcbGoods>();
	private int prodAdSec;
	
	private boolean isVoted=false;
	public List<String> adminIds;
	

	/**
	 * 广播接收者
	 */
	protected class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch below can touch gp, msgs or the adapter, so nothing runs unless
			// checkGpIsExist() passes.
			if(!checkGpIsExist()) return;
			if ("com.ourbull.obtrip.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG".equals(intent.getAction())) {// 分享社群消息
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				if(msg!=null&&!StringUtils.isEmpty(msg.getGno())&&msg.getGno().equals(gno)){
					msg.setCommitting(true);
					// The index is taken before the add, so it is the position the placeholder
					// lands at. With 7 messages it is 7, and the completion broadcast replaces
					// msgs[7] in place.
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
							// The placeholder's slot is handed from the tmpid map to the gmid map.
							// Once the server copy replaces it, only msgIndex refers to that row.
							int index=msgTmpIndex.get(tmpid);
							msgTmpIndex.remove(tmpid);
							// A recorded slot can be past the end if msgs was rebuilt after the
							// placeholder was added. In that case the message is dropped from the
							// list rather than written out of bounds.
							if(index!=-1&&index<msgs.size()){
								msgIndex.put(msg.getGmid(), index);
								msgs.set(index, msg);
							}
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
				// This runs for any group's completed send, not only this one, and needs gp to be
				// non-null.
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
				if(myDialog!=null&&myDialog.isShowing()){
					myDialog.dismiss();
					myDialog=null;
				}
			}
			else if("com.ourbull.obtrip.action.ACTION_GROUP_MSG_SENDING_AUDIO".equals(intent.getAction())){// 异步发送音频开始
				GMsg msg=(GMsg)intent.getSerializableExtra("msg");
				// Unlike the share branches, the audio start is not filtered by gno.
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
						// Progress can arrive without a start broadcast. The first one then
						// creates the placeholder; later ones replace it in place. The tmpid
						// mapping is kept until the completion broadcast.
						if(!msgTmpIndex.containsKey(msg.getTmpid())){
							msgTmpIndex.put(msg.getTmpid(), msgs.size()); 
							msgs.add(msg);
						}else{
							int index=msgTmpIndex.get(msg.getTmpid());
							if(index<msgs.size())msgs.set(index, msg);
						}
					}
					adapter.notifyDataSetChanged();
					// The "tmp" cache holds the tmpid last scrolled to. Only the first progress of
					// a new upload forces always-scroll; repeated progress for the same tmpid
					// leaves the scroll mode alone.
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
				// temp is the newest lts, excluding virtual messages, among the owner and every
				// admin. It stays 0 when none of them has a message, so the check below fails.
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
				// The product messages show only if that message is newer than prodAdSec seconds.
				// Example: prodAdSec=300 and the last message was 120000 ms ago; 120000 < 300000,
				// so the old virtual message is deleted and fresh ones are shown.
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
	 * The handlers are static and hold the activity weakly, so a pending reply does not keep a
	 * closed screen alive. A cleared reference skips the work.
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
								// reqId carries the requested favourite state, "Y" or "N", and is
								// written back into forbidden.
								if(act.forbidden!=null) act.forbidden.setFav(rqdata.getReqId());
								// A non-empty isLive suppresses the toast for one reply and is
								// then cleared.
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
            	// Reached only for a what=0 reply with a payload; error replies never call
            	// toExitLive.
            	if(rqdata!=null) act.toExitLive(rqdata.getReqId());
            	DialogUtils.disProgress("GroupChatAct");
            }  
        } 
    } 

	private static class SendRpHandler extends Handler {
		WeakReference<GroupChatAct> mFmtReference;

		SendRpHandler(GroupChatAct fmt) {
			mFmtReference = new WeakReference<GroupChatAct>(fmt);
		}

		@Override
		public void handleMessage(Message msg) {
			GroupChatAct fmt = mFmtReference.get();
			if (fmt!=null&& msg.obj != null) {
				// The reply is kept on the activity as respData even when the send failed.
				fmt.respData = (RespData) msg.obj;
				GMsg rpMsg;
				switch (msg.what) {
				case 0:
					rpMsg=GMsg.fromJson(fmt.respData.getResultJson());
					if(rpMsg!=null){
						if("0".equals(rpMsg.getError())){
							// reqId carries the tmpid of the sending placeholder, so
							// addNewMsgToList can match it. A missing gno falls back to the open
							// group.
							if(!StringUtils.isEmpty(fmt.respData.getReqId())) rpMsg.setTmpid(fmt.respData.getReqId());
							if(StringUtils.isEmpty(rpMsg.getGno())) rpMsg.setGno(fmt.gno);
							// The message is stored before it is shown, so the list and the
							// database agree.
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
			// The progress is dismissed even when the activity is gone.
			DialogUtils.disProgress("GroupChatAct");
		}
	}
	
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
					// Unlike the other handlers, this payload is taken as raw JSON text rather
					// than RespData.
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
				// isLoading is cleared on every outcome, so another share can be started.
				act.isLoading=false;
				DialogUtils.disProgress("GroupChatAct");
			}
		}
	}

	
	class showVoteDialogOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_vote_b_yes:
				iv_vote_b_yes.setBackgroundResource(R.drawable.icon_vote_yes_p_1);
				tv_vote_tip.setText(R.string.lb_vote_tip_y);
				// "L" is sent for yes and the button is disabled so it cannot be sent twice. "D"
				// gives no visual change.
				iv_vote_b_yes.setEnabled(false);
				sendVote("L");
				break;
			case R.id.iv_vote_b_no:
				sendVote("D");
				break;
			case R.id.tv_vote_exit:
				// Leaving resets isVoted and drops the dialog reference even if the dialog is no
				// longer showing.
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
