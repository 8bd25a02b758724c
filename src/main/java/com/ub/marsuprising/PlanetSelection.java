/*
 * Planet selection screen that only shows its layout, with no button handling.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.os.Bundle;

public class PlanetSelection extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planetselection);
	}
}
