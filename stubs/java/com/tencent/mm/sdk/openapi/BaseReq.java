/*
 * Stand-in for the old WeChat SDK's BaseReq, which no registry serves: the common part of a
 * request handed to WeChat.
 */
package com.tencent.mm.sdk.openapi;

/**
 * A request to WeChat. transaction lets the caller match the answer to the request.
 */
public abstract class BaseReq {
	public String transaction;
}
