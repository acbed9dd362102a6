/*
 * Shows the app name from resources and the installed version, formatted through the
 * user_about_version string, and returns RESULT_OK when closed. Pressing back instead ends it with
 * the default RESULT_CANCELED.
 */
package com.braletra.smacx.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbevel.bulbul.R;

/**
 * The about screen (started for result 111 from the help center, the settings and My account):
 * the app's name and version. The close button finishes it with RESULT_OK.
 */
public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView tvAppName = (TextView) findViewById(R.id.about_app_name);
		TextView tvAppVersion = (TextView) findViewById(R.id.about_app_version);
		tvAppName.setText(getString(R.string.app_name));
		// If the package lookup fails, the version label keeps its layout text.
		try {
			// Flags 0 fetch only the basic PackageInfo, which already carries versionName.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			tvAppVersion.setText(getString(R.string.user_about_version, pInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.about_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
