package com.dalvadex.bpo.act.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseFragmentAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.act.tripshare.AdWebActivity;
import com.dalvadex.bpo.db.AppDao;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.MsgBestDao;
import com.dalvadex.bpo.db.MsgDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.TimeStamp;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.DeleteSystemMsg;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.GMsgBest;
import com.dalvadex.bpo.model.msg.PduShare;
import com.dalvadex.bpo.model.msg.SinglePic;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.service.GroupReceiveService;
import com.dalvadex.bpo.utils.AutoHorizontalScrollTextView;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.LoadTimeCount;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.utils.abs.CountDownCallBack;
import com.dalvadex.bpo.view.MyProgressDialog;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

@SuppressLint("NewApi")
public class GroupChatAct extends BaseFragmentAct implements HttpUtil.HttpCallBack{
	GpChatAdapter adapter;
	public XcbGp gp;
	public LoginUser user;
	RequestParams params;
	RespData respData;
	List<GMsg> msgs;
	List<GMsg> msgsDb;
	private GMsg newMsg;
	public String gno;
	MyProgressDialog progressDialog;
	Map<String, Integer> msgTmpIndex;
	private String http_url;
	public List<PicWall> sPiclist;
	public Map<String, Integer> sPicIdexMap;
	private PullToRefreshListView lv_group;
	private int visibleLastIndex;
	private boolean isLoading = false;
	public boolean isMoveLastItem = false;
	private boolean isStartInsertMsgsRunnable = false;
	private String delSys = null;
	public boolean isAdmin = false;
	LoadOldHandler getOldMsgHandler = new LoadOldHandler(this);
	ChkPduStaHandler chkPduStaHandler = new ChkPduStaHandler(this);
	/******************付款对话框 begin*******************/
	private AlertDialog myDialog;
	LinearLayout tv_payment_exit ;
	TextView tv_payment_amount ,tv_payment_action,payment_exit,tv_train_tips;
	private String grpPayTip;
	private String trainTip;
	private String trainUrl;
	/******************付款对话框 end*******************/
	
	/******************群tip begin*******************/
	private RelativeLayout rlBottom,rlTip;
	private TextView tvSwitch;
	
	/******************群tip 标题*******************/
	private AutoHorizontalScrollTextView tv_title;
	private TextView tv_count;
	private View vDivider;
	private ImageView iv_chat_rwd;
	private ImageView iv_share_master;
	
	public ArrayMap<String, LoadTimeCount> countMap;
	
