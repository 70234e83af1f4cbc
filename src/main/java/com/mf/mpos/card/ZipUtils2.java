/*
 * Builds a zip archive of one file or a whole directory tree. zip checks its arguments, creates
 * the target directory, deletes any archive already at the target name, and opens a
 * ZipOutputStream over a CRC32-checked file stream. It then hands the source to addToZip, which
 * recurses through directories and stores each regular file as an entry. Each entry is named by
 * the file's absolute path minus a base directory prefix. The base is the source itself for a
 * directory, or the source's parent for a single file.
 */
package com.mf.mpos.card;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils2 {

	/**
	 * Directories produce no entry of their own; only regular files are written, each as
	 * putNextEntry, a 1024-byte copy loop, then closeEntry. Example: basePath /data/src and file
	 * /data/src/a/b.txt give the entry name a/b.txt, because the separator after the base is
	 * skipped as well.
	 */
	private static void addToZip(String basePath, File file, ZipOutputStream zos)
			throws IOException {
		if (file == null) {
			return;
		}

		if (file.isFile()) {
			byte[] buff = new byte[1024];
			String absPath = file.getAbsolutePath();
			if (absPath.indexOf(basePath) != -1) {
				// A base that already ends in a separator is cut at the right spot; otherwise one
				// more separator length is dropped so the entry name does not begin with a
				// separator.
				if (basePath.endsWith(File.separator)) {
					absPath = absPath.substring(basePath.length());
				} else {
					absPath = absPath.substring(basePath.length()
							+ File.separator.length());
				}
			}
			ZipEntry ze = new ZipEntry(absPath);
			zos.putNextEntry(ze);
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file));

			int bytesRead = 0;
			while ((bytesRead = in.read(buff, 0, 1024)) != -1) {
				zos.write(buff, 0, bytesRead);
			}

			in.close();
			zos.closeEntry();
		} else {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getAbsolutePath().indexOf(file.getAbsolutePath()) != -1) {
					addToZip(basePath, files[i], zos);
				} else {
					addToZip(basePath, files[i], zos);
				}
			}
		}
	}

	/**
	 * Null and zero-length strings both count as empty.
	 */
	static boolean isEmpty(String src) {
		return null == src || src.length() == 0;
	}

	/**
	 * Zips the file or directory at srcPath into zipPath/zipFileName.
	 */
	public static void zip(String srcPath, String zipPath, String zipFileName)
			throws Exception {

		// All three arguments must be non-empty, or a plain Exception with this message is thrown
		// before any file is touched.
		if (isEmpty(srcPath) || isEmpty(zipPath) || isEmpty(zipFileName)) {
			throw new Exception("PARAMETER_IS_NULL");
		}

		CheckedOutputStream cos = null;
		ZipOutputStream zos = null;

		try {
			File srcFile = new File(srcPath);

			// For a directory source, any zipPath that contains srcPath as a substring is refused
			// before anything is created or deleted.
			if (srcFile.isDirectory()) {
				if (zipPath.indexOf(srcPath) != -1) {
					throw new Exception("zipPath must not be the child directory of srcPath.");
				}
			}

			File zipDir = new File(zipPath);
			if (!zipDir.exists() || !zipDir.isDirectory()) {
				zipDir.mkdirs();
			}

			String zipFilePath = zipPath + File.separator + zipFileName;
			File zipFile = new File(zipFilePath);

			// With a SecurityManager installed, checkDelete runs first and throws a
			// SecurityException if deletion is not permitted, so the old archive is left in place.
			if (zipFile.exists()) {
				SecurityManager sm = System.getSecurityManager();
				if (sm != null) {
					sm.checkDelete(zipFilePath);
				}
				zipFile.delete();
			}

			cos = new CheckedOutputStream(new FileOutputStream(zipFile),
					new CRC32());
			zos = new ZipOutputStream(cos);

			// entries of a single file are named relative to its parent directory
			String baseDir = srcFile.getAbsolutePath();
			// Example: /data/x.txt gives the base /data, so its entry is named x.txt.
			if (srcFile.isFile()) {
				int index = baseDir.lastIndexOf(File.separator);
				if (index != -1) {
					baseDir = baseDir.substring(0, index);
				}
			}
			addToZip(baseDir, srcFile, zos);

			// close finishes the archive and closes the streams beneath it; setting zos to null
			// afterwards stops the finally block from closing it a second time.
			zos.flush();
			zos.close();
			zos = null;
		} finally {

			// zos is still non-null here only when an exception came after it was opened; errors
			// from this close are printed and swallowed, so the original exception still
			// propagates.
			if (null != zos) {
				try {
					zos.close();
					zos = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
