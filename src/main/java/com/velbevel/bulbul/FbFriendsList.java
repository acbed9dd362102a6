/*
 * Hosts the fblist layout in a support-library activity; onCreate sets that content view, then
 * gets the support fragment manager and begins a fragment transaction.
 */
package com.velbevel.bulbul;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class  FbFriendsList extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fblist);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		
	}
	
}
