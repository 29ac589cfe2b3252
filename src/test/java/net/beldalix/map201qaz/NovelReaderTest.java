/*
 * Robolectric tests of the reader screen, reached by tapping a chapter in the launcher. They cover
 * paging by taps on either side of the text, the options dialog's eleven items by position, the
 * menu, flip-to clamping, bookmarks, settings that survive a restart and the EpFileParser
 * splitter. The tap, option and ok helpers drive the UI and then pump the main looper once, and
 * query reads back what the app stored. Each test starts on a mounted, empty card and deletes the
 * database and unpacked book afterwards.
 */
package net.beldalix.map201qaz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NovelReaderTest {

	NovelReader r;

	@Before
	public void setUp() {
		Driver.cleanCard();
	}

	@After
	public void tearDown() {
		RuntimeEnvironment.getApplication().deleteDatabase(NovelDbData.DATABASE_NAME);
		Driver.delete(Driver.EPRINT);
	}

	/**
	 * Stores the reader in r, which view, text, tap, option, ok's callers and query all use, so a
	 * test calls this first.
	 */
	NovelReader open(int chapter) throws Exception {
		r = Driver.openChapter(chapter).get();
		return r;
	}

	TextView view(int id) {
		return (TextView) r.findViewById(id);
	}

	String text(int id) {
		return view(id).getText().toString();
	}

	/** A tap at the given fraction of the text's width. */
	void tap(float fraction) {
		View v = r.findViewById(R.id.content);
		// x is a fraction of the content view's width: the tests tap at 0.75 to go forward and at
		// 0.25 to go back.
		float x = v.getWidth() * fraction;
		long t = SystemClock.uptimeMillis();
		// Down and up 20 ms apart at one point, a short tap rather than a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 5, 0));
		// A condition that holds at once makes waitFor idle the main looper exactly once, running
		// the work the tap posted.
		Driver.waitFor(() -> true);
	}

	/** Picks an item of the options dialog that the options image opens. */
	void option(int item) {
		r.findViewById(R.id.options).performClick();
		// Items are picked by index in the order asserted in optionsListThemeAndFontSize: 0 more
		// apps, 1 full screen, 2 theme, 3 font up, 4 font down, 5 add bookmark, 6 my bookmarks, 7
		// flip to, 8 share, 9 help, 10 about.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		Driver.waitFor(() -> true);
	}

	/** Presses OK on the latest dialog. */
	void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Driver.waitFor(() -> true);
	}

	/** Reads eprint.db as the app left it. */
	Cursor query(String sql) {
		// A second helper on the same database, opened with the reader as context.
		NovelDbData db = new NovelDbData(r);
		Cursor c = db.getReadableDatabase().rawQuery(sql, null);
		// Positions the cursor on the first row so callers can read columns straight away; the
		// caller closes the cursor.
		c.moveToFirst();
		db.close();
		return c;
	}

	Intent started() {
		return shadowOf(r).getNextStartedActivity();
	}

	@Test
	public void readsAndTurnsPages() throws Exception {
		open(0);
		assertEquals("1/3", text(R.id.chapter_title));
		assertTrue(text(R.id.content).startsWith("The boat left Tomas"));
		assertTrue(((LinearLayout) r.findViewById(R.id.admob_ad)).getChildAt(0) instanceof AdView);
		// Three right taps from page 1 of 3 end on 3/3, so a tap past the last page stays there;
		// three left taps return to 1/3.
		for (int i = 0; i < 3; i++) {
			tap(0.75f);
		}
		assertEquals("3/3", text(R.id.chapter_title));
		assertTrue(text(R.id.content).endsWith("the tea is strong."));
		for (int i = 0; i < 3; i++) {
			tap(0.25f);
		}
		assertEquals("1/3", text(R.id.chapter_title));
	}

	@Test
	public void aMissingChapterFileShowsTheErrorAndNoPage() throws Exception {
		Driver.directory();
		// Runs the launcher once so the book is unpacked, then removes chapter 2's file before the
		// reader opens it.
		new File(DirectoryTest.BOOK, "chapter2.txt").delete();
		open(1);
		assertEquals(View.VISIBLE, view(R.id.error_tip).getVisibility());
		// With no pages loaded, the title view shows a shortened chapter title instead of a page
		// count.
		assertEquals("The Storm over ...", text(R.id.chapter_title));
		// Add bookmark must offer empty text, and flipping to page 2 must leave the title as it
		// is.
		option(5);
		assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_bookmark_edit)).getText().toString());
		option(7);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.page_number)).setText("2");
		ok();
		assertEquals("The Storm over ...", text(R.id.chapter_title));
	}

	@Test
	public void resumesOnTheLastPageWithTheSavedSettings() throws Exception {
		ActivityController<NovelReader> c = Driver.openChapter(0);
		r = c.get();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		CheckBox box = (CheckBox) help.findViewById(R.id.display_next_time);
		// The help dialog shows on the first open with its box ticked; unticking it is what leaves
		// helpDialog null on the second open.
		assertTrue(help.isShowing() && box.isChecked());
		box.setChecked(false);
		// Picks theme 1, the dark one, and one font step up, then taps forward twice to page 3
		// before the activity is torn down.
		option(2);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.themes_list)).performItemClick(1);
		option(3);
		float size = view(R.id.content).getTextSize();
		tap(0.75f);
		tap(0.75f);
		c.pause().stop().destroy();

		open(0);
		assertEquals("3/3", text(R.id.chapter_title));
		assertEquals(r.getResources().getColor(R.color.theme_dark_text_color), view(R.id.content).getCurrentTextColor());
		// Compared as an int, matching the integer font_size column that menuItemsDoTheirJobs
		// reads.
		assertEquals((int) size, view(R.id.content).getTextSize(), 0.01);
		assertNull(r.helpDialog);
	}

	@Test
	public void optionsListThemeAndFontSize() throws Exception {
		open(0);
		r.findViewById(R.id.options).performClick();
		CharSequence[] items = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems();
		assertEquals(Arrays.asList(r.getString(R.string.download_more_apps), r.getString(R.string.full_screen_mode),
				r.getString(R.string.theme_label), r.getString(R.string.fontsize_add_label),
				r.getString(R.string.fontsize_sub_label), r.getString(R.string.add_bookmark_label),
				r.getString(R.string.my_bookmarks), r.getString(R.string.flipto_label),
				r.getString(R.string.share_label), r.getString(R.string.help_label),
				r.getString(R.string.about_label)), Arrays.asList(items));
		ShadowDialog.getLatestDialog().dismiss();

		option(2);
		ListView themes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.themes_list);
		// Theme 2 starts ticked; clicking theme 1 moves the only visible check to it and recolours
		// the text.
		assertEquals(View.VISIBLE, checkOf(themes, 2));
		assertEquals(View.GONE, checkOf(themes, 1));
		shadowOf(themes).performItemClick(1);
		assertEquals(View.VISIBLE, checkOf(themes, 1));
		assertEquals(View.GONE, checkOf(themes, 2));
		assertEquals(r.getResources().getColor(R.color.theme_dark_text_color), view(R.id.content).getCurrentTextColor());

		TextView content = view(R.id.content);
		float size = content.getTextSize();
		option(3);
		// Each step scales by 1.1 up or 0.9 down, so one step each way gives 0.99 of the start
		// size, not the start size.
		assertEquals(size * 1.1f, content.getTextSize(), 0.01);
		option(4);
		assertEquals(size * 1.1f * 0.9f, content.getTextSize(), 0.01);
		// Thirty steps up end between 50 and 55, and thirty down between 9 and 10, so the size is
		// capped at both ends rather than growing to 1.1 to the 30th power.
		for (int i = 0; i < 30; i++) {
			option(3);
		}
		size = content.getTextSize();
		assertTrue(size >= 50 && size < 55);
		for (int i = 0; i < 30; i++) {
			option(4);
		}
		size = content.getTextSize();
		assertTrue(size <= 10 && size > 9);
	}

	static int checkOf(ListView list, int i) {
		// Builds a fresh row and reads whether its check image is shown.
		return list.getAdapter().getView(i, null, list).findViewById(R.id.check_img).getVisibility();
	}

	@Test
	public void fullScreenByOptionAndByLongPress() throws Exception {
		open(0);
		option(1);
		// Full screen hides the top toolbar and turns item 1 into the normal-mode label; a long
		// press on the text restores the toolbar.
		assertEquals(View.GONE, r.findViewById(R.id.top_toolbar).getVisibility());
		r.findViewById(R.id.options).performClick();
		assertEquals(r.getString(R.string.screen_normal_mode),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()[1].toString());
		ShadowDialog.getLatestDialog().dismiss();
		r.findViewById(R.id.content).performLongClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.top_toolbar).getVisibility());
	}

	@Test
	public void flipToClampsThePage() throws Exception {
		open(0);
		option(7);
		EditText number = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.page_number);
		number.setText("2");
		ok();
		assertEquals("2/3", text(R.id.chapter_title));
		option(7);
		// number still refers to the first dialog's field, so the test expects the flip-to dialog
		// to be reused: 999 clamps to 3/3, 0 to 1/3, and a blank entry leaves the page at 2/3.
		number.setText("999");
		ok();
		assertEquals("3/3", text(R.id.chapter_title));
		option(7);
		number.setText("0");
		ok();
		assertEquals("1/3", text(R.id.chapter_title));
		tap(0.75f);
		option(7);
		number.setText(" ");
		ok();
		assertEquals("2/3", text(R.id.chapter_title));
	}

	@Test
	public void addBookmarkStoresThePage() throws Exception {
		open(0);
		tap(0.75f);
		option(5);
		EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_bookmark_edit);
		// The suggested text is the page's first 50 characters plus an ellipsis.
		assertEquals(text(R.id.content).substring(0, 50) + "...", field.getText().toString());
		ok();
		r.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.add_bookmark_btn, 0);
		// Opened again from the menu, a blank name is expected to store nothing, so the table ends
		// with one row.
		field.setText("  ");
		ok();

		Cursor c = query("select bookmark, TITLE, ep_file, ep_file_dir, page from bookmark");
		assertEquals(1, c.getCount());
		assertEquals(text(R.id.content).substring(0, 50) + "...", c.getString(0));
		assertEquals("Arrival", c.getString(1));
		assertEquals("chapter1.txt", c.getString(2));
		assertEquals(".lighthouse", c.getString(3));
		// Page 1 is the second page, where the single tap left the reader.
		assertEquals(1, c.getInt(4));
		c.close();
	}

	@Test
	public void optionItemsAndHomeStartTheirScreens() throws Exception {
		open(0);
		option(0);
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse(r.getString(R.string.more_uri)), i.getData());
		option(6);
		assertEquals(Bookmarks.class.getName(), started().getComponent().getClassName());
		option(8);
		i = started();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent send = (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// Built from the book's title and the more_uri string.
		assertEquals("I am reading \"The Lighthouse Keeper\", a free e-book, get it too at "
				+ r.getString(R.string.more_uri), send.getStringExtra(Intent.EXTRA_TEXT));
		// Dismisses the help dialog from the first open, so the check after item 9 sees it shown
		// again.
		r.helpDialog.dismiss();
		option(9);
		assertTrue(r.helpDialog.isShowing());
		option(10);
		assertEquals(About.class.getName(), started().getComponent().getClassName());
		r.findViewById(R.id.home).performClick();
		assertEquals(Directory.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void menuItemsDoTheirJobs() throws Exception {
		open(0);
		r.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.flipto_btn, 0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.page_number));
		r.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.setting_btn, 0);
		// The settings entry opens the same eleven-item options dialog.
		assertEquals(11, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
		r.helpDialog.dismiss();
		r.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.help_btn, 0);
		assertTrue(r.helpDialog.isShowing());
		r.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.add_bookmark_btn, 0);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_bookmark_edit));
		option(3);
		r.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.bookmarks_btn, 0);
		assertEquals(Bookmarks.class.getName(), started().getComponent().getClassName());
		Cursor c = query("select font_size from settings");
		// The font step is already stored without the reader closing; the column holds the size as
		// an int.
		assertEquals((int) view(R.id.content).getTextSize(), c.getInt(0));
		c.close();
	}

	@Test
	public void parserCutsAtTheLastSentenceEnd() throws Exception {
		char[] a = new char[1024];
		Arrays.fill(a, 'a');
		a[0] = '.';
		a[1000] = '.';
		char[] b = new char[1024];
		Arrays.fill(b, 'b');
		b[500] = '。';
		char[] c = new char[1024];
		Arrays.fill(c, 'c');
		c[0] = '.';
		char[] blank = new char[1024];
		Arrays.fill(blank, ' ');
		// Blocks of 1024 chars: a has periods at 0 and 1000, b an ideographic full stop at 500,
		// then a block of spaces, c has a period at 0, then "d.".
		String in = new String(a) + new String(b) + new String(blank) + new String(c) + "d.";
		EpFileParser p = new EpFileParser(new ByteArrayInputStream(in.getBytes("UTF-8")));
		// Expected: a cut after its second period (1001 chars); the 23 a's left over joined to b
		// through the stop; the rest of b joined to all of c, with the spaces gone; then "d.".
		assertEquals(Arrays.asList(new String(a, 0, 1001), new String(a, 1001, 23) + new String(b, 0, 501),
				new String(b, 501, 523) + new String(c), "d."), p.parseEpFile());
	}
}
