/*
 * Process-wide registry of in-flight HttpPost objects: callers register a request before executing
 * it and unregister it when it is done, and abortAll drains the list. The list is guarded by its
 * own monitor, which is separate from the class lock that getInstance uses.
 */
package com.braletra.smacx.http;

import com.braletra.smacx.logging.Logger;

import org.apache.http.client.methods.HttpPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the POST requests that are running, so that all of them can be aborted when the network
 * goes away (NetworkStateReceiver).
 */
public class NetworkManager {

	private static final String TAG = "NetworkManager";

	private static NetworkManager mInstance;

	private final List<HttpPost> mRequests = new ArrayList<HttpPost>();

	private NetworkManager() {
	}

	public static synchronized NetworkManager getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkManager();
		}
		return mInstance;
	}

	public void register(HttpPost request) {
		if (request != null) {
			synchronized (mRequests) {
				mRequests.add(request);
			}
		}
	}

	public void unRegister(HttpPost request) {
		if (request != null) {
			synchronized (mRequests) {
				mRequests.remove(request);
			}
		}
	}

	/**
	 * Aborts every registered request; their execute calls end with an IOException.
	 */
	public void abortAll() {
		List<HttpPost> requests;
		synchronized (mRequests) {
			// The list is copied and cleared under the lock and the aborts run outside it, so
			// abort calls never hold the lock that register and unRegister need. A request that
			// unregisters after the clear finds nothing to remove.
			requests = new ArrayList<HttpPost>(mRequests);
			mRequests.clear();
		}
		for (HttpPost request : requests) {
			try {
				request.abort();
			} catch (Exception e) {
				Logger.logStackTrace(e);
			}
		}
		Logger.info(TAG, "Aborted " + requests.size() + " requests");
	}
}
