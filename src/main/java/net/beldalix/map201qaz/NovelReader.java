/*
 * Shows one chapter as a sequence of pages, loaded from a file on a background thread and handed
 * back to the UI thread through a Handler message. A tap on the left half of the text goes back a
 * page and a tap on the right half goes forward; a long press toggles the top toolbar. Theme, font
 * size and the help flag come from a single-row "settings" table at start and are written back on
 * exit, together with the current page in "history". Bookmarks are inserted into the "bookmark"
 * table from a dialog. The options dialog, the menu and several other dialogs all act on the
 * shared page, contents and settings fields.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class NovelReader extends Activity implements OnClickListener, OnLongClickListener, OnTouchListener {
	
	/**
	 * Message codes that the loading thread sends to handler; handleMessage switches on them.
	 */
	private static final int LOAD_CONTENTS_OK = 1;
	
	private static final int LOAD_CONTENTS_FAILED = 2;
	
	/**
	 * Threshold for adCount: resetContentMargin acts once adCount goes above it, so the second
	 * page shown while counting is active triggers the reset.
	 */
	private static final int MAX_AD_COUNT = 1;
	
	/**
	 * Page-view counter for the ad area; -1 means counting is off, and showPage only increments it
	 * when it is not -1.
	 */
	int adCount;

	int screenWidth;
	
	int screenHeight;
	
	private Thread loadContentsThread;
	
	private TextView errorTip;
	
	private TextView content;
	
	/** 显示内容列表*/
	private ArrayList<String> contents = new ArrayList<String>();
	
	/**
	 * Labels for the options dialog; each index must match its case in showOptionsDialog, and
	 * index 1 is relabelled by setScreenMode.
	 */
	private String[] optionTypes;
	
	private Dialog optionsDialog;
	
	private View loadingProcess;
	
	/** 当前显示的页码 */
	private int page = 0;
	
	/**
	 * Checked by the loading thread before it reads the file; set by loadContents and onStart, and
	 * cleared by onStop.
	 */
	private boolean isRun = false;
	
	/** 是否用是否是从书签来进入的 */
	private boolean isFromBookmark = false;
	
	Chapter chapter;
	
	private View globalContainer, contentContainer, topToolbar;
	
	private ImageView home, options;
	
	private ScrollView scrollView;
	
	private TextView chapterTitle;
	
	Animation pageNextAnim, pagePrevAnim;
	
	String epFileDir;
	
	AlertDialog fliptoDialog, addBookmarkDialog, helpDialog, themesSettingsDialog;
	
	EditText pageNumberEdit, addBookmarkEdit;
	
	AdView admobAd;
	
	/**
	 * Set by onTouch from where the finger went down, then read by onClick to choose forward or
	 * back.
	 */
	private boolean isFlipNext = true;

	ListView themesList;
	
	ArrayList<ThemePojo> themes;
	
	/**
	 * In-memory settings, changed by the font, theme and help actions and written to the database
	 * only by saveReaderSettings.
	 */
	private Settings settings;
	
	private NovelDbData novelDb;
	
	private AdView adView;
	
	private ImageView closeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.detail);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		adCount = -1;
		// The Chapter extra is required; its title and file name are read below without a null
		// check.
		chapter = (Chapter) getIntent().getSerializableExtra("CHAPTER");
		epFileDir = getIntent().getStringExtra("EP_FILE_DIR");
		// A page passed by the caller is kept only when it comes from a bookmark; otherwise the
		// last page saved in history replaces it.
		page = getIntent().getIntExtra("PAGE", 0);
		isFromBookmark = getIntent().getBooleanExtra("IS_FROM_BOOKMARK", false);
		loadingProcess = findViewById(R.id.loading_process);
		errorTip = (TextView) findViewById(R.id.error_tip);
		content = (TextView) findViewById(R.id.content);
		content.setOnClickListener(this);
		content.setOnTouchListener(this);
		content.setOnLongClickListener(this);
		globalContainer = findViewById(R.id.global_container);
		contentContainer = findViewById(R.id.content_container);
		topToolbar = findViewById(R.id.top_toolbar);
		home = (ImageView) findViewById(R.id.home);
		options = (ImageView) findViewById(R.id.options);
		home.setOnClickListener(this);
		options.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		chapterTitle = (TextView) findViewById(R.id.chapter_title);
		// The truncated title is shown only until the first page loads, when showPage replaces it
		// with the page counter.
		String title = chapter.getTitle();
		if (title.length() > 15) {
			title = title.substring(0, 15) + "...";
		}
		chapterTitle.setText(title);
		// The database helper must exist before getReaderSettings and getLastReadPage, which both
		// query it.
		novelDb = new NovelDbData(this);
		
		settings = getReaderSettings();
		if (!isFromBookmark) {
			page = getLastReadPage(chapter.getEpFilename());
		}
		// Stored sizes are pixels, matching getTextSize in the font methods, so they are applied
		// with COMPLEX_UNIT_PX.
		if (settings.getFontSize() != Settings.FONT_SIZE_DEFAULT) {
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.getFontSize());
		}
		setReaderTheme(settings.getTheme());
		
		// Settings must be loaded before initReaderThemes, which marks the theme in use from
		// settings.
		initOptionTypes();
		initReaderThemes();
		
		pagePrevAnim = AnimationUtils.loadAnimation(this, R.anim.page_prev);
		pageNextAnim = AnimationUtils.loadAnimation(this, R.anim.page_next);
		
		loadContents();
		
		if (settings.getShowHelpNextTime() == Settings.HELP_SHOW_NEXT_TIME) {
			showHelpDialog();
		}
		
		closeBtn = (ImageView) findViewById(R.id.close_btn);
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.admob_ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	/**
	 * The default branch covers the white theme and any unrecognised stored value.
	 */
	private void setReaderTheme(int theme) {
		switch (theme) {
		default: {
			globalContainer.setBackgroundResource(R.drawable.background_white);
			content.setTextColor(getResources().getColor(R.color.theme_white_text_color));
			break;
		}
		case Settings.THEME_DARK: {
			globalContainer.setBackgroundResource(R.drawable.background_dark);
			content.setTextColor(getResources().getColor(R.color.theme_dark_text_color));
			break;
		}
		case Settings.THEME_CLASSIC: {
			globalContainer.setBackgroundResource(R.drawable.background_classic);
			content.setTextColor(getResources().getColor(R.color.theme_classic_text_color));
			break;
		}
		}
	}

	/**
	 * Starts from defaults (classic theme, default font size, show help) and overwrites them with
	 * the single row if one is read; on an empty table or any error the defaults stay. It also
	 * assigns the settings field before returning it.
	 */
	private Settings getReaderSettings() {
		int theme = Settings.THEME_CLASSIC, fontSize = Settings.FONT_SIZE_DEFAULT,
				showHelpNextTime = Settings.HELP_SHOW_NEXT_TIME;
		try {
			SQLiteDatabase db = novelDb.getReadableDatabase();
			String[] columns = {"_id", "theme", "font_size", "is_show_help"};
			String orderBy = null, having = null, groupBy = null, limit = "1";
			String selection = null;
			String[] selectionArgs = null;
			Cursor cursor = db.query("settings", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			startManagingCursor(cursor);
			while (cursor.moveToNext()) {
				// Column indexes 1 to 3 follow the columns array, where index 0 is _id.
				theme = cursor.getInt(1);
				fontSize = cursor.getInt(2);
				showHelpNextTime = cursor.getInt(3);
			}
			stopManagingCursor(cursor);
			cursor.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		settings = new Settings(theme, fontSize, showHelpNextTime);
		return settings;
	}

	/**
	 * Returns the page of the newest history row for this file, ordered by add_time descending; 0
	 * if there is none or the query fails.
	 */
	private int getLastReadPage(String epFilename) {
		int p = 0;
		try {
			SQLiteDatabase db = novelDb.getReadableDatabase();
			String[] columns = {"_id", "page"};
			String orderBy = "add_time DESC", having = null, groupBy = null, limit = "1";
			String selection = "ep_file=?";
			String[] selectionArgs = {epFilename};
			Cursor cursor = db.query("history", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			startManagingCursor(cursor);
			while (cursor.moveToNext()) {
				p = cursor.getInt(1);
			}
			stopManagingCursor(cursor);
			cursor.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return p;
	}

	private void initOptionTypes() {
		optionTypes = new String[11];
		optionTypes[0] = getString(R.string.download_more_apps);
		optionTypes[1] = getString(R.string.full_screen_mode);
		optionTypes[2] = getString(R.string.theme_label);
		optionTypes[3] = getString(R.string.fontsize_add_label);
		optionTypes[4] = getString(R.string.fontsize_sub_label);
		optionTypes[5] = getString(R.string.add_bookmark_label);
		optionTypes[6] = getString(R.string.my_bookmarks);
		optionTypes[7] = getString(R.string.flipto_label);
		optionTypes[8] = getString(R.string.share_label);
		optionTypes[9] = getString(R.string.help_label);
		optionTypes[10] = getString(R.string.about_label);
	}

	/**
	 * A page index past the end wraps to the first page, for example a saved page 40 when the
	 * chapter now has 12 pages.
	 */
	public void showPage() {
		if (page >= contents.size()) page = 0;
		scrollView.scrollTo(0, 0);
		content.setText(contents.get(page));
		// page+1 is evaluated first as an integer, so page 4 of 12 pages shows "5/12".
		chapterTitle.setText(page+1 + "/" + contents.size());
		if (adCount != -1) {
			adCount++;
			resetContentMargin();
		}
	}

	/**
	 * Once adCount passes MAX_AD_COUNT, the content fills down to the bottom with no margin, the
	 * close button is shown and counting stops.
	 */
	private void resetContentMargin() {
		if (adCount > MAX_AD_COUNT) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.BELOW, R.id.top_toolbar);
			lp.bottomMargin = 0;
			contentContainer.setLayoutParams(lp);
			closeBtn.setVisibility(View.VISIBLE);
			adCount = -1;
		}
	}

	private void loadContents() {
		loadContentsThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// If isRun is already false when the thread begins, it returns without reading or
				// posting a message, so the loading view stays visible.
				if (isRun) {
					try {
						// The path is built from the directory extra and the chapter's file name.
						String filePath = "/sdcard/.eprint/" + epFileDir+"/"+chapter.getEpFilename();
						File f = new File(filePath);
						InputStream in = new FileInputStream(f);
						EpFileParser parser = new EpFileParser(in);
						// The parsed list replaces contents as a whole; the UI thread reads it
						// only after LOAD_CONTENTS_OK arrives.
						contents = parser.parseEpFile();
						handler.sendMessage(handler.obtainMessage(LOAD_CONTENTS_OK));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(LOAD_CONTENTS_FAILED));
					}
				}
			}
		});
		isRun = true;
		loadContentsThread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home : {
			startActivity(new Intent(this, Directory.class));
			break;
		}
		case R.id.options : {
			showOptionsDialog();
			break;
		}
		// onTouch has already set isFlipNext for this tap, because the touch-down event arrives
		// before the click.
		case R.id.content : {
			if (isFlipNext) {
				forward();
			} else {
				back();
			}
			break;
		}
		case R.id.admob_ad : {
			hideAd();
			break;
		}
		}
	}

	/**
	 * Reserves a 15-pixel bottom margin under the content, places the ad row below it at the
	 * parent's bottom, hides the close button and turns counting off.
	 */
	private void hideAd() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, R.id.top_toolbar);
		lp.bottomMargin = 15;
		contentContainer.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp2.addRule(RelativeLayout.BELOW, R.id.content_container);
		admobAd.setLayoutParams(lp2);
		closeBtn.setVisibility(View.GONE);
		adCount = -1;
	}
	
	private void showOptionsDialog() {
		// The dialog is built once and reused; its item order is the optionTypes order.
		if (optionsDialog == null) {
			optionsDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.options_title)
					.setItems(optionTypes, new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int i) {
						switch (i) {
						case 0 : {
							Uri uri = Uri.parse(getString(R.string.more_uri));
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					    	startActivity(intent);
							break;
						}
						case 1 : {
							setScreenMode();
							break;
						}
						case 2 : {
							showThemesSettingDialog();
							break;
						}
						case 3 : {
							addFontsize();
							break;
						}
						case 4 : {
							subFontsize();
							break;
						}
						case 5 : {
							showAddBookmarkDialog();
							break;
						}
						case 6 : {
							startActivity(new Intent(NovelReader.this, Bookmarks.class));
							break;
						}
						case 7 : {
							showFliptoDialog();
							break;
						}
						case 8 : {
							shareApp();
							break;
						}
						case 9 : {
							showHelpDialog();
							break;
						}
						case 10 : {
							startActivity(new Intent(NovelReader.this, About.class));
							break;
						}
						}
					}
				}).create();
		}
		optionsDialog.show();
	}
	
	/**
	 * The toolbar's visibility is the only record of full-screen mode; the menu label at index 1
	 * is switched to name the mode that will come next.
	 */
	protected void setScreenMode() {
		boolean isFullScreenMode = topToolbar.getVisibility() == View.GONE;
		if (!isFullScreenMode) {
			topToolbar.setVisibility(View.GONE);
			optionTypes[1] = getString(R.string.screen_normal_mode);
		} else {
			topToolbar.setVisibility(View.VISIBLE);
			optionTypes[1] = getString(R.string.full_screen_mode);
		}
	}

	protected void shareApp() {
		// Produces desc1, a space, the app name in quotes, desc2, a space, then the more_uri
		// string.
		String smsBody = getString(R.string.share_desc_1) + " \"" + getString(R.string.app_name) + "\"" +
				getString(R.string.share_desc_2) + " " + getString(R.string.more_uri);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, smsBody);
		startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Does nothing on the last page; back likewise does nothing on the first.
	 */
	private void forward() {
		if (page < contents.size() - 1) {
			page++;
			content.startAnimation(pageNextAnim);
			showPage();
		}
	}
	
	private void back() {
		if (page > 0) {
			page--;
			content.startAnimation(pagePrevAnim);
			showPage();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isRun = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isRun = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_detail, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// These two cases break and fall through to return false, while the remaining cases return
		// true.
		case R.id.flipto_btn : {
			showFliptoDialog();
			break;
		}
		case R.id.setting_btn : {
			showOptionsDialog();
			break;
		}
		case R.id.help_btn : {
			showHelpDialog();
			return true;
		}
		case R.id.bookmarks_btn : {
			// Settings are written before Bookmarks starts, instead of waiting for onDestroy.
			saveReaderSettings();
			startActivity(new Intent(this, Bookmarks.class));
			return true;
		}
		case R.id.add_bookmark_btn : {
			showAddBookmarkDialog();
			return true;
		}
		}
		return false;
	}
	
	// Small
	private void subFontsize() {
		// getTextSize is in pixels; each step removes 10%, for example 20px becomes 18px, and
		// sizes of 10px or less are left unchanged.
		float textSize = content.getTextSize();
		if (textSize > 10) {
			float newTextSize = (float) (textSize - textSize*0.1);
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
			// The stored size is truncated to an int, so 18.9px is saved as 18.
			settings.setFontSize((int) newTextSize);
		}
	}

	// Big
	private void addFontsize() {
		float textSize = content.getTextSize();
		if (textSize < 50) {
			// Each step adds 10%, for example 20px becomes 22px; a size just under 50 can reach
			// about 54.9px, after which no further increase happens.
			float newTextSize = (float) (textSize + textSize*0.1);
			content.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
			settings.setFontSize((int) newTextSize);
		}
	}
	
	private void showFliptoDialog() {
		// A fresh view is inflated on every call, but only the first one is used, since the dialog
		// and the EditText are both taken from it and kept.
		View fliptoView = LayoutInflater.from(this)
				.inflate(R.layout.flip_to, null);
		if (pageNumberEdit == null) {
			pageNumberEdit = (EditText) fliptoView.findViewById(R.id.page_number);
		}
		if (fliptoDialog == null) {
			fliptoDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.flipto_label)
			.setIcon(R.drawable.flipto)
			.setView(fliptoView)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					fliptoPage();
				}
			})
			.setNegativeButton(R.string.cancel_label, null)
			.create();
		}
		fliptoDialog.show();
	}
	
	private void fliptoPage() {
		String txtPageNumber = pageNumberEdit.getText().toString().trim();
		if (!txtPageNumber.equals("") && contents.size() > 0) {
			int pageNumber = Integer.parseInt(txtPageNumber);
			// The entered number is one-based and clamped to 1..size: "0" opens page 1, "999" with
			// 12 pages opens page 12. Blank input, or no page loaded, does nothing.
			if (pageNumber > contents.size()) {
				pageNumber = contents.size();
			}
			if (pageNumber < 1) {
				pageNumber = 1;
			}
			// The one-based entry becomes the zero-based page index.
			page = pageNumber - 1;
			showPage();
		}
	}

	private void showAddBookmarkDialog() {
		View addBookmark = LayoutInflater.from(this)
				.inflate(R.layout.add_bookmark, null);
		if (addBookmarkEdit == null) {
			addBookmarkEdit = (EditText) addBookmark.findViewById(R.id.add_bookmark_edit);
		}
		if (addBookmarkDialog == null) {
			addBookmarkDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.add_bookmark_label)
			.setIcon(R.drawable.bookmark_add)
			.setView(addBookmark)
			.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addBookmark();
				}
			})
			.setNegativeButton(R.string.cancel_label, null)
			.create();
		}
		// The text is prefilled after show so that the bookmark reflects the page being read now,
		// not the page at first creation.
		addBookmarkDialog.show();
		// The prefill is the first 50 characters of the current page plus "...", or empty while
		// no page is loaded.
		String bookmarkText = page < contents.size() ? contents.get(page) : "";
		if (bookmarkText.length() > 50) {
			bookmarkText = bookmarkText.substring(0, 50)+"...";
		}
		addBookmarkEdit.setText(bookmarkText);
	}
	
	private void addBookmark() {
		// Blank text is ignored; longer text is cut to 50 characters plus "...", giving at most
		// 53.
		String bookmarkText = addBookmarkEdit.getText().toString().trim();
		if (!bookmarkText.equals("")) {
			if (bookmarkText.length() > 50) {
				bookmarkText = bookmarkText.substring(0, 50)+"...";
			}
			try {
				SQLiteDatabase db = novelDb.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("bookmark", bookmarkText);
				values.put("TITLE", chapter.getTitle());
				values.put("ep_file", chapter.getEpFilename());
				values.put("ep_file_dir", epFileDir);
				values.put("page", page);
				// add_time is stored in milliseconds since the epoch.
				values.put("add_time", new Date().getTime());
				db.insert("bookmark", null, values);
			} catch (Throwable t) {
				t.printStackTrace();
				// Failure is reported with a toast, and the dialog has already closed.
				Toast.makeText(this, R.string.add_bookmark_failed, 2000).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both saves use the database, so it is closed only after them.
		saveReaderSettings();
		saveLastPageToDb();
		novelDb.close();
	}

	private void saveReaderSettings() {
		try {
			SQLiteDatabase db = novelDb.getWritableDatabase();
			// Deleting every row before inserting keeps the table at the single row that
			// getReaderSettings reads.
			db.delete("settings", null, null);
			ContentValues values = new ContentValues();
			values.put("theme", settings.getTheme());
			values.put("font_size", settings.getFontSize());
			values.put("is_show_help", settings.getShowHelpNextTime());
			db.insert("settings", null, values);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void saveLastPageToDb() {
		try {
			SQLiteDatabase db = novelDb.getWritableDatabase();
			String selection = "ep_file=?";
			String[] selectionArgs = {chapter.getEpFilename()};
			// Removing this file's earlier rows first leaves one history row per file from this
			// path, and getLastReadPage returns it.
			db.delete("history", selection, selectionArgs);
			ContentValues values = new ContentValues();
			values.put("ep_file", chapter.getEpFilename());
			values.put("page", page);
			values.put("add_time", new Date().getTime());
			db.insert("history", null, values);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void showHelpDialog() {
		View help = LayoutInflater.from(this).inflate(R.layout.help, null);
		CheckBox displayNextTime = (CheckBox) help.findViewById(R.id.display_next_time);
		if (helpDialog == null) {
			helpDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.welcome_label)
			.setView(help)
			.setPositiveButton(R.string.dismiss_label, null)
			.create();
			// The listener is attached only when the dialog is first built; checking the box keeps
			// the help showing at start, and unchecking turns it off.
			displayNextTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						settings.setShowHelpNextTime(Settings.HELP_SHOW_NEXT_TIME);
					} else {
						settings.setShowHelpNextTime(Settings.HELP_NOT_SHOW_NEXT_TIME);
					}
				}
			});
		}
		if (settings.getShowHelpNextTime() == Settings.HELP_SHOW_NEXT_TIME) {
			displayNextTime.setChecked(true);
		} else {
			displayNextTime.setChecked(false);
		}
		helpDialog.show();
	}
	
	private void showThemesSettingDialog() {
		View themesSettings = LayoutInflater.from(this).inflate(R.layout.themes_settings, null);
		if (themesSettingsDialog == null) {
			themesList = (ListView) themesSettings.findViewById(R.id.themes_list);
			themesSettingsDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.themes_choose_label)
			.setView(themesSettings)
			.create();
			themesList.setAdapter(new ThemesAdapter(this, themes));
			themesList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
					// Every theme is cleared before the chosen one is marked, so exactly one is in
					// use; the adapter is rebuilt so the list redraws the mark.
					ThemePojo themePojo = themes.get(position);
					for (ThemePojo pojo : themes) {
						pojo.setInUse(false);
					}
					themePojo.setInUse(true);
					themesList.setAdapter(new ThemesAdapter(NovelReader.this, themes));
					// The choice is applied at once but stored only in memory until
					// saveReaderSettings runs.
					settings.setTheme(themePojo.getThemeId());
					setReaderTheme(themePojo.getThemeId());
					themesSettingsDialog.dismiss();
				}
				
			});
		}
		themesSettingsDialog.show();
	}
	
	private void initReaderThemes() {
		// Each entry is marked in use when it matches the saved theme; an unrecognised saved value
		// leaves none of them marked.
		ThemePojo t1 = new ThemePojo(getString(R.string.theme_white_label), settings.getTheme() == Settings.THEME_WHITE,
				Settings.THEME_WHITE);
		ThemePojo t2 = new ThemePojo(getString(R.string.theme_dark_label), settings.getTheme() == Settings.THEME_DARK,
				Settings.THEME_DARK);
		ThemePojo t3 = new ThemePojo(getString(R.string.theme_classic_label), settings.getTheme() == Settings.THEME_CLASSIC,
				Settings.THEME_CLASSIC);
		themes = new ArrayList<ThemePojo>();
		themes.add(t1);
		themes.add(t2);
		themes.add(t3);
	}

	@Override
	public boolean onLongClick(View v) {
		boolean consumed = false;
		switch (v.getId()) {
		case R.id.content : {
			setScreenMode();
			// Returning true consumes the long press, so no click, and therefore no page flip,
			// follows it.
			consumed = true;
			break;
		}
		}
		return consumed;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.content : {
			int w = v.getWidth();
			float x = event.getX();
			// The tap side is judged against half the view's width: with a width of 480, x = 200
			// goes back and x = 300 goes forward.
			if (x < w/2) {
				isFlipNext = false;
			} else {
				isFlipNext = true;
			}
			break;
		}
		}
		// Returning false lets the click and long-click listeners still receive the gesture.
		return false;
	}

	/**
	 * Created as a field while the activity is being constructed on the UI thread, so
	 * handleMessage runs on that thread and may touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_CONTENTS_OK : {
				loadingProcess.setVisibility(View.GONE);
				showPage();
				// Keeps the text at least 80 pixels short of the full screen height, even when a
				// page has little text.
				content.setMinHeight(screenHeight - 80);
				break;
			}
			case LOAD_CONTENTS_FAILED : {
				loadingProcess.setVisibility(View.GONE);
				errorTip.setVisibility(View.VISIBLE);
				break;
			}
			}
		};
		
	};
	
}
