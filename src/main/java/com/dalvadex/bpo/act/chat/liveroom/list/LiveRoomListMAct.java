/*
 * Shows the live rooms the server returns for the group numbers passed in the "cont" extra, and
 * lets the user enter a room's group chat or its goods page. onCreate reads the extras, initView
 * builds the views and adapter, and loadData posts to LOAD_API; LoadHandler parses the reply on
 * the main thread and saveData refills rooms, stores unseen rooms locally and resets the adapter.
 * Entering a room opens GroupChatAct at once when GpDao already has the group, otherwise a join
 * request goes out and getGroup handles the reply. The isLoading flag, params, progressDialog and
 * canceable are shared by these requests, and isLoading blocks a second load or join until a
 * handler, onFail or the dialog's dismiss listener clears it.
 */
package com.dalvadex.bpo.act.chat.liveroom.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.act.chat.goods.XcbGoodsChatAct;
import com.dalvadex.bpo.act.picwall.PicWallUtils;
import com.dalvadex.bpo.act.qrc.RichScanAct;
import com.dalvadex.bpo.db.GpDao;
import com.dalvadex.bpo.db.LRoomDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.goods.XcbGoods;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.liveroom.LRoomResp;
import com.dalvadex.bpo.model.liveroom.LRoomTag;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.model.picwall.PicWallResp;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.HttpUtil;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.MyProgressDialog;
import com.dalvadex.bpo.view.tagview.ShowViewTagAdapter;
import com.dalvadex.bpo.view.tagview.TagFlowLayout;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * 搜索直播间
 *
 */
public class LiveRoomListMAct extends BaseAct implements HttpUtil.HttpCallBack {

	/**
	 * Also keys the progress dialog in DialogUtils.showProgress and disProgress, so every request
	 * on this screen opens and closes the same dialog.
	 */
	public static final String TAG="com.ourbull.obtrip.act.chat.liveroom.LiveRoomListMAct";

	private LRoom lRoom;
	private ListView listview;
	/**
	 * Holds the latest reply object LoadHandler received; liveResp is the parsed form and is set
	 * back to null once handled.
	 */
	private RespData liveData;
    private LRoomResp liveResp;


	public ImageView iv_fv;
	public TextView tv_loc,tv_reward;
	public LinearLayout ll_fv,ll_enter_live_room;

	public TextView tv_fans_cnt, tv_read_cnt,tv_red;
	public ImageView iv_read_state;
	public LinearLayout ll_loc;

	public TextView tv_fv_cnt;

	/**
	 * Appended to http_service_url to form the room list request address.
	 */
	public  static final String LOAD_API="/app/groupLiveRoom/v2/grms";

	private String http_url=null;
	/**
	 * Set before a list load or join request is posted and cleared by the handlers, onFail or a
	 * dialog dismiss; while true, new loads and joins only show msg_err_600.
	 */
	private boolean isLoading=false;
	LiveRoomListAdapter adapter;
	private TextView tv_title,tv_right;
	private ImageView iv_left,iv_right;
	private String cont,title;
	private String prodId;

	public MyGridView gv_photo;
	public ImageView iv_photo_1;

	int count;
	long firClick,secClick;
	int clickTime=0;

	private List<LRoom> rooms;

	PicWallResp pwr;
	RespData respData;

	/**
	 * Handle HttpUtil passes to getHttp for the latest request; cancelled when the progress dialog
	 * is dismissed and in onDestroy.
	 */
	org.xutils.common.Callback.Cancelable canceable;

	LoadHandler getMsgHandler=new LoadHandler(this);

	/**回调对象*/
	private static class LoadHandler extends Handler {		
		/**
		 * Weak reference so a queued reply doesn't keep a closed activity in memory; handleMessage
		 * does nothing once the activity is gone.
		 */
		WeakReference<LiveRoomListMAct> mFmtReference;

		LoadHandler(LiveRoomListMAct ad) {
			mFmtReference = new WeakReference<LiveRoomListMAct>(ad);
		}	

