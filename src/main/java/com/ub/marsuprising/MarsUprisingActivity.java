/*
 * Main menu that, on each creation, turns the phone's ringer mode into a music on or off setting,
 * saves it in the "settings" preferences and sets the music stream volume from it. Its buttons
 * open the one player screen, a two player dialog, options or help. Options is started with
 * request code 0 so that returning from it recreates this menu, letting a language chosen there
 * show in its texts.
 */
package com.ub.marsuprising;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

public class MarsUprisingActivity extends Activity {
   
   private static String MUSIC = "music";
   private static String INITIALIZED = "initialized";
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main);

      AudioManager audioMan = (AudioManager) 
         this.getSystemService(AUDIO_SERVICE);
      SharedPreferences sharedPreferences = getSharedPreferences("settings",MODE_PRIVATE);

      //int check for music detection of the device
      boolean mode = true;
      int ringerMode = audioMan.getRingerMode();
      // Silent and vibrate turn music off and normal turns it on; any other value keeps the
      // default of true.
      switch (ringerMode) {
         case AudioManager.RINGER_MODE_SILENT:
            mode = false;
            break;
         case AudioManager.RINGER_MODE_VIBRATE:
            mode = false;
            break;
         case AudioManager.RINGER_MODE_NORMAL:
            mode = true;
            break;
      }
      
      //store the mode check into sharedPreference file
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putBoolean(MUSIC, mode);
      editor.commit();
      
      //get stored preference and set volume on the mixer
      //according to the user preference
      boolean musicBool = sharedPreferences.getBoolean(MUSIC, false);
      if( musicBool ) {
         // Music on uses a third of the stream maximum with integer division: a maximum of 15
         // gives 5.
         audioMan.setStreamVolume( AudioManager.STREAM_MUSIC,
               audioMan.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/3, 0);
      } else {
         audioMan.setStreamVolume( AudioManager.STREAM_MUSIC, 0, 0);
      }
      
      // Marks the first launch once; later launches find the flag already true and skip the write.
      boolean initialized = sharedPreferences.getBoolean(INITIALIZED, false);
      if( !initialized ) {
         editor.putBoolean(INITIALIZED, true);
         editor.commit();      	
      }
   }
   
   // controlem qualsevol moviment del botó en la pantalla   
   public void onButtonClicked(View v) {
	   switch(v.getId()) {
	   case R.id.unJugador:
		   Intent onePlayerIntent = new Intent(this, OnePlayer.class); 
		   startActivity(onePlayerIntent);
		   break;
	   case R.id.dosJugadores:
		   Dialog ventana = new Dialog(this);
		   ventana.setContentView(R.layout.twoplayers);
		   ventana.setTitle(R.string.twoPlayers);
		   ventana.show();
		   break;
	   case R.id.opciones:
		   Intent optionsIntent = new Intent(this, Options.class); 
		   startActivityForResult(optionsIntent, 0);
		   break;
	   case R.id.ayuda:
		   Intent helpIntent = new Intent(this, Help.class); 
		   startActivity(helpIntent);
		   break;
	   }
   }
   
   protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
	   super.onActivityResult(requestCode, resultCode, intent);
	   // Request code 0 is the one used for Options, so any return from it restarts this menu
	   // whatever the result code.
	   switch(requestCode) {
	   case 0: 
           //reactivem el main per efectuar el canvi d'idioma des de options de manera correcta        	  
      	   restartActivity (this);
           break;
	   }
   }
   
   public void restartActivity(Activity act){
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}
   
}
