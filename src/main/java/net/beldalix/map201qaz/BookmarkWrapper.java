/*
 * Caches the text view and delete button of one bookmark row so each is looked up with
 * findViewById only on first use; BookmarksAdapter keeps one wrapper per row view in its tag.
 */
package net.beldalix.map201qaz;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BookmarkWrapper {
	
	private View base;
	private TextView bookmark;
	private Button deleteButton;
	
	public BookmarkWrapper(View base) {
		this.base = base;
	}
	
	public TextView getBookmark() {
		if (bookmark == null) {
			bookmark = (TextView) base.findViewById(R.id.bookmark);
		}
		return bookmark;
	}
	
	public Button getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = (Button) base.findViewById(R.id.delete_bookmark);
		}
		return deleteButton;
	}

}
