/*
 * Plain mutable bean for one changed file and its download bookkeeping. No setter validates, so
 * the int fields stay 0 (not downloaded, no errors, size 0) until they are set.
 */
package net.alrinex.android.dhqq.model;

/**
 * 变更文件（差异列表中的一项，也用于应用更新信息）
 */
public class ChangeFile {
	/** 相对路径 */
	private String path;
	/**
	 * Kept as a string; nothing here checks its format or length.
	 */
	private String md5;
	/** ADD / UPDATE / DELETE */
	private String status;
	/** 更新时间 */
	private String updatetime;
	/** 下载失败次数 */
	private int errorNumber;
	/** 0 未更新，1 已更新 */
	private int down;
	/** 文件大小（KB） */
	private int fileSize;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public int getDown() {
		return down;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
