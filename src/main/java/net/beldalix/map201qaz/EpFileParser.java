/*
 * Reads a text stream and splits it into trimmed pieces that end at a sentence boundary where
 * possible.
 */
package net.beldalix.map201qaz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public class EpFileParser {
	
	private ArrayList<String> result = new ArrayList<String>();
	InputStream in;

	public EpFileParser(InputStream in) {
		this.in = in;
	}
	
	/**
	 * Reads 1024-char chunks with the platform default charset, drops blank ones and strips \r,
	 * then closes the reader and the given stream, so each instance can parse only once.
	 */
	public ArrayList<String> parseEpFile() throws IOException {
		
		ArrayList<String> tmpList = new ArrayList<String>(); 
		
		char[] ch = new char[1024];
		BufferedReader buf = new BufferedReader(new InputStreamReader(in));
		while (true) {
			int count = buf.read(ch);
			if (count == -1) {
				break;
			}
			String chunk = new String(ch, 0, count);
			if (chunk != null && !chunk.trim().equals("")) {
					chunk = chunk.replace("\r", "");
				tmpList.add(chunk);
			}
		}
		buf.close();
		in.close();
		
		// Cut string
		String cutString = "";
		// Each chunk but the last is cut after its last "." (or, failing that, "。") found above
		// index 0, and the tail is prefixed to the next chunk; e.g. "Ab. cd" then "ef." yields
		// "Ab." and "cdef.".
		for (Iterator<String> it = tmpList.iterator(); it.hasNext();) {
			String s = it.next();
			if (it.hasNext()) {
				// Find the last boundary.
				int pos = s.lastIndexOf(".");
				if (pos > 0) {
					String str = cutString + s.substring(0, pos + 1);
					cutString = s.substring(pos + 1);
					result.add(str.trim());
				} else {
					pos = s.lastIndexOf("。");
					if (pos > 0) {
						String str = cutString + s.substring(0, pos + 1);
						cutString = s.substring(pos + 1);
						result.add(str.trim());
					} else {
						s = cutString + s;
						cutString = "";
						result.add(s.trim());
					}
				}
				if (cutString == null) {
					cutString = "";
				}
			} else {
				s = cutString + s;
				cutString = "";
				result.add(s.trim());
			}
		}
		
		return result;
	}
}
