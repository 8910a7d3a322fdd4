/*
 * Adapts a list of LRoom objects to a RecyclerView. Each Holder is inflated from
 * view_item_circle_live and bound with the room's head image and name. The listener is read at tap
 * time, so one set after binding still receives taps. A null room list counts as empty.
 */
package com.dalvadex.bpo.act.chat.liveroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.liveroom.LRoom;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.util.ArrayList;

/**
 * The strip of recommended rooms: a round head and the room name per room; a tap reports the
 * room to the listener.
 */
public class CircleLiveAdapter extends RecyclerView.Adapter<CircleLiveAdapter.Holder> {

	/**
	 * Told which room's head was tapped.
	 */
	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, LRoom liveRoom);
	}

	private Context mContext;
	/**
	 * Held by reference as passed in, so the caller's later changes show once it notifies the
	 * adapter.
	 */
	private ArrayList<LRoom> rooms;
	private OnRecyclerViewItemClickListener listener;

	public CircleLiveAdapter(Context context, ArrayList<LRoom> rooms) {
		this.mContext = context;
		this.rooms = rooms;
	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the item view itself.
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.view_item_circle_live, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		final LRoom room = rooms.get(position);
		// The room's own head, else its first picture.
		String img = room.getImg();
		// Example: empty img with igs [a, b] shows a; with no igs the empty img goes to the loader
		// as it is.
		if (StringUtils.isEmpty(img) && room.getIgs() != null && room.getIgs().size() > 0) {
			img = room.getIgs().get(0);
		}
		ImageLoader.getInstance().displayImage(img, holder.iv_head, ImageUtil.getHeadOptionsInstance());
		holder.tv_name.setText(room.getNm());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No listener set means a tap does nothing.
				if (listener != null) {
					listener.onItemClick(v, room);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list gives 0 items.
		return rooms == null ? 0 : rooms.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		CircleImage iv_head;
		TextView tv_name;

		Holder(View v) {
			super(v);
			iv_head = (CircleImage) v.findViewById(R.id.view_iv_circle_head);
			tv_name = (TextView) v.findViewById(R.id.view_tv_circle_name);
		}
	}
}
