/*
 * Handles a link opened from outside the app that carries a group number in its query. onCreate
 * checks the query and the login state. A group already stored locally opens GroupChatAct
 * directly; an unknown one goes through enterRoom, which posts a join request whose reply arrives
 * at the getGroup handler. Bad input or no login sends the user to WelcomeAct. This activity
 * finishes on each path that opens another screen.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.act.WelcomeAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.StringUtils;

import org.xutils.http.RequestParams;

public class JsClickChatAction extends BaseAct implements HttpUtil.HttpCallBack {

	private static final String TAG = "JsClickChatAction";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();  
    	if(uri != null){
    		// Only the value part is used, and the key is not checked. For example, "gno=123"
    		// splits into "gno" and "123", while "a=1&b=2" gives three parts and is rejected.
    		String qy = uri.getQuery();
    		Log.i(TAG, String.valueOf(qy));
    		if(qy == null || qy.length() == 0){
    			 Intent intent = new Intent(mContext, WelcomeAct.class);
                 startActivity(intent);
         		 finish();
             	 return;
    		}
    		String[] pms = qy.split("=");
    		if(pms == null || pms.length != 2){
    			Intent intent = new Intent(mContext, WelcomeAct.class);
                startActivity(intent);
        		finish();
            	return;
    		}
    		if(StringUtils.isEmpty(pms[1])){
    			Intent intent = new Intent(mContext, WelcomeAct.class);
                startActivity(intent);
        		finish();
            	return;
    		}
    		// Without a logged-in session the link cannot be acted on, so the welcome screen opens
    		// instead.
    		if(mApp != null && LoginDao.isLogin()){
    			XcbGp gp = GpDao.getXcbGp(pms[1]);
            	if(gp == null){ //不在群中
            		this.enterRoom(pms[1]);
            	} else {
					Intent intent = new Intent(mContext, GroupChatAct.class);
					intent.putExtra("gno", pms[1]);
					mContext.startActivity(intent);
					finish();
				}
    		} else {
    			Intent intent = new Intent(mContext, WelcomeAct.class);
                startActivity(intent);
        		finish();
    		}
    	}
	}
	
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		// Hands the same params, handler and response data back to HttpPost, with this activity as
		// the callback.
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}
	
	
	/**
	 * 加入群
	 * @param gno 群号
	 */
	public void enterRoom(final String gno){
		// Checks local storage again before any network call; a stored group opens the chat at
		// once.
		if(GpDao.isExistGp(gno)){
			finish();
			Intent intent = new Intent(mContext,GroupChatAct.class);
			intent.putExtra("gno", gno);
			mContext.startActivity(intent);
		} else {
			// When offline, only an error message is shown and the activity stays open.
			if(mApp.isNetworkConnected()){
				RequestParams params = new RequestParams(
						new StringBuilder(getResources()
								.getString(R.string.http_service_url)).append("/app/group/v2/aftg")
								.toString());
				params.addBodyParameter("gno", gno);
				params.addBodyParameter("oids", LoginDao.getOpenId());
				// Posts the group number and the user's open id, with fav "N", to the join
				// endpoint; the reply goes to getGroup.
				params.addBodyParameter("fav", "N");
				HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
			} else { 
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
	}
	/**
	 * 群操作
	 */
	private Handler getGroup = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages without an obj are ignored.
			if(msg.obj != null){
				switch (msg.what) {
				case 0://进入群
					XcbGp gf = XcbGp.fromJson(msg.obj.toString());
					// Error "0" means the join worked. The group is saved only if it is not
					// already stored, so an existing record is kept.
					if("0".equals(gf.getError())){
						XcbGp old = GpDao.getXcbGp(gf.getGno());
    					if(old == null){
    						GpDao.saveXcbGp(gf);
    					}
    					
    					// The local broadcast tells other screens in this process that the group
    					// with this gno has changed.
    					Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
    					intent.putExtra("gno", gf.getGno());
    					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    					
    					Intent intent1 = new Intent(mContext,GroupChatAct.class);
						intent1.putExtra("gno", gf.getGno());
						mContext.startActivity(intent1);
						finish();
					} else if("-1".equals(gf.getError())){
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					} else {
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
					}
					break;
				case 1:
					// what 1 is passed to handleXcbMessage from BaseAct.
					handleXcbMessage(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
	}

}
