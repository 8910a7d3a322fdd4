/*
 * Stand-in for the QQ SDK's UiError, which no registry serves: why a QQ request failed.
 */
package com.tencent.tauth;

/**
 * Error code, message and detail of a failed QQ request.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
