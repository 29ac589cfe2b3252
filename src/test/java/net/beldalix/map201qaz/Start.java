/*
 * An entry point run as a test rather than a check: it mounts the card, launches the launcher
 * activity through Driver and waits for its loading view to go. It then prints the visible text of
 * the screen's view tree, one line per TextView.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The app's start under Robolectric (see README): launches the launcher activity, lets its loader
 * finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = Driver.loaded(Driver.launch());
		print(a.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Checked before ViewGroup, since a ListView is one; its rows are built from the adapter,
		// so every item prints, not only the rows laid out.
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getCount(); i++) {
				print(list.getAdapter().getView(i, null, list));
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		} else if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		}
	}
}
