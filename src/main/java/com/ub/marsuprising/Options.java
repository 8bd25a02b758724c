/*
 * Options screen that lists seven languages, shows three stored high scores and lets the user
 * reset them. Picking a language sets the default Locale and the resources' configuration, then
 * recreates this screen so its texts reload. Scores come from the same "settings" preferences the
 * main menu uses, read as floats with 0 when absent. On stop it sets result code 0, and the main
 * menu, which started it with request code 0, restarts itself on return.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class Options extends Activity {
	private ListView listView;
	private ArrayList<String> values;
	private ArrayAdapter<String> listLanguage;
	Resources res;
	String language;
	
	private SharedPreferences sharedPreferences;
	private static String POINTS = "puntos";
	private static String POINTS2 = "puntos2";
	private static String POINTS3 = "puntos3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		
		res = getResources();
			
		listView = (ListView) findViewById(R.id.listLanguage);
		
		// Definemos un ArrayList de String
		values = new ArrayList<String>();
		
		// Rellenamos la lista con los idiomas disponibles
		language=res.getString(R.string.english);
		// Order matters: the click listener maps list position to a locale code, so index 0 is
		// English through 6 for Portuguese.
		values.add(language);
		language=res.getString(R.string.spanish);
		values.add(language);
		language=res.getString(R.string.catalan);
		values.add(language);
		language=res.getString(R.string.aleman);
		values.add(language);
		language=res.getString(R.string.frances);
		values.add(language);
		language=res.getString(R.string.italian);
		values.add(language);
		language=res.getString(R.string.portuguese);
		values.add(language);
		
		// Usamos un layout custom
		
		// Definimos un Adaptador entre el ListView y la fuente de datos
		listLanguage = new ArrayAdapter<String>(this, 
				R.layout.list_item, android.R.id.text1, values);
			
		// Configuramos el adaptador al ListView
		listView.setAdapter(listLanguage); 
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Obtenemos la sharedPreferences
	    sharedPreferences = 
	    	            getSharedPreferences("settings", MODE_MULTI_PROCESS);
	    float points1 = sharedPreferences.getFloat(POINTS, 0);
	    float points2 = sharedPreferences.getFloat(POINTS2, 0);
	    float points3 = sharedPreferences.getFloat(POINTS3, 0);
		
		TextView score1 = (TextView) findViewById(R.id.highScore1);
		TextView score2 = (TextView) findViewById(R.id.highScore2);
		TextView score3 = (TextView) findViewById(R.id.highScore3);
		Button resetHS = (Button) findViewById(R.id.button1);
		// Concatenating with "" shows the float as Java prints it, for example 0.0 for a missing
		// score.
		score1.setText(""+points1);
		score2.setText(""+points2);
		score3.setText(""+points3);
		// onClick Reset, reseteja les puntuacions
		resetHS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putFloat(POINTS, 0);
				editor.putFloat(POINTS2, 0);
				editor.putFloat(POINTS3, 0);
				editor.commit(); 
				// Matches the text a stored 0 produces on the next load, so the screen looks the
				// same after a restart.
				score1.setText("0.0");
				score2.setText("0.0");
				score3.setText("0.0");
			}});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
            public void onItemClick(AdapterView<?> listview, View v, int position, long id){ 
            
            // English stays the choice if the position falls outside 0 to 6.
            Locale locale = new Locale("en");

            switch (position) {
            case 0: locale = new Locale("en"); break;
            case 1: locale = new Locale("es"); break;
            case 2: locale = new Locale("ca"); break;
            case 3: locale = new Locale("de"); break;
            case 4: locale = new Locale("fr"); break;
            case 5: locale = new Locale("it"); break;
            case 6: locale = new Locale("pt"); break;
            }
            Locale.setDefault(locale); 
            
    		Configuration config = new Configuration();
    		config.locale = locale;
    		// Updating the base context's resources changes later string lookups, but views
    		// already inflated keep their old text, hence the restart below.
    		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            
           //reactivem el main per efectuar el canvi d'idioma des de options de manera correcta        	  
           restartActivity (Options.this);
   
          }
		
        });
		    
	}
	
	protected void onStop(){
		super.onStop();
		// Result code 0 equals RESULT_CANCELED; the main menu checks only the request code, so
		// this value does not change what it does.
		setResult(0);
	}
	
    /**
     * Relaunches this screen with the Intent that opened it after finishing the current instance,
     * so the layout is rebuilt in the new language.
     */
    public void restartActivity(Activity act){
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}

}
