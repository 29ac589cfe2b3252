/*
 * Test helpers shared by the Robolectric tests. launch starts whatever activity the manifest's
 * launcher intent names. waitFor and loaded pump the main looper until a view condition holds.
 * directory, openChapter and openReader chain these steps, so a test reaches a screen with its
 * content loaded. cleanCard and delete reset the card between tests.
 */
package net.beldalix.map201qaz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric: from the launcher intent, waiting for the
 * loader threads. The host's /sdcard stands for the device's card.
 */
class Driver {

	/**
	 * The launcher unpacks books beneath this folder, and deleting it forces a fresh unpack.
	 */
	static final File EPRINT = new File("/sdcard/.eprint");

	/** No unpacked book, and the card mounted. */
	static void cleanCard() {
		delete(EPRINT);
		new File("/sdcard").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Deletes depth first, since File.delete fails on a folder that is not empty; a missing file
	 * gives null children, and a failed delete is ignored.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER. */
	static Activity launch() throws ClassNotFoundException {
		Context c = RuntimeEnvironment.getApplication();
		// Reads the launcher intent from the manifest, so the tests follow whichever activity it
		// declares.
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Class<? extends Activity> cls = Class.forName(i.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the work posted to the main thread, such as a loader's result; the sleep
			// lets background threads progress between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity's loading view is gone. */
	static <T extends Activity> T loaded(T a) {
		// Every activity passed in must have a loading_process view, or findViewById returns null
		// and this throws.
		waitFor(() -> a.findViewById(R.id.loading_process).getVisibility() == View.GONE);
		return a;
	}

	/** The launcher with its chapters listed. */
	static Directory directory() throws ClassNotFoundException {
		return loaded((Directory) launch());
	}

	/** Taps a chapter in the launcher and opens the reader that it starts. */
	static ActivityController<NovelReader> openChapter(int position) throws ClassNotFoundException {
		Directory d = directory();
		shadowOf((ListView) d.findViewById(R.id.chapter_list)).performItemClick(position);
		return openReader(shadowOf(d).getNextStartedActivity());
	}

	static ActivityController<NovelReader> openReader(Intent i) {
		ActivityController<NovelReader> c = Robolectric.buildActivity(NovelReader.class, i).setup();
		loaded(c.get());
		return c;
	}
}
