/*
 * File helpers for SDK storage: making folders, writing or unzipping a stream into files, reading
 * a file as UTF-8 text, and deleting a tree. Every stream-to-stream move goes through the private
 * copy, which moves 4 KB at a time until end of stream and closes nothing itself. writeToFile and
 * unzip create parent folders with makeDirs before opening each output file, and close their own
 * streams in finally blocks.
 */
package cn.uc.gamesdk.util;

import cn.uc.gamesdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作工具类
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	public static boolean makeDirs(String dirPath) {
		File dir = new File(dirPath);
		// True when the folder already exists or mkdirs created it. False when the path is a plain
		// file or the folders could not be made.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Writes the stream to the path and closes it; an existing file is kept unless overwrite. */
	public static File writeToFile(InputStream in, String filePath, boolean overwrite) throws IOException {
		File file = new File(filePath);
		try {
			// With overwrite false, an existing file is returned as it is. The outer finally still
			// closes the input stream.
			if (file.exists() && !overwrite) {
				return file;
			}
			// A bare file name has no parent, and no folder needs making for it.
			if (file.getParentFile() != null) {
				makeDirs(file.getParent());
			}
			OutputStream out = new FileOutputStream(file);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
			return file;
		} finally {
			in.close();
		}
	}

	public static long getLastModified(String path) {
		return new File(path).lastModified();
	}

	/** Unzips the stream into destDir, telling the listener of each file written; false on error. */
	public static boolean unzip(InputStream in, String destDir, Listener<File> listener) {
		ZipInputStream zin = new ZipInputStream(in);
		try {
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					makeDirs(file.getPath());
					continue;
				}
				makeDirs(file.getParent());
				OutputStream out = new FileOutputStream(file);
				try {
					// ZipInputStream.read returns -1 at the end of the current entry, so copy
					// writes exactly one entry into each file.
					copy(zin, out);
				} finally {
					out.close();
				}
				// The listener hears about a file only after its output stream is closed.
				if (listener != null) {
					listener.onFileCopied(file);
				}
			}
			return true;
		} catch (Exception e) {
			// Any exception is logged and the method returns false. Files written before the
			// failure stay on disk.
			Logger.error(TAG, "unzip", "file error", "unzip error", e);
			return false;
		} finally {
			try {
				// Closing the ZipInputStream also closes the stream it wraps. An error while
				// closing is ignored so that the true or false result stands.
				zin.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	public static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			// The whole file is buffered in memory first and then decoded as UTF-8 in one step.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean delete(String path) {
		return deleteRecursively(new File(path));
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	private static boolean deleteRecursively(File file) {
		// listFiles returns null for a plain file or an unreadable folder, so only the final
		// delete runs for those.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// A child's result is ignored. If any child remains, the folder's own delete fails
				// and false is returned.
				deleteRecursively(child);
			}
		}
		return file.delete();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Neither stream is closed here; each caller closes its own.
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
