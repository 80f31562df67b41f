/*
 * Runs the game's single Android activity, wiring startup, the save file and controller input to
 * static game state. onCreate installs a crash printer, stores itself statically, polls the store
 * for purchases, keeps the screen on, starts sound and the controller API, goes full screen and
 * sets an ExtGLSurfaceView as content. It then fills both GameData.players slots, starts the
 * Network, reads DATA.txt, and reports online status when a saved username exists. WriteFile writes
 * DATA.txt in the same layout. onKeyUp turns controller buttons into OpenGLRenderer messages or
 * game-state changes. onStop and onDestroy both release sound and store and finish the activity.
 */
package alriTec.ChemPop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tv.ouya.console.api.OuyaController;

public class ChemPopActivity extends Activity
{
	/**
	 * Both statics are set in onCreate, so getContext and GetChemPop return null before that runs.
	 */
	private static ChemPopActivity THIS;
	private static Context mContext;
	public static Network network;
	public static EditText searchBox;
	public static Context getContext() { return mContext; }
	public static ChemPopActivity GetChemPop() { return THIS; }
	public static Network getNetwork() { return network; }
	
	private static final String[] facebookPERMS = new String[] {"friends"};
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		SoundManager.get().Destroy();
		OUYA_Store.Destroy();
		finish();
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Repeats the onDestroy teardown, so leaving the app ends the activity instead of keeping
		// it paused.
		SoundManager.get().Destroy();
		OUYA_Store.Destroy();
		finish();
	}
	
	
	@Override
	public void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Prints the thread name, the exception and its trace, then hands it on to the handler it
		// replaced, which ends the process.
		final Thread.UncaughtExceptionHandler replaced = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {        

                System.out.println("You crashed thread " + thread.getName());
                System.out.println("Exception was: " + ex.toString());
                ex.printStackTrace();
                if (replaced != null)
                	replaced.uncaughtException(thread, ex);
            }
        });
		
		mContext = this;
		THIS = this;
		
        OUYA_Store.Init();
        
        //Try twice to retrieve the purchases, stopping once the full copy is confirmed
        for ( int i = 2; i > 0; i-- )
        {
	        // Each pass requests purchases and then sleeps 2 s before checking; a result of 1 ends
	        // the loop early, so this blocks the UI thread for 2 or 4 seconds.
	        OUYA_Store.RetrievePurchases();
	        try { Thread.sleep(2000); }catch(Exception e){}
        
	        if ( OUYA_Store.IsPurchasedCopy() == 1 )
     	    	break;
        }
        
        //Keeps the app from going to sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
        
        //Initializes the controller
        OuyaController.init(this);
        
		super.onCreate(savedInstanceState);

		
		//Initialize sounds
		SoundManager.get().initSounds(mContext); 
		// Lets the hardware volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Force the screen to be full screen
		goFullScreen();
		
		//Start the ExtGLSurfaceView
		ExtGLSurfaceView g = new ExtGLSurfaceView(this);
		// goFullScreen runs before this because requestWindowFeature must be called before
		// setContentView, or Android throws.
		setContentView(g);
		
		//Create 2 player objects
		GameData.players[0] = new Player();
		// These must exist before the save-file read below, which adds friends to players[0].
		GameData.players[1] = new Player();
		
		//Instantiate the Network and try to connect to the server
		network = new Network();
		network.Start();
	
		//Attempt to read in from the save file
		try {
			String path = "DATA.txt";
			
			// A missing file throws here; the empty catch leaves the GameData defaults in place.
			FileInputStream in = this.openFileInput(path);
			
			String temp = new String();
			
			// First byte is the name length; each following byte is appended to myUserName as one
			// char.
			int nameLength = in.read();
			for ( int i = 0; i < nameLength; i++ )
			{
				int tempChar = in.read();
				GameData.myUserName += (char) tempChar;
			}
			
			//Circumvent the need for a String, just use char's 
			char level = (char) in.read(); 
			// The level is one base-36 digit, so '7' becomes level 7 and 'a' level 10; any other
			// char or end of file makes parseInt throw and ends the read.
			temp = temp + level;
			
			GameData.level = Integer.parseInt(temp, Character.MAX_RADIX);
			
			level = (char) in.read();
			
			// Compares with byte value 0, not the character '0', matching the 0 or 1 byte
			// WriteFile stores.
			if ( level == 0 )
				GameData.hasPlayedTutorial = false;
			else
				GameData.hasPlayedTutorial =  true;
				
			char numFriendsDigit = (char)in.read();
			// The friend count and each name length are single base-36 digits, so this format holds
			// up to 35 friends of up to 35 chars each.
			int numFriends = Integer.parseInt(numFriendsDigit+"", Character.MAX_RADIX);
			
			for ( int i = 0; i < numFriends; i++ )
			{
				char nameLengthDigit = (char)in.read();
				
				int lengthOfName = Integer.parseInt(nameLengthDigit+"", Character.MAX_RADIX);
				
				String tempName = "";
				
				for ( int j = 0; j < lengthOfName; j++ )
					tempName += (char) in.read();
				
				//Add this friend to the friends list of player 1 (which is this guys username)
				GameData.players[0].friendsList.add ( new PlayerFriend( tempName ) );
			}
			
			char enabledOnline = (char) in.read();
			
			if ( enabledOnline == 0 )
				GameData.hasVisitedMultiplayer = false;
			else
				GameData.hasVisitedMultiplayer =  true;
			
			// Skipped when any earlier step throws, and fields read before the failure keep their
			// new values.
			in.close();
		}
		catch (Exception e)
		{
			
		}
		
		//Tell the database that this player is currently available to play in multiplayer
		//That is, this will set his login status to true
		if ( GameData.myUserName.length() != 0 )
		{
			// Sends NAME and STATUS "1" through Database; skipped entirely when myUserName is
			// empty.
			Database d = new Database("http://games.example/Scripts/bioblocks_change_status.php");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
			nameValuePairs.add(new BasicNameValuePair("STATUS", "1"));
			
			d.ExecuteQuery( nameValuePairs );
		}
		
		System.out.println("1**********************");
	}
	
	public void AuthorizeFacebook()
	{
	}
	
	
	public void goFullScreen()
	{
		// Must run before setContentView; onCreate keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
	
	public void WriteFile()
	{
		try
		{
			//Create or overwrite the save file
			String FILENAME = "DATA.txt";
			// MODE_PRIVATE replaces any existing DATA.txt; the field order must match the read in
			// onCreate exactly.
			FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
			//Output the length of this players current username
			char tempChar = (char) GameData.myUserName.length();
			// write(int) keeps only the low 8 bits, so a length above 255 or a char above 0xFF
			// loses its high bits.
			fos.write(tempChar);
			
			//Output the full name of this user
			for (int i = 0; i < GameData.myUserName.length(); i++ )
				fos.write(GameData.myUserName.charAt(i));
			
			//Write the players current level to the file
			// Written as one base-36 digit, 0 to 9 as before and then a to z for 10 to 35.
			String tempS = Integer.toString(GameData.level, Character.MAX_RADIX);
			
			fos.write(tempS.getBytes(), 0, 1);
			
			if ( GameData.hasPlayedTutorial )
				tempChar = 1;
			else
				tempChar = 0;
			
			// Stored as byte 0 or 1, which onCreate tests against 0.
			fos.write( tempChar );
			
			Vector<PlayerFriend> friends = GameData.players[0].friendsList;
			
			// Written as one digit, like the level.
			tempS = Integer.toString(friends.size(), Character.MAX_RADIX);
			
			fos.write(tempS.getBytes(), 0, 1);
			
			for ( int i = 0; i < friends.size(); i++ )
			{
				int length = friends.get(i).name.length();
				// Each name length is also one digit, before the name's chars follow.
				tempS = Integer.toString(length, Character.MAX_RADIX);
				
				fos.write(tempS.getBytes(), 0, 1);
				
				for ( int j = 0; j < length; j++ )
					fos.write(friends.get(i).name.charAt(j));
			}
			
			if ( GameData.hasVisitedMultiplayer )
				tempChar = 1;
			else
				tempChar = 0;
			
			//Has the player had chance to visit multiplayer?
			fos.write( tempChar );
			
			fos.close();
		}
		catch(Exception e)
		{
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		
		// Returning true consumes every key press, the Back key included; the volume keys go on to
		// the window, which sets the music volume.
		return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		super.onKeyUp(keyCode, event);
		// The controller API maps the input device to a player number, which goes with every
		// renderer message below.
		int player = OuyaController.getPlayerNumByDeviceId(event.getDeviceId());
		
		if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
		{
			OpenGLRenderer.mInstance.newMessage(OpenGLRenderer.RIGHT_SWIPE, player, keyCode);
		}
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
		{
			OpenGLRenderer.mInstance.newMessage(OpenGLRenderer.LEFT_SWIPE, player, keyCode);
		}
		else if ( keyCode == KeyEvent.KEYCODE_BUTTON_A )
		{
			OpenGLRenderer.mInstance.newMessage(OpenGLRenderer.MOUSE_UP, player, keyCode);
		}
		else if ( keyCode == KeyEvent.KEYCODE_BUTTON_B )
		{
			OpenGLRenderer.mInstance.newMessage(-1, player, keyCode);
		}
		else if ( keyCode == KeyEvent.KEYCODE_MENU )
		{
			// Menu pauses a running game; while paused it sends the same -1 message as button B;
			// in any other state it returns to the main menu.
			if ( GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME  || GameState.gamestate == GameState.STATE_IN_GAME || GameState.gamestate == GameState.STATE_IN_GAME_ONLINE )
				Gameplay.ChangeGameState( GameState.STATE_PAUSED );
			else if ( GameState.gamestate == GameState.STATE_PAUSED )
			{
				OpenGLRenderer.mInstance.newMessage(-1, player, keyCode);
			}
			else
				Gameplay.ChangeGameState( GameState.STATE_MENU );
		}
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_DOWN )
		{
			OpenGLRenderer.mInstance.newMessage(OpenGLRenderer.DOWN_SWIPE, player, keyCode);
		}
		else if ( keyCode == KeyEvent.KEYCODE_DPAD_UP )
		{
			OpenGLRenderer.mInstance.newMessage(-666, player, keyCode);
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
}
