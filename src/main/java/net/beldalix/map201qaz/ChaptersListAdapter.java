/*
 * Turns the chapter list into rows that show each chapter's title. A row is inflated only when the
 * list offers none to recycle, and its ChapterWrapper is stored as the view tag so that a recycled
 * row reuses it.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChaptersListAdapter extends ArrayAdapter<Chapter> {

	private Activity context;
	private ArrayList<Chapter> chapters;
	/**
	 * Shared by every getView call; between calls it only holds the last row's wrapper.
	 */
	private ChapterWrapper wrapper;

	public ChaptersListAdapter(Context context, ArrayList<Chapter> chapters) {
		super(context, R.layout.chapter_row, chapters);
		// The cast requires an Activity context, or construction throws ClassCastException;
		// getView needs its layout inflater.
		this.context = (Activity) context;
		this.chapters = chapters;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only new rows get a wrapper tag; recycled rows reuse theirs.
		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.chapter_row, parent, false);
			wrapper = new ChapterWrapper(row);
			row.setTag(wrapper);
		} else {
			wrapper = (ChapterWrapper) row.getTag();
		}
		TextView chapter = wrapper.getChapter();
		chapter.setText(chapters.get(position).getTitle());
		return row;
	}
}
