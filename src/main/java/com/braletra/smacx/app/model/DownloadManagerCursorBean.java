/*
 * Mutable holder for one download's id, status code and byte counts, filled through setters and
 * read back through getters with no checks; unset fields stay 0 or null.
 */
package com.braletra.smacx.app.model;

public class DownloadManagerCursorBean {

	private long mDownloadId;
	private int mDownloadStatus;
	/**
	 * Both byte counts are strings, so callers must parse them before computing anything such as a
	 * progress fraction.
	 */
	private String mTotalBytesSize;
	private String mBytesDownloadedSoFar;

	public void setDownloadId(long mDownloadId) {
		this.mDownloadId = mDownloadId;
	}

	public long getDownloadId() {
		return mDownloadId;
	}

	public void setDownloadStatus(int mDownloadStatus) {
		this.mDownloadStatus = mDownloadStatus;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public void setTotalBytesSize(String mTotalBytesSize) {
		this.mTotalBytesSize = mTotalBytesSize;
	}

	public String getTotalBytesSize() {
		return mTotalBytesSize;
	}

	public void setBytesDownloadedSoFar(String mBytesDownloadedSoFar) {
		this.mBytesDownloadedSoFar = mBytesDownloadedSoFar;
	}

	public String getBytesDownloadedSoFar() {
		return mBytesDownloadedSoFar;
	}
}
