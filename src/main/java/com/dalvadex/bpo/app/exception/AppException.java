package com.dalvadex.bpo.app.exception;

import android.content.Context;
import android.util.Log;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.utils.DialogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * 应用异常: an error with a code (an HTTP status or a server error code) that can tell the user
 * what went wrong, and the app's crash handler, which writes each crash to a log file before the
 * system handles it.
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppException";

	private int code;

	/** the handler that was in place before this one (the system's) */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private AppException(int code, Exception e) {
		super(e);
		this.code = code;
	}

	private AppException() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * A network error with its code: an HTTP status (e.g. 404, 500), or a server or app code
	 * (-1 server error, 600 busy, 1000 no network).
	 */
	public static AppException httpError(int code, Exception e) {
		return new AppException(code, e);
	}

	/**
	 * The crash handler for the app; it hands each crash on to the handler in place now.
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	/**
	 * Shows the user the message for the code; code 0 (no error) shows nothing.
	 */
	public void handle(Context context) {
		if (code == 0) {
			return;
		}
		String msg;
		if (code == 600) {
			msg = context.getString(R.string.msg_err_600);
		} else if (code == 1000) {
			msg = context.getString(R.string.msg_err_1000);
		} else if (code >= 400 && code < 600) {
			msg = context.getString(R.string.util_err_http, code);
		} else {
			msg = context.getString(R.string.msg_err_server);
		}
		DialogUtils.showMessage(context, msg);
	}

	/**
	 * Appends the crash to crash.log in the app's files folder, then lets the previous handler
	 * end the app.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "crash in " + thread.getName(), ex);
		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(MyApp.getContext().getFilesDir(), "crash.log"), true));
			out.println(new Date() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
