/*
 * Runs the selection dialog fragment on a bare Robolectric activity. One test builds three options
 * from JSON, shows the dialog, checks each row's text and divider, and taps every row while a
 * listener collects the reported positions. The other test recreates the host activity while the
 * dialog shows and expects its tag to be gone. Both idle the main looper after show(), because the
 * fragment's dialog and list exist only once the queued transaction has run.
 */
package com.dalvadex.bpo.act.liveroom;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.bpo.R;
import com.dalvadex.bpo.act.selection.SelectDialogFragment;
import com.dalvadex.bpo.model.DataGson;
import com.dalvadex.bpo.model.selection.SelectOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The selection dialog, shown by a screen: it lists the options and reports the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class SelectDialogTest {

	@Test
	public void showsOptionsAndReportsTheChosenPosition() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		List<SelectOption> options = Arrays.asList(DataGson.getInstance().fromJson(
				"[{\"val\":\"拍照\"},{\"val\":\"相册\"},{\"val\":\"取消\"}]", SelectOption[].class));
		List<Integer> chosen = new ArrayList<>();
		// chosen::add is the listener, so each tap appends the reported position and the list
		// keeps both order and value.
		SelectDialogFragment dialog = new SelectDialogFragment(options, chosen::add, false);
		dialog.show(screen.getFragmentManager(), "select");
		ShadowLooper.idleMainLooper();
		ListView lv = (ListView) dialog.getDialog().findViewById(R.id.lv_select_list);
		assertEquals(3, lv.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(options.get(i).getVal(), ((TextView) row.findViewById(R.id.tv_val)).getText().toString());
			// a line under every row but the last
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.view_line).getVisibility());
			// The tap goes to ll_item_id inside a row drawn by the adapter, not through the
			// ListView's item click, so the row's own handler must report its position.
			row.findViewById(R.id.ll_item_id).performClick();
		}
		// Taps on 0, 1 and 2 in turn must give exactly [0, 1, 2]; a lost, doubled or shifted
		// report fails here.
		assertEquals(Arrays.asList(0, 1, 2), chosen);
	}

	/** Rotated while showing, the screen comes back without the dialog, whose options and listener are gone. */
	@Test
	public void closesWhenTheScreenIsRecreated() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		// Empty options and a null listener are enough, since only what happens on recreation is
		// checked.
		new SelectDialogFragment(new ArrayList<SelectOption>(), null, false).show(screen.get().getFragmentManager(), "select");
		ShadowLooper.idleMainLooper();
		screen.recreate();
		ShadowLooper.idleMainLooper();
		// The lookup is on the new activity's fragment manager; null means no "select" fragment
		// came back with it.
		assertNull(screen.get().getFragmentManager().findFragmentByTag("select"));
	}
}