		@Override
		public void handleMessage(Message msg) {	
			LiveRoomListMAct act = mFmtReference.get();			
			if(act !=null){
				// A null obj skips the parsing, but the flag reset and dialog close below still
				// run.
				if(msg.obj !=null){
					// Stored before the switch, so liveData takes obj for every message code.
					act.liveData=(RespData) msg.obj;
					switch (msg.what) {
					// Code 0 is a reply: an error field of "0" saves the rooms, while any other
					// error value or an unparsable reply shows the generic server error.
					case 0:
						if(act.liveData!=null){
							act.liveResp=LRoomResp.fromJson(act.liveData.getResultJson());
							if(act.liveResp !=null){
								if("0".equals(act.liveResp.getError())){
									act.saveData(act.liveData, act.liveResp);
								}else if("-1".equals(act.liveResp.getError())){
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
									
								}else{
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								}
							}else{
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
							act.liveResp=null;
						}else{
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						}
						break;
					// Code 1 clears the flag only; no message is shown here.
					case 1:
						act.isLoading=false;
						break;
					}
				}
				// Runs for every message while the activity is alive, null obj included, so the
				// screen never stays locked in the loading state after a reply.
				act.isLoading=false;
				DialogUtils.disProgress(TAG);

			}
		}
		
	}

	/**
	 * Refreshes the room list for any message it receives.
	 */
	private Handler updateHandler=new Handler(){
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		};
	};

	ImageView iv_offical;

	TextView tv_offical;

	public TextView tv_builder;

	public TextView tv_comment_all;
	