	class AlertDialogOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_payment_action:
				didGroupPaymentOrder();
				break;
			case R.id.tv_payment_exit:
				didNotPay();
				break;
			case R.id.tv_train:
				String url = v.getTag()!=null?v.getTag().toString():null;
				if(!StringUtils.isEmpty(url)){
					Intent intent=new Intent(mContext,AdWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
			
		}
	}

	
	/******************点赞 begin*******************/
	public void clickFv(GMsg gm,int position ){
		// Rows are matched by gmid. position is only bounds-checked and not used for the lookup.
		if(gm != null && gm.getGmid() != null && msgs != null && position < msgs.size()){
			for(int ii = 0 ; ii < msgs.size() ;ii++){
				GMsg msg = msgs.get(ii);
				if(gm.getGmid().equals(msg.getGmid())){
					// The count goes up locally before the server call. The stored best-message
					// copy, if present, gets the same change.
					msg.setFvr(msg.getFvr()+1);
					msg.setBf("Y");
					MsgDao.saveGmsg(msg);
					GMsgBest msgBest = MsgBestDao.getGMsgBest(gm.getGmid());
					if(msgBest != null && !StringUtils.isEmpty(msgBest.getGmid())){
						msgBest.setBf("Y");
						msgBest.setFvr(msgBest.getFvr()+1);
						MsgBestDao.saveGmsg(msgBest);
					}
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
		// The request is sent whenever the network is up, whether or not a local row matched.
		if(mApp.isNetworkConnected()){
			 RequestParams params = new RequestParams(getString(R.string.http_service_url)+"/app/fvr/v2/sdfm");
			 params.addBodyParameter("mid",gm.getMid());
			 HttpUtil.getInstance().HttpPost(params, null, null,GroupChatAct.this);
		}
	
	}
	
	/****************** 根据群的状态设置tip begin*******************/
	private void setTipState(String busystatus){
		// An empty status hides the tip and the bottom bar, shows the divider, and skips setting
		// send permission.
		if(!StringUtils.isEmpty(busystatus)){
			if(user != null && !StringUtils.isEmpty(user.getUoid()) && gp != null && !StringUtils.isEmpty(gp.getOid())){
				if(!gp.getOid().equals(user.getUoid())){
					if(isAdmin){//如果是管理员 全部关闭
						rlTip.setVisibility(View.GONE);
						tvSwitch.setVisibility(View.GONE);
						iv_share_master.setVisibility(View.GONE);
					}
					else if("N".equals(busystatus)){
						rlTip.setVisibility(View.GONE);
						tvSwitch.setVisibility(View.GONE);
						iv_share_master.setVisibility(View.GONE);
					}else{
						// Only this branch, a non-admin non-owner whose status is not "N", also
						// hides iv_chat_rwd.
						iv_chat_rwd.setVisibility(View.GONE);
						rlTip.setVisibility(View.GONE);
						tvSwitch.setVisibility(View.GONE);
						iv_share_master.setVisibility(View.GONE);
					}
				}else{//群主
					rlTip.setVisibility(View.GONE);
					tvSwitch.setVisibility(View.GONE);
					iv_share_master.setVisibility(View.GONE);
				}
			}
			// Permission is set for any non-empty status, even when user or group ids are missing.
			setSendMsgPermission(busystatus);//设置发送状态权限
		}else{
			vDivider.setVisibility(View.VISIBLE);
			rlTip.setVisibility(View.GONE);
			rlBottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置群标题
	 * @return 显示的群名
	 */
	private String modGpNm(){
		String nm = gp.getNm();
		if(!StringUtils.isEmpty(nm)){
			if(gp.getPc() >0){//群的数量
				// For tp "25" or "10" the member count is left out of the title.
				if(gp !=null &&gp.getTp() != null && (gp.getTp().equals("25") || gp.getTp().equals("10")) ){//不显示数量
					tv_title.setText(getString(R.string.lb_gnm_gpc, nm));
				}else{
					tv_title.setText(getString(R.string.lb_gnm_gpc, nm)+ getString(R.string.lb_gp_group_count,gp.getPc()));
					tv_count.setVisibility(View.GONE);
				}
				if(gp !=null &&gp.getTp() != null && gp.getTp().equals("25") ){//走马灯
					tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
					tv_title.setHorizontallyScrolling(true);  
					// A limit of -1 makes the marquee repeat forever.
					tv_title.setMarqueeRepeatLimit(-1); 
				}
				// The returned name is the displayed title, including any count suffix.
				nm = tv_title.getText().toString();
			}else{
				tv_title.setText(nm);
			}
		}else{
			tv_count.setVisibility(View.GONE);
			// With no name the title view is left unchanged and only the formatted label is
			// returned.
			nm = getString(R.string.lb_gnm_gpc, nm);
		}
		return nm;
	}
	
	/******************转圈计时器*******************/
	public void addLoadCount(String tmpid){
		if(!StringUtils.isEmpty(tmpid)){
			// A repeat tmpid restarts its existing timer instead of creating a second one.
			if(countMap.containsKey(tmpid)){
				LoadTimeCount mCount = countMap.get(tmpid);
				mCount.cancel();
				mCount.start();
			}else{
				// The interval equals the duration, so only the finish callback matters. After 30
				// s the spinner for this tmpid is cleared.
				LoadTimeCount mCount = new LoadTimeCount(30*1000, 30*1000, tmpid,new CountDownCallBack() {
				
					@Override
					public void onCountFinish(final String tmpid) {
						hiddenLoad(tmpid);
					}
				});
				mCount.start();
				countMap.put(tmpid, mCount);
			}
		}
	}
	
	/**
	 * 结束转圈
	 * @param tmpid
	 */
	public void cancelLoadCount(String tmpid){
		if(!StringUtils.isEmpty(tmpid)){
			if(countMap.containsKey(tmpid)){
				LoadTimeCount mCount = countMap.get(tmpid);
				// The timer stays in the map so a later addLoadCount can restart it. The spinner
				// is hidden even when no timer exists.
				mCount.cancel();
			}
			hiddenLoad(tmpid);
		}
	}
	
	/**
	 * 隐藏转圈
	 * @param tmpid
	 */
	private void hiddenLoad(String tmpid){
		if(!StringUtils.isEmpty(tmpid)){
			// This uses the fast path through the saved index and falls back to a scan that stops
			// at the first matching tmpid.
			if(msgTmpIndex.containsKey(tmpid)){
				int index = msgTmpIndex.get(tmpid);
				GMsg msg = msgs.get(index);
				msg.setCommitting(false);
			}else{
				for(GMsg m: msgs){
					if(tmpid.equals(m.getTmpid())){
						m.setCommitting(false);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	
	int dbSize = 0;
	private void loadOldData(){

		//获取服务器时间戳服务器time stamp
		String oldkey = "/app/groupMsg/v2/gl_old_"+gno;
		long oldLt = 0 ;
		if(!StringUtils.isEmpty(AppDao.getTimeStamp(oldkey))){
			oldLt = Long.parseLong(AppDao.getTimeStamp(oldkey));
		}

		if(mApp.isNetworkConnected()){
			 params = new RequestParams(http_url+"/app/groupMsg/v2/gl");
			 // ults is sent only after an oldest-page timestamp has been stored. On the first load
			 // it is left out.
			 if(oldLt > 0){
				 params.addBodyParameter("ults",oldLt+"");
			 }
			 params.addBodyParameter("gno",gno);
			 params.addBodyParameter("f","O");
			 HttpUtil.getInstance().HttpPost(params, getOldMsgHandler, null,GroupChatAct.this);

		}else{
			removeHeaderLoadingView();
			//断网
			lv_group.onRefreshComplete();
			// Offline, the pull-to-refresh header is closed at once so it does not stay spinning.
			isStartInsertMsgsRunnable = false;
		}
	}
	
	private void saveOldData(List<GMsg> gms){
		// Transcript scrolling is turned off so that putting older rows above the current ones
		// does not pull the list to the bottom. showLastNewMsg checks this mode before it
		// auto-scrolls.
		lv_group.getRefreshableView().setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		if(gms !=null && gms.size() >0){//缓存到数据库
			int size = gms.size();
			String key = "/app/groupMsg/v2/gl_"+gno;
			String oldkey = "/app/groupMsg/v2/gl_old_"+gno;
			long lt= Long.parseLong(AppDao.getTimeStamp(key));
			// Long.MAX_VALUE marks "no lower bound yet", so the loop keeps the smallest ults seen.
			// A stored value of "0" counts as unset. For example, ults 120, 95 and 140 with a
			// stored lt of 100 leave lt at 140 and oldLt at 95.
			long oldLt = Long.MAX_VALUE;
			if(!StringUtils.isEmpty(AppDao.getTimeStamp(oldkey)) && !"0".equals(AppDao.getTimeStamp(oldkey))){
				oldLt = Long.parseLong(AppDao.getTimeStamp(oldkey));
			}
			for(int i = 0;i<size ;i++){
				GMsg msg = gms.get(i);
				if(msg.getOrgTags() != null){
					msg.setTags(DataGson.getInstance().toJson(msg.getOrgTags()));
				}
				MsgDao.saveGmsg(msg);
				if(lt <= msg.getUlts()){
					lt = msg.getUlts();
				}
				if(oldLt >= msg.getUlts()){
					oldLt = msg.getUlts();
				}
			}
			//处理群系统消息的删除
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					List<DeleteSystemMsg> list = new ArrayList<DeleteSystemMsg>();
					Type t = new TypeToken<ArrayList<DeleteSystemMsg>>(){}.getType();
					if(!StringUtils.isEmpty(delSys)){
						list = DataGson.getInstance().fromJson(delSys, t);
						if(list !=null && list.size() > 0){
							for(DeleteSystemMsg systemMsg : list){
								if(gp != null && !StringUtils.isEmpty(gp.getTp())
									&& !StringUtils.isEmpty(systemMsg.getGt())
										&& systemMsg.getGt().equals(gp.getTp())
										&& systemMsg.getLts() > 0){
										MsgDao.delAllSysMsg(gno,systemMsg.getMt(),systemMsg.getLts());
									}
							}
						}
					}

				}
			}, 1000*10);
			//保存时间戳
			TimeStamp ts = new TimeStamp();
			ts.seturl(key);
			ts.setLts(String.valueOf(lt));
			AppDao.saveTimeStamp(ts);
			// The oldest-page key is written only if some message lowered the bound below the
			// MAX_VALUE marker.
			if(oldLt <Long.MAX_VALUE){
				ts = new TimeStamp();
				ts.seturl(oldkey);
				ts.setLts(String.valueOf(oldLt));
				AppDao.saveTimeStamp(ts);
			}
			isStartInsertMsgsRunnable = true;
			//从数据库获取
			msgsDb = getPageData();
			if(msgsDb!=null && msgsDb.size()>0){
				// The current rows are copied before the clear because the older page from the
				// database goes in front of them.
				List<GMsg> temp = new ArrayList<GMsg>(msgs);
				msgs.clear();
				if(msgsDb != null && msgsDb.size()>0){
					dbSize = msgsDb.size();
					msgs.addAll(msgsDb);
				}
				if(temp !=null && temp.size()>0){
					msgs.addAll(temp);
				}
				// The tmpid-to-index map must be rebuilt after every reorder, because hiddenLoad
				// reads positions from it.
				saveMsgIndex();
				adapter.notifyDataSetChanged();
				// The 200 ms delay lets the list lay out the new rows before the selection moves.
				// Position dbSize+1 is the row that was on top before the older page was added,
				// counted past the list's header row.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						lv_group.onRefreshComplete();
						removeHeaderLoadingView();
						if(dbSize > 0 ){
							((ListView) lv_group.getRefreshableView()).setSelectionFromTop(dbSize+1,50);
						}
					}
				}, 200);
				
			}
			// The flag is cleared straight away, before the delayed runnable runs, so it is true
			// only while the merge above runs.
			isStartInsertMsgsRunnable = false;

			
		}
	}
	
	//显示最新消息
	private void showLastNewMsg(){
		if(msgs !=null && msgs.size() > 0){
			//可见的最后一个条目为最后一条消息时，需要滚动到底部
			if(visibleLastIndex >= msgs.size() -1 && !"BS".equals(gp.getOtp())){
				isMoveLastItem =true;
			}
			
			// The bound comes from the oldest shown message at index 0. For example, an lts of
			// 5000 gives 4999.
			long lastlts = msgs.get(0).getLts() -1;//取当前最上面一条消息的
			msgsDb = MsgDao.getLastestMsgByPage(gno,lastlts, false);
			if(msgsDb!=null && msgsDb.size()>0){
				msgs.clear();
				msgs.addAll(msgsDb);
				saveMsgIndex();
				adapter.notifyDataSetChanged();
				{
					GMsg newMsg = MsgDao.getLastestMsg(gno);
					this.newMsg = newMsg;
					if(isMoveLastItem){
						// The list only jumps when transcript mode is normal. After saveOldData
						// disables it, new messages do not pull the user away.
						if(lv_group.getRefreshableView().getTranscriptMode() == ListView.TRANSCRIPT_MODE_NORMAL){//此时能滚动
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									((ListView) lv_group.getRefreshableView()).setSelectionFromTop(msgs.size()-1,10);
								}
							}, 200);
						}
					    // The flag is cleared even when no scroll was posted.
					    isMoveLastItem =false;
					}
				}
			}
			setupVote();
		}else{
			msgsDb = getPageData();
			if(msgsDb!=null && msgsDb.size()>0){
				// With an empty list this compares against -1, so it holds for any non-negative
				// visible index.
				if(visibleLastIndex  >= msgs.size() -1 && !"BS".equals(gp.getOtp())){
					isMoveLastItem =true;
				}
				addNewMsgToList(msgsDb);
			}
			setupVote();
		}
	
		
	}
	
	/**
	 * 根据单图消息更新图片墙数据，表情除外
	 */
	public void updateSinglePicWallData(){
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				List<GMsg> temp = new ArrayList<GMsg>();
				if(msgs != null && msgs.size() > 0){
					for(GMsg gMsg : msgs){
						// Only type "110" single-picture messages that are not emoji feed the
						// picture wall.
						if("110".equals(gMsg.getTp())){
							SinglePic ts = SinglePic.fromJson(gMsg.getMsg());
							if(ts != null && ts.getIsEmoji() != null && ts.getIsEmoji().equals("Y")){
								continue;
							}
							temp.add(gMsg);
						}
					}
				}
				// The wall is rebuilt only if at least one picture was found. Otherwise the
				// previous contents stay.
				if(temp.size() > 0){
					sPiclist.clear();
					sPicIdexMap.clear();
					PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);
				}
			}
		});
	}
	
	private void updateGpLts(){
		GMsg msg = null;
		if(msgs != null && msgs.size() > 0){
			msg = msgs.get(msgs.size()-1);
		}
		if(msg !=null && msg.getLts() > 0){
			gp =GpDao.getXcbGp(gno);
			if(gp != null){
				// The group's lt is set one past the newest message's lts. For example, 7000 is
				// stored as 7001.
				gp.setLt(msg.getLts() +1);
				String gtips = GroupReceiveService.didConvertTip(mContext, msg);
				gp.setLtMsg(gtips);
				gp.setMsgOpenId(msg.getOid());
				GpDao.updateActiveGroup(gp);
			}
		}
		
		// Both broadcasts go out even when no message or group record was found.
		Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
		intent.putExtra("gno",gno);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		Intent groupIntent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
		groupIntent.putExtra("gno",gno);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
	
	}
	
	/**
	 * 确认对话框
	 */
	private void showAlertDialog(){
		if (myDialog != null) {
			if (myDialog.isShowing()) {
				myDialog.dismiss();
			}
			myDialog = null;
		}
		myDialog = new AlertDialog.Builder(mContext,R.style.activityDimDialog).create();
		// The custom layout is set after show(), since AlertDialog installs its own content when
		// it is shown.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.act_group_chat_payment_dialog); 
		tv_payment_amount = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_amount);
		tv_payment_action = (TextView) myDialog.getWindow().findViewById(R.id.tv_payment_action);
		payment_exit = (TextView) myDialog.getWindow().findViewById(R.id.payment_exit);
		tv_train_tips = (TextView) myDialog.getWindow().findViewById(R.id.tv_train);
		if(gp != null && !StringUtils.isEmpty(gp.getTp()) && "25".equals(gp.getTp())){
			if(!StringUtils.isEmpty(grpPayTip)){
				tv_payment_amount.setText(grpPayTip);
			}else if(gp != null && !StringUtils.isEmpty(gp.geteTips())){
				tv_payment_amount.setText(gp.geteTips());
			}
			tv_payment_action.setText(getString(R.string.lb_to_pay));
			payment_exit.setText(getString(R.string.lb_donot_pay));
			if(!StringUtils.isEmpty(gp.getNm()) && gp.getNm().contains(getString(R.string.lb_class))){
				if(!StringUtils.isEmpty(trainTip)){
					tv_train_tips.setVisibility(View.VISIBLE);
					tv_train_tips.setText(trainTip);
				}else if(gp != null && !StringUtils.isEmpty(gp.getTips())){
					tv_train_tips.setVisibility(View.VISIBLE);
					tv_train_tips.setText(gp.getTips());
				}else{
					tv_train_tips.setVisibility(View.GONE);
				}
				if(!StringUtils.isEmpty(trainUrl)){
					// The tag carries the link that the tv_train click opens. Without a tag the
					// click does nothing.
					tv_train_tips.setTag(trainUrl);
				}else if(gp != null && !StringUtils.isEmpty(gp.getTipsUrl())){
					tv_train_tips.setTag(gp.getTipsUrl());
				}
			}
		}else{
			tv_train_tips.setVisibility(View.GONE);
			if(!StringUtils.isEmpty(grpPayTip)){
				tv_payment_amount.setText(grpPayTip);
			}else if(gp != null && !StringUtils.isEmpty(gp.geteTips())){
				tv_payment_amount.setText(gp.geteTips());
			}
			tv_payment_action.setText(getString(R.string.lb_to_pay));
			payment_exit.setText(getString(R.string.lb_donot_pay));
		}
		tv_payment_exit=(LinearLayout)myDialog.getWindow().findViewById(R.id.tv_payment_exit);
		// The dialog cannot be dismissed by back or an outside touch, so one of its buttons must
		// be chosen.
		myDialog.setCancelable(false);
		myDialog.setCanceledOnTouchOutside(false);
		tv_payment_action.setOnClickListener(new AlertDialogOnClickListener());
		tv_payment_exit.setOnClickListener(new AlertDialogOnClickListener());
		tv_train_tips.setOnClickListener(new AlertDialogOnClickListener());
	}
	

	
	/******************付款开始 begin*******************/
	private void didGroupPaymentOrder(){
		// isLoading blocks repeat taps while a payment request is pending.
		if(!isLoading){
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url)+"/app/order/v2/pego");//确认付款
			rParams.addBodyParameter("gno",gno);
			progressDialog = DialogUtils.showProgress("GroupChatAct",mContext, "",false);
			setProgressDialogDismissListen();
			isLoading = true;
			HttpUtil.getInstance().HttpPost(rParams, didGroupPaymentOrderHanlder, null,GroupChatAct.this);
		}
	}
	/******************付款结束 end*******************/
	
	/******************不付款开始 begin*******************/
	private void didNotPay(){
			// The same guard keeps this report from being sent twice.
			if(!isLoading){
				RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url)+"/group/v2/eg");//上报不付款行为
				rParams.addBodyParameter("gno",gno);
				progressDialog = DialogUtils.showProgress("GroupChatAct",mContext,"",false);
				setProgressDialogDismissListen();
				isLoading = true;
				HttpUtil.getInstance().HttpPost(rParams, didNotPayHanlder, null,GroupChatAct.this);
			}
	}
	/******************不付款开始 end*******************/

	public void checkPdu(GMsg msg ,PduShare p ,String type,int position ){
		if(p !=null && !StringUtils.isEmpty(p.getTid()) ){
			if(mApp.isNetworkConnected() && !isLoading){
				isLoading =true;
				 params = new RequestParams(http_url+"/app/custrip/v2/chkSt");//加载订单状态
				 params.addBodyParameter("tid",p.getTid());
				 progressDialog = DialogUtils.showProgress("GroupChatAct",mContext,"",false);
				 setProgressDialogDismissListen();
				 // respData carries the message, request type and list position to
				 // chkPduStaHandler along with the response.
				 respData = new RespData();
		    	 respData.setObj(msg);
		    	 respData.setReqId(type);
		    	 respData.setIndex(position);
		    	 HttpUtil.getInstance().HttpPost(params,chkPduStaHandler,respData, GroupChatAct.this);
			}
		}
	}

}
