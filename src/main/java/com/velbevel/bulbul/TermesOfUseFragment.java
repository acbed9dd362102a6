/*
 * A static screen: the layout is inflated, the terms text is set from a string resource, and the
 * back button pops the host's back stack. The pop only returns to the previous screen if the
 * transaction that showed this fragment was added to the back stack.
 */
package com.velbevel.bulbul;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the terms of use from the string resource. Back pops this screen off the back stack of
 * its host.
 */
public class TermesOfUseFragment extends Fragment {

	private View rootView;

	public TermesOfUseFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// layout's root.
		rootView = inflater.inflate(R.layout.fragment_termes_of_use, null);

		TextView termsText = (TextView) rootView.findViewById(R.id.txt_termes_of_use);
		termsText.setText(getResources().getString(R.string.termes_of_use_text));

		Button back = (Button) rootView.findViewById(R.id.btn_termes_of_use_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getFragmentManager() != null) {
					getFragmentManager().popBackStack();
				}
			}
		});
		return rootView;
	}

}
