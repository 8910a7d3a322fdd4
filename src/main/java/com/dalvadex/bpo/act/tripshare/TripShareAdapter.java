/*
 * Builds the feed's rows from a list of GMsg, choosing one of three row layouts per message. Goods
 * and advert rows are built by static helpers, while post rows are bound here through a ViewHolder
 * cached in the row's tag. A post's body is parsed from the message JSON into a TripShare, which
 * decides which sections appear. Taps mostly start other screens or send local broadcasts. Likes,
 * comment input and comment deletion go back to the owning TripShareFmt with the row position. The
 * set of requested video downloads lives only in this adapter and is checked against a stored
 * per-message progress flag on every bind.
 */
package com.dalvadex.bpo.act.tripshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.adapter.TripImageGridAdapter;
import com.dalvadex.bpo.act.chat.MsgConViewAct;
import com.dalvadex.bpo.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.bpo.act.chat.tripshare.TripShareLocationDetailAct;
import com.dalvadex.bpo.act.chat.utils.IntentSpan;
import com.dalvadex.bpo.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.bpo.act.contacts.friend.FriendInfoAct;
import com.dalvadex.bpo.act.login.LoginSpeAct;
import com.dalvadex.bpo.act.tripshare.theme.TripShareThemeAct;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.constant.Const;
import com.dalvadex.bpo.db.AppConfigDao;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.msg.GMsg;
import com.dalvadex.bpo.model.msg.TripShare;
import com.dalvadex.bpo.model.msg.TsRp;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.service.LogActionService;
import com.dalvadex.bpo.utils.DateUtil;
import com.dalvadex.bpo.utils.DialogUtils;
import com.dalvadex.bpo.utils.FormatUitl;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;
import com.dalvadex.bpo.view.MyGridView;
import com.dalvadex.bpo.view.circle.CircleImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The trip-share feed. Rows by message type: "11" a product card (TripShareGoodsView), "100"
 * the grid advert (TripShareGonggeView), anything else a trip-share post: author, text,
 * pictures or video, voice clip, place, like / comment / share and the comments. The fragment
 * fills pics/picIdexMap with every post's pictures, and finds a post's row by gmid in viewMap to
 * update its likes.
 */
public class TripShareAdapter extends BaseAdapter {

	/**
	 * Values returned by getItemViewType; they must stay within 0..2 because getViewTypeCount
	 * returns 3.
	 */
	private static final int TYPE_POST = 0;
	private static final int TYPE_GOODS = 1;
	private static final int TYPE_AD = 2;

	/**
	 * These same list and map objects are handed to TripShareGoodsView and to every
	 * TripImageGridAdapter this adapter creates.
	 */
	public List<PicWall> pics = new ArrayList<PicWall>();
	public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();
	/**
	 * getView overwrites the entry for a gmid on each call, so it holds the view most recently
	 * returned for that message.
	 */
	public Map<String, View> viewMap = new HashMap<String, View>();

	private TripShareFmt fmt;
	private List<GMsg> msgs;
	private Context mContext;
	private ImageLoader mLoader;
	/**
	 * Open id of the signed-in user, read once at construction; it tells the user's own comments
	 * apart and is passed on to goods and advert rows.
	 */
	private String uoid;
	/** gmids of the videos this list asked the download service for. */
	private Set<String> downloading = new HashSet<String>();

	public TripShareAdapter(MyApp app, TripShareFmt fmt, List<GMsg> msgs) {
		this.fmt = fmt;
		this.msgs = msgs;
		// The context is the fragment's activity at construction time, so the fragment must
		// already be attached when the adapter is built.
		this.mContext = fmt.getActivity();
		this.mLoader = ImageLoader.getInstance();
		this.uoid = LoginDao.getOpenId();
	}

	@Override
	public int getCount() {
		// msgs is the caller's list, read directly; notifyDataSetChanged must follow any change
		// made to it.
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, so ListView only
		// hands back a convertView of the same row type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// tp "11" gives a goods row and "100" an advert row; any other value, null included, gives
		// a post row, since equals is called on the literal.
		String tp = msgs.get(position).getTp();
		if ("11".equals(tp)) {
			return TYPE_GOODS;
		}
		return "100".equals(tp) ? TYPE_AD : TYPE_POST;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GMsg msg = msgs.get(position);
		View view;
		int type = getItemViewType(position);
		if (type == TYPE_GOODS) {
			// Goods and advert helpers receive convertView unchanged and either reuse or build the
			// row themselves.
			view = TripShareGoodsView.getView(fmt, uoid, convertView, msg, mLoader, ImageUtil.getImageOptionsInstance(),
					ImageUtil.getHeadOptionsInstance(), pics, picIdexMap);
		} else if (type == TYPE_AD) {
			view = TripShareGonggeView.getView(fmt, uoid, convertView, msg);
		} else {
			ViewHolder holder;
			// The post layout is inflated once per recycled row; later binds reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_item_tripshare, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			bindPost(convertView, holder, msg, position);
			view = convertView;
		}
		// Every row type is registered, not only posts, so viewMap covers all rows shown so far.
		viewMap.put(msg.getGmid(), view);
		return view;
	}

