/*
 * Lists saved bookmarks and lets the user open or delete them. onCreate starts a background thread
 * that reads up to 20 bookmark rows, newest first, into the bookmarks list, then posts a message
 * to handler, which fills the list view on the main thread. The activity is the click listener for
 * the cancel icon and for each row's text and delete button, whose tags carry the Bookmark.
 * Opening a bookmark starts NovelReader with its chapter, directory and page; deleting one removes
 * the database row and the list entry, then rebuilds the adapter.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class Bookmarks extends Activity implements View.OnClickListener {

	private static final int LOAD_BOOKMARKS_OK = 4;
	private static final int LOAD_BOOKMARKS_FAILED = 5;

	TextView loadingBookmarksTip;
	ListView bookmarksList;

	ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();

	private Thread bookmarkThread;

	private NovelDbData novelDb;

	ImageView cancel;

	/**
	 * Checked once when the loader thread begins; set true just before start and false in onStop.
	 */
	private boolean isRunable = false;

	/**
	 * Created on the main thread as an instance field, so its messages are handled there, where
	 * views may be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_BOOKMARKS_OK:
				showBookmarks();
				break;

			case LOAD_BOOKMARKS_FAILED:
				loadingBookmarksTip.setText(R.string.load_bookmarks_failed);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmarks);
		loadingBookmarksTip = (TextView) findViewById(R.id.loading_bookmarks);
		bookmarksList = (ListView) findViewById(R.id.bookmarks_list);
		cancel = (ImageView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		novelDb = new NovelDbData(this);
		loadBookmarks();

	}

	private void loadBookmarks() {
		this.bookmarkThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (Bookmarks.this.isRunable) {
					try {
						SQLiteDatabase db = novelDb.getReadableDatabase();
						// Column order here fixes the cursor indexes 0 to 5 read below.
						String[] from = { BookDbColumns._ID,
								BookDbColumns.BOOKMARK, BookDbColumns.TITLE,
								BookDbColumns.EP_FILE, BookDbColumns.EP_FILE_DIR,
								BookDbColumns.PAGE };
						// Orders by add_time descending with a limit of "20", so only the newest
						// twenty bookmarks are shown.
						Cursor cursor = db.query(
								BookDbColumns.TABLE_NAME_BOOKMARK, from, null,
								null, null, null, BookDbColumns.ADD_TIME
										+ " DESC", "20");
						startManagingCursor(cursor);
						
						while (cursor.moveToNext()) {
							int id = cursor.getInt(0);
							String bookmarkText = cursor.getString(1);
							String title = cursor.getString(2);
							String epFile = cursor.getString(3);
							String epFileDir = cursor.getString(4);
							int page = cursor.getInt(5);
							Bookmark bk = new Bookmark(id, bookmarkText, title,
									epFile, epFileDir, page);
							bookmarks.add(bk);
						}
						stopManagingCursor(cursor);
						cursor.close();
						handler.sendMessage(handler
								.obtainMessage(LOAD_BOOKMARKS_OK));
					} catch (Throwable t) {
						handler.sendMessage(handler
								.obtainMessage(LOAD_BOOKMARKS_FAILED));
					}
				}
			}
		});
		isRunable = true;
		this.bookmarkThread.start();
	}

	private void showBookmarks() {
		// An empty table leaves the tip visible with the no-bookmarks text.
		if (bookmarks.size() < 1) {
			loadingBookmarksTip.setText(R.string.no_bookmarks);
		} else {
			loadingBookmarksTip.setVisibility(View.GONE);
			bookmarksList.setAdapter(new BookmarksAdapter(this, bookmarks));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;

		case R.id.bookmark:
			// The tag was set by BookmarksAdapter to the row's Bookmark.
			Bookmark bk2 = (Bookmark) v.getTag();
			Intent it = new Intent(this, NovelReader.class);
			Chapter cp = new Chapter(bk2.getTitle(), bk2.getEpFile());
			it.putExtra("CHAPTER", cp);
			it.putExtra("EP_FILE_DIR", bk2.getEpFileDir());
			it.putExtra("PAGE", bk2.getPage());
			it.putExtra("IS_FROM_BOOKMARK", true);
			finish();
			startActivity(it);
			break;

		// The adapter is rebuilt from the already shortened list; when the last entry goes, the
		// hidden tip is shown again.
		case R.id.delete_bookmark:
			Bookmark bk = (Bookmark) v.getTag();
			deleteBookmark(bk);
			bookmarksList.setAdapter(new BookmarksAdapter(this, bookmarks));
			if (bookmarks.size() < 1) {
				loadingBookmarksTip.setText(R.string.no_bookmarks);
				loadingBookmarksTip.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}
	
	private void deleteBookmark(Bookmark bk) {
		try {
			SQLiteDatabase db = novelDb.getWritableDatabase();
			String where = BookDbColumns._ID + "=?";
			String[] whereArgs = { String.valueOf(bk.getId()) };
			db.delete(BookDbColumns.TABLE_NAME_BOOKMARK, where, whereArgs);
		} catch (Throwable t) {
		}
		this.bookmarks.remove(bk);
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.isRunable = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.novelDb.close();
	}

}
