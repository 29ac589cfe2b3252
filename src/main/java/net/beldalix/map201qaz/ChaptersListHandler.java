/*
 * A SAX handler that adds one Chapter per chapter element, in document order, built from its title
 * and file attributes; the caller parses with it and then reads getChapters.
 */
package net.beldalix.map201qaz;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads eprint.xml: &lt;book&gt;&lt;chapter title="..." file="..."/&gt;...&lt;/book&gt;. Chapters
 * keep the file's order.
 */
public class ChaptersListHandler extends DefaultHandler {

	private ArrayList<Chapter> chapters = new ArrayList<Chapter>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("chapter".equals(qName)) {
			// A missing attribute is passed on as null.
			chapters.add(new Chapter(attributes.getValue("title"), attributes.getValue("file")));
		}
	}

	public ArrayList<Chapter> getChapters() {
		return chapters;
	}
}
