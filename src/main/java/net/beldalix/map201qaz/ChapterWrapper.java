/*
 * Caches the title text view of one chapter row so findViewById runs only on its first request.
 */
package net.beldalix.map201qaz;

import android.view.View;
import android.widget.TextView;

public class ChapterWrapper {
	
	private View base;
	private TextView chapter;
	
	public ChapterWrapper (View base) {
		this.base = base;
	}
	
	public TextView getChapter() {
		if (chapter == null) {
			chapter = (TextView) base.findViewById(R.id.chapter_title);
		}
		return chapter;
	}
	
}
