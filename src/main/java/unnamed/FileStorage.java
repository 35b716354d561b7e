/*
 * Wraps java.io file operations on plain path strings: directory creation, existence checks,
 * listing with an optional regex, and copying or moving. getFilesDirPath and getCacheDirPath give
 * the app's internal storage roots to build those paths from. copyFile streams through
 * FileChannels and closes both streams itself, and moveFile is built on it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;

public class FileStorage {

	private final Context context;

	public FileStorage(Context context) {
		this.context = context;
	}

	public String getFilesDirPath() {
		return context.getFilesDir().getAbsolutePath();
	}

	public String getCacheDirPath() {
		return context.getCacheDir().getAbsolutePath();
	}

	public boolean createDirectory(String dirPath) {
		File dir = new File(dirPath);
		// An existing directory counts as failure and logs a warning; mkdirs also creates any
		// missing parent directories.
		if (dir.exists()) {
			Log.w("Storage", "Directory '" + dirPath + "' already exists");
			return false;
		}
		return dir.mkdirs();
	}

	public boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}

	public boolean deleteFile(String filePath) {
		File file = new File(filePath);
		return file.delete();
	}

	public boolean doesPathExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	public List<File> listFiles(String directoryPath) {
		return listFilesMatching(directoryPath, null);
	}

	public List<File> listFilesMatching(String directoryPath, final String regex) {
		File dir = new File(directoryPath);
		File[] files = null;
		if (regex != null) {
			files = dir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File directory, String fileName) {
					// String.matches needs the whole name to fit, e.g. ".*\\.mp4" matches "a.mp4"
					// but "mp4" alone does not.
					return fileName.matches(regex);
				}
			});
		}
		else {
			files = dir.listFiles();
		}
		// listFiles gives null when the path is not a directory or cannot be read, and that null
		// is returned as is, not as an empty list.
		return files != null ? Arrays.asList(files) : null;
	}

	public File getFile(String filePath) {
		return new File(filePath);
	}

	public boolean copyFile(String from, String to) {
		File src = getFile(from);
		// A missing source and a directory both return false before any stream is opened.
		if (!src.isFile()) return false;

		FileInputStream inStream = null;
		FileOutputStream outStream = null;

		try {
			inStream = new FileInputStream(src);
			// FileOutputStream creates the target or truncates an existing one.
			outStream = new FileOutputStream(new File(to));
			FileChannel inChannel = inStream.getChannel();
			FileChannel outChannel = outStream.getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
			return true;
		}
		catch (Exception e) {
			Log.e("Storage", "Failed copy", e);
		}
		finally {
			// Both streams are closed here whether the copy succeeded or threw.
			closeQuietly(inStream);
			closeQuietly(outStream);
		}
		return false;
	}

	public boolean moveFile(String from, String to) {
		// The source is deleted only after a successful copy; if the delete fails, both files
		// remain and false is returned.
		return copyFile(from, to) && getFile(from).delete();
	}

	private void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				// ignore
			}
		}
	}
}
