/*
 * A plain mutable holder for one download's id, status and byte counts, with no validation. Both
 * byte counts are stored as strings, so callers must parse them before comparing progress. Fields
 * that were never set stay null or zero.
 */
package com.braletra.smacx.app.util.bean;

public class DownloadManagerCursorBean {
  private String mTotalBytesSize;
  private long mDownloadId;
  private String mBytesDownloadedSoFar;
  private int mDownloadStatus;

  public void setDownloadId(long downloadId) {
    mDownloadId = downloadId;
  }

  public long getDownloadId() {
    return mDownloadId;
  }

  public void setDownloadStatus(int downloadStatus) {
    mDownloadStatus = downloadStatus;
  }

  public int getDownloadStatus() {
    return mDownloadStatus;
  }

  public void setTotalBytesSize(String totalBytesSize) {
    mTotalBytesSize = totalBytesSize;
  }

  public String getTotalBytesSize() {
    return mTotalBytesSize;
  }

  public void setBytesDownloadedSoFar(String byteDownloded) {
    mBytesDownloadedSoFar = byteDownloded;
  }

  public String getBytesDownloadedSoFar() {
    return mBytesDownloadedSoFar;
  }

}
