package com.dalvadex.bpo.utils;

import android.graphics.Bitmap;

import com.dalvadex.bpo.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片显示选项: the image loader settings for each kind of picture (heads, chat pictures,
 * adverts, backgrounds). Every kind is cached in memory and on disk.
 */
public class ImageUtil {

	private static final DisplayImageOptions HEAD = build(R.drawable.util_head_default, false);
	private static final DisplayImageOptions IMAGE = build(R.drawable.util_img_default, false);
	private static final DisplayImageOptions HIGH_IMAGE = build(R.drawable.util_img_default, true);
	private static final DisplayImageOptions AD = build(0, true);

	private static DisplayImageOptions build(int placeholder, boolean high) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(high ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565)
				.imageScaleType(high ? ImageScaleType.EXACTLY : ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.build();
	}

	/** a member's head */
	public static DisplayImageOptions getHeadOptionsInstance() {
		return HEAD;
	}

	/** the head of an official or organisation account */
	public static DisplayImageOptions getHeadFOptionsInstance() {
		return HEAD;
	}

	/** an ordinary picture (chat, lists) */
	public static DisplayImageOptions getImageOptionsInstance() {
		return IMAGE;
	}

	/** a picture in a shared card */
	public static DisplayImageOptions getDiscoverImageOptionsInstance() {
		return IMAGE;
	}

	/** a single picture sent in a chat */
	public static DisplayImageOptions getImagePicOptionsInstance() {
		return IMAGE;
	}

	/** a picture shown large, at full quality */
	public static DisplayImageOptions getHighImageOptionsInstance() {
		return HIGH_IMAGE;
	}

	/** the background of a live room */
	public static DisplayImageOptions getLiveBgOptionsInstance() {
		return HIGH_IMAGE;
	}

	/** an advert picture (no placeholder: the advert shows once loaded) */
	public static DisplayImageOptions getAdOptionsInstance() {
		return AD;
	}

	/** the advert over the first tab */
	public static DisplayImageOptions getMainAd01OptionsInstance() {
		return AD;
	}

	/** the advert over the second tab */
	public static DisplayImageOptions getMainAd02OptionsInstance() {
		return AD;
	}

	/** the advert over the third tab */
	public static DisplayImageOptions getMainAd03OptionsInstance() {
		return AD;
	}
}
