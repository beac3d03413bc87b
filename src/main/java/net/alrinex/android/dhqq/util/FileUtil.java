/*
 * Lazily created singleton of file helpers. Most instance methods resolve paths against the
 * external storage root, which is looked up again on each call. The stream writers build on
 * write2DirFromInput, which creates missing parent directories, overwrites any existing file and
 * closes both streams. File2byte and encodeBase64File are static and take absolute paths instead.
 */
package net.alrinex.android.dhqq.util;

import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作工具类，path 均为相对 SD 卡根目录的路径
 */
public class FileUtil {

	private static FileUtil instance;

	private FileUtil() {
	}

	public static FileUtil getInstance() {
		if (instance == null) {
			synchronized (FileUtil.class) {
				if (instance == null) {
					instance = new FileUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * SD卡根目录，以 "/" 结尾
	 */
	public String getPathSDCard() {
		// The trailing slash lets callers append a relative path directly, e.g. root +
		// "dir/a.txt".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * 在SD卡上创建目录（含上级目录）
	 */
	public File createDirInSDCard(String dir) {
		File file = new File(getPathSDCard() + dir);
		file.mkdirs();
		return file;
	}

	/**
	 * 在SD卡上创建文件（含上级目录）
	 */
	public File createFileInSDCard(String path) throws IOException {
		File file = new File(getPathSDCard() + path);
		file.getParentFile().mkdirs();
		// If the file already exists, createNewFile returns false without throwing, and the
		// existing content is kept.
		file.createNewFile();
		return file;
	}

	public File getFileInSDCard(String path) {
		return new File(getPathSDCard() + path);
	}

	public boolean isFileExist(String path) {
		return new File(getPathSDCard() + path).exists();
	}

	public boolean isFileExist(String dir, String name) {
		return new File(getPathSDCard() + dir, name).exists();
	}

	/**
	 * 读取SD卡上的文件内容
	 */
	public byte[] readFromSD(String path) throws IOException {
		return File2byte(getPathSDCard() + path);
	}

	/**
	 * 把字节写入SD卡上的文件（覆盖）
	 */
	public File write2SDFromByte(String path, byte[] bytes) throws IOException {
		File file = getFileInSDCard(path);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * 把输入流写入SD卡上 path 目录下的 fileName
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) throws IOException {
		return write2DirFromInput(createDirInSDCard(path), fileName, input);
	}

	/**
	 * 把输入流写入SD卡上的 path
	 */
	public File write2SDFromInput(String path, InputStream input) throws IOException {
		// Here path may include directories, and write2DirFromInput creates them under the root.
		return write2DirFromInput(new File(getPathSDCard()), path, input);
	}

	/**
	 * 删除目录 dir 下的文件 name
	 *
	 * @throws FileNotFoundException 文件不存在
	 */
	public boolean delete(File dir, String name) throws FileNotFoundException, IOException {
		File file = new File(dir, name);
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		return file.delete();
	}

	/**
	 * 把输入流写入 dir 下的相对路径 relPath（创建上级目录），写完关闭输入流
	 */
	public File write2DirFromInput(File dir, String relPath, InputStream input) throws IOException {
		File file = new File(dir, relPath);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// Copies in 4 KB chunks. A short read just writes fewer bytes, and only -1 ends the
			// loop.
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			// The caller's input stream is closed here as well, so it cannot be reused afterwards.
			input.close();
		}
		return file;
	}

	/**
	 * dir 下相对路径 relPath 的绝对路径
	 */
	public String getFilePathInDir(File dir, String relPath) {
		return new File(dir, relPath).getAbsolutePath();
	}

	/**
	 * 文件内容转成 Base64 字符串（不换行）
	 */
	public static String encodeBase64File(String path) throws IOException {
		return Base64.encodeToString(File2byte(path), Base64.NO_WRAP);
	}

	/**
	 * 读取文件的全部字节
	 */
	public static byte[] File2byte(String path) throws IOException {
		File file = new File(path);
		// The array is sized from the file length up front. The loop keeps reading because one
		// read call can return fewer bytes than asked. It stops early only at end of stream, and
		// any unread tail stays zero.
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int off = 0;
			int len;
			while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
				off += len;
			}
		} finally {
			in.close();
		}
		return bytes;
	}
}
