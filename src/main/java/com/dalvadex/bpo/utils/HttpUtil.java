package com.dalvadex.bpo.utils;

import android.os.Handler;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.db.LoginDao;
import com.dalvadex.bpo.model.RespData;
import com.dalvadex.bpo.model.login.LoginResponse;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: posts a request to the server and hands the reply to the caller's Handler:
 * what 0 with the reply text (or, when a RespData was passed, that RespData holding the reply
 * in resultJson), what 1 with the error (or, when a RespData was passed, that RespData).
 * <p>
 * Every request carries the stored access_token. When the server answers 401 (the token is no
 * longer valid) a new anonymous token is fetched and stored, and the caller's
 * {@link HttpCallBack#onSuccess} is asked to send the request again (its access_token is already
 * replaced); if no new token can be had, {@link HttpCallBack#onFail} is called.
 */
public class HttpUtil {

	private static final String TOKEN_API = "/passport/anony/token";
	/** the HTTP status of a reply to an expired or unknown token */
	private static final int TOKEN_INVALID = 401;

	private static HttpUtil instance;

	/**
	 * handlers of anonymous-token requests waiting for the one already out, each with its
	 * RespData; null when none is out
	 */
	private List<Map.Entry<Handler, RespData>> tokenWaiters;

	/** one worker, so database work queued here runs in order */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Called around a request: getHttp hands over the running request (to cancel it);
	 * onSuccess means "the token was renewed, send this request again"; onFail means the
	 * token could not be renewed. An ordinary reply only goes to the Handler.
	 */
	public interface HttpCallBack {
		void onSuccess(RequestParams params, Handler handler, RespData respData);

		void onFail(RequestParams params, Handler handler, RespData respData);

		void getHttp(Callback.Cancelable canceable);
	}

	public static synchronized HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	/**
	 * The worker for database work done off the main thread.
	 */
	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * Whether url is an address of this app's service, the only one an access_token may be
	 * added to (an address taken from a message may point anywhere).
	 */
	public static boolean isServiceUrl(String url) {
		return url.startsWith(MyApp.getContext().getString(R.string.http_service_url) + "/");
	}

	/**
	 * Posts the request; the reply goes to handler (which may be null).
	 */
	public void HttpPost(RequestParams params, Handler handler, RespData respData) {
		HttpPost(params, handler, respData, null);
	}

	/**
	 * Posts the request; the reply goes to handler (which may be null), and callBack (which may
	 * be null) gets the running request and hears about token renewal.
	 */
	public void HttpPost(final RequestParams params, final Handler handler, final RespData respData,
			final HttpCallBack callBack) {
		// One anonymous token request at a time (the main screen and its first tab both ask on a
		// first run): a second one gets the first one's reply, so all store the same user
		final boolean anonyToken = params.getUri().endsWith(TOKEN_API);
		if (anonyToken && !waitForToken(handler, respData)) {
			return;
		}
		String token = LoginDao.getToken();
		if (!StringUtils.isEmpty(token) && params.getStringParameter("access_token") == null) {
			params.addBodyParameter("access_token", token);
		}
		Callback.Cancelable cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				send(handler, respData, 0, result);
				if (anonyToken) {
					sendToWaiters(0, result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (anonyToken) {
					sendToWaiters(1, ex);
				}
				if (ex instanceof HttpException && ((HttpException) ex).getCode() == TOKEN_INVALID
						&& !params.getUri().endsWith(TOKEN_API)) {
					renewToken(params, handler, respData, callBack, ex);
				} else {
					send(handler, respData, 1, ex);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
				if (anonyToken) {
					sendToWaiters(1, cex);
				}
			}

			@Override
			public void onFinished() {
			}
		});
		if (callBack != null) {
			callBack.getHttp(cancelable);
		}
	}

	/** True when this anonymous token request is to be sent; false when it waits for the one out. */
	private synchronized boolean waitForToken(Handler handler, RespData respData) {
		if (tokenWaiters != null) {
			tokenWaiters.add(new AbstractMap.SimpleImmutableEntry<Handler, RespData>(handler, respData));
			return false;
		}
		tokenWaiters = new ArrayList<Map.Entry<Handler, RespData>>();
		return true;
	}

	/** The waiting requests, taken: the token request out has its reply. */
	private synchronized List<Map.Entry<Handler, RespData>> tokenReplied() {
		List<Map.Entry<Handler, RespData>> waiters = tokenWaiters != null ? tokenWaiters
				: new ArrayList<Map.Entry<Handler, RespData>>();
		tokenWaiters = null;
		return waiters;
	}

	/** Hands the token request's result to each waiting handler with its own RespData. */
	private void sendToWaiters(int what, Object obj) {
		for (Map.Entry<Handler, RespData> w : tokenReplied()) {
			send(w.getKey(), w.getValue(), what, obj);
		}
	}

	/**
	 * Fetches and stores a new anonymous token, then asks the caller to send the request again.
	 * Without a callBack there is nobody to send again, so the handler gets the first error.
	 */
	private void renewToken(final RequestParams params, final Handler handler, final RespData respData,
			final HttpCallBack callBack, final Throwable error) {
		RequestParams tokenParams = new RequestParams(MyApp.getContext().getString(R.string.http_service_url) + TOKEN_API);
		tokenParams.addBodyParameter("client_id", "YOUR_CLIENT_ID");
		tokenParams.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET");
		x.http().post(tokenParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LoginResponse res = LoginResponse.toObject(result);
				if (res != null && "0".equals(res.getError())) {
					LoginDao.saveLoginInfo(res);
					params.removeParameter("access_token");
					params.addBodyParameter("access_token", LoginDao.getToken());
					if (callBack != null) {
						callBack.onSuccess(params, handler, respData);
					} else {
						send(handler, respData, 1, error);
					}
				} else {
					fail();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				fail();
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			private void fail() {
				if (callBack != null) {
					callBack.onFail(params, handler, respData);
				} else {
					send(handler, respData, 1, error);
				}
			}
		});
	}

	/**
	 * Hands a result to the handler; with a RespData the message carries the RespData, which
	 * holds the reply text when what is 0.
	 */
	private static void send(Handler handler, RespData respData, int what, Object obj) {
		if (handler == null) {
			return;
		}
		if (respData != null) {
			if (what == 0) {
				respData.setResultJson((String) obj);
			}
			obj = respData;
		}
		handler.obtainMessage(what, obj).sendToTarget();
	}
}
