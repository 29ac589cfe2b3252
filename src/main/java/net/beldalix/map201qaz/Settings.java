/*
 * Holds three integer preferences (theme, font size, and whether help shows next time), with
 * constants for their known values. The constructor and setters store any int without checking it
 * against those constants.
 */
package net.beldalix.map201qaz;

public class Settings {
	public static final int THEME_WHITE = 1;
	public static final int THEME_DARK = 2;
	public static final int THEME_CLASSIC = 3;
	
	public static final int FONT_SIZE_DEFAULT = 0;
	
	/**
	 * The help flag is a boolean kept as an int: 1 means show and 0 means hide.
	 */
	public static final int HELP_SHOW_NEXT_TIME = 1;
	public static final int HELP_NOT_SHOW_NEXT_TIME = 0;
	
	private int theme;
	private int fontSize;
	private int showHelpNextTime;
	
	public Settings(int theme, int fontSize, int showHelpNextTime) {
		this.theme = theme;
		this.fontSize = fontSize;
		this.showHelpNextTime = showHelpNextTime;
	}

	public int getTheme() {
		return theme;
	}

	public void setTheme(int theme) {
		this.theme = theme;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getShowHelpNextTime() {
		return showHelpNextTime;
	}

	public void setShowHelpNextTime(int showHelpNextTime) {
		this.showHelpNextTime = showHelpNextTime;
	}
}
