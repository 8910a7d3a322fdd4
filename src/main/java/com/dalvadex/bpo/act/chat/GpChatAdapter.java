/*
 * Feeds the group chat list and picks a row builder by message type. getView works out a
 * time-grouping value from the previous message, then dispatches on the tp string to one of many
 * static view builders. Each builder recycles convertView and fills it from the GMsg. The
 * activity, the login open id, the image loader and three sets of display options are fixed at
 * construction and passed to the builders. Each row built is recorded in viewMap by message id,
 * and every data change also updates the activity's single-picture wall.
 */
package com.dalvadex.bpo.act.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.constant.MsgType;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.utils.ImageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GpChatAdapter extends BaseAdapter {

	private GroupChatAct act;
    /**
     * The list is held by reference, so changes the activity makes to it appear after
     * notifyDataSetChanged.
     */
    private List<GMsg> msgs;
	private Context mContext;

	public LoginUser user;


	private ImageLoader mLoader;

	DisplayImageOptions options, head_options,dis_options;
	private String uoid;

	/**
	 * Maps a message's gmid to the last row view returned for it; a later getView for the same id
	 * replaces the entry.
	 */
	public Map<String, View> viewMap;

	public GpChatAdapter(MyApp app, GroupChatAct act, List<GMsg> msgs, LoginUser user) {
		this.act = act;
		this.msgs = msgs;
		mContext = act;
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadOptionsInstance();
		this.options = ImageUtil.getImageOptionsInstance();
		this.dis_options = ImageUtil.getDiscoverImageOptionsInstance();
		// The logged-in user's open id is read once here and passed to every builder.
		this.uoid = LoginDao.getOpenId();
		this.viewMap = new HashMap<String, View>();
		this.user = user;

	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem (int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift when messages are inserted or removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {

		// Reserves one more view type than msgTypeMap has entries; tp values not in the map report
		// type 0.
		return MsgType.msgTypeMap.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Known tp strings take their view type from msgTypeMap. Anything else shares type 0, so a
		// recycled view may come from a different layout. A builder such as
		// GlobalGoodsPaySuccessfulView handles this by checking the holder tag.
		if (MsgType.msgTypeMap.containsKey(msgs.get(position).getTp())) {
			return MsgType.msgTypeMap.get(msgs.get(position).getTp());
		}
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		GMsg mimg = msgs.get(position);

		// -1 marks the first row, which the builders treat as always needing a time header.
		long lastLts = -1;
		
		if(position >= 1){
			GMsg fgMsg = msgs.get(position - 1);
			lastLts = fgMsg.getGlts();
			// When the previous message has no group time, its lts is integer-divided by 300000 ms
			// into a five-minute bucket; for example, lts 1,000,000 gives 3.
			if(lastLts <= 0){
				// 无分组时间时按5分钟分段
				lastLts = fgMsg.getLts() / 300000L;
			}
		}
		// 红包
		if ("120".equals(mimg.getTp())) {
			view = RedPacketView.getRedPacketView(mContext, uoid, act, mLoader, head_options,
					convertView, mimg, user, lastLts);
		} else if ("10".equals(mimg.getTp())) {
			// Type 10 splits on isReq: "Y" gets the seckill goods row, and any other value gets
			// the trip share row.
			if ("Y".equals(mimg.getIsReq())) {
				view = SeckillGoodsView.getSeckillGoodsView(act, uoid, mLoader, head_options,
						options, convertView, mimg, position, user, lastLts);
			} else {
				// 分享拼单
				view = TripShareView.getTripShareView(act, uoid, mLoader, head_options, options,
				convertView, mimg, position, user, lastLts);
			}
		} else if ("11".equals(mimg.getTp())) {
			// Type 11 depends on the group's otp, not on the message: "BS" groups use
			// GlobalGoodsInfoBSView.
			if("BS".equals(act.gp.getOtp())){
				view = GlobalGoodsInfoBSView.getTripShareView(act, uoid, mLoader, head_options, 
						options, convertView, mimg, position, user, lastLts);
			} else {//跨境团
				view = GlobalGoodsInfoView.getGlobalGoodsInfoView(act, uoid, mLoader, head_options, 
						options, convertView, mimg, position, user, lastLts);
			}
		} else if ("50".equals(mimg.getTp())) {
			view = PduShareView.getPduShareView(act, uoid, mLoader, head_options, dis_options,
			convertView, mimg, position, user, lastLts);
		} else if ("40".equals(mimg.getTp()) || "70".equals(mimg.getTp())) {
			// 名片
			view = PersonNameCardView.getPersonNameCardView(act, uoid, mLoader, head_options,
					convertView, mimg, position, user, lastLts);
		} else if ("30".equals(mimg.getTp())) {
			// 地图
			view = LocationView.getLocationView(act, uoid, mLoader, head_options, dis_options,
			convertView, mimg, position, user, lastLts);
		} else if("110".equals(mimg.getTp())){
			view = SinglePicView.getSinglePicView(act, uoid, mLoader, head_options, 
					ImageUtil.getImagePicOptionsInstance(), convertView, mimg, user, 
					lastLts);
		} else if("80".equals(mimg.getTp())){
			view = SingleTextView.getSingleTextView(act, uoid, mLoader, head_options,
			convertView, mimg, user, lastLts);
		} else if("121".equals(mimg.getTp())){
			view = RedPacketTypeView.getSingleTextView(act, uoid, convertView, mimg, lastLts);
		} else if("9999".equals(mimg.getTp())){
			view = SystemMsgView.getSysMsgView(act, uoid, convertView, mimg, lastLts);
		} else if("160".equals(mimg.getTp())){
			view = SendRewardView.getSendRewardView(mContext, uoid, act, mLoader, 
					head_options,	convertView, mimg, user, lastLts);
		} else if("190".equals(mimg.getTp())){
			view = AudioView.getAudioView(act, uoid, mLoader, head_options, 
					convertView, mimg, user, lastLts);
		} else if("90".equals(mimg.getTp())){
			view = TravelNewsView.getView(act, mContext, uoid, mLoader, head_options, 
					convertView, mimg, user, lastLts, position);
		} else if("200".equals(mimg.getTp())){
			//付款额信息
			view = GlobalGoodsPayInfoView.getGlobalGoodsPayInfoView(act, uoid, mLoader, head_options, 
					convertView, mimg, 
					user, lastLts);
		} else if("210".equals(mimg.getTp())){
			//付款完成信息
			view = GlobalGoodsPaySuccessfulView.getView(act, uoid, convertView, mimg, lastLts);
		} else if("91".equals(mimg.getTp())){
			view = NxNewsView.getView(act, uoid, mLoader, head_options, options, convertView, mimg, 
					position, user, lastLts);
		} else if("151".equals(mimg.getTp())){
			//订单
			view = NxYearFeeOrderView.getView(act, uoid, mLoader, head_options, convertView, mimg, 
					user, lastLts);
		} else if("180".equals(mimg.getTp())){
			//发起投票
			view = SendVoteView.getSendVoteView(act, uoid, mLoader, head_options, convertView, mimg, 
					position, user, lastLts);
		} else if("205".equals(mimg.getTp())){
			view = GlobalGoodsConfirmView.getView(act, uoid, convertView, mimg, user, lastLts);
		} else if("201".equals(mimg.getTp())){
			view = PduOrderView.getPduOrderView(act, uoid, mLoader, head_options, dis_options,
					convertView, mimg, 
					position, user, lastLts);
		} else if("152".equals(mimg.getTp())){
			//付款完成信息
			view = NxYearFeePayOkView.getView(act, uoid, convertView, mimg, lastLts);
		} else if("202".equals(mimg.getTp())){
			//付款完成信息
			view = PduOrderPayOKView.getView(act, uoid, convertView, mimg, lastLts);
		} else if("211".equals(mimg.getTp())){
			view = GlobalGoodsConfirmOkView.getView(act, uoid, convertView, mimg, lastLts);
		} else if("230".equals(mimg.getTp())){
			//视频信息
			view = VideoView.getView(act, uoid, convertView, mimg, user, lastLts, position);
		} else if("75".equals(mimg.getTp())){
			//直播信息
			view = LiveView.getLiveView(act, uoid, mLoader, head_options, dis_options, 
					convertView, mimg, user, lastLts);
		} else {
			// Any tp not matched above, including null, falls through to the unknown-type row.
			view = UnKonwMsgTypeView.getUnKonwMsgView(act, uoid, mLoader, head_options, 
					convertView, mimg, position, user, lastLts);
		}
		// Recorded after building, so viewMap holds the view just returned for this gmid.
		viewMap.put(mimg.getGmid(), view);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after the base notify, so the activity's single-picture wall is updated with every
		// list refresh.
		act.updateSinglePicWallData();
	}
}
