/*
 * Fetches one page of comments for a cue or asset on a background thread and reports to
 * GetCommentsHandler. run builds a GET URL from the stream type, id, offset and count, and
 * performs it. On status 200 it parses the JSON body's result array with CommentsParser and passes
 * the list plus the comments_count total to onSuccess. Other outcomes go through sendError to
 * onFailure. Nothing is requested without a stored user ID.
 */
package com.braletra.smacx.cues.comments.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.braletra.smacx.app.model.CommentBean;
import com.braletra.smacx.app.parsers.CommentsParser;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.StreamType;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.comments.handlers.GetCommentsHandler;
import com.braletra.smacx.http.HttpRequestWrapper;
import com.braletra.smacx.logging.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class GetCommentsThread.
 */
public class GetCommentsThread extends Thread {

	/** The Constant TAG. */
	private static final String TAG = "GetCommentsThread";

	/** The handler. */
	private GetCommentsHandler handler;

	/** The context. */
	private Context context;

	/** The m cue id. */
	private String mCueID;

	/** The comment type. */
	private CommentBean.COMMENT_TYPE commentType;

	/** The offset and count. */
	private int offset, count;

	/** The stream type. */
	private StreamType streamType;

	/** The total count. */
	private int totalCount;

	/**
	 * Instantiates a new get comments thread.
	 * 
	 * @param context
	 *            the context
	 * @param handler
	 *            the handler
	 * @param cueID
	 *            the cue id
	 * @param commentType
	 *            the comment type
	 * @param offset
	 *            the offset
	 * @param count
	 *            the count
	 * @param streamType
	 *            the stream type
	 */
	public GetCommentsThread(final Context context,
			final GetCommentsHandler handler, final String cueID,
			final CommentBean.COMMENT_TYPE commentType, final int offset, final int count,
			final StreamType streamType) {
		this.context = context;
		this.handler = handler;
		this.mCueID = cueID;
		this.commentType = commentType;
		this.offset = offset;
		this.count = count;
		this.streamType = streamType;
	}

	@Override
	public void run() {
		// All five inputs must be non-null; otherwise only a warning is logged and the handler
		// gets no callback.
		if (context != null && mCueID != null && commentType != null
				&& streamType != null && handler != null) {
			HttpRequestWrapper wrapper = null;
			HttpResponse response = null;
			String result = null;
			String userID = AppPropertiesUtil.getUserID(context);
			// An empty stored user ID skips the request with no handler callback.
			if (!TextUtils.isEmpty(userID)) {
				try {
					wrapper = new HttpRequestWrapper();
					// Cue URLs carry offset, count, the comment type name and the user ID. Asset
					// URLs carry only the ID, offset and count, so commentType and userID do not
					// change asset requests.
					if (streamType == StreamType.CUE) {// CUE
						wrapper.setServerUrl("https://api.example/api/v1/cue/comments/get/"
								+ mCueID + "/" + offset + "/" + count + "/"
								+ commentType.name() + "/me/" + userID);
					} else if (streamType == StreamType.ASSET) {// ASSET
						wrapper.setServerUrl("https://api.example/api/v1/asset/"
								+ mCueID + "/comments/" + offset + "/" + count);
					}
					// 1 * 60 * 1000 is 60,000 milliseconds, one minute.
					wrapper.setConnectionTimeout(1 * 60 * 1000);
					wrapper.setRequestType("Get");
					response = wrapper.perform();
					if (response != null) {
						HttpEntity resEntity = response.getEntity();
						int statusCode = response.getStatusLine()
								.getStatusCode();
						Logger.info(TAG, "status code is:" + statusCode);
						// The body is read before the status switch, but only the 200 case parses
						// it.
						if (resEntity != null) {
							result = Util.convertingInputToString(resEntity
									.getContent());
						} else {
							Logger.warn(TAG, "result entity is null");
						}

						switch (statusCode) {
						case 200:

							if (!TextUtils.isEmpty(result)) {
								// Malformed JSON, or a result value that is not an array, throws
								// JSONException, which is caught below and sent to onFailure.
								JSONObject responseJSON = new JSONObject(result);
								if (responseJSON != null) {
									if (responseJSON.has("comments_count")) {
										// Without comments_count, totalCount keeps its initial 0,
										// and that 0 is what onSuccess receives.
										totalCount = responseJSON
												.getInt("comments_count");
									}
									if (responseJSON.has("result")) {
										JSONArray commentsJSONArray = responseJSON
												.getJSONArray("result");
										// Only a null list from the parser becomes a failure; any
										// non-null list, empty or not, goes to onSuccess with
										// totalCount.
										ArrayList<CommentBean> commentsList = CommentsParser
												.parseCommentsJSONArray(commentsJSONArray);
										if (commentsList != null) {
											handler.onSuccess(commentsList,
													totalCount);
										} else {
											sendError("Comments list is null");
										}

									}
								}
							} else {
								Logger.warn(TAG, "Result is null");
								sendError("Result is null");
							}
							break;

						case 500:
							Logger.warn(TAG, "Error in response:"
									+ response.getStatusLine()
											.getReasonPhrase());
							sendError("Error in SMACX server response:"
									+ response.getStatusLine()
											.getReasonPhrase());
							break;

						// Statuses other than 200 and 500 are logged and reported to the handler
						// as a failure.
						default:
							Logger.warn(TAG, "Error in response:"
									+ response.getStatusLine()
											.getReasonPhrase());
							sendError("Error in SMACX server response:" + statusCode
									+ " " + response.getStatusLine()
											.getReasonPhrase());
							break;
						}
					} else {
						sendError("Response from SMACx server is null");
						sendError("Response entity is null");
					}
					wrapper.releaseConnections();
				} catch (JSONException je) {
					Logger.logStackTrace(je);
					sendError(je.getMessage());
				} catch (IllegalArgumentException iae) {
					Logger.logStackTrace(iae);
					sendError(iae.getMessage());
				} catch (IllegalStateException e) {
					Logger.logStackTrace(e);
					sendError(e.getMessage());
				} catch (UnsupportedEncodingException e) {
					Logger.logStackTrace(e);
					sendError(e.getMessage());
				} catch (IOException e) {
					Logger.logStackTrace(e);
					sendError(e.getMessage());
				} catch (Exception e) {
					Logger.logStackTrace(e);
					sendError(e.getMessage());
				}
			}
		} else {
			Logger.warn(TAG, "Context is null");
		}
		// Thread.run only calls a Runnable given to the Thread constructor; none is given here, so
		// this does nothing.
		super.run();
	}

	/**
	 * Send error.
	 * 
	 * @param message
	 *            the message
	 */
	private void sendError(final String message) {
		// Null or empty messages are dropped, so an exception without a message ends the thread
		// with no callback.
		if (handler != null && !TextUtils.isEmpty(message)) {
			handler.onFailure(message);
		}
	}

}
