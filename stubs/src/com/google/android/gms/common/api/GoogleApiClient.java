// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served by any
// registry). A plain sign-in client with no Google Play services behind it: connect() never connects; it
// reports, on the main thread as the real client does, a connection failure SERVICE_MISSING without a
// resolution to the registered OnConnectionFailedListeners. No account, no network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final List<Api> apis = new ArrayList<Api>();
		private final List<Scope> scopes = new ArrayList<Scope>();
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public Builder addScope(Scope scope) {
			scopes.add(scope);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			// The client is built even when addApi() was never called, unlike the library's
			// build(), which throws IllegalArgumentException then.
			return new GoogleApiClient(this);
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		// Only the failure listeners are kept, so the builder's ConnectionCallbacks are never
		// called, since no connection is ever made.
		failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	/**
	 * Asynchronous like the real client: while the attempt runs isConnecting() is true; then every
	 * OnConnectionFailedListener gets SERVICE_MISSING, because there are no Google Play services here.
	 */
	public void connect() {
		if (connecting) {
			return;
		}
		connecting = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
				for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
					listener.onConnectionFailed(result);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
	}

	/** Never true: the stand-in has no service to connect to. */
	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
