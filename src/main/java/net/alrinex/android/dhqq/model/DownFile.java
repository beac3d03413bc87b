/*
 * Immutable record of one download thread's progress: the download path, the thread id and the
 * length that thread has downloaded, all fixed at construction.
 */
package net.alrinex.android.dhqq.model;

/**
 * 下载记录：某个下载路径上一个线程已下载的长度
 */
public class DownFile {
	private String downpath;
	private int threadid;
	private int downlength;

	public DownFile(String downpath, int threadid, int downlength) {
		this.downpath = downpath;
		this.threadid = threadid;
		this.downlength = downlength;
	}

	public String getDownpath() {
		return downpath;
	}

	public int getThreadid() {
		return threadid;
	}

	public int getDownlength() {
		return downlength;
	}
}
