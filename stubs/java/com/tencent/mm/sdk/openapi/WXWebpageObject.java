/*
 * Stand-in for the old WeChat SDK's WXWebpageObject, which no registry serves: a shared web page.
 */
package com.tencent.mm.sdk.openapi;

/**
 * The link a web page message opens.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	public WXWebpageObject() {
	}

	public WXWebpageObject(String url) {
		this.webpageUrl = url;
	}
}
