/*
 * Extracts every entry of a zip file under a destination directory, creating directories as needed
 * and copying each file in 4 KB chunks. The zip is closed even when extraction fails.
 */
package com.talvetro.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
	public static void unzip(String zipPath, String destDir) throws Exception {
		ZipFile zip = new ZipFile(zipPath);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				// Entry names are joined to destDir as given, so nested names land in matching
				// subfolders.
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made here because a file entry may come before its directory
				// entry, or without one.
				file.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			}
		} finally {
			zip.close();
		}
	}
}
