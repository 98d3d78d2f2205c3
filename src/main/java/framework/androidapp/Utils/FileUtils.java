package framework.androidapp.Utils;

import android.content.Context;
import android.util.Log;

import framework.androidapp.Log.JLogger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the logger and the image cache. They are called from worker threads, so they
 * touch no UI, and they report failures through JLogger (createFileIfNeeded through Logcat) instead
 * of throwing.
 */
public final class FileUtils {

	private static final String TAG = "FileUtils";
	private static final String LOGS_DIRECTORY = "logs";
	private static final String CACHE_IMAGE_DIRECTORY = "images";

	private FileUtils() {
		throw new UnsupportedOperationException("This class should not be instanciated");
	}

	/**
	 * The same directory for any Context of the app. It lies in the app's external files directory,
	 * so a mail app can read a log attached by its file Uri, and falls back to the internal files
	 * directory when no external storage is mounted.
	 */
	public static File getLogsDirectory(Context context) {
		File directory = context.getApplicationContext().getExternalFilesDir(LOGS_DIRECTORY);
		if (directory == null) {
			directory = new File(context.getApplicationContext().getFilesDir(), LOGS_DIRECTORY);
		}
		directory.mkdirs();
		return directory;
	}

	/**
	 * Images are kept on the app's internal disk, in its cache directory.
	 */
	public static File getCacheImageDirectory(Context context) {
		File directory = new File(context.getApplicationContext().getCacheDir(), CACHE_IMAGE_DIRECTORY);
		directory.mkdirs();
		return directory;
	}

	/**
	 * Creates the missing parent directories and an empty file. An existing file is left as it is.
	 * A failure goes to Logcat only: the file logger calls this for its own file, and a failure
	 * logged to that file would start another failing write.
	 */
	public static boolean createFileIfNeeded(File file) {
		try {
			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			Log.w(TAG, e);
			return false;
		}
	}

	/**
	 * Replaces the whole content of the file with data.
	 */
	public static void writeBytes(byte[] data, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			out.write(data);
		} catch (IOException e) {
			JLogger.w(TAG, e);
		} finally {
			close(out);
		}
	}

	/**
	 * Returns the whole content of the file, or null when it can't be read.
	 */
	public static byte[] readBytes(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				content.write(buffer, 0, count);
			}
			return content.toByteArray();
		} catch (IOException e) {
			JLogger.w(TAG, e);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				JLogger.w(TAG, e);
			}
		}
	}
}
