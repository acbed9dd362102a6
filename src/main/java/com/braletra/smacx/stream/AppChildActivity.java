/*
 * Builds a single-item details screen. onCreate reads the launch extras, then either hands a ready
 * StreamBean straight to showDetails or fetches it by id on a background thread whose callbacks
 * return to the main thread. Both paths end in showDetails, which swaps a StreamDetailsFragment
 * into the container, or in showFailure, which replaces the spinner with the failure message.
 * mOpenKeyboard is read once in onCreate and passed to every details fragment built afterwards.
 */
package com.braletra.smacx.stream;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.app.model.StreamBean;
import com.braletra.smacx.app.util.AppPropertiesUtil;
import com.braletra.smacx.app.util.Util;
import com.braletra.smacx.cues.fragments.StreamDetailsFragment;
import com.braletra.smacx.cues.privatecues.handlers.GetStreamDetailsHandler;
import com.braletra.smacx.cues.privatecues.tasks.GetStreamDetailsThread;

/**
 * Shows one asset's details on its own screen, opened from a feed row (assetDetails, asset_id) or
 * from a comment notification's Reply (cueObject, open_keyboard). The asset is fetched by id
 * unless the intent already carries it.
 */
public class AppChildActivity extends ActionBarActivity {

	/**
	 * Visible from the layout until a result arrives; showDetails and showFailure both hide it.
	 */
	private ProgressBar mProgressBar;
	private TextView mMessage;
	/**
	 * Taken from the open_keyboard extra, false when absent, and handed to the details fragment.
	 */
	private boolean mOpenKeyboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_child);
		mProgressBar = (ProgressBar) findViewById(R.id.app_child_progress);
		mMessage = (TextView) findViewById(R.id.app_child_message);

		Bundle extras = getIntent().getExtras();
		// An activity started without extras has neither a cue nor an id to load, so it shows the
		// failure message and stops.
		if (extras == null) {
			showFailure();
			return;
		}
		mOpenKeyboard = extras.getBoolean("open_keyboard", false);
		// Loading is skipped only when the container already holds a fragment after recreation; a
		// recreated activity whose earlier fetch never finished falls through and loads again.
		if (savedInstanceState != null
				&& getSupportFragmentManager().findFragmentById(R.id.app_child_container) != null) {
			// the fragment manager brings the details back by itself
			mProgressBar.setVisibility(View.GONE);
			return;
		}
		StreamBean cue = null;
		// A cue passed whole takes precedence; asset_id is read only when cueObject is absent or
		// null.
		if (extras.containsKey("cueObject")) {
			cue = extras.getParcelable("cueObject");
		}
		if (cue != null) {
			showDetails(cue);
		} else {
			fetchAssetDetails(extras.getString("asset_id"));
		}
	}

	private void fetchAssetDetails(String assetId) {
		// A null or empty id and no network both end on the failure message without starting a
		// thread; being offline also shows a toast.
		if (TextUtils.isEmpty(assetId)) {
			showFailure();
			return;
		}
		if (!Util.isOnline(this)) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			showFailure();
			return;
		}
		// The handler's own dispatch knows only its listed callers, so the results are taken here
		// and brought to the main thread.
		GetStreamDetailsHandler handler = new GetStreamDetailsHandler(this) {
			@Override
			public void didFetchFeedComplete(final StreamBean cue) {
				// The thread calls back off the main thread, so views are only touched inside
				// runOnUiThread; a null cue counts as failure.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (cue != null) {
							showDetails(cue);
						} else {
							showFailure();
						}
					}
				});
			}

			@Override
			public void failed(int statusCode, int errorCode, String reasonPhrase) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFailure();
					}
				});
			}
		};
		new GetStreamDetailsThread(this, assetId, AppPropertiesUtil.getUserID(this), handler).start();
	}

	private void showDetails(StreamBean cue) {
		// A fetch can finish after the user has left; the result is then dropped instead of being
		// committed to a finishing activity.
		if (isFinishing() || getSupportFragmentManager().isDestroyed()) {
			return;
		}
		mProgressBar.setVisibility(View.GONE);
		mMessage.setVisibility(View.GONE);
		// replace, not add, so a later call swaps out any details fragment already in the
		// container.
		Fragment fragment = new StreamDetailsFragment(mOpenKeyboard, cue);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.app_child_container, fragment);
		// Allowing state loss lets a late network result commit even after onSaveInstanceState,
		// where a plain commit would throw.
		transaction.commitAllowingStateLoss();
	}

	private void showFailure() {
		mProgressBar.setVisibility(View.GONE);
		mMessage.setVisibility(View.VISIBLE);
	}
}
