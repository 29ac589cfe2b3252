/*
 * Holds one row of the bookmark table as read in Bookmarks: the row id, the shown text, and the
 * chapter title, file, directory and page used to reopen the reader at that place.
 */
package net.beldalix.map201qaz;

public class Bookmark {

	private int id;
	private String bookmarkText;
	private String title;
	private String epFile;
	private String epFileDir;
	private int page;

	public Bookmark() {
	}

	public Bookmark(int id, String bookmarkText, String title, String epFile,
			String epFileDir, int page) {
		this.id = id;
		this.bookmarkText = bookmarkText;
		this.title = title;
		this.epFile = epFile;
		this.epFileDir = epFileDir;
		this.page = page;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookmarkText() {
		return bookmarkText;
	}

	public void setBookmarkText(String bookmarkText) {
		this.bookmarkText = bookmarkText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEpFile() {
		return epFile;
	}

	public void setEpFile(String epFile) {
		this.epFile = epFile;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Equality is by id alone, so ArrayList.remove in Bookmarks.deleteBookmark matches an entry
	 * even through a different instance with the same row id.
	 */
	@Override
	public boolean equals(Object o) {
		Bookmark bk = (Bookmark) o;
		return this.id == bk.getId();
	}

	@Override
	public int hashCode() {
		return this.getId() + this.bookmarkText.hashCode();
	}

	public String getEpFileDir() {
		return epFileDir;
	}

	public void setEpFileDir(String epFileDir) {
		this.epFileDir = epFileDir;
	}

}
