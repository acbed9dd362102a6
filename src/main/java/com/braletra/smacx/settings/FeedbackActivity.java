/*
 * Checks the typed text, then builds an ACTION_SENDTO mailto intent with a subject and the text
 * and shows a chooser. Blank input only shows a toast and keeps the screen open.
 */
package com.braletra.smacx.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velbevel.bulbul.R;
import com.braletra.smacx.logging.Logger;

/**
 * The feedback form (started for result 111 from the rate dialog and the settings): the typed
 * text goes out by e-mail, and the screen closes with RESULT_OK once it is handed on.
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		final EditText etFeedback = (EditText) findViewById(R.id.feedback_text_input);
		Button btnSend = (Button) findViewById(R.id.feedback_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etFeedback.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(FeedbackActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto
				// links.
				Intent mail = new Intent(Intent.ACTION_SENDTO,
						Uri.parse("mailto:" + getString(R.string.feedback_email)));
				mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
				mail.putExtra(Intent.EXTRA_TEXT, text);
				try {
					// RESULT_OK and finish follow only when startActivity returns, so a failure to
					// start keeps the form and its text for another try.
					startActivity(Intent.createChooser(mail, getString(R.string.feedback_send)));
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					Logger.logStackTrace(e);
					Toast.makeText(FeedbackActivity.this, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
