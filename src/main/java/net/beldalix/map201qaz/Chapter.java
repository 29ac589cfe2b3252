/*
 * Names a chapter by title and file name and is Serializable so it can travel as an Intent extra
 * to NovelReader.
 */
package net.beldalix.map201qaz;

import java.io.Serializable;

public class Chapter implements Serializable {

	private static final long serialVersionUID = -2993888809999992283L;
	
	private String title;
	private String epFilename;
	
	public Chapter(String title, String epFilename) {
		this.title = title;
		this.epFilename = epFilename;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEpFilename() {
		return epFilename;
	}
	public void setEpFilename(String epFilename) {
		this.epFilename = epFilename;
	}
	
	/**
	 * Equality and hash use the file name only; the title is ignored. With a null file name the
	 * hash falls back to identity and equals is true only for the same instance, so the two stay
	 * consistent.
	 */
	@Override
	public int hashCode() {
		return epFilename != null ? epFilename.hashCode() : super.hashCode();
	}
	
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (this != obj) {
			if (obj == null) {
				result = false;
			} else if (getClass() != obj.getClass()) {
				result = false;
			} else {
				Chapter other = (Chapter)obj;
				if (epFilename != null && 
						epFilename.equals(other.getEpFilename())) {
					result = true;
				}
				
			}
		} else {
			result = true;
		}
		return result;
	}



}
