/*
 * Planet selection for survival mode, using the same layout as the AI selection but with no
 * difficulty choice: tapping Earth or Mars directly starts that planet's survival splash screen
 * and finishes this one. The title gets the same custom asset font.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PlanetSelectionSurvival extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planetselection);
		
		Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/Dodgv2s.ttf");
		TextView textoGM = (TextView) findViewById(R.id.seleccionPlanet);
		textoGM.setTypeface(font1);
		
        View earthButton = findViewById(R.id.PlanetaTierra);
        //Listening to button event
        earthButton.setOnClickListener(this);
        
        View marsButton = findViewById(R.id.PlanetaMarte);
        //Listening to button event
        marsButton.setOnClickListener(this);
	}
    
    public void onClick(View v) {
    	// Any id besides the two planet buttons falls through and does nothing.
    	switch (v.getId()) {
        	case R.id.PlanetaTierra:
        		Intent earthIntent = new Intent(this, SplashSurvivalGameEarth.class); 
    			startActivity(earthIntent);
    			finish();
        		break;
        	case R.id.PlanetaMarte:
        		Intent marsIntent = new Intent(this, SplashSurvivalGameMars.class); 
    			startActivity(marsIntent);
    			finish();
        		break;
    	}
    }
}
