package com.dalvadex.bpo.act.chat.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.chat.GroupChatAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.contacts.Contact;
import com.dalvadex.bpo.model.group.GroupForbidden;
import com.dalvadex.bpo.model.group.XcbGp;
import com.dalvadex.bpo.model.login.LoginUser;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.view.RoundAngleFImageView;
import com.dalvadex.bpo.view.circle.CircleImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天头像: draws the sender's head and identity badge beside a chat message, and gives the
 * name the user keeps for a sender.
 */
public class ChatHeadUtil {

	/**
	 * Sender open id → the name the user keeps for that sender (null: none). Filled as rows are
	 * drawn and emptied when a chat opens; whoever changes a name may put the new one here.
	 */
	public static Map<String, String> nickNameMap = new HashMap<String, String>();

	/**
	 * Draws the head of the message's sender on one side ("left" for others, "right" for the
	 * user's own messages).
	 * <ul>
	 * <li>The account that owns a public group is shown with the rounded-square official head
	 * and the badge 官方; everyone else with the round head.</li>
	 * <li>Badges for others: 商家 for a business sender, 主播 for the owner of a live room (tp 25),
	 * 管理员 for its admins; none otherwise.</li>
	 * <li>When isClick, tapping the head opens the sender's menu (profile, reward and, for the
	 * owner or an admin of a live room looking at someone else's message, mute).</li>
	 * </ul>
	 */
	public static void setUserAvatar(final GroupChatAct act, LoginUser user, XcbGp gp, final GMsg msg,
			GroupForbidden forbidden, List<String> adminIds, final String side, ImageView iv_head_bg,
			LinearLayout ll_identy, ImageView iv_identy, TextView tv_identy, CircleImage iv_head,
			RoundAngleFImageView iv_head_f, boolean isClick) {
		String oid = msg.getOid();
		String uoid = LoginDao.getOpenId();
		boolean isLive = gp != null && "25".equals(gp.getTp());
		String img = "right".equals(side) && user != null ? user.getImg() : msg.getIco();

		iv_head_bg.setVisibility(View.GONE);
		iv_identy.setVisibility(View.GONE);
		final ImageView head;
		int badge = 0;
		if (gp != null && "Y".equals(gp.getIsPublic()) && oid != null && oid.equals(gp.getOid())) {
			head = iv_head_f;
			iv_head.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(img, iv_head_f, ImageUtil.getHeadFOptionsInstance());
			badge = R.string.util_identy_official;
		} else {
			head = iv_head;
			iv_head_f.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(img, iv_head, ImageUtil.getHeadOptionsInstance());
			if ("Y".equals(msg.getIsBs())) {
				badge = R.string.util_identy_business;
			} else if (isLive && oid != null && oid.equals(gp.getOid())) {
				badge = R.string.util_identy_anchor;
			} else if (isLive && adminIds != null && adminIds.contains(oid)) {
				badge = R.string.util_identy_admin;
			}
		}
		head.setVisibility(View.VISIBLE);
		if (badge != 0) {
			tv_identy.setText(badge);
			ll_identy.setVisibility(View.VISIBLE);
		} else {
			ll_identy.setVisibility(View.GONE);
		}

		if (isClick) {
			boolean canMute = isLive && uoid != null && !uoid.equals(oid)
					&& (uoid.equals(gp.getOid()) || (adminIds != null && adminIds.contains(uoid)));
			final String fans = canMute ? null : "fans";
			head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.showHeadLeftAlert(msg, head, side, fans);
				}
			});
		} else {
			head.setOnClickListener(null);
		}
	}

	/**
	 * The name the user keeps for this sender (the contact's name), or null.
	 */
	public static String getUserNickName(String oid) {
		if (!nickNameMap.containsKey(oid)) {
			Contact contact = null;
			try {
				contact = x.getDb(MyApp.daoConfig).selector(Contact.class).where("oid", "=", oid).findFirst();
			} catch (DbException e) {
			}
			nickNameMap.put(oid, contact == null ? null : contact.getNm());
		}
		return nickNameMap.get(oid);
	}
}
