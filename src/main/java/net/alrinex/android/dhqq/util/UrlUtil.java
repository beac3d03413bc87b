/*
 * Builds download, config and change-list URLs, mostly by appending a path or timestamp to base
 * URLs held in PreferenceUtil. It also URL-encodes the file-name part of a path.
 */
package net.alrinex.android.dhqq.util;

import java.net.URLEncoder;

public class UrlUtil {
	private final static String TAG = "UrlUtil";

	public static String getDownlaodFileUrl(String filepath) {
		return PreferenceUtil.getInstance().getFileUpdateURL() + filepath;
	}

	public static String getDownloadConfigUrl(String path) {
		return "http://203.0.113.10/mobileconfig/"+path;
	}

	
	public static String getDownlaodAppUrl(String filepath) {
		return PreferenceUtil.getInstance().getAppUpdateURL() + filepath;
	}

	public static String getNewVersionUrl(String appChangeTime) {
		return PreferenceUtil.getInstance().getUrlAppChangedlistUpdate() + appChangeTime;
	}

	public static String getNewFileUrl(String fileChangeTime) {
		return PreferenceUtil.getInstance().getUrlFileChangedlistUpdate() + fileChangeTime;
	}
	
	/**
	 * URL-encodes only the part of the last path segment before its final dot, leaving directories
	 * and the extension as they are; a segment with no dot is returned unchanged. For example,
	 * "dir/my file.txt" splits into prefix "dir/" and name "my file", which is encoded as
	 * "my+file", giving "dir/my+file.txt".
	 */
	public static String pathWithURLEncode(String oldPath) throws Exception {
		String[] pathArray = oldPath.split("/");
		String filename = pathArray[pathArray.length - 1];
		String oldPathWithOutFileName = oldPath.substring(0,
				oldPath.length() - filename.length());
		if (filename.contains(".")) {
			// With several dots, as in "a.tar.gz", only ".gz" counts as the suffix, and "a.tar" is
			// encoded.
			String[] tmpSplitArray = filename.split("[.]");
			String suffix = "." + tmpSplitArray[tmpSplitArray.length - 1];
			String newFileNameNoSuffix = filename.substring(0,
					filename.length() - suffix.length());
			newFileNameNoSuffix = URLEncoder.encode(newFileNameNoSuffix,
					"UTF-8");
			filename = newFileNameNoSuffix + suffix;
		}
		oldPathWithOutFileName += filename;
		return oldPathWithOutFileName;
	}
}
