package com.dalvadex.bpo.act.picwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.bpo.R;
import com.dalvadex.bpo.model.picwall.PicWall;
import com.dalvadex.bpo.utils.ImageUtil;
import com.dalvadex.bpo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture wall: full-screen pictures built by PicWallUtils, swiped left and right, starting
 * at the tapped one. Each page shows its "i/n" title and its text; a tap closes the wall.
 */
public class PicWallAct extends Activity {

	private List<PicWall> pics;
	private TextView tv_title, tv_content;

	/**
	 * Opens the wall on pics at index (kept inside the list's bounds).
	 */
	public static void start(Context context, List<PicWall> pics, int index) {
		if (pics == null || pics.size() == 0) {
			return;
		}
		Intent intent = new Intent(context, PicWallAct.class);
		intent.putExtra("pics", new ArrayList<PicWall>(pics));
		intent.putExtra("index", Math.max(0, Math.min(index, pics.size() - 1)));
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_act_pic_wall);
		pics = (List<PicWall>) getIntent().getSerializableExtra("pics");
		if (pics == null) {
			pics = new ArrayList<PicWall>();
		}
		tv_title = (TextView) findViewById(R.id.view_tv_pic_title);
		tv_content = (TextView) findViewById(R.id.view_tv_pic_content);
		ViewPager vp = (ViewPager) findViewById(R.id.view_vp_pic_wall);
		vp.setAdapter(new WallAdapter());
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showText(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		vp.setCurrentItem(index);
		showText(index);
	}

	private void showText(int position) {
		if (position >= pics.size()) {
			return;
		}
		PicWall pw = pics.get(position);
		tv_title.setText(pw.getTitle());
		// The picture's own text wins; room pictures carry the room name as conTitel instead.
		String con = !StringUtils.isEmpty(pw.getContent()) ? pw.getContent() : pw.getConTitel();
		tv_content.setText(con);
		tv_content.setVisibility(StringUtils.isEmpty(con) ? View.GONE : View.VISIBLE);
	}

	private class WallAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PicWall pw = pics.get(position);
			ImageView iv = new ImageView(PicWallAct.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A remote picture is loaded by url, a local one (not uploaded yet) by its path.
			String uri = !StringUtils.isEmpty(pw.getUrl()) ? pw.getUrl() : "file://" + pw.getPath();
			ImageLoader.getInstance().displayImage(uri, iv, ImageUtil.getHighImageOptionsInstance());
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
