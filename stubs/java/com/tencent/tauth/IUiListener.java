/*
 * Stand-in for the QQ SDK's IUiListener, which no registry serves: the outcome of a QQ request.
 */
package com.tencent.tauth;

/**
 * Hears how a QQ request ended.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
