package com.braletra.smacx.http;

import com.braletra.smacx.app.model.StreamBean;

import java.util.List;

/**
 * Callbacks for account and book events. DownloadZip sends setDataProgress a 0 to 99 percent
 * string and calls startUnZiping after a completed download, handleBookExtractionFailure after a
 * failed one.
 */
public interface DelegatesResponse {
	public void resendVerificationStatus(boolean status, String resultMsg);

	public void forgotPasswordStatus(boolean status, String resultMsg);

	public void setBooks(List<StreamBean> cuesList);

	public void setData(String data, String type, int status);

	public void setDataProgress(String progress, String bookId);

	public void openBook(String path, String bookId);

	public void startUnZiping(String bookId);

	public void handleBookExtractionFailure(String bookId);

}
