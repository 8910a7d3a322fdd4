package com.dalvadex.bpo.model;

/** A request tag handed to HttpUtil: carries the caller's object and gets the reply text. */
public class RespData {
	private String reqId;
	private int index;
	private Object obj;
	/** the reply text, filled by HttpUtil */
	private String resultJson;

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public String getResultJson() {
		return resultJson;
	}

	public void setResultJson(String resultJson) {
		this.resultJson = resultJson;
	}
}
