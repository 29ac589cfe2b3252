/*
 * A static helper that walks a zip stream entry by entry. It makes folders for directory entries
 * and copies file entries through a 4 KB buffer into files under the target folder.
 */
package net.beldalix.map201qaz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip stream into a folder; Directory uses it for the epz book.
 */
public class ZipUtils {

	/**
	 * Writes every entry of the stream under dir, making sub-folders as needed. The caller closes
	 * the stream.
	 */
	public static void unZip(InputStream in, String dir) throws IOException {
		ZipInputStream zin = new ZipInputStream(in);
		byte[] buf = new byte[4096];
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parents are made here too, because an archive may list a file before its folder
			// entry, or without one.
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			int count;
			// Returns -1 at the end of the current entry, so each file gets only its own bytes.
			while ((count = zin.read(buf)) != -1) {
				out.write(buf, 0, count);
			}
			out.close();
		}
	}
}
