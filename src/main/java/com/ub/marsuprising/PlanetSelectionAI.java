/*
 * Planet selection for the AI mode: tapping Earth or Mars opens a dialog listing the difficulty
 * levels, and picking one starts the splash screen for that planet's AI game. The chosen index
 * travels as an Intent extra under the key constant taken from the matching game class. After
 * starting the splash this screen finishes, so Back does not return to it.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class PlanetSelectionAI extends Activity implements View.OnClickListener {
    private static final String TAG = "MarsUprising";
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planetselection);
		
		Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/Dodgv2s.ttf");
		TextView textoGM = (TextView) findViewById(R.id.seleccionPlanet);
		textoGM.setTypeface(font1);
		
        // Both planet buttons share this Activity as their listener, and onClick tells them apart
        // by view id.
        View earthButton = findViewById(R.id.PlanetaTierra);
        //Listening to button event
        earthButton.setOnClickListener(this);
        
        View marsButton = findViewById(R.id.PlanetaMarte);
        //Listening to button event
        marsButton.setOnClickListener(this);
	}
    
    public void onClick(View v) {
    	switch (v.getId()) {
        	case R.id.PlanetaTierra:
        		openNewGameDialogEarth();
        		break;
        	case R.id.PlanetaMarte:
        		openNewGameDialogMars();
        		break;
    	}
    }
    
    private void openNewGameDialogEarth() {
	       new AlertDialog.Builder(this)
	           .setTitle(R.string.selectionDifficulty)
	           .setItems(R.array.difficulty,
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, 
	                       int which) {
	                       // which is the zero-based index of the tapped item in
	                       // R.array.difficulty, so the first level gives 0.
	                       startGameEarth(which);
	                   }
	               })
	           .show();
	}
	
	private void startGameEarth(int difficulty) {
		// Logs the chosen index at debug level under the MarsUprising tag.
		Log.d(TAG, "clicked on " + difficulty);
	       Intent intent = new Intent(this, SplashIAGameEarth.class);
	       intent.putExtra(IAGameEarth.KEY_DIFFICULTY,
	           difficulty);
	       startActivity(intent);
	       finish();
	}
	
	private void openNewGameDialogMars() {
	       new AlertDialog.Builder(this)
	           .setTitle(R.string.selectionDifficulty)
	           .setItems(R.array.difficulty,
	               new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, 
	                       int which) {
	                       startGameMars(which);
	                   }
	               })
	           .show();
	}
	
	private void startGameMars(int difficulty) {
		Log.d(TAG, "clicked on " + difficulty);
	       Intent intent = new Intent(this, SplashIAGameMars.class);
	       intent.putExtra(IAGameMars.KEY_DIFFICULTY,
	           difficulty);
	       startActivity(intent);
	       finish();
	}
}
