/*
 * Adapts a list of XcbGp groups to rows, loading each group's icon URL into a round head image
 * through the shared image loader and setting the group name. A tap reports only the row position
 * and ACTION_SELECT to the listener given at construction, and the caller maps that position back
 * to its own list.
 */
package com.dalvadex.bpo.act.chat.shareforward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.view.circle.CircleImage;

import java.util.List;

/**
 * Rows of my chats and groups (head and name) to share or forward into; a tap tells the
 * listener which row was chosen.
 */
public class MyChatAdapter extends BaseAdapter {

	/**
	 * Told the chosen row; action is ACTION_SELECT.
	 */
	public interface IMyChatListener {
		void onItemClick(int position, String action);
	}

	public static final String ACTION_SELECT = "SELECT";

	private Context mContext;
	private List<XcbGp> gps;
	private IMyChatListener listener;

	public MyChatAdapter(Context context, List<XcbGp> gps, IMyChatListener listener) {
		this.mContext = context;
		// The caller's list is kept by reference, so changes to it show once the caller calls
		// notifyDataSetChanged.
		this.gps = gps;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return gps == null ? 0 : gps.size();
	}

	@Override
	public Object getItem(int position) {
		return gps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_my_chat, parent, false);
		}
		XcbGp gp = gps.get(position);
		CircleImage iv = (CircleImage) convertView.findViewById(R.id.view_iv_chat_head);
		ImageLoader.getInstance().displayImage(gp.getIco(), iv, ImageUtil.getHeadOptionsInstance());
		((TextView) convertView.findViewById(R.id.view_tv_chat_name)).setText(gp.getNm());
		// The click listener is set again on every bind, so a recycled row reports its current
		// position rather than the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(position, ACTION_SELECT);
			}
		});
		return convertView;
	}
}
