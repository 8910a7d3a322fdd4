/*
 * Stand-in for the old WeChat SDK's WXMediaMessage, which no registry serves: the message a share
 * request carries.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Title, description, thumbnail and the shared object (a web page or a text).
 */
public class WXMediaMessage {

	/**
	 * What the message shares: {@link WXWebpageObject} or {@link WXTextObject}.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Stores the thumbnail as JPEG bytes in thumbData.
	 */
	public final void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
