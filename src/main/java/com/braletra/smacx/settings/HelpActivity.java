/*
 * Only inflates the static help layout and wires the close button; pressing back instead ends the
 * activity with the default RESULT_CANCELED.
 */
package com.braletra.smacx.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velbevel.bulbul.R;

/**
 * The help page (started for result 111 from the settings): how the app is used, step by step.
 * The close button finishes it with RESULT_OK.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
