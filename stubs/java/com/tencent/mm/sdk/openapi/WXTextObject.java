/*
 * Stand-in for the old WeChat SDK's WXTextObject, which no registry serves: a shared text.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The text a text message carries.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject() {
	}

	public WXTextObject(String text) {
		this.text = text;
	}
}
