package com.dalvadex.bpo.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvadex.bpo.model.ad.AdData;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 开屏广告, the splash advert MainAct opens: shows the image of the AdData passed as ad; a tap
 * closes it.
 */
public class AdAct extends BaseFragmentAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdData ad = (AdData) getIntent().getSerializableExtra("ad");
		ImageView iv = new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(iv);
		ImageLoader.getInstance().displayImage(ad.getImg(), iv);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
