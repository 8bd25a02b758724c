/*
 * One player mode screen that sets a custom asset font on its title and, from the layout's button
 * handler, opens planet selection for either the AI mode or the survival mode.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class OnePlayer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oneplayer);
		Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/Dodgv2s.ttf");
		TextView textoGM = (TextView) findViewById(R.id.gameMode);
		textoGM.setTypeface(font1);
	}
	
	public void onButtonClicked(View v) {
		switch (v.getId()) {
		case R.id.IAmodo:
			Intent IAIntent = new Intent(this, PlanetSelectionAI.class); 
			startActivity(IAIntent);
			// Finishing here takes this screen off the back stack, so Back from planet selection
			// skips it.
			finish();
			break;
		case R.id.Survivalmodo:
			Intent SurvivalIntent = new Intent(this, PlanetSelectionSurvival.class); 
			startActivity(SurvivalIntent);
			finish();
			break;
		}
	}
	
}
