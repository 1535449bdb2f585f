package com.obnomex.gov;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

/**
 * The base of the app's screens: shows the app's frame (header, side menu and the main layout
 * into which a screen adds its own view).
 */
public class GovActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gov_activity);
	}

	/**
	 * Marks the side menu button of the current screen as selected.
	 */
	protected void setMyBtnSelected(Button myBtn) {
		myBtn.setSelected(true);
	}
}
