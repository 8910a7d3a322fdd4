package com.dalvadex.bpo.act.pdu.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.BaseAct;
import com.dalvadex.bpo.model.play.PduAreaChildCountry;

/**
 * The search of the live-room tab: the typed word is sent back either as an area
 * (ACTION_SEND_PURCHASE, extra area) or as a search word (ACTION_SEND_LIVE_SEARCH, extra search),
 * the local broadcasts LiveRoomListFmt listens to; then the screen closes.
 */
public class PurchasePlaceAct extends BaseAct {
	private EditText etInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scr_plain);
		((TextView) findViewById(R.id.scr_tv_title)).setText(R.string.scr_purchase);
		findViewById(R.id.scr_tv_body).setVisibility(View.GONE);
		etInput = (EditText) findViewById(R.id.scr_et_input);
		etInput.setHint(R.string.scr_purchase_hint);
		etInput.setVisibility(View.VISIBLE);
		Button area = (Button) findViewById(R.id.scr_btn_first);
		area.setText(R.string.scr_purchase_area);
		area.setVisibility(View.VISIBLE);
		area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// no area clears the tab's search
				String text = etInput.getText().toString().trim();
				PduAreaChildCountry ar = null;
				if (text.length() > 0) {
					ar = new PduAreaChildCountry();
					ar.setArea(text);
				}
				Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_SEND_PURCHASE");
				intent.putExtra("area", ar);
				send(intent);
			}
		});
		Button search = (Button) findViewById(R.id.scr_btn_second);
		search.setText(R.string.scr_purchase_search);
		search.setVisibility(View.VISIBLE);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.ourbull.obtrip.action.ACTION_SEND_LIVE_SEARCH");
				intent.putExtra("search", etInput.getText().toString().trim());
				send(intent);
			}
		});
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}
}
