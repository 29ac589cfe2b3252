/*
 * Robolectric tests of the bookmarks screen. Each test clears the card and gets a fresh
 * NovelDbData, then seeds bookmark rows with store. It opens the screen the way the launcher's
 * options menu does and checks the list order, what a tap starts, deletion and the empty case.
 * tearDown closes the helper and deletes both the database and the unpacked book, so no test sees
 * another's rows.
 */
package net.beldalix.map201qaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

	NovelDbData db;

	@Before
	public void setUp() {
		Driver.cleanCard();
		db = new NovelDbData(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.close();
		RuntimeEnvironment.getApplication().deleteDatabase(NovelDbData.DATABASE_NAME);
		Driver.delete(Driver.EPRINT);
	}

	/**
	 * Every row shares the title, file and folder of the test book's third chapter; only text,
	 * page and add_time vary, and the tests expect the list sorted by add_time, newest first.
	 */
	void store(String text, int page, long time) {
		ContentValues v = new ContentValues();
		v.put("bookmark", text);
		v.put("TITLE", "Morning");
		v.put("ep_file", "chapter3.txt");
		v.put("ep_file_dir", ".lighthouse");
		v.put("page", page);
		v.put("add_time", time);
		db.getWritableDatabase().insert("bookmark", null, v);
	}

	/** Bookmarks as the launcher's menu opens it, once its loader is done. */
	Bookmarks open() throws Exception {
		Directory d = Driver.directory();
		d.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.bookmarks_btn, 0);
		// Replays the intent the launcher fired into a real Bookmarks build, since Robolectric
		// only records started activities.
		Bookmarks b = Robolectric.buildActivity(Bookmarks.class, shadowOf(d).getNextStartedActivity())
				.setup().get();
		// The loader counts as done once the adapter is set or the tip shows the no-bookmarks
		// text, which covers the empty table.
		Driver.waitFor(() -> b.bookmarksList.getAdapter() != null
				|| b.loadingBookmarksTip.getText().toString().equals(b.getString(R.string.no_bookmarks)));
		return b;
	}

	View row(Bookmarks b, int i, int id) {
		ListView list = b.bookmarksList;
		// Builds a fresh row with no recycled view, so each call reads the adapter's current data
		// for position i.
		return list.getAdapter().getView(i, null, list).findViewById(id);
	}

	@Test
	public void listsNewestFirstAndOpensOne() throws Exception {
		store("first", 0, 1);
		store("third", 2, 3);
		store("second", 1, 2);
		Bookmarks b = open();
		assertEquals("third", ((TextView) row(b, 0, R.id.bookmark)).getText().toString());
		assertEquals("second", ((TextView) row(b, 1, R.id.bookmark)).getText().toString());
		assertEquals("first", ((TextView) row(b, 2, R.id.bookmark)).getText().toString());

		// Row 1 is "second", stored with page 1, so the intent must carry page 1 and the
		// bookmark's file and folder.
		row(b, 1, R.id.bookmark).performClick();
		Intent i = shadowOf(b).getNextStartedActivity();
		assertEquals(NovelReader.class.getName(), i.getComponent().getClassName());
		assertEquals("chapter3.txt", ((Chapter) i.getSerializableExtra("CHAPTER")).getEpFilename());
		assertEquals(".lighthouse", i.getStringExtra("EP_FILE_DIR"));
		assertEquals(1, i.getIntExtra("PAGE", -1));
		assertTrue(i.getBooleanExtra("IS_FROM_BOOKMARK", false));
		assertTrue(b.isFinishing());

		NovelReader r = Driver.openReader(i).get();
		// Stored page 1 is the reader's second page: it titles it 2/3 on the three-page
		// chapter3.txt.
		assertEquals("2/3", ((TextView) r.findViewById(R.id.chapter_title)).getText().toString());
	}

	@Test
	public void deleteRemovesTheRowUntilNoneAreLeft() throws Exception {
		store("one", 0, 1);
		store("two", 1, 2);
		Bookmarks b = open();
		// Row 0 is the newest, "two"; deleting it must drop it from both the table and the
		// adapter, leaving "one".
		row(b, 0, R.id.delete_bookmark).performClick();
		assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "bookmark"));
		assertEquals(1, b.bookmarksList.getAdapter().getCount());
		assertEquals("one", ((TextView) row(b, 0, R.id.bookmark)).getText().toString());

		row(b, 0, R.id.delete_bookmark).performClick();
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "bookmark"));
		// After the last delete the tip is visible again with the empty-list text.
		assertEquals(View.VISIBLE, b.loadingBookmarksTip.getVisibility());
		assertEquals(b.getString(R.string.no_bookmarks), b.loadingBookmarksTip.getText().toString());
	}

	@Test
	public void emptyListSaysSoAndCancelCloses() throws Exception {
		Bookmarks b = open();
		assertEquals(b.getString(R.string.no_bookmarks), b.loadingBookmarksTip.getText().toString());
		b.findViewById(R.id.cancel).performClick();
		assertTrue(b.isFinishing());
	}
}
