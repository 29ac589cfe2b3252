/*
 * Robolectric tests of the launcher activity. It unpacks the bundled book into
 * /sdcard/.eprint/.lighthouse and lists the chapters from eprint.xml. It also reports a missing
 * card or an empty book, starts the reader on a tap, and opens Bookmarks and About from its menu.
 * Each test starts from a mounted, empty card and deletes the unpacked book at the end.
 */
package net.beldalix.map201qaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

	/**
	 * The folder the book unpacks into; the tests also expect .lighthouse as the EP_FILE_DIR
	 * extra.
	 */
	static final File BOOK = new File(Driver.EPRINT, ".lighthouse");

	@Before
	public void setUp() {
		Driver.cleanCard();
	}

	@After
	public void tearDown() {
		Driver.delete(Driver.EPRINT);
	}

	/**
	 * Appends a bar after each row's title, so the expected strings end in a bar.
	 */
	static String titles(Directory d) {
		ListAdapter a = ((ListView) d.findViewById(R.id.chapter_list)).getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			TextView row = (TextView) a.getView(i, null, null).findViewById(R.id.chapter_title);
			s.append(row.getText()).append('|');
		}
		return s.toString();
	}

	static void writeEprintXml(String xml) throws IOException {
		// Overwrites the unpacked index in place, so it works only after a directory() call has
		// unpacked the book.
		FileWriter w = new FileWriter(new File(BOOK, "eprint.xml"));
		w.write(xml);
		w.close();
	}

	@Test
	public void unpacksTheBookOnceAndListsItsChapters() throws Exception {
		Directory d = Driver.directory();
		assertTrue(new File(BOOK, "chapter3.txt").isFile());
		assertEquals("Arrival|The Storm over Gannet Rock|Morning|", titles(d));
		LinearLayout ad = (LinearLayout) d.findViewById(R.id.admob_ad2);
		assertTrue(ad.getChildAt(0) instanceof AdView);

		// Relaunching after the rewrite must list the single new chapter, which shows the book is
		// not unpacked again over the edited index.
		writeEprintXml("<book><chapter title=\"Only\" file=\"chapter1.txt\"/></book>");
		assertEquals("Only|", titles(Driver.directory()));
	}

	@Test
	public void showsWhyTheBookCannotBeListed() throws Exception {
		// With the card removed, the launcher must show the card error and never start its loader
		// thread.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Directory d = (Directory) Driver.launch();
		assertEquals(d.getString(R.string.access_sdcard_failed),
				((TextView) d.findViewById(R.id.error_tip)).getText().toString());
		assertNull(d.loadChaptersThread);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This launch unpacks the book so the next write has a folder; an index with no chapters
		// must then give the loading error.
		Driver.directory();
		writeEprintXml("<book></book>");
		d = Driver.directory();
		assertEquals(d.getString(R.string.loading_files_failed),
				((TextView) d.findViewById(R.id.error_tip)).getText().toString());
	}

	@Test
	public void aTappedChapterOpensInTheReader() throws Exception {
		Directory d = Driver.directory();
		// Position 1 is the second chapter in the index, chapter2.txt.
		shadowOf((ListView) d.findViewById(R.id.chapter_list)).performItemClick(1);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(NovelReader.class.getName(), i.getComponent().getClassName());
		Chapter c = (Chapter) i.getSerializableExtra("CHAPTER");
		assertEquals("The Storm over Gannet Rock", c.getTitle());
		assertEquals("chapter2.txt", c.getEpFilename());
		assertEquals(".lighthouse", i.getStringExtra("EP_FILE_DIR"));
	}

	@Test
	public void menuOpensBookmarksAndAbout() throws Exception {
		Directory d = Driver.directory();
		d.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.bookmarks_btn, 0);
		assertEquals(Bookmarks.class.getName(),
				shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.about_btn, 0);
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(About.class.getName(), i.getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class, i).setup().get();
		WebView page = (WebView) about.findViewById(R.id.about_webview);
		assertEquals("file:///android_asset/about.html", shadowOf(page).getLastLoadedUrl());
		// Opening the asset shows that about.html really ships, since the shadow web view only
		// records the URL.
		about.getAssets().open("about.html").close();
		about.findViewById(R.id.cancel).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void trimExtensionStripsFromTheLastDot() {
		// Only the last dot counts: novel.v2.epz loses just .epz, and a name with no dot comes
		// back whole.
		assertEquals("novel.v2", Directory.trimExtension("novel.v2.epz"));
		assertEquals("novel", Directory.trimExtension("novel"));
	}
}