	private boolean isAnony() {
		// Anonymous when token_type is null or equals "anony"; any other value counts as signed
		// in.
		return !(fmt.token_type != null && (StringUtils.isEmpty(fmt.token_type) || !"anony".equals(fmt.token_type)));
	}

	/**
	 * Every section is set both to shown and to hidden across its branches, because the row may be
	 * recycled from a different post.
	 */
	private void bindPost(final View row, final ViewHolder h, final GMsg msg, final int position) {
		mLoader.displayImage(msg.getImg(), h.iv_head, ImageUtil.getHeadOptionsInstance());
		h.tv_name.setText(msg.getNm());
		View.OnClickListener toAuthor = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriendInfoAct.class);
				intent.putExtra("oid", msg.getOid());
				mContext.startActivity(intent);
			}
		};
		h.iv_head.setOnClickListener(toAuthor);
		h.tv_name.setOnClickListener(toAuthor);
		// A timestamp from today shows as hours and minutes, an older one as a full date; zero or
		// a negative value leaves the date blank.
		if (msg.getLts() > 0) {
			h.tv_date.setText(DateUtil.isToday(msg.getLts()) ? FormatUitl.sdf_HHMM.format(new Date(msg.getLts()))
					: FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
		} else {
			h.tv_date.setText("");
		}
		// The progress bar shows only while the message carries a tmpid.
		h.pb_sending.setVisibility(StringUtils.isEmpty(msg.getTmpid()) ? View.GONE : View.VISIBLE);
		// An empty msg body gives no TripShare, and then every content section below is hidden.
		final TripShare ts = StringUtils.isEmpty(msg.getMsg()) ? null : TripShare.fromJson(msg.getMsg());
		if (ts != null) {
			bindContent(h, msg, ts);
		} else {
			h.tv_con.setVisibility(View.GONE);
			h.gv_photo.setVisibility(View.GONE);
			h.rl_video.setVisibility(View.GONE);
			h.ll_audio.setVisibility(View.GONE);
			h.tv_location.setVisibility(View.GONE);
			h.tv_from.setVisibility(View.GONE);
		}
		showFv(h, msg);
		// The message rides on the view's tag so the listener reads it back from the tapped view.
		h.ll_fv.setTag(msg);
		h.ll_fv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GMsg gm = (GMsg) v.getTag();
				// A post already liked ignores further taps.
				if (!"Y".equals(gm.getBf())) {
					fmt.clickFv(gm, position);
				}
			}
		});
		h.tv_cmt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment(row, position);
			}
		});
		h.tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a mid; without one, the tap does nothing. The event id is sent to
				// the analytics agent first.
				if (!StringUtils.isEmpty(msg.getMid())) {
					MobclickAgent.onEvent(mContext, "XCB0241");
					Intent intent = new Intent(mContext, ShareForPullAct.class);
					intent.putExtra("pType", "TripShareView");
					intent.putExtra("msg", msg);
					mContext.startActivity(intent);
				}
			}
		});
		// Comments are rebuilt after all other parts so their tap handlers share the row and
		// position bound above.
		showReplies(row, h, msg, position);
	}

	private void comment(View row, int position) {
		// Anonymous users get the sign-in screen; otherwise the fragment opens comment input,
		// given the row's current top offset within the list.
		if (isAnony()) {
			mContext.startActivity(new Intent(mContext, LoginSpeAct.class));
		} else {
			fmt.inputCmt(position, row, row.getTop());
		}
	}

	private void showFv(ViewHolder h, GMsg msg) {
		// From 10000 on, likes are shown in units of ten thousand.
		if (msg.getFvr() < 10000) {
			h.tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
		} else {
			long fvCnt = msg.getFvr() / 10000;
			h.tv_fv_cnt.setText(mContext.getString(R.string.lb_start_more_million, fvCnt));
		}
		// The liked icon depends only on bf being "Y".
		h.iv_fv.setImageResource("Y".equals(msg.getBf()) ? R.drawable.icon_chat_fv_active : R.drawable.icon_chat_fv);
	}

	/**
	 * Shows text, then pictures or video, then voice, place and source; each section is hidden
	 * when its TripShare field is empty.
	 */
	private void bindContent(final ViewHolder h, final GMsg msg, final TripShare ts) {
		if (!StringUtils.isEmpty(ts.getCon())) {
			SpannableString s = new SpannableString(ts.getCon());
			// The first #topic# opens the topic's posts.
			Matcher m = Pattern.compile("#[^#]+#").matcher(s);
			if (m.find()) {
				Intent intent = new Intent(mContext, TripShareThemeAct.class);
				if (!StringUtils.isEmpty(msg.getGno())) {
					intent.putExtra("gno", msg.getGno());
				}
				intent.putExtra("title", m.group());
				s.setSpan(new IntentSpan(intent), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			h.tv_con.setText(s);
			// LinkMovementMethod is what lets the IntentSpan receive taps.
			h.tv_con.setMovementMethod(LinkMovementMethod.getInstance());
			h.tv_con.setVisibility(View.VISIBLE);
			// A tap elsewhere on the text opens the full text.
			h.tv_con.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MsgConViewAct.class);
					intent.putExtra("txt", ts.getCon());
					mContext.startActivity(intent);
				}
			});
		} else {
			h.tv_con.setVisibility(View.GONE);
		}
		// Uploaded pictures first; an own post not uploaded yet has only local paths.
		List<String> imgs = new ArrayList<String>();
		if (ts.getImgs() != null && ts.getImgs().size() > 0) {
			imgs.addAll(ts.getImgs());
		} else if (ts.getPaths() != null) {
			imgs.addAll(ts.getPaths());
		}
		if (StringUtils.isEmpty(ts.getVideo())) {
			h.rl_video.setVisibility(View.GONE);
			if (imgs.size() > 0) {
				// A single picture uses two columns, and any other count uses three; the check
				// runs before the blank cell is added.
				h.gv_photo.setNumColumns(imgs.size() == 1 ? 2 : 3);
				// Four pictures get a blank third cell so they show as 2 + 2.
				if (imgs.size() == 4) {
					// Five cells in three columns lay out as picture, picture, blank, then
					// picture, picture.
					imgs.add(2, "");
				}
				// A new grid adapter is created on every bind, since the picture list differs per
				// post.
				h.gv_photo.setAdapter(new TripImageGridAdapter(mContext, msg, imgs, ImageUtil.getImageOptionsInstance(),
						pics, picIdexMap, "TYPE_SHARE"));
				h.gv_photo.setVisibility(View.VISIBLE);
			} else {
				h.gv_photo.setVisibility(View.GONE);
			}
		} else {
			h.gv_photo.setVisibility(View.GONE);
			h.rl_video.setVisibility(View.VISIBLE);
			if (imgs.size() > 0) {
				String url = imgs.get(0);
				mLoader.displayImage(StringUtils.isHttp(url) ? StringUtils.getThumbBmpUrl(url) : "file://" + url,
						h.iv_video_pic, ImageUtil.getHighImageOptionsInstance());
			} else {
				h.iv_video_pic.setImageResource(R.drawable.empty);
			}
			// A download asked for from this list keeps its spinner until the video is complete.
			if (downloading.contains(msg.getGmid())
					&& !"Y".equals(AppConfigDao.getData("DOWN_VIDEO_PROGRESS" + msg.getGmid()))) {
				showDownloading(h);
			} else {
				// A download that is complete, or was never asked for here, is dropped from the
				// set, and the spinner stops.
				downloading.remove(msg.getGmid());
				h.iv_pause.setVisibility(View.GONE);
				h.iv_play.clearAnimation();
			}
			// The handlers are set on every bind so they capture this row's message and TripShare,
			// not those of a recycled row.
			h.iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo(h, msg, ts);
				}
			});
			h.iv_pause.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops the download; the next tap downloads again.
					h.iv_play.clearAnimation();
					h.iv_pause.setVisibility(View.GONE);
					downloading.remove(msg.getGmid());
					// The pause broadcast carries the message so the receiver can tell which
					// download to stop.
					Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
					intent.putExtra("msg", msg);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});
		}
		if (!StringUtils.isEmpty(ts.getVc())) {
			h.ll_audio.setVisibility(View.VISIBLE);
			// isPlay equal to 1 shows the running speaker animation; any other value shows the
			// still icon.
			if (1 == msg.getIsPlay()) {
				h.iv_audio.setImageResource(R.anim.anim_audio_share_speeker);
				((AnimationDrawable) h.iv_audio.getDrawable()).start();
			} else {
				h.iv_audio.setImageResource(R.drawable.icon_voice03);
			}
			// The seconds get two apostrophes; for example, 12 shows as 12''.
			h.tv_audio_sec.setText(ts.getSec() + "''");
			h.ll_audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The voice is played by whoever receives this broadcast, keyed by gmid; the
					// tap is also logged with the post's place and coordinates.
					Intent player = new Intent("com.ourbull.obtrip.action.ACTION_SHARE_AUDIO_PLAY");
					player.putExtra("amrUri", ts.getVc());
					player.putExtra("gmid", msg.getGmid());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
					Intent logAction = new Intent(mContext, LogActionService.class);
					logAction.putExtra("act", "PHOTO_100003");
					logAction.putExtra("gno", msg.getGno());
					logAction.putExtra("gmid", msg.getGmid());
					logAction.putExtra("sta", ts.getSta());
					logAction.putExtra("lng", ts.getLng());
					logAction.putExtra("lat", ts.getLat());
					mContext.startService(logAction);
				}
			});
		} else {
			h.ll_audio.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(ts.getSta())) {
			h.tv_location.setText(ts.getSta());
			h.tv_location.setVisibility(View.VISIBLE);
			h.tv_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Place details are for signed-in users only; anonymous users get the sign-in
					// screen.
					if (isAnony()) {
						mContext.startActivity(new Intent(mContext, LoginSpeAct.class));
					} else {
						Intent intent = new Intent(mContext, TripShareLocationDetailAct.class);
						intent.putExtra("ts", ts);
						mContext.startActivity(intent);
					}
				}
			});
		} else {
			h.tv_location.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(ts.getOname())) {
			// The source line is built from lb_from with the source name and rendered as HTML.
			h.tv_from.setText(Html.fromHtml(mContext.getString(R.string.lb_from, ts.getOname())));
			h.tv_from.setVisibility(View.VISIBLE);
			h.tv_from.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, FriendInfoAct.class);
					intent.putExtra("oid", ts.getOid());
					mContext.startActivity(intent);
				}
			});
		} else {
			h.tv_from.setVisibility(View.GONE);
		}
	}

	/**
	 * Plays a downloaded video, or downloads it first into the video cache (on mobile data a
	 * video over 3M asks first), as the chat's trip-share rows do.
	 */
	private void playVideo(final ViewHolder h, final GMsg msg, TripShare ts) {
		// With no network, the user only gets an error message, even for a local file.
		if (!MyApp.getInstance().isNetworkConnected()) {
			DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_1000));
			return;
		}
		String url = ts.getVideo();
		File root = new File(Const.VCR_SAVE_PATH);
		if (!root.exists()) {
			root.mkdirs();
		}
		// The cache name is the url's last segment; for example, .../v/abc.mp4 becomes abc.mp4
		// under VCR_SAVE_PATH.
		File file = new File(root, url.substring(url.lastIndexOf("/") + 1));
		// A non-http url is taken as a local path and played as is; a remote one plays only when
		// the cached file exists and its progress flag is "Y".
		if (!url.startsWith("http") || file.exists() && "Y".equals(AppConfigDao.getData("DOWN_VIDEO_PROGRESS" + msg.getGmid()))) {
			Intent intent = new Intent(mContext, VideoPlaySurfaceAct.class);
			intent.putExtra("url", url.startsWith("http") ? file.getAbsolutePath() : url);
			intent.putExtra("type", "TYPE_SHARE_VIDEO");
			intent.putExtra("msg", msg);
			mContext.startActivity(intent);
		} else if (!MyApp.getInstance().isWifi(mContext) && !StringUtils.isEmpty(ts.getSize())
				&& Double.valueOf(ts.getSize()) > 3.0) {
			// Reached off wifi when size parses to more than 3.0; for example, a size of "4.5"
			// asks first, while "2" downloads at once.
			new AlertDialog.Builder(mContext)
					.setMessage(mContext.getString(R.string.msg_down_vedio_tip, ts.getSize()))
					.setNegativeButton(R.string.lb_cancel, null)
					.setPositiveButton(R.string.lb_sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(h, msg);
						}
					}).show();
		} else {
			download(h, msg);
		}
	}

	/**
	 * The gmid is recorded before the broadcast, so a rebind during the download keeps the spinner
	 * showing.
	 */
	private void download(ViewHolder h, GMsg msg) {
		downloading.add(msg.getGmid());
		showDownloading(h);
		Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_GROUP_VIDEO_DOWN");
		intent.putExtra("type", "TYPE_SHARE_VIDEO");
		intent.putExtra("msg", msg);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * The play icon animates and the pause button appears; both are undone by the pause tap or by
	 * a rebind once the download is complete.
	 */
	private void showDownloading(ViewHolder h) {
		h.iv_play.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.tip));
		h.iv_pause.setVisibility(View.VISIBLE);
	}

	/**
	 * The post's comments, "name: text" each. A tap on one's own comment offers to delete it, a
	 * tap on another's comments on the post.
	 */
	private void showReplies(final View row, ViewHolder h, GMsg msg, final int position) {
		// Old comment views are removed first, since a recycled row still holds the previous
		// post's comments.
		h.ll_rps.removeAllViews();
		List<TsRp> rps = msg.getRps();
		if (rps == null || rps.size() == 0) {
			h.ll_rps.setVisibility(View.GONE);
			return;
		}
		h.ll_rps.setVisibility(View.VISIBLE);
		for (int i = 0; i < rps.size(); i++) {
			final TsRp rp = rps.get(i);
			final int index = i;
			TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_item_tripshare_reply, h.ll_rps, false);
			// A null name becomes empty, so the colored span covers nothing and the line starts
			// with ": ".
			String nm = rp.getNm() == null ? "" : rp.getNm();
			SpannableStringBuilder sb = new SpannableStringBuilder(nm).append(": ").append(rp.getTxt());
			// Only the name part is colored; the span ends at the name's length.
			sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.view_color_name)), 0,
					nm.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(sb);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Own comments are matched by oid against the signed-in user; with no open id,
					// every comment opens comment input.
					if (uoid != null && uoid.equals(rp.getOid())) {
						fmt.showDelDialog(rp, position, index);
					} else {
						comment(row, position);
					}
				}
			});
			h.ll_rps.addView(tv);
		}
	}

	/**
	 * The views of a post row; the fragment reads ll_fv, iv_fv and tv_fv_cnt to show a new like.
	 */
	public static class ViewHolder {
		/**
		 * These three are public so the fragment can update a like in place without rebinding the
		 * row.
		 */
		public LinearLayout ll_fv;
		public ImageView iv_fv;
		public TextView tv_fv_cnt;
		CircleImage iv_head;
		TextView tv_name, tv_date, tv_con, tv_location, tv_from, tv_audio_sec, tv_cmt, tv_share;
		MyGridView gv_photo;
		View rl_video, ll_audio, pb_sending;
		ImageView iv_video_pic, iv_play, iv_pause, iv_audio;
		LinearLayout ll_rps;

		/**
		 * Looks up every view once per inflated row; the ids must exist in view_item_tripshare.
		 */
		ViewHolder(View v) {
			iv_head = (CircleImage) v.findViewById(R.id.view_iv_ts_head);
			tv_name = (TextView) v.findViewById(R.id.view_tv_ts_name);
			tv_date = (TextView) v.findViewById(R.id.view_tv_ts_date);
			tv_con = (TextView) v.findViewById(R.id.view_tv_ts_con);
			gv_photo = (MyGridView) v.findViewById(R.id.view_gv_ts_photo);
			rl_video = v.findViewById(R.id.view_rl_ts_video);
			iv_video_pic = (ImageView) v.findViewById(R.id.view_iv_ts_video_pic);
			iv_play = (ImageView) v.findViewById(R.id.view_iv_ts_play);
			iv_pause = (ImageView) v.findViewById(R.id.view_iv_ts_pause);
			ll_audio = v.findViewById(R.id.view_ll_ts_audio);
			iv_audio = (ImageView) v.findViewById(R.id.view_iv_ts_audio);
			tv_audio_sec = (TextView) v.findViewById(R.id.view_tv_ts_audio_sec);
			tv_location = (TextView) v.findViewById(R.id.view_tv_ts_location);
			tv_from = (TextView) v.findViewById(R.id.view_tv_ts_from);
			pb_sending = v.findViewById(R.id.view_pb_ts_sending);
			ll_fv = (LinearLayout) v.findViewById(R.id.view_ll_ts_fv);
			iv_fv = (ImageView) v.findViewById(R.id.view_iv_ts_fv);
			tv_fv_cnt = (TextView) v.findViewById(R.id.view_tv_ts_fv_cnt);
			tv_cmt = (TextView) v.findViewById(R.id.view_tv_ts_cmt);
			tv_share = (TextView) v.findViewById(R.id.view_tv_ts_share);
			ll_rps = (LinearLayout) v.findViewById(R.id.view_ll_ts_rps);
		}
	}
}
