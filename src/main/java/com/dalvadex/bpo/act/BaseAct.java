package com.dalvadex.bpo.act;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.app.MyApp;
import com.dalvadex.bpo.app.exception.AppException;
import com.dalvadex.bpo.model.EntityData;
import com.dalvadex.bpo.utils.StringUtils;

import org.xutils.ex.HttpException;

/**
 * 基类Act: the base of the plain screens. Holds the app and the context, sets up the title bar,
 * and turns network errors into messages for the user (as BaseFragmentAct does).
 */
public class BaseAct extends FragmentActivity {

	protected MyApp mApp;
	public Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MyApp) getApplication();
	}

	/**
	 * 设置标题: shows the title (an empty one keeps the layout's text) and makes the left icon a
	 * back arrow that closes act.
	 */
	public void initView(String title, TextView tv_title, ImageView iv_left, ImageView iv_right, final Activity act) {
		if (tv_title != null && !StringUtils.isEmpty(title)) {
			tv_title.setText(title);
		}
		if (iv_left != null) {
			iv_left.setImageResource(R.drawable.title_bar_return_selector);
			iv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					act.finish();
				}
			});
		}
	}

	/**
	 * 统一处理网络异常: an HttpException gives its status code; any other object is read as an
	 * error JSON and gives its code.
	 */
	public void handleXcbException(Object exception) {
		if (exception instanceof HttpException) {
			exceptionHandler.obtainMessage(((HttpException) exception).getCode(), null).sendToTarget();
		} else {
			EntityData res = EntityData.fromJson(exception.toString());
			if (res != null) {
				try {
					exceptionHandler.obtainMessage(Integer.valueOf(res.getCode()), null).sendToTarget();
				} catch (NumberFormatException e) {
					exceptionHandler.obtainMessage(-1, null).sendToTarget();
				}
			}
		}
	}

	/**
	 * Shows the general server error (code -1); the argument is not read.
	 */
	public void handleXcbMessage(Object exception) {
		exceptionHandler.obtainMessage(-1, null).sendToTarget();
	}

	protected Handler exceptionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppException.httpError(msg.what, null).handle(mContext);
		}
	};
}
