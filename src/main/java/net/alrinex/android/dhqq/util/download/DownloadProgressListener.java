/*
 * Callback that receives a downloaded size as an int.
 */
package net.alrinex.android.dhqq.util.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
