/*
 * Extracts every zip entry into destDir using commons-compress. Directory entries become
 * directories, and file entries are streamed out through FileUtil, which creates parents and
 * closes each entry stream.
 */
package net.alrinex.android.dhqq.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * 用 Apache commons-compress 解压 zip
 */
public class ApacheZipUtil {

	/**
	 * 把 zip 中的所有条目解压到 destDir 下
	 */
	public static void readByApacheZipFile(String zip, String destDir) throws IOException {
		ZipFile zipFile = ZipFile.builder().setFile(zip).get();
		try {
			Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					new File(destDir, entry.getName()).mkdirs();
				} else {
					FileUtil.getInstance().write2DirFromInput(new File(destDir), entry.getName(),
							zipFile.getInputStream(entry));
				}
			}
		} finally {
			// The finally block releases the archive even when writing an entry throws.
			zipFile.close();
		}
	}
}