    /**
     * http_url and the extras are read before loadData, which needs both; initView must run first
     * because saveData writes to listview and rooms.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_live_room_search);		
		http_url=getString(R.string.http_service_url);
		title=getIntent().getStringExtra("title");
		cont=getIntent().getStringExtra("cont");
		initView();
		loadData(cont);
	}

	/**
	 * Falls back to a default title when the "title" extra is empty, and creates the list, adapter
	 * and picture collections the rest of the screen uses.
	 */
	void initView(){
		tv_title=(TextView)findViewById(R.id.tv_title);
		iv_left=(ImageView)findViewById(R.id.iv_left);
		iv_right=(ImageView)findViewById(R.id.iv_right);
		tv_right=(TextView)findViewById(R.id.tv_right);
		if(!StringUtils.isEmpty(title)){
			super.initView(title, tv_title, iv_left,null, this);
		}else{
			super.initView(getString(R.string.lb_trip_talent_live_room_1), tv_title, iv_left,null, this);
		}
		iv_right.setVisibility(View.GONE);

		listview=(ListView)findViewById(R.id.nslv_comment);
		
		iv_offical=(ImageView)findViewById(R.id.iv_official);

		tv_offical=(TextView)findViewById(R.id.tv_official);

		tv_builder=(TextView)findViewById(R.id.tv_builder);

		tv_comment_all=(TextView)findViewById(R.id.tv_comment_all);
		

		iv_photo_1=(ImageView)findViewById(R.id.iv_photo_1);		
		gv_photo=(MyGridView)findViewById(R.id.gv_photo);

		ll_fv=(LinearLayout)findViewById(R.id.ll_fv);
		tv_fv_cnt=(TextView)findViewById(R.id.tv_fv_cnt);
		iv_fv=(ImageView)findViewById(R.id.iv_fv);
		ll_loc=(LinearLayout)findViewById(R.id.ll_loc);		
		tv_loc=(TextView)findViewById(R.id.tv_loc);		
		
		tv_fans_cnt=(TextView)findViewById(R.id.tv_fans_count);
		tv_read_cnt=(TextView)findViewById(R.id.tv_read_count);
		iv_read_state=(ImageView)findViewById(R.id.iv_read_state);
		tv_reward=(TextView)findViewById(R.id.tv_reward);
		tv_red=(TextView)findViewById(R.id.tv_red);
		ll_enter_live_room=(LinearLayout)findViewById(R.id.ll_enter_live_room);

		tag_view=(TagFlowLayout)findViewById(R.id.tag_view);

	    search=(TextView)findViewById(R.id.tv_search);
	    search.setHint(getString(R.string.lb_liveroom_m_search));


		// The same list object is handed to the adapter; saveData clears and refills it in place.
		rooms=new ArrayList<LRoom>();
		adapter=new LiveRoomListAdapter(mApp,this,rooms);
		listview.setAdapter(adapter);
		pics=new ArrayList<PicWall>();
		picIdexMap=new HashMap<String, Integer>();
		
		// The search icon opens SearchLRoomAct.
		findViewById(R.id.iv_search_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent searchIntent = new Intent(mContext,SearchLRoomAct.class);
				startActivity(searchIntent);
			}
		});
	}
	TripImageGridAdapter tigAdapter;
	public TagFlowLayout tag_view;
	private TextView search;

	/**
	 * Refreshes the list on returning to this screen, only when rooms already holds data.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(adapter!=null && rooms!=null && rooms.size()>0){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fills the header views from one room; each optional text or list hides its view when empty.
	 */
	void showLiveView(LRoom dto){
		if(dto!=null){
			/**专题标题*/
			if(!StringUtils.isEmpty(dto.getNm())){
				tv_comment_all.setText(dto.getNm());
				tv_comment_all.setVisibility(View.VISIBLE);
			}else{
				tv_comment_all.setVisibility(View.GONE);
			}
			if(!StringUtils.isEmpty(dto.getUsrNm())){
				tv_builder.setText("主播: "+dto.getUsrNm());
				tv_builder.setVisibility(View.VISIBLE);
			}else{
				tv_builder.setVisibility(View.GONE);
			}
			
			if(!StringUtils.isEmpty(dto.getArea())){
				tv_loc.setText(dto.getArea());
				if(dto.getArea().length()>0){
					ll_loc.setVisibility(View.VISIBLE);
				}else{
					ll_loc.setVisibility(View.GONE);
				}
			}else{
				ll_loc.setVisibility(View.GONE);
			}
			
			if(tag_view!=null){
				List<LRoomTag> tags=dto.getTags();
				if(tags!=null && tags.size()>0){
					ShowViewTagAdapter gridAdapter=new ShowViewTagAdapter(tags, mContext);
					tag_view.setAdapter(gridAdapter);
					tag_view.setVisibility(View.VISIBLE);
				}else{
					tag_view.setAdapter(null);
					tag_view.setVisibility(View.GONE);
				}
				
			}
			
			// Copies at most the first three images: the loop breaks after index 2, so five images
			// give indices 0, 1 and 2.
			List<String> imgs = new ArrayList<String>();
			if(dto.getIgs()!=null && dto.getIgs().size()>0){
				for(int i=0;i<dto.getIgs().size();i++){
					imgs.add(dto.getIgs().get(i));
					if(i==2){
						break;
					}
				}
			}
			
			// imgs is never null here; with no images both the single image and the grid are
			// hidden.
			if(imgs!=null && imgs.size()>0){
				tigAdapter = new TripImageGridAdapter(mContext,null,imgs,ImageUtil.getImageOptionsInstance(),pics,picIdexMap,"TYPE_LIVE");
				gv_photo.setAdapter(tigAdapter);
				gv_photo.setVisibility(View.VISIBLE);
			}else{
				iv_photo_1.setVisibility(View.GONE);
				gv_photo.setVisibility(View.GONE);
			}
			
			
			tv_fans_cnt.setText(getString(R.string.lb_fans_cnt, String.valueOf(dto.getFansCnt())));
			if(!StringUtils.isEmpty(dto.getReadCnt())){
				tv_read_cnt.setText(dto.getReadCnt());
				
				// The color string gets a "#" prefix for Color.parseColor, which throws
				// IllegalArgumentException on text it can't parse; when readCnt is set but the
				// color is empty, the icon keeps its previous image.
				if(!StringUtils.isEmpty(dto.getReadCntColor())){
					tv_read_cnt.setTextColor(Color.parseColor("#"+dto.getReadCntColor()));
					if("ff8000".equals(dto.getReadCntColor())){
						iv_read_state.setImageResource(R.drawable.icon_liveroom_looked);
					}else{
						iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
					}
						
				}
			}else{
				tv_read_cnt.setText("0");
				iv_read_state.setImageResource(R.drawable.icon_liveroom_no_look);
			}
			
			
			// Rewards of 50 or more use the highlighted icon and orange text, e.g. 49 stays grey
			// and 50 turns orange.
			tv_reward.setText(dto.getRewardCnt()+"人");
			if(dto.getRewardCnt()>=50){
				iv_fv.setImageResource(R.drawable.ic_room_reward_m);
				tv_reward.setTextColor(getResources().getColor(R.color.color_ff7500));
			}else{
				iv_fv.setImageResource(R.drawable.ic_room_reward);
				tv_reward.setTextColor(getResources().getColor(R.color.color_a1a1a1));
			}
			
			
			// The int cast drops the fraction for display only; the threshold below compares the
			// uncast value.
			tv_red.setText(getString(R.string.lb_rmb, String.valueOf((int)dto.getRed())));
			if(dto.getRed()>=50){
				tv_red.setTextColor(getResources().getColor(R.color.color_ff7500));
			}else{
				tv_red.setTextColor(getResources().getColor(R.color.color_a1a1a1));
			}
				
			// The room rides on the view as its tag so the listener can read it back and call
			// enterRoom.
			ll_enter_live_room.setTag(dto);
			ll_enter_live_room.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LRoom rm=(LRoom) v.getTag();
					if(rm !=null){
						enterRoom(rm);
					}		
				}
			});
		}
	}

	List<PicWall> pics;
	Map<String,Integer> picIdexMap;
	
	/**
	 * Clears the adapter's picture list and index map before rebuilding them from rooms, so
	 * pictures from an earlier load don't remain; with no rooms they stay empty.
	 */
	private void showData(){
		adapter.pics.clear();
		adapter.picIdexMap.clear();
		if(rooms!=null && rooms.size()>0){
			PicWallUtils.setPicWallFromLiveRoom(rooms,adapter.pics,adapter.picIdexMap);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Sends cont as "gnos" only when it is non-empty, otherwise the request goes without it;
	 * offline, any open progress is closed and msg_err_1000 is shown.
	 */
	private void loadData(String cont){
		if(mApp.isNetworkConnected()){
			if(!isLoading){
				isLoading=true;
				params = new RequestParams(http_url+LOAD_API);
				if(!StringUtils.isEmpty(cont)){
					params.addBodyParameter("gnos", cont);
				}
				progressDialog=DialogUtils.showProgress(TAG, mContext, "",false);
				setProgressDialogDismissListen();
				// A local RespData, not the respData field, goes to HttpPost.
				RespData respData=new RespData();
				HttpUtil.getInstance().HttpPost(params, getMsgHandler, respData, this);
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		}else {
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	MyProgressDialog progressDialog;

	/**
	 * Any dismissal, whether by the user or by disProgress, runs this listener, which cancels the
	 * stored request and clears isLoading.
	 */
	private void setProgressDialogDismissListen(){
		if(progressDialog!=null){
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(canceable!=null){
						canceable.cancel();
						canceable=null;
					}

					isLoading=false;
				}
			});
		}
	}
	
	private String liveRoomGno;
	private String liveRoomOid;

	/**
	 * Does nothing when data is null; otherwise rooms is cleared first, so a reply without datas
	 * leaves the list empty.
	 */
	private void saveData(RespData data,LRoomResp resp) {
		if (data != null) {
			rooms.clear();

			if (resp != null) {
				if(resp.getDatas()!= null && resp.getDatas().size() > 0){
					rooms.addAll(resp.getDatas());
					for(LRoom room :rooms){
						// Admin ids, images and tags are turned into JSON strings, the icon is the
						// first image or null, and tags are also joined into one comma string.
						room.setAdmin(DataGson.getInstance().toJson(room.getAdminIds()));
						room.setImgs(DataGson.getInstance().toJson(room.getIgs()));
						room.setIcon(room.getIgs()!=null && room.getIgs().size()>0 ? room.getIgs().get(0) : null);
						room.setOrgTags(DataGson.getInstance().toJson(room.getTags()));

						//将标签数组拼接成字符串
						room.setTag(listToString(room.getTags()));


						// Only rooms whose gno LRoomDao doesn't have yet are saved; stored rooms
						// are not updated.
						LRoom lRoom=LRoomDao.getLRoom(room.getGno());
						if(lRoom==null){
							LRoomDao.saveLRoom(room);
						}

					}
				}
			}
			// A new adapter over the same rooms list replaces the old one, and showData then fills
			// this new adapter's picture data.
			adapter=new LiveRoomListAdapter(mApp,this,rooms);
			listview.setAdapter(adapter);
			showData();
		}
	}

	/**
	 * Joins tag texts with commas and no leading or trailing comma: tags "a", "b", "c" give
	 * "a,b,c", an empty list gives "" and null gives null.
	 */
	public static String listToString(List<LRoomTag> tagList) {
		if (tagList != null) {
			StringBuilder result = new StringBuilder();
			boolean flag = false;
			for (LRoomTag roomTag : tagList) {
				// The flag turns true after the first tag, so a separator goes before every later
				// tag only.
				if (flag) {
					result.append(",");
				} else {
					flag = true;
				}
				result.append(roomTag.getTag());

			}
			return result.toString();
		}
		return null;
	}



	/**
	 * 跳行进入商品列表页面
	 * @param rm
	 */

	public void enterLiveRoomProAct(LRoom rm) {
		// gno, oid and the room are kept in fields because GetNearByProData reads them when the
		// product reply arrives; this request neither checks nor sets isLoading.
		liveRoomGno = rm.getGno();
		liveRoomOid = rm.getOid();
		lRoom=rm;
		Log.i(TAG, "gno"+lRoom.getGno());
		RequestParams nearByparams = new RequestParams(http_url+ "/app/prodNew/v2/gCataProd");
		nearByparams.addBodyParameter("gno", liveRoomGno);

		progressDialog=DialogUtils.showProgress(TAG, mContext, "",false);
		setProgressDialogDismissListen();
		HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, this);
	}
	GetNearByProData getNearByProData=new GetNearByProData(this);
	public GroupForbidden forbidden;

	private class GetNearByProData extends Handler {
		WeakReference<LiveRoomListMAct> mFmtReference;
		GetNearByProData(LiveRoomListMAct done) {
			mFmtReference = new WeakReference<LiveRoomListMAct>(done);
		}
		@Override
		public void handleMessage(Message msg) {
			LiveRoomListMAct done = mFmtReference.get();
			if(done!=null){
				if(msg.obj !=null){

					// Code 0 parses the reply into GroupForbidden and stores it before
					// toProListAct reads it; any other code goes to handleXcbException and closes
					// the progress dialog.
					switch (msg.what) {
						case 0:

							Log.i(TAG,"附近商家="+msg.obj.toString());
							GroupForbidden gForbidden = GroupForbidden
									.fromJson(msg.obj.toString());
							done.forbidden=gForbidden;
							toProListAct(done.liveRoomGno,done.liveRoomOid);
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


	private void toProListAct(String gno, String oid) {

		// A missing forbidden reply counts as no products, which leads to the join path below.
		List<XcbGoods> prods = forbidden != null ? forbidden.getProds() : null;
		List<String> prodCata = forbidden != null ? forbidden.getProdCata() : null;
		Log.i(TAG, "产品数 = " + (prods != null ? prods.size() : 0));

		// With products, the goods page opens with gno, oid, the room, the categories and the
		// products as extras; without them, enterRoomWithNoProgress reuses the progress dialog
		// already on screen.
		if (prods != null && prods.size() > 0) {
			DialogUtils.disProgress(TAG);
			Intent intent = new Intent(LiveRoomListMAct.this, XcbGoodsChatAct.class);
			Bundle bundle = new Bundle();
			bundle.putString("gno", gno);
			bundle.putString("oid", oid);
			if (lRoom != null) {
				bundle.putSerializable("lRoom",lRoom);
			}
			if (prodCata != null) {
				// The casts need the list objects to be Serializable, or a ClassCastException is
				// thrown.
				bundle.putSerializable("prodCata", (Serializable) prodCata);
			}
			if (prods != null) {
				bundle.putSerializable("prod", (Serializable) prods);
			}
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			enterRoomWithNoProgress(lRoom);
		}
	}

	public void enterScanAct(){

		Intent intent = new Intent(LiveRoomListMAct.this, RichScanAct.class);
		startActivity(intent);
	}
	RequestParams params;
	/**
	 * Same path as enterRoom, but shows no new progress dialog: it closes the one already open on
	 * each branch that ends here, and leaves it open while a join request is pending so getGroup
	 * can close it.
	 */
	public void enterRoomWithNoProgress(LRoom room) {
		if(room!=null){
			if(GpDao.isExistGp(room.getGno())){
				DialogUtils.disProgress(TAG);
				Intent intent=new Intent(mContext,GroupChatAct.class);
				intent.putExtra("gno", room.getGno());
				mContext.startActivity(intent);
			}else{
				if(mApp.isNetworkConnected()){
					if(!isLoading){
						isLoading=true;
						params = new RequestParams(http_url + "/app/group/v2/aftg");
						params.addBodyParameter("gno", room.getGno());
						params.addBodyParameter("oids", LoginDao.getOpenId());
						params.addBodyParameter("fav", "N");
						HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
					}else{
						DialogUtils.disProgress(TAG);
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
					}
				}else {
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}			
		}		
	}

	/**
	 * Opens the chat directly when the group is stored; otherwise posts a join to
	 * /app/group/v2/aftg with the room's gno, the current user's open id and fav "N", shows
	 * progress, and lets getGroup handle the reply.
	 */
	public void enterRoom(LRoom room) {
		if(room!=null){
			if(GpDao.isExistGp(room.getGno())){
				Intent intent=new Intent(mContext,GroupChatAct.class);
				intent.putExtra("gno", room.getGno());
				mContext.startActivity(intent);
			}else{
				if(mApp.isNetworkConnected()){
					if(!isLoading){
						isLoading=true;
						params = new RequestParams(http_url + "/app/group/v2/aftg");
						params.addBodyParameter("gno", room.getGno());
						params.addBodyParameter("oids", LoginDao.getOpenId());
						params.addBodyParameter("fav", "N");
						progressDialog=DialogUtils.showProgress(TAG, mContext, "",false);
						setProgressDialogDismissListen();
						HttpUtil.getInstance().HttpPost(params, getGroup, null, this);
					}else{
						DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
					}
	   			}else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
				}
			}			
		}		
	}

	private Handler getGroup = new Handler() {
		public void handleMessage(Message msg) {

			if(msg.obj!=null){
				switch (msg.what) {
				case 0:
					XcbGp gf=XcbGp.fromJson(msg.obj.toString());
					// An error field of "0" saves the group only if GpDao lacks it, broadcasts a
					// group update with its gno, then opens the chat with the "isLive" extra; any
					// other value shows msg_err_600 and unlocks the screen.
					if("0".equals(gf.getError())){
						XcbGp old=GpDao.getXcbGp(gf.getGno());
						if(old==null)
							GpDao.saveXcbGp(gf);	
						DialogUtils.disProgress(TAG);
						Intent groupIntent=new Intent("com.ourbull.obtrip.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
						Intent intent=new Intent(mContext,GroupChatAct.class);
						intent.putExtra("gno", gf.getGno());
						intent.putExtra("isLive", "isLive");
						mContext.startActivity(intent);
					}else if("-1".equals(gf.getError())){
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						isLoading=false;
						DialogUtils.disProgress(TAG);
					}else{
						DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
						isLoading=false;
						DialogUtils.disProgress(TAG);
					}
					break;
					// Code 1 passes the object to handleXcbMessage, then clears the flag and
					// closes the dialog.
					case 1:
						handleXcbMessage(msg.obj);
						isLoading=false;
						DialogUtils.disProgress(TAG);
						break;
				}
			}
		}
	};	
	
	/**
	 * Clears the loading flag, closes the progress dialog and shows the generic server error.
	 */
	@Override
	public void onFail(RequestParams params,Handler respHandler, RespData data) {	
		isLoading=false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params,Handler respHandler, RespData data) {	
		HttpUtil.getInstance().HttpPost(params, respHandler, data, this);
	}

	/**
	 * Only the most recent request's handle is kept, so cancelling affects that request alone.
	 */
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable cb) {
		canceable=cb;
	}

    /**
     * Cancels the stored request and dismisses the dialog, then drops LoadHandler's queued
     * messages so no list reply is handled after the screen is destroyed.
     */
    @Override
	protected void onDestroy() {
		if(canceable!=null){
			canceable.cancel();
			canceable=null;
		}
		if(progressDialog!=null){
			progressDialog.dismiss();
		}

        DialogUtils.disProgress(TAG);

		getMsgHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
