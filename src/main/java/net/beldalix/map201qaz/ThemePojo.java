/*
 * Describes one entry in the theme list: its display title, a flag marking it as the active theme,
 * and its numeric id. ThemesAdapter reads these to fill each row.
 */
package net.beldalix.map201qaz;

public class ThemePojo {

	private String title;
	private boolean inUse;
	private int themeId;
	
	public ThemePojo(String title, boolean inUse, int themeId) {
		this.title = title;
		this.inUse = inUse;
		this.themeId = themeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isInUse() {
		return inUse;
	}

	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}

	public int getThemeId() {
		return themeId;
	}

	public void setThemeId(int themeId) {
		this.themeId = themeId;
	}
	
}
