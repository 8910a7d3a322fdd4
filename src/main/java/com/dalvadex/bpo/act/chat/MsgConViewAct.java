/*
 * Shows the text passed in the "txt" intent extra and closes the screen when the text is tapped
 * twice within 1100 ms.
 */
package com.dalvadex.bpo.act.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.utils.StringUtils;

/**
 * 文字查看，双击关闭
 */
public class MsgConViewAct extends BaseAct {
	private String con;
	private TextView tv_con;
	private int countClick = 0;// 点击次数计数器
	private long fClick = 0;// 第一次点
	private long sClick = 0;// 第二次点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_msg_con_view);
		con = getIntent().getStringExtra("txt");
		initView();
	}

	void initView() {
		tv_con = (TextView) findViewById(R.id.tv_con);
		if(!StringUtils.isEmpty(con)){
			tv_con.setText(con);
		}
		
		tv_con.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 两次点击间隔小于1100毫秒则关闭
				// Taps are paired: the first tap stores its time and the second compares against
				// it. The pair is then reset, so a slow second tap does not close the screen, and
				// the next tap starts a new pair.
				countClick++;
				if (countClick == 1) {
					fClick = System.currentTimeMillis();
				} else if (countClick >= 2) {
					sClick = System.currentTimeMillis();
					if (sClick - fClick < 1100) {
						finish();
					}
					countClick = 0;
					fClick = 0;
					sClick = 0;
				}
			}
		});
	}
}
