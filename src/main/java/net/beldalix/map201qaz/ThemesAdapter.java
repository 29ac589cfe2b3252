/*
 * Binds ThemePojo entries to theme_row views, showing each title and a check mark only on the
 * entry marked in use. A new row gets a ThemeWrapper stored as its tag, and a recycled row reuses
 * that wrapper, so child views are looked up once per row.
 */
package net.beldalix.map201qaz;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ThemesAdapter extends ArrayAdapter<ThemePojo>{

	private Activity context;
	private ArrayList<ThemePojo> themes;
	private ThemeWrapper wrapper;
	
	public ThemesAdapter(Context context, ArrayList<ThemePojo> themes) {
		super(context, R.layout.theme_row, themes);
		// The cast needs an Activity; any other Context throws ClassCastException.
		this.context = (Activity) context;
		this.themes = themes;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if(row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(R.layout.theme_row, parent, false);
			
			wrapper = new ThemeWrapper(row);
			
			row.setTag(wrapper);
		} else {
			wrapper = (ThemeWrapper) row.getTag();
		}
		
		TextView themeTitle = wrapper.getThemeTitle();
		themeTitle.setText(themes.get(position).getTitle());
		
		ImageView checkImg = wrapper.getCheckImg();
		if(themes.get(position).isInUse()) {
			checkImg.setVisibility(View.VISIBLE);
		} else {
			// A recycled row keeps its old visibility, so the mark must be hidden explicitly.
			checkImg.setVisibility(View.GONE);
		}
		return row;
	}
}
