package com.dalvadex.bpo.act.chat.liveroom.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.liveroom.LiveRoomAdapterTest;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.model.picwall.PicWall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Room cards of the room list opened by an advert. A tap shows the room in the screen's preview
 * card; "enter" enters it (through its products for a service room).
 */
public class LiveRoomListAdapter extends BaseAdapter {

	/** Pictures of all rooms for the picture wall, filled by the screen. */
	public List<PicWall> pics = new ArrayList<PicWall>();
	public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

	private LiveRoomListMAct act;
	private List<LRoom> rooms;

	public LiveRoomListAdapter(MyApp app, LiveRoomListMAct act, List<LRoom> rooms) {
		this.act = act;
		this.rooms = rooms;
	}

	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveRoomAdapterTest.RoomHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(act).inflate(R.layout.view_item_liveroom, parent, false);
			holder = new LiveRoomAdapterTest.RoomHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LiveRoomAdapterTest.RoomHolder) convertView.getTag();
		}
		final LRoom room = rooms.get(position);
		LiveRoomAdapterTest.bindRoom(act, holder, room, pics, picIdexMap);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.showLiveView(room);
			}
		});
		holder.tv_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("Y".equals(room.getIsService())) {
					act.enterLiveRoomProAct(room);
				} else {
					act.enterRoom(room);
				}
			}
		});
		return convertView;
	}
}
