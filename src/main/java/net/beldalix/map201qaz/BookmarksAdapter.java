/*
 * Binds each Bookmark to a recycled bookmark_row view, tags its text and delete button with that
 * Bookmark, and routes their clicks to the host, which must be an Activity implementing
 * View.OnClickListener or the casts throw ClassCastException.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarksAdapter extends ArrayAdapter<Bookmark> {
	
	private ArrayList<Bookmark> bookmarks;
	private Activity context;
	private BookmarkWrapper wrapper;


	public BookmarksAdapter(Context context, ArrayList<Bookmark> bookmarks) {
		super(context, R.layout.bookmark_row, bookmarks);
		this.context = (Activity) context;
		this.bookmarks = bookmarks;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets a wrapper stored in its tag; a recycled convertView reuses its wrapper,
		// so views are looked up once per row.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.bookmark_row, parent, false);
			wrapper = new BookmarkWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (BookmarkWrapper) row.getTag();
		}
		
		TextView bookmark = wrapper.getBookmark();
		bookmark.setText(this.bookmarks.get(position).getBookmarkText());
		// Tags are reset on every bind because a recycled row may have held another position.
		bookmark.setTag(bookmarks.get(position));
		bookmark.setOnClickListener((View.OnClickListener) context);
		
		Button deleteButton = wrapper.getDeleteButton();
		deleteButton.setTag(bookmarks.get(position));
		deleteButton.setOnClickListener((View.OnClickListener) context);
		return row;
	}

}
