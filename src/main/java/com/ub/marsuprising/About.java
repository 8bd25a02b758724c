package com.ub.marsuprising;

import android.app.Activity;
import android.os.Bundle;

/**
 * Screen that only shows the about layout.
 */
public class About extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
