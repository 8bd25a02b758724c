/*
 * Help menu screen whose buttons, wired from the layout to onButtonClicked, open the instructions
 * screen or the about screen; any other id does nothing.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
	
	public void onButtonClicked(View v) {
		switch (v.getId()) {
		case R.id.Instruccions:
			Intent instruccionsIntent = new Intent(this, Instruccions.class); 
			startActivity(instruccionsIntent);
			break;		
		case R.id.About:
			Intent aboutIntent = new Intent(this, About.class); 
			startActivity(aboutIntent);
			break;		
		}
	}
}
