/*
 * Hosts the digest fragment in its container and adds nothing else.
 */
package com.braletra.smacx.dailydigest;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.velbevel.bulbul.R;
import com.braletra.smacx.dailydigest.fragments.DailyActivityFragment;

/**
 * The daily digest screen opened by a DIGEST notification: it hosts DailyActivityFragment.
 */
public class DailyDigestActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_digest);
		// After a recreation, the fragment manager restores the existing fragment; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.daily_digest_container, new DailyActivityFragment())
					.commit();
		}
	}
}
