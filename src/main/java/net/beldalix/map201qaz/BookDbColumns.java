/*
 * Names the three SQLite tables and their columns, shared by the table definitions in NovelDbData
 * and by the bookmark queries and deletes in Bookmarks, so that SQL strings and cursor reads
 * agree.
 */
package net.beldalix.map201qaz;

import android.provider.BaseColumns;

public interface BookDbColumns extends BaseColumns {

	public static final String TABLE_NAME_BOOKMARK = "bookmark";
	public static final String TABLE_NAME_HISTORY = "history";
	public static final String TABLE_NAME_SETTINGS = "settings";

	/**
	 * Redeclares the same "_id" value that BaseColumns provides; every table uses it as its
	 * autoincrement primary key.
	 */
	public static final String _ID = "_id";
	public static final String ADD_TIME = "add_time";
	public static final String BOOKMARK = "bookmark";
	public static final String TITLE = "TITLE";
	public static final String EP_FILE = "ep_file";
	public static final String EP_FILE_DIR = "ep_file_dir";
	public static final String PAGE = "page";
	public static final String THEME = "theme";
	public static final String IS_SHOW_HELP = "is_show_help";
	public static final String FONT_SIZE = "font_size";

}
