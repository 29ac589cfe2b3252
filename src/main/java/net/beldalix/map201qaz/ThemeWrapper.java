/*
 * Caches the title and check-mark views of one inflated theme row. Each getter calls findViewById
 * only while its field is still null, then returns the stored reference.
 */
package net.beldalix.map201qaz;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ThemeWrapper {

	private View base;
	private TextView themeTitle;
	private ImageView checkImg;
	
	public ThemeWrapper(View base) {
		this.base = base;
	}
	
	public TextView getThemeTitle() {
		if(themeTitle == null) {
			themeTitle = (TextView) base.findViewById(R.id.theme_title);
		}
		return themeTitle;
	}
	
	public ImageView getCheckImg() {
		if(checkImg == null) {
			checkImg = (ImageView) base.findViewById(R.id.check_img);
		}
		return checkImg;
	}
}
