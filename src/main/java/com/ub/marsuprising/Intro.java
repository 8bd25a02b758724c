/*
 * Splash screen that fills a progress bar while a second thread waits five seconds and then opens
 * the main menu. The progress Runnable posts a message every 40 ms and its Handler adds one to
 * myProgress and shows it, so the bar reaches 100 in about four seconds. The lifecycle methods
 * keep active in step with visibility; the splash thread opens the menu only while it is true, and
 * finishes the splash either way.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Intro extends Activity {
	ProgressBar myProgressBar;
	int myProgress;
	boolean active; // Indica si la actividad está activa
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
	    myProgress = 0;
	    active = true; // Se pone activado
	    
	    Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/Dodgv2s.ttf");
		TextView textoGM = (TextView) findViewById(R.id.textView1);
		textoGM.setTypeface(font1);
	    
	    myProgressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
	    // Inicia el thread
	    new Thread(myThread).start();
	    // Sleeps in 100 ms steps until 5000 ms have passed, which is 50 steps.
	    Thread splashThread = new Thread() {
	    	@Override
	        public void run() {
	    		try {                
                    int waited = 0; 
                    // Duración de la splash en milisegundos
                    int splashtime = 5000; 
                    while(waited < splashtime) {
                       sleep(100);
                       waited+=100;
                   	}
               		} catch(InterruptedException e) {
                       // Si se interrumpe se pasa igualmente al bloque finally
               		} finally {
               			// If the user left during the wait, onPause or onStop cleared active, so
               			// no menu is started.
               			if (active) { //Si la actividad está activa...
               				// Carga el main del juego...
               		    	Intent gameIntent = new Intent();
               		    	gameIntent.setClassName("com.ub.marsuprising", 
               		    		"com.ub.marsuprising.MarsUprisingActivity");
               		    	startActivity(gameIntent);
               			}
               		finish(); // Mata la actividad del splash
               		}
               	}
	    };
	    splashThread.start();
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    active = false; // Estado desactivado
	}

	@Override
	public void onStop() {
	    super.onStop();
	    active = false; // Estado desactivado
	}

	@Override
	public void onResume() {
	    super.onResume();
	    active = true; // Estado activado
	}
	
	private Runnable myThread = new Runnable() {
		public void run() {
			while (myProgress < 100) {
				try {
					myHandle.sendMessage(myHandle.obtainMessage());
					Thread.sleep(40);
				} catch (Throwable t) {
				}	
			}
		}
				
		// Created while the Activity is being constructed on the main thread, so handleMessage
		// runs there and may update the progress bar.
		Handler myHandle = new Handler() {
			public void handleMessage(Message msg) {
				myProgress = myProgress + 1;
				myProgressBar.setProgress(myProgress);
			}
		};	
	};
}
