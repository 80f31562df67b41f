/*
 * Drives the whole game from the GL thread. onDrawFrame times each frame, updates GameState and
 * refreshes friend status every 10 seconds. It then checks GameState.gamestate and either runs a
 * match (UpdateChemPop followed by DrawChemPop) or draws a menu, keyboard, lobby, intro or dialog
 * screen. Controller input arrives separately through newMessage, which binds controller ids to
 * player slots 0 and 1 and passes the key to a handler for the current state. Nearly all state is
 * static and shared by these paths: the two 12x6 boards in p_Board, each side's active pair,
 * falling and exploding block lists, power drops, previews and timers. InitBoard must build the
 * boards before any update or draw reads them, and positions are written for a 960x540 layout and
 * scaled to the window by translateCoordinatesX and translateCoordinatesY.
 */
package alriTec.ChemPop;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Keeps almost all game state in static fields, so it is reached through the class rather than the
 * instance. The constructor records the one instance in mInstance, and newMessage checks that
 * before routing input. GLSurfaceView calls the three Renderer callbacks on its GL thread:
 * onSurfaceCreated once, onSurfaceChanged on resize, and onDrawFrame every frame.
 */
public class OpenGLRenderer 
implements GLSurfaceView.Renderer{

	/**
	 * Set by the constructor; newMessage does nothing while this is still null.
	 */
	public static OpenGLRenderer mInstance = null;

	/**
	 * Nanosecond timestamp of the previous frame. onSurfaceCreated seeds it so the first
	 * onDrawFrame delta is measured from surface creation rather than from zero.
	 */
	private long mLastTime;
	
	/**
	 * Frames per second derived from the last delta, using integer division of one billion
	 * nanoseconds, e.g. a 16,000,000 ns frame gives 62. It is set to 1 when the delta is 1 ns or
	 * less.
	 */
	public static long mFPS;
	/**
	 * Real seconds between frames, capped so that any step above 0.2 s becomes 0.1 s.
	 * GameState.Update, the friend and heartbeat timers, the lobby countdown, boss dialogue and
	 * the tutorial run on this value, so they keep advancing while gameplay is paused.
	 */
	public static double mTimeStep;
	/**
	 * Gameplay seconds for this frame. It equals mTimeStep except while mPaused is set or the
	 * state is STATE_PAUSED, when it is 0, so falling, flashing, freezing, AI timers and
	 * explosions stand still.
	 */
	public static double mGameTimeStep;
 
	/**
	 * While true, onDrawFrame forces mGameTimeStep to 0; DrawChemPop sets it on the online winner
	 * screen.
	 */
	public static boolean mPaused = false;
	
	/**
	 * Window size in pixels, first taken from the display metrics in the constructor and then
	 * replaced by onSurfaceChanged. Both are divisors in the translate functions and the ortho
	 * projection in GLSetup.
	 */
	public static int mWindowHeight;
	public static int mWindowWidth;
	
	/**
	 * Size of the layout every hard-coded position is written for; translateCoordinatesX/Y divide
	 * by these over the window size.
	 */
	public static float mDimensionHeight = 540.0f;
	public static float mDimensionWidth = 960.0f;
	
	/**
	 * Highlighted main menu entry: 0 single player, 1 multiplayer, 2 tutorial. MainMenuMessage
	 * keeps it within 0..2, and DrawMainMenu enlarges the matching icon.
	 */
	public static int hackMainMenuSelection = 0;
	/**
	 * Highlighted pre-multiplayer entry: 0 split screen, 1 online. PreMultiPlayerMenuMessage keeps
	 * it within 0..1.
	 */
	public static int hackMultiplayMenuSelection = 0;
	
	/**
	 * Controller ids bound to player slots 0 and 1, with -1 meaning the slot is free; newMessage
	 * fills them.
	 */
	public static int[] playerControllers = new int[2];
	/**
	 * Accumulates real time and wraps back to 0 once it passes 20 seconds.
	 */
	private static double onlineHeartbeatToServer = 0.0f;
	/**
	 * Accumulates real time; each time it passes 10 seconds, onDrawFrame resets it and queries
	 * every friend's status.
	 */
	private static double timeToQueryFriensList = 0.0f;
	
	/**
	 * Message codes given to newMessage. InGameMessage treats MOUSE_UP as rotate, DOWN_SWIPE as
	 * fast drop, and LEFT_SWIPE and RIGHT_SWIPE as one-column moves.
	 */
	public static int MOUSE_UP = 1;
	public static int DOWN_SWIPE = 2;
	public static int RIGHT_SWIPE = 3;
	public static int LEFT_SWIPE = 4;
	public static int USE_POWERUP = 5;
	
	/**
	 * Cleared whenever UpdateChemPop spawns a power drop.
	 */
	public boolean spawnDropPowerup = false;
	
	/**
	 * Reads the display's pixel size so coordinate translation works before the surface reports
	 * its own size, and frees both controller slots. It also installs a process-wide default
	 * uncaught exception handler that prints the crash and then chains to the handler that was
	 * there before.
	 */
	OpenGLRenderer()
	{
		mInstance = this;
		// The metrics come from the default display, through the WindowManager obtained from
		// ChemPopActivity's context.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) ChemPopActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		mWindowWidth = dm.widthPixels;
		
		mWindowHeight = dm.heightPixels;
		
		// -1 marks a free slot, so newMessage binds the first controller it hears to slot 0.
		playerControllers[0] = -1;
		playerControllers[1] = -1;
		
		//log uncaught exceptions, then hand them on to the handler this one replaces
		final Thread.UncaughtExceptionHandler replaced = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler covers every thread that has no handler of its own, not only the GL
		// thread. Keeping the previous one in replaced lets the normal crash path still run
		// afterwards.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				System.out.println("You crashed thread " + t.getName());
				System.out.println("Exception was: " + ex.toString());
				ex.printStackTrace();
				// Chaining happens only when a previous handler existed; otherwise nothing more
				// runs after the stack trace is printed.
				if (replaced != null)
					replaced.uncaughtException(t, ex);
			}
		}
		);
	}
 
	/**
	 * Changes v in place and returns the same object, so a caller passing a shared Vec2 sees it
	 * altered. On a 1920x1080 window, (147, 467) becomes (294, 934).
	 */
	public Vec2 translateCoordinates(Vec2 v)
	{
		//scale from the 960x540 design space to the window size
		v.x = translateCoordinatesX(v.x);
		v.y = translateCoordinatesY(v.y);
		
		return v;
	}
	
	public static float translateCoordinatesX(float x)
	{
		// Divides by the layout-to-window ratio. On a 1280-pixel-wide window, 480 becomes 480 /
		// (960 / 1280) = 640. The ratio is float division because mDimensionWidth is a float.
		return x / (OpenGLRenderer.mDimensionWidth / OpenGLRenderer.mWindowWidth);
	}
	
	public static float translateCoordinatesY(float y)
	{
		// Same scaling for y: on a 720-pixel-tall window, 270 becomes 270 / (540 / 720) = 360.
		return y / (OpenGLRenderer.mDimensionHeight / OpenGLRenderer.mWindowHeight);
	}

	/**
	 * Fills both preview slots in nextColors with colors 0..4 for the next pair. In the tutorial
	 * it draws from RandNumbers' static sequence. It switches back to the random sequence in every
	 * case, so the shared generator is not left on the static one.
	 */
	public static void pickNextColors()
	{
		if(GameState.gamestate == GameState.STATE_TUTORIAL)
		{
			RandNumbers.get().useStaticSequence();
		}
		else
		{
			RandNumbers.get().useRandomSequence();
		}
		// Java's % keeps the sign of the dividend, so nextInt() % 5 lies in -4..4. For example, -7
		// % 5 gives -2, and the negation below turns it into 2.
		nextColors[0] = RandNumbers.get().nextInt() % 5;
		
		if(nextColors[0] < 0)
			nextColors[0] = nextColors[0] * -1;
		
		nextColors[1] =  RandNumbers.get().nextInt() % 5;
		
		if(nextColors[1] < 0)
			nextColors[1] = nextColors[1] * -1;
		
		RandNumbers.get().useRandomSequence();
	}
	
	/**
	 * Applies one gameplay input to slot 0's dropPiece1/dropPiece2 or slot 1's enemyDropPieces; a
	 * player value other than 0 or 1 changes nothing. In the tutorial, any input marks the text as
	 * dismissed once it has been shown for more than 3 seconds.
	 */
	private void InGameMessage(int message, int player, int actualOuyaButton)
	{
		if (GameState.gamestate == GameState.STATE_TUTORIAL)
		{
			if (Tutorial.displayTimer > 3.0f)
			{
				Tutorial.userDismiss = true;
			}
		}
		// A fast drop only raises the side's drop speed to a translated 400 units per second.
		// UpdateChemPop sets it back to a translated 50 when that side's next pair spawns.
		if (message == DOWN_SWIPE)
		{
			if (player == 0)
			{
				//player 1 dropping block down fast
				OpenGLRenderer.dropSpeed = translateCoordinatesY(400.0f);
			}
			else if (player == 1)
			{
				//player2 dropping block down fast
				OpenGLRenderer.enemyDropSpeed = translateCoordinatesY(400.0f);
			}
		}else{
			// Moves pass -1 or 1 as the column step and the player index as the last argument.
			if (message == LEFT_SWIPE)
			{
				if (player == 0)
				{
					//player 1 moving block to left
					Gameplay.moveDropPieces(OpenGLRenderer.dropPiece1, OpenGLRenderer.dropPiece2,-1,0);
				}
				else if (player == 1)
				{
					//player 2 moving block to left
					Gameplay.moveDropPieces(OpenGLRenderer.enemyDropPieces[0], OpenGLRenderer.enemyDropPieces[1],-1,1);
				}
			}
			if (message == RIGHT_SWIPE)
			{
				if (player == 0)
				{
					//player 1 moving block to right
					Gameplay.moveDropPieces(OpenGLRenderer.dropPiece1, OpenGLRenderer.dropPiece2,1,0);
				}
				else if (player == 1)
				{
					//player 2 moving block to right
					Gameplay.moveDropPieces(OpenGLRenderer.enemyDropPieces[0], OpenGLRenderer.enemyDropPieces[1],1,1);
				}
			}
			// The rotate sound plays even when no pair is active, because the null checks come
			// after it.
			if (message == MOUSE_UP)
			{
				SoundManager.get().playSound("sound_rotate", 0);
				if (player == 0)
				{
					//player 1 is flipping the block
					if (OpenGLRenderer.dropPiece2 != null && OpenGLRenderer.dropPiece1 != null){
					Gameplay.RotateBlocks(OpenGLRenderer.dropPiece1, OpenGLRenderer.dropPiece2,0);
					}
				}
				else if (player == 1)
				{
					if (OpenGLRenderer.enemyDropPieces[0] != null && OpenGLRenderer.enemyDropPieces[1] != null)
					{
						//player 2 is flipping the block
						Gameplay.RotateBlocks(OpenGLRenderer.enemyDropPieces[0], OpenGLRenderer.enemyDropPieces[1],1);
					}
				}
			}
		}
	}
	
	private void MainMenuMessage(int message, int player, int actualOuyaButton)
	{
		if(actualOuyaButton == KeyEvent.KEYCODE_BUTTON_A)
		{
			// Selection 2 starts the tutorial from a Gameplay.Reset state, then flags the boss for
			// loading and clears Tutorial's mInitialized.
			if (hackMainMenuSelection == 2)
			{
				//Tutorial
				Gameplay.Reset();
				Gameplay.ChangeGameState(GameState.STATE_TUTORIAL);
				
				//Reset Boss
				OpenGLRenderer.mustLoadBoss = true;
				
				//Ensure Tutorial updates
				Tutorial tut = Tutorial.get();
				tut.mInitialized = false;
				
			}else if(hackMainMenuSelection == 1)
			{
				//Multiplayer
				Gameplay.Reset();
				// Split screen needs IsPurchasedCopy() to return 1. Otherwise the purchase state
				// is entered, and onDrawFrame and PurchaseMenuMessage leave it for
				// previousGameState once the check passes.
				if (OUYA_Store.IsPurchasedCopy() == 1)
				{
					Gameplay.ChangeGameState(GameState.STATE_TWO_PLAYER_GAME);
				}
				else
				{
					Gameplay.ChangeGameState(GameState.STATE_PURCHASE_FULL_GAME);
				}
			}else if(hackMainMenuSelection == 0)
			{
				//Single Player
				Gameplay.ChangeGameState(GameState.STATE_CHOOSE_LEVEL);
			}
		}else if(actualOuyaButton == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			//go down
			if (hackMainMenuSelection < 2)
			{
				// The bounds 0 and 2 match the three entries, and the highlight does not wrap at
				// either end.
				SoundManager.get().playSound("sound_rotate", 0);
				hackMainMenuSelection++;
			}
		}else if(actualOuyaButton == KeyEvent.KEYCODE_DPAD_UP)
		{
			//go up
			if (hackMainMenuSelection > 0)
			{
				SoundManager.get().playSound("sound_rotate", 0);
				hackMainMenuSelection--;
			}
		}
	}

	/**
	 * Entry point for controller input. It binds the controller id to a player slot, then routes
	 * by GameState.gamestate. Menu, purchase, pause and keyboard handlers always receive player 0;
	 * only the in-game states use the mapped slot.
	 */
	public void newMessage(int message, int player, int actualOuyaButton)
	{
		//map controller ids to player slots
		if (OpenGLRenderer.playerControllers[0] == -1)
		{
			OpenGLRenderer.playerControllers[0] = player;
		}else
		{
			OpenGLRenderer.playerControllers[1] = player;
		}
		
		// The id was just written to a slot, so it always matches one of them, and slot 0 wins
		// when both hold it.
		if (player == OpenGLRenderer.playerControllers[0])
		{
			player = 0;
		}else if(player == OpenGLRenderer.playerControllers[1])
		{
			player = 1;
		}
		
		// Input that arrives before the renderer is constructed is dropped.
		if(OpenGLRenderer.mInstance != null)
		{
			if(GameState.gamestate == GameState.STATE_PAUSED)
			{
				this.PauseMenuMessage(message, 0, actualOuyaButton);
			}
			else if(GameState.gamestate == GameState.STATE_PURCHASE_FULL_GAME)
			{
				this.PurchaseMenuMessage(message, 0, actualOuyaButton);
			}
			else if(GameState.gamestate == GameState.STATE_MENU_MULTIPLAYER)
			{
				this.MultiPlayerMenuMessage(message, 0.0f, actualOuyaButton);
			}
			else if(GameState.gamestate == GameState.STATE_MENU_PREMULTIPLAYER)
			{
				this.PreMultiPlayerMenuMessage(message, 0, actualOuyaButton);
			}
			else if(GameState.gamestate == GameState.STATE_MENU)
			{
				this.MainMenuMessage(message, 0, actualOuyaButton);
			}
			else if (GameState.gamestate == GameState.STATE_IN_GAME_ONLINE ||
				GameState.gamestate == GameState.STATE_IN_GAME || 
				GameState.gamestate == GameState.STATE_TUTORIAL || 
				GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME)
			{
				this.InGameMessage(message, player, actualOuyaButton);
			}
			else if(GameState.gamestate == GameState.STATE_CONNECTION_ONLINE_FAIL)
			{
				//no input handled here
			}
			else if(GameState.gamestate == GameState.PASSWORD)
			{
				//Go to main menu
				Gameplay.ChangeGameState(GameState.STATE_MENU);
			}
			else if (GameState.gamestate == GameState.STATE_INPUT_USERNAME)
			{
				// KeyboardPress returns null until the OK button is hit. Any non-null value,
				// including an empty one, is accepted here as the user name.
				String value = this.KeyboardPress(message, 0.0f, actualOuyaButton);
				if (value != null)
				{
					// The name is stored, the state is set directly instead of through
					// Gameplay.ChangeGameState, and the save file is written before any network
					// work starts.
					GameData.myUserName = value;
					GameState.gamestate = GameState.STATE_MENU_PREMULTIPLAYER;
					ChemPopActivity.GetChemPop().WriteFile();
					
					//connect to main server
					ChemPopActivity.getNetwork().ConnectToMainServers(GameData.ServerAddress("203.0.113.10"));
					ChemPopActivity.getNetwork().ConnectToMainServers(GameData.MAIN_SERVER_IP);
					
					// Reports status 1 for this name through the Database helper; the reply text
					// is not examined.
					Database db = new Database("http://scores.example/Scripts/bioblocks_change_status.php");
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
					nameValuePairs.add(new BasicNameValuePair("STATUS","1"));
					db.ExecuteQuery(nameValuePairs);
				}
			}
			else if(GameState.gamestate == GameState.STATE_INPUT_FRIEND)
			{
				// A friend needs a non-empty name. The friend is added and saved before the server
				// is asked for its state, so it stays in the list whatever the query returns.
				String value = this.KeyboardPress(message, 0.0f, actualOuyaButton);
				if (value != null && value.length() > 0)
				{
					PlayerFriend newFriend = new PlayerFriend(value);
					GameData.players[0].friendsList.add(newFriend);
					Gameplay.ChangeGameState(GameState.STATE_MENU_PREMULTIPLAYER);
					ChemPopActivity.GetChemPop().WriteFile();
					
					//query friend status from server
					Database db = new Database("http://scores.example/Scripts/bioblocks_findfriend.php");
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
					nameValuePairs.add(new BasicNameValuePair("FRIEND",value));
					// A reply of the form SUCCESS,n sets the friend's state to n, e.g. SUCCESS,4
					// gives 4. DrawMultiplayerMenu shows states 0, 1 and 4 with their own icons
					// and treats any other value as offline.
					String result = db.ExecuteQuery(nameValuePairs);
					if (result.length() > 0)
					{
						String[] tokenList = result.split(",");
						if (tokenList[0].equals("SUCCESS") && tokenList.length > 1)
						{
							newFriend.state = Integer.parseInt(tokenList[1]);
						}
					}
				}
			}
			else if(GameState.gamestate == GameState.STATE_CHOOSE_LEVEL)
			{
				// The boss flag is set after every key handled in level selection, not only after
				// A.
				this.ChooseLevel(message, 0, actualOuyaButton);
				OpenGLRenderer.mustLoadBoss = true;
			}
			else if(GameState.gamestate == GameState.STATE_SINGLEPLAYER_LOSE)
			{
				//clicked screen to try again with boss
				BossDialogue.get().resetAll();
				// Any input on the lose screen resets the boss dialogue and returns to level
				// selection.
				Gameplay.ChangeGameState(GameState.STATE_CHOOSE_LEVEL);
			}
		}
	}


	/**
	 * Selected level 0..4. ChooseLevel keeps it in range and below GameData.level, and DrawChemPop
	 * adds it to the first boss background and board resource ids.
	 */
	public static int currentLevel = 0;
	
	/**
	 * Hit boxes built by InitBoard in window pixels; DrawMainMenu draws the menu icons at their
	 * pos.
	 */
	private static Button rightButton = null;
	private static Button leftButton = null;
	private static Button singlePlayButton = null;
	private static Button multiPlayButton = null;
	private static Button tutorialButton = null;
	private static Button usePowerUp = null;
	
	/**
	 * Seconds left on the intro screen (state -1). It counts down with mGameTimeStep and switches
	 * to the main menu once it goes below 0.
	 */
	private static double IntroAnimTimer = 4.0f;
	/**
	 * Game-time accumulator for position updates. A packet goes to the opponent each time it
	 * passes 0.2 s, so about five per second.
	 */
	private static double networkTimeUpdates = 0.0f;
	/**
	 * Game-time accumulator for the full board sync, which is sent each time it passes 5 s.
	 */
	private static double timeTillSyncBoard = 0.0f;
	
	/**
	 * Advances one frame of a match in a fixed order: Gameplay and AI, online sends and receives,
	 * power drop spawns, sprite animation, combo detection and garbage, gravity for unsupported
	 * blocks, new pairs, falling blocks, dropped pieces, then power drops. Every movement is
	 * scaled by mGameTimeStep, so a paused frame moves nothing.
	 */
	private void UpdateChemPop()
	{
		ErrorLog.Print("UpdateChemPop","Start");
		Gameplay.Update(mGameTimeStep);
		ErrorLog.Print("UpdateChemPop","GameplayUpdate");
		if(GameState.gamestate == GameState.STATE_IN_GAME || GameState.gamestate == GameState.STATE_TUTORIAL)
		{
			//compute single player human/ bio logic 
			if(AI.currDecisionTimer <= 0.0f && !AI.computed_AI_already)
			{
				// The AI decides once per enemy pair. When the timer reaches 0 and no decision is
				// stored, ComputeAI runs and the timer restarts. Until then the timer counts down,
				// and afterwards the stored decision is played out each frame. computed_AI_already
				// is cleared further down when a new enemy pair spawns.
				ComputeAI();
				AI.currDecisionTimer = AI.decisionTimer;
			}
			
			if(!AI.computed_AI_already)
			{
				AI.currDecisionTimer -= OpenGLRenderer.mGameTimeStep;
			}
			
			if(AI.computed_AI_already)
			{
				AI.PerformHumanDecisions(OpenGLRenderer.mGameTimeStep);
			}
		}
		
		ErrorLog.Print("UpdateChemPop","Sending Network Update");
		// Only online matches exchange packets; local and AI matches skip this whole block.
		if (GameState.gamestate == GameState.STATE_IN_GAME_ONLINE)
		{
			//Add delta time to timer
			OpenGLRenderer.networkTimeUpdates += OpenGLRenderer.mGameTimeStep;
			//check if it's time to send network updates
			if (OpenGLRenderer.networkTimeUpdates > 0.2 && GameState.gamestate == GameState.STATE_IN_GAME_ONLINE)
			{
				OpenGLRenderer.networkTimeUpdates = 0.0f;
				//create and send data
				if (GameData.enemyName.length() > 0)
				{
					// 54-byte update at fixed offsets. Bytes 0 and 1 flag whether dropPiece1 and
					// dropPiece2 exist. Bytes 2..25 hold piece 1: color int, x and y as fractions
					// of the window, grid x and y floats, next target row int. Bytes 26..49 hold
					// piece 2 in the same layout, and byte 50 holds the drop speed float. Native
					// byte order is used, so the receiver has to read with the same order.
					ByteBuffer data = ByteBuffer.allocate(54);
					data.order(ByteOrder.nativeOrder());
					
					//booleans - players are dropping blocks
					if (OpenGLRenderer.dropPiece1 != null)
					{
						data.put(0,(byte)1);
					}else
					{
						data.put(0,(byte)0);
					}
					if (OpenGLRenderer.dropPiece2 != null)
					{
						data.put(1,(byte)1);
					}else
					{
						data.put(1,(byte)0);
					}
					
					if (OpenGLRenderer.dropPiece1 != null)
					{
						//dropPiece1 color
						data.putInt(2, OpenGLRenderer.dropPiece1.color);
						//dropPiece1 position
						data.putFloat(6, OpenGLRenderer.dropPiece1.pos.x / OpenGLRenderer.mWindowWidth);
						// Screen position goes out as a fraction of the window: x = 640 on a
						// 1280-pixel window is sent as 0.5, which a receiver can multiply by its
						// own window size.
						data.putFloat(10, OpenGLRenderer.dropPiece1.pos.y / OpenGLRenderer.mWindowHeight);
						//dropPiece1 grid position
						data.putFloat(14, OpenGLRenderer.dropPiece1.gridPos.x);
						data.putFloat(18, OpenGLRenderer.dropPiece1.gridPos.y);
						//dropPiece1 next grid
						data.putInt(22, OpenGLRenderer.dropPiece1.nextLowestGridY);
					}
					if (OpenGLRenderer.dropPiece2 != null)
					{
						//dropPiece2 color
						data.putInt(26, OpenGLRenderer.dropPiece2.color);
						//dropPiece2 position
						data.putFloat(30, OpenGLRenderer.dropPiece2.pos.x / OpenGLRenderer.mWindowWidth);
						data.putFloat(34, OpenGLRenderer.dropPiece2.pos.y / OpenGLRenderer.mWindowHeight);
						//dropPiece2 gridPos 
						data.putFloat(38, OpenGLRenderer.dropPiece2.gridPos.x);
						data.putFloat(42, OpenGLRenderer.dropPiece2.gridPos.y);
						//dropPiece2 nextgrid
						data.putInt(46, OpenGLRenderer.dropPiece2.nextLowestGridY);
					}
					//dropSpeed
					data.putFloat(50, OpenGLRenderer.dropSpeed);
					
					// The drop speed at offset 50 is in this device's translated pixels per
					// second, unlike the positions above. Absent pieces leave their bytes at the
					// zero that ByteBuffer.allocate starts with.
					Network net = ChemPopActivity.getNetwork();
					net.Send(net.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY,Network.MSG_UPDATE,data,54,false);
				}
			}
			
			//periodically send the whole board
			timeTillSyncBoard += OpenGLRenderer.mGameTimeStep;
			if (timeTillSyncBoard > 5.0f)
			{
				timeTillSyncBoard = 0.0f;
				// 72 bytes, one per cell in row order, so row i, column j lands at i*6+j; row 2,
				// column 3 is byte 15. Colors are cast to byte, so an empty cell's -1 is sent as
				// -1.
				ByteBuffer data = ByteBuffer.allocate(12 * 6);
				data.order(ByteOrder.nativeOrder());
				byte byteIter = 0;
				for (int i = 0; i < 12; i++)
				{
					for (int j = 0; j < 6; j++)
					{
						byte bColor = (byte) OpenGLRenderer.p_Board[0][i][j].color;
						data.put(byteIter, bColor);
						byteIter++;
					}
				}
				Network net = ChemPopActivity.getNetwork();
				net.Send(net.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY,Network.MSG_SYNC_BOARD,data,12*6,false);
			}
		
			//drain pending game packets
			int messagedReceived = -1;
			// Recv on the game socket is repeated until it returns -1, draining every queued game
			// packet this frame; what each packet does is decided inside Network.
			Network net = ChemPopActivity.getNetwork();
			messagedReceived = net.Recv(5,net.udpSocketGame);
			while (messagedReceived != -1)
			{
				messagedReceived = net.Recv(5,net.udpSocketGame);
			}

		}
		
		ErrorLog.Print("UpdateChemPop","Received Network");
		
		
		// Spawns one queued power-up per player when that player's power drop is idle. The queue
		// is first in, first out: element 0 is taken and removed.
		for(int i = 0; i < 2; i++)
		{
			if(GameData.players[i].powerUpVector.size() > 0)//users has a powerup
			{
				if(!OpenGLRenderer.powerDropPieces[i].falling)
				{
					//spawn it
					spawnDropPowerup = false;
					
					// Power drops start at grid row 12, one above the 12-row board, aiming first
					// at row 11.
					OpenGLRenderer.powerDropPieces[i].nextLowestGridY = 11;
					OpenGLRenderer.powerDropPieces[i].color = GameData.players[i].powerUpVector.get(0);
					GameData.players[i].powerUpVector.remove(0);
					// The column is a random 0..4, made non-negative the same way as in
					// pickNextColors, so the sixth column is never chosen.
					int randomX2 = RandNumbers.get().nextInt() % 5;
					if(randomX2 < 0)
						randomX2 *= -1;
					// The drop falls on the other player's board: player 0's on board 1 and player
					// 1's on board 0.
					int dataBoard = 1;
					if(i ==1)
					{
						dataBoard = 0;
					}
					
					// The start height of 600 layout units is above the 540-unit screen, so the
					// drop falls into view.
					OpenGLRenderer.powerDropPieces[i].pos = new Vec2(OpenGLRenderer.p_Board[dataBoard][0][randomX2].pos.x,OpenGLRenderer.translateCoordinatesY(600));
					OpenGLRenderer.powerDropPieces[i].gridPos = new Vec2(randomX2, 12);
					OpenGLRenderer.powerDropPieces[i].falling = true;
					
					// Online, only this device's own power-up (slot 0) is sent: 8 bytes, with the
					// color int at offset 0 and the column int at offset 4.
					if (GameState.gamestate == GameState.STATE_IN_GAME_ONLINE && i == 0)
					{
						ByteBuffer data = ByteBuffer.allocate(8);
						data.order(ByteOrder.nativeOrder());
						data.putInt(0,OpenGLRenderer.powerDropPieces[i].color);
						data.putInt(4, (int)OpenGLRenderer.powerDropPieces[i].gridPos.x);
						
						Network net = ChemPopActivity.getNetwork();
						net.Send(net.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY,Network.MSG_DROP_POWERUP,data,8,false);
					}
					
				}
			}
		}
		
		
		
		//update sprite animations
		for(int i = 0; i < 5; i++)
		{
			// Block colors 0..4 each share one animated sprite, so advancing these five animates
			// every block of that color.
			Assets.sprites[i].Update(mGameTimeStep);
		}
		Assets.explosionSprite.Update(mGameTimeStep);
		
		ErrorLog.Print("UpdateChemPop","Sprite Animations updated");
		
		//Check to see which blocks should flash
		for(int a = 0; a < 2; a++)
		{
			// Flood fill per board. From each cell that is filled, not black (color 5), not
			// flashing and not frozen, it grows a same-colored group through the four neighbours.
			// The growing vector doubles as the work queue and partOfCombo as the visited mark.
			for(int i = 0; i < 12;i++)
			{
				for(int j = 0; j < 6; j++)
				{
					//collect connected blocks of the same color
					Vector<Block> combo = new Vector<Block>();
					// Only the starting cell is checked for flashing. Neighbours join by color,
					// visited mark and freeze alone.
					if(OpenGLRenderer.p_Board[a][i][j].color != -1 && OpenGLRenderer.p_Board[a][i][j].color != 5 && !OpenGLRenderer.p_Board[a][i][j].flashing && !(OpenGLRenderer.p_Board[a][i][j].freezeTime > 0.0f))
					{
						combo.add(OpenGLRenderer.p_Board[a][i][j]);
						OpenGLRenderer.p_Board[a][i][j].partOfCombo = true;
						
						for(int k = 0; k < combo.size(); k++)
						{
							// Grid positions are floats in a Vec2 and are cast to int for
							// indexing; the bounds below keep columns within 0..5 and rows within
							// 0..11.
							Block b = combo.get(k);
							
							//check left
							if(b.gridPos.x > 0 && 
									OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x - 1].color == b.color && 
									!OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x - 1].partOfCombo && 
									!(OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x - 1].freezeTime > 0.0f))
							{
								combo.add(OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x - 1]);
								OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x - 1].partOfCombo = true;
							}
							//check right
							if(b.gridPos.x < 5 && 
									OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x + 1].color == b.color && 
									!OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x + 1].partOfCombo && 
									!(OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x + 1].freezeTime > 0.0f))
							{
								combo.add(OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x + 1]);
								OpenGLRenderer.p_Board[a][(int)b.gridPos.y][(int)b.gridPos.x + 1].partOfCombo = true;
							}
							//check up
							if(b.gridPos.y > 0 && 
									OpenGLRenderer.p_Board[a][(int)b.gridPos.y - 1][(int)b.gridPos.x].color == b.color && 
									!OpenGLRenderer.p_Board[a][(int)b.gridPos.y - 1][(int)b.gridPos.x].partOfCombo && 
									!(OpenGLRenderer.p_Board[a][(int)b.gridPos.y - 1][(int)b.gridPos.x].freezeTime > 0.0f))
							{
								combo.add(OpenGLRenderer.p_Board[a][(int)b.gridPos.y - 1][(int)b.gridPos.x]);
								OpenGLRenderer.p_Board[a][(int)b.gridPos.y - 1][(int)b.gridPos.x].partOfCombo = true;
							}
							//check down
							if(b.gridPos.y < 11 && 
									OpenGLRenderer.p_Board[a][(int)b.gridPos.y + 1][(int)b.gridPos.x].color == b.color && 
									!OpenGLRenderer.p_Board[a][(int)b.gridPos.y + 1][(int)b.gridPos.x].partOfCombo && 
									!(OpenGLRenderer.p_Board[a][(int)b.gridPos.y + 1][(int)b.gridPos.x].freezeTime > 0.0f))
							{
								combo.add(OpenGLRenderer.p_Board[a][(int)b.gridPos.y + 1][(int)b.gridPos.x]);
								OpenGLRenderer.p_Board[a][(int)b.gridPos.y + 1][(int)b.gridPos.x].partOfCombo = true;
							}
							
						}
						// A group needs at least 4 cells. For example, 5 linked cells add 5 * 13 /
						// 100 = 0.65 to that color's power bar, add 50 to the score and count one
						// chain combo.
						if(combo.size() > 3)//combo is made
						{
							OpenGLRenderer.chainCombos[a]++;
							
							// Indexing colorPercentages by color works because empty and black
							// cells never start a fill, so groups hold colors 0..4 only.
							GameData.players[a].colorPercentages[combo.get(0).color] += (float)combo.size()*13 / 100.0f;
							GameData.players[a].score += combo.size()*10;
							
							for(int k = 0; k < combo.size(); k++)
							{
								Block b = combo.get(k);
								if(!b.flashing)
								{
									// Only blocks not already flashing restart their flash timer,
									// so a block rejoining a group keeps its progress.
									b.flashing = true;
									b.transparencyAccumTime = 0.0f;
								}
							}
						}
						
						// Visited marks are cleared after every fill, combo or not, so a later
						// starting cell can form the group again.
						for(int k = 0; k < combo.size(); k++)
						{
							Block b = combo.get(k);
							
							b.partOfCombo = false;	
						}
					}
				}
			}
		}
		
		// A player who has made more than one combo since their current pair spawned has the count
		// reset, and SpawnBlackBlocks is called with the other player's index.
		if(OpenGLRenderer.chainCombos[0] > 1)
		{
			OpenGLRenderer.chainCombos[0] = 0;
			Gameplay.SpawnBlackBlocks(1);
		}
		if(OpenGLRenderer.chainCombos[1] > 1)
		{
			OpenGLRenderer.chainCombos[1] = 0;
			Gameplay.SpawnBlackBlocks(0);
		}
		
		// comboFlashing looks only at board 0; it decides whether player 0 may receive a new pair.
		boolean comboFlashing = false;
		//Check if player one is flashing a combo
		for(int i = 0; i < 12; i++)
		{
			for(int j = 0; j < 6; j++)
			{
				if(OpenGLRenderer.p_Board[0][i][j].flashing && OpenGLRenderer.p_Board[0][i][j].color != -1)
				{
					comboFlashing = true;
				}
			}
		}
		
		//Check if break off any connections
		for(int a = 0; a < 2; a++)
		{
			// Gravity pass, with row 0 at the bottom. A block in row i > 0 above an empty cell is
			// turned into a falling Block from its own cell, and its cell is emptied and unfrozen.
			// Rows are scanned upward, so clearing one cell lets the block above detach in the
			// same pass: a column filled in rows 1..3 over an empty row 0 loses all three at once.
			for(int i = 0; i < 12; i++)
			{
				for(int j = 0; j < 6; j++)
				{
					if(OpenGLRenderer.p_Board[a][i][j].color != -1)//there is a block here
					{
						//check if anything is below it
						if(i > 0 && OpenGLRenderer.p_Board[a][i-1][j].color == -1)//nothing is below
						{
							//break this connection
							Block newBlock = new Block();
							newBlock.color = OpenGLRenderer.p_Board[a][i][j].color;
							newBlock.sprite = Assets.sprites[newBlock.color];
							newBlock.falling = true;
							
							// The detached block's first target is the empty row just below it.
							int nextLowestGridY = i-1;
							
							newBlock.nextLowestGridY = nextLowestGridY;
							newBlock.pos.x = OpenGLRenderer.p_Board[a][i][j].pos.x;
							newBlock.pos.y = OpenGLRenderer.p_Board[a][i][j].pos.y;
							newBlock.gridPos.x = OpenGLRenderer.p_Board[a][i][j].gridPos.x;
							newBlock.gridPos.y = OpenGLRenderer.p_Board[a][i][j].gridPos.y;
							
							//clear this block
							OpenGLRenderer.p_Board[a][i][j].color = -1;
							OpenGLRenderer.p_Board[a][i][j].freezeTime = 0.0f;
							//move it to the falling vector
							if(a==0)
								OpenGLRenderer.fallingPieces.add(newBlock);
							else
								OpenGLRenderer.enemyFallingPieces.add(newBlock);
						}
					}
				}
			}
		}
		
		// Player 0 may get a new pair only when board 0 has no flashing block, nothing is falling
		// on board 0, and neither of its pieces is still active; Tutorial is told a block was
		// placed.
		if(!comboFlashing && OpenGLRenderer.fallingPieces.size() == 0 && OpenGLRenderer.dropPiece1 == null && OpenGLRenderer.dropPiece2 == null)
		{
			OpenGLRenderer.dropPieces = true;
			Tutorial.get().BlockPlaced();
		}

		// Both pieces spawn in column 3: piece 1 at grid row 11 and piece 2 one block plus padding
		// above it at row 12, both aiming at row 11 first. Colors come from the preview, and then
		// a new preview is picked, so the pair shown as next in DrawChemPop is the one that
		// spawns.
		if(OpenGLRenderer.dropPiece1 == null && OpenGLRenderer.dropPiece2 == null && OpenGLRenderer.dropPieces)
		{
			//reset speed
			OpenGLRenderer.chainCombos[0] = 0;
			// Resetting player 0's chain count here limits the garbage rule above to combos made
			// during one pair.
			OpenGLRenderer.dropSpeed = OpenGLRenderer.translateCoordinatesY(50);
			
			//create new drop pieces
			OpenGLRenderer.dropPieces = false;
			OpenGLRenderer.dropPiece1 = new Block();
			OpenGLRenderer.dropPiece2 = new Block();
			
			//set special spawn x & y locations here
			OpenGLRenderer.dropPiece1.pos.x = OpenGLRenderer.p_Board[0][0][3].pos.x;
			OpenGLRenderer.dropPiece1.pos.y = OpenGLRenderer.translateCoordinatesY(560);
			OpenGLRenderer.dropPiece1.gridPos.x = 3;
			OpenGLRenderer.dropPiece1.gridPos.y = 11;
			OpenGLRenderer.dropPiece1.nextLowestGridY = 11;

			OpenGLRenderer.dropPiece1.color = OpenGLRenderer.nextColors[1];
			
			OpenGLRenderer.dropPiece2.pos.x = OpenGLRenderer.p_Board[0][0][3].pos.x;
			OpenGLRenderer.dropPiece2.pos.y = OpenGLRenderer.translateCoordinatesY(560) + OpenGLRenderer.blockSizeY + OpenGLRenderer.paddingY;
			OpenGLRenderer.dropPiece2.gridPos.x = 3;
			OpenGLRenderer.dropPiece2.gridPos.y = 12;
			OpenGLRenderer.dropPiece2.nextLowestGridY = 11;
			OpenGLRenderer.dropPiece2.color = OpenGLRenderer.nextColors[0];
			
			OpenGLRenderer.pickNextColors();
			
			OpenGLRenderer.dropPiece1.sprite = Assets.sprites[OpenGLRenderer.dropPiece1.color];
			OpenGLRenderer.dropPiece2.sprite = Assets.sprites[OpenGLRenderer.dropPiece2.color];
		}
		
		// The enemy pair respawns as soon as both slots are empty, without waiting for flashing or
		// falling blocks, and re-arms the AI. Enemy piece 0 first aims at row 10, one lower than
		// player 0's lower piece.
		if(OpenGLRenderer.enemyDropPieces[0] == null && OpenGLRenderer.enemyDropPieces[1] == null)
		{
			//reset speed
			OpenGLRenderer.chainCombos[1] = 0;
			OpenGLRenderer.enemyDropSpeed = OpenGLRenderer.translateCoordinatesY(50);
			
			//computeAI again
			AI.computed_AI_already = false;
			
			//create new drop pieces
			OpenGLRenderer.enemyDropPieces[0] = new Block();
			OpenGLRenderer.enemyDropPieces[1] = new Block();
			
			//set special spawn x & y locations here
			OpenGLRenderer.enemyDropPieces[0].pos.x = OpenGLRenderer.p_Board[1][0][3].pos.x;
			OpenGLRenderer.enemyDropPieces[0].pos.y = OpenGLRenderer.translateCoordinatesY(560);
			OpenGLRenderer.enemyDropPieces[0].gridPos.x = 3;
			OpenGLRenderer.enemyDropPieces[0].gridPos.y = 11;
			OpenGLRenderer.enemyDropPieces[0].nextLowestGridY = 10;
			OpenGLRenderer.enemyDropPieces[0].color = OpenGLRenderer.nextEnemyColors[1];
			OpenGLRenderer.enemyDropPieces[0].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[0].color];
			
			
			OpenGLRenderer.enemyDropPieces[1].pos.x = OpenGLRenderer.p_Board[1][0][3].pos.x;
			OpenGLRenderer.enemyDropPieces[1].pos.y = OpenGLRenderer.translateCoordinatesY(560) + OpenGLRenderer.blockSizeY + OpenGLRenderer.paddingY;
			OpenGLRenderer.enemyDropPieces[1].gridPos.x = 3;
			OpenGLRenderer.enemyDropPieces[1].gridPos.y = 12;
			OpenGLRenderer.enemyDropPieces[1].nextLowestGridY = 11;
			OpenGLRenderer.enemyDropPieces[1].color = OpenGLRenderer.nextEnemyColors[0];
			OpenGLRenderer.enemyDropPieces[1].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[1].color];
			
			// Enemy preview colors are drawn straight from RandNumbers, without the tutorial
			// switch in pickNextColors, and made non-negative after both draws.
			OpenGLRenderer.nextEnemyColors[0] = RandNumbers.get().nextInt()%5;
			OpenGLRenderer.nextEnemyColors[1] = RandNumbers.get().nextInt()%5;
		
			if(OpenGLRenderer.nextEnemyColors[0] < 0)
				OpenGLRenderer.nextEnemyColors[0] = OpenGLRenderer.nextEnemyColors[0] * -1;
			if(OpenGLRenderer.nextEnemyColors[1] < 0)
				OpenGLRenderer.nextEnemyColors[1] = OpenGLRenderer.nextEnemyColors[1] * -1;
		}
		
		ErrorLog.Print("UpdateChemPop","Check for falling blocks");
		
		 
		
		//Update falling blocks
		ErrorLog.Print("UpdateChemPop","Update Combos");
		// Falling blocks on board 0 sink at a translated 400 units per second. Each time a block
		// passes the y of its target row, that row becomes its grid row and the target moves one
		// lower. It lands when the target drops below 0 or the new target cell is filled. Example:
		// a block from row 3 over a filled row 0 sets target 1 after row 2 and target 0 after row
		// 1, then settles in row 1.
		for(int i =0 ; i < OpenGLRenderer.fallingPieces.size(); i++)
		{
			Block b = OpenGLRenderer.fallingPieces.get(i);
			b.pos.y = (float) (b.pos.y - OpenGLRenderer.mGameTimeStep * OpenGLRenderer.translateCoordinatesY(400));

			// Testing against column 0's y is enough because InitBoard gives every cell in a row
			// the same y.
			if(b.pos.y < OpenGLRenderer.p_Board[0][b.nextLowestGridY][0].pos.y) //figure out next position
			{
				b.gridPos.y = b.nextLowestGridY;
				b.nextLowestGridY -= 1;
				
				// Target below 0 means the block has reached the bottom row, so row 0 is written
				// directly.
				if(b.nextLowestGridY < 0)
				{
					//add to p_Board
					OpenGLRenderer.p_Board[0][0][(int) b.gridPos.x].color = b.color;
					OpenGLRenderer.p_Board[0][0][(int) b.gridPos.x].sprite = Assets.sprites[b.color];
					SoundManager.get().playSound("sound_placed", 0);
					// Removing by index needs the i-- so the block that shifts into slot i is not
					// skipped.
					OpenGLRenderer.fallingPieces.remove(i);
					i--;
				}
				else if(OpenGLRenderer.p_Board[0][b.nextLowestGridY][(int) b.gridPos.x].color != -1)
				{
					//add to p_Board
					OpenGLRenderer.p_Board[0][(int) b.gridPos.y][(int) b.gridPos.x].color = b.color;
					OpenGLRenderer.p_Board[0][(int) b.gridPos.y][(int) b.gridPos.x].sprite = Assets.sprites[b.color];
					SoundManager.get().playSound("sound_placed", 0);
					OpenGLRenderer.fallingPieces.remove(i);
					i--;
				}
			}
		}
		
		// The same gravity runs for board 1 using enemyFallingPieces.
		for(int i =0 ; i < OpenGLRenderer.enemyFallingPieces.size(); i++)
		{
			Block b = OpenGLRenderer.enemyFallingPieces.get(i);
			b.pos.y = (float) (b.pos.y - OpenGLRenderer.mGameTimeStep * OpenGLRenderer.translateCoordinatesY(400));

			if(b.pos.y < OpenGLRenderer.p_Board[1][b.nextLowestGridY][0].pos.y) //figure out next position
			{
				b.gridPos.y = b.nextLowestGridY;
				b.nextLowestGridY -= 1;
				
				if(b.nextLowestGridY < 0)
				{
					//add to p_Board
					OpenGLRenderer.p_Board[1][0][(int) b.gridPos.x].color = b.color;
					OpenGLRenderer.p_Board[1][0][(int) b.gridPos.x].sprite = Assets.sprites[b.color];
					SoundManager.get().playSound("sound_placed", 0);
					OpenGLRenderer.enemyFallingPieces.remove(i);
					i--;
				}
				else if(OpenGLRenderer.p_Board[1][b.nextLowestGridY][(int) b.gridPos.x].color != -1)
				{
					//add to p_Board
					OpenGLRenderer.p_Board[1][(int) b.gridPos.y][(int) b.gridPos.x].color = b.color;
					OpenGLRenderer.p_Board[1][(int) b.gridPos.y][(int) b.gridPos.x].sprite = Assets.sprites[b.color];
					SoundManager.get().playSound("sound_placed", 0);
					OpenGLRenderer.enemyFallingPieces.remove(i);
					i--;
				}
			}
		}		
		
		//Update player dropped blocks
		ErrorLog.Print("UpdateChemPop","Update Dropping Pieces");
		// Block.Update moves the player's piece and returns false once it has landed. The piece
		// then reports its placement with SendNetworkPlaced(0), and the slot is cleared, which
		// lets a new pair spawn on a later frame.
		if(OpenGLRenderer.dropPiece1 != null)
		{
			boolean isAlive = OpenGLRenderer.dropPiece1.Update(OpenGLRenderer.mGameTimeStep);
			if(!isAlive)
			{
				OpenGLRenderer.dropPiece1.SendNetworkPlaced(0);
				OpenGLRenderer.dropPiece1 = null;
				
				SoundManager.get().playSound("sound_placed", 0);
			}
		}
		if(OpenGLRenderer.dropPiece2 != null)
		{
			boolean isAlive = OpenGLRenderer.dropPiece2.Update(OpenGLRenderer.mGameTimeStep);
			if(!isAlive)
			{
				OpenGLRenderer.dropPiece2.SendNetworkPlaced(0);
				OpenGLRenderer.dropPiece2 = null;
				
				SoundManager.get().playSound("sound_placed", 0);
			}
		}
		
		//Update enemy dropped blocks
		if (GameState.gamestate == GameState.STATE_IN_GAME || GameState.gamestate == GameState.STATE_TUTORIAL || GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME)
		{
			// Enemy pieces land here only for local opponents (AI, tutorial and split screen);
			// online enemy pieces are handled in the loop at the end.
			if (OpenGLRenderer.enemyDropPieces[0] != null)
			{
				// Landing follows the falling-block rule with one difference. When the target row
				// is 11 or 12, the piece is written to the board only if it has sunk below half a
				// block over the target cell. In every branch that reaches a filled target, the
				// piece is removed.
				boolean deleteThis = false;
				//check if they are past a block yet
				if (OpenGLRenderer.enemyDropPieces[0].pos.y < OpenGLRenderer.p_Board[1][OpenGLRenderer.enemyDropPieces[0].nextLowestGridY][0].pos.y)
				{
					OpenGLRenderer.enemyDropPieces[0].gridPos.y = OpenGLRenderer.enemyDropPieces[0].nextLowestGridY;
					OpenGLRenderer.enemyDropPieces[0].nextLowestGridY -= 1;
				}
				if (OpenGLRenderer.enemyDropPieces[0].nextLowestGridY < 0){

					//add to p_Board
					OpenGLRenderer.p_Board[1][0][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].color = OpenGLRenderer.enemyDropPieces[0].color;
					OpenGLRenderer.p_Board[1][0][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[0].color];

					deleteThis = true;
				}
				else if (OpenGLRenderer.p_Board[1][OpenGLRenderer.enemyDropPieces[0].nextLowestGridY][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].color != -1)
				{
					if (OpenGLRenderer.enemyDropPieces[0].nextLowestGridY == 11 || OpenGLRenderer.enemyDropPieces[0].nextLowestGridY == 12){

						if (OpenGLRenderer.enemyDropPieces[0].pos.y < OpenGLRenderer.p_Board[1][OpenGLRenderer.enemyDropPieces[0].nextLowestGridY][(int)OpenGLRenderer.enemyDropPieces[0].gridPos.x].pos.y + OpenGLRenderer.blockSizeY / 2.0f)
						{
							//add to p_Board
							OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].color = OpenGLRenderer.enemyDropPieces[0].color;
							OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[0].color];
						}

					}
					else{
					//add to p_Board
					OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].color = OpenGLRenderer.enemyDropPieces[0].color;
					OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[0].gridPos.x].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[0].color];
					}
					deleteThis = true;
				}
			
				if (deleteThis)
				{
					SoundManager.get().playSound("sound_placed", 0);
					OpenGLRenderer.enemyDropPieces[0] = null;
				}
			}
			
			if (OpenGLRenderer.enemyDropPieces[1] != null)
			{
				boolean deleteThis = false;
				//check if they are past a block yet
				if (OpenGLRenderer.enemyDropPieces[1].pos.y < OpenGLRenderer.p_Board[0][OpenGLRenderer.enemyDropPieces[1].nextLowestGridY][0].pos.y)
				{
					OpenGLRenderer.enemyDropPieces[1].gridPos.y = OpenGLRenderer.enemyDropPieces[1].nextLowestGridY;
					OpenGLRenderer.enemyDropPieces[1].nextLowestGridY -= 1;
				}
				if (OpenGLRenderer.enemyDropPieces[1].nextLowestGridY < 0){

					//add to p_Board
					OpenGLRenderer.p_Board[1][0][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].color = OpenGLRenderer.enemyDropPieces[1].color;
					OpenGLRenderer.p_Board[1][0][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[1].color];

					deleteThis = true;
				}
				else if (OpenGLRenderer.p_Board[1][OpenGLRenderer.enemyDropPieces[1].nextLowestGridY][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].color != -1)
				{
					if (OpenGLRenderer.enemyDropPieces[1].nextLowestGridY == 11 || OpenGLRenderer.enemyDropPieces[1].nextLowestGridY == 12){

						if (OpenGLRenderer.enemyDropPieces[1].pos.y < OpenGLRenderer.p_Board[1][OpenGLRenderer.enemyDropPieces[1].nextLowestGridY][(int)OpenGLRenderer.enemyDropPieces[1].gridPos.x].pos.y + OpenGLRenderer.blockSizeY / 2.0f)
						{
							//add to p_Board
							OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].color = OpenGLRenderer.enemyDropPieces[1].color;
							OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[1].color];
						}

					}
					else{
					//add to p_Board
					OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].color = OpenGLRenderer.enemyDropPieces[1].color;
					OpenGLRenderer.p_Board[1][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.y][(int) OpenGLRenderer.enemyDropPieces[1].gridPos.x].sprite = Assets.sprites[OpenGLRenderer.enemyDropPieces[1].color];
					}
					deleteThis = true;
				}
			
				if (deleteThis)
				{
					SoundManager.get().playSound("sound_placed", 0);
					OpenGLRenderer.enemyDropPieces[1] = null;
				}
			}
		}
		
		//update power drops
		ErrorLog.Print("UpdateChemPop","Update Power drops");
		// Power drops advance on the board they fall onto, 1 for player 0's and 0 for player 1's,
		// matching the spawn. falling is cleared when UpdatePowerBlock returns false, which frees
		// the slot for the next queued power-up.
		for(int i = 0; i < 2; i++)
		{
			if(OpenGLRenderer.powerDropPieces[i].falling)
			{
				int dataBoard = 1;
				if(i == 0)
					dataBoard = 1;
				else
					dataBoard = 0;
				
				boolean isAlive = OpenGLRenderer.powerDropPieces[i].UpdatePowerBlock(OpenGLRenderer.mGameTimeStep, dataBoard);
				
				if(!isAlive)
				{
					OpenGLRenderer.powerDropPieces[i].falling = false;
				}
			}
		}
		
		for(int i = 0; i<2; i++)
		{
			// Enemy pieces move after the landing check, so a piece spawned this frame is first
			// tested at its starting height. Offline they sink at enemyDropSpeed.
			if(OpenGLRenderer.enemyDropPieces[i] != null)
			{
			
				if (GameState.gamestate == GameState.STATE_TUTORIAL || GameState.gamestate == GameState.STATE_IN_GAME || GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME)
				{
					OpenGLRenderer.enemyDropPieces[i].pos.y -= OpenGLRenderer.mGameTimeStep * OpenGLRenderer.enemyDropSpeed;
				}
				else if (GameState.gamestate == GameState.STATE_IN_GAME_ONLINE)
				{
					// Online, Update is called with a zero step and its result picks between
					// moving the piece by enemyDropSpeed and pinning it to its target row's y.
					boolean isAlive = OpenGLRenderer.enemyDropPieces[i].Update(0.0f);
					
					if(isAlive)
					{
						OpenGLRenderer.enemyDropPieces[i].pos.y -= OpenGLRenderer.mGameTimeStep * OpenGLRenderer.enemyDropSpeed;
					}
					else
					{
						OpenGLRenderer.enemyDropPieces[i].pos.y = OpenGLRenderer.p_Board[1][OpenGLRenderer.enemyDropPieces[i].nextLowestGridY][0].pos.y;
					}
				}
			}
		}
		
		
	}
	
	/**
	 * Draws the match: background and board frames for currentLevel, boss dialogue, active, power
	 * and enemy pieces, next-piece previews, settled boards, falling and exploding blocks, play
	 * areas, scores, power bars, effects, the clock and the winner screen. It also moves
	 * explosions, runs effects, drains freeze time, clears flashed blocks and changes state, so
	 * calling it alters game state.
	 */
	private void DrawChemPop()
	{
		ErrorLog.Print("DrawChemPop","DrawChemPop");
		// GLSetup clears the screen and sets the pixel projection, so this must come before any
		// quad is drawn.
		GLSetup();
		
		//level backgrounds and boards are consecutive resource ids
		Assets.backgroundImage.UpdateTexture(R.raw.bossbackground0 + currentLevel);
		Assets.enemyBoard.UpdateTexture(R.raw.bossboard0 + currentLevel);
		
		// The background is drawn with depth testing off, so it writes no depth and every later
		// quad draws over it regardless of z; testing is turned back on right after.
		GL.gl.glDisable(GL10.GL_DEPTH_TEST);
		
		//Draw background
		GL.gl.glClearColor(0.26f,0.05f,0.03f,1.0f);
		
		// Setting the clear color after GLSetup has already cleared means it takes effect on the
		// next frame's clear.
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		// The negative y scale flips the quad vertically, as most textured quads in this class are
		// flipped.
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glEnable(GL10.GL_DEPTH_TEST);
		
		// Board frame centers per level in layout units: 143 and 820 for level 0, and 147 and 822
		// for levels 1 to 4. Any other level leaves x at 0.
		Vec2 boardPos = new Vec2();
		Vec2 boardPos2 = new Vec2();
		boardPos.y = 452;
		boardPos2.y = 452;
		if(currentLevel == 0)
		{
			boardPos.x = 143;
			boardPos2.x = 820;
		}
		if(currentLevel == 1)
		{
			boardPos.x = 147;
			boardPos2.x = 822;
		}
		if(currentLevel == 2)
		{
			boardPos.x = 147;
			boardPos2.x = 822;
		}
		if(currentLevel == 3)
		{
			boardPos.x = 147;
			boardPos2.x = 822;
		}
		if(currentLevel == 4)
		{
			boardPos.x = 147;
			boardPos2.x = 822;
		}
		
		// Texturing is off, so the board frame quad is drawn flat black despite the texture being
		// set.
		GL.gl.glDisable(GL10.GL_TEXTURE_2D);
		GL.gl.glDisable(GL10.GL_ALPHA_TEST);
		GL.gl.glColor4f(0, 0, 0, 1.0f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(boardPos.x), OpenGLRenderer.translateCoordinatesY(boardPos.y), -2.2f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(82), OpenGLRenderer.translateCoordinatesY(100), 1.0f);
		Texture.SquareSprite.setTexture(Assets.enemyBoard);
		Texture.SquareSprite.draw(0.2f);
		
		// The second frame and second preview appear only in two-player, online and online-winner
		// states, or when paused out of a two-player game.
		if(GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME || GameState.gamestate == GameState.STATE_IN_GAME_ONLINE || GameState.gamestate == GameState.STATE_SHOW_ONLINE_WINNER || 
			(GameState.gamestate == GameState.STATE_PAUSED && GameState.previousGameState == GameState.STATE_TWO_PLAYER_GAME))
		{
			GL.gl.glColor4f(0, 0, 0, 1.0f);
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(boardPos2.x), OpenGLRenderer.translateCoordinatesY(boardPos2.y), -2.2f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(82), OpenGLRenderer.translateCoordinatesY(100), 1.0f);
			Texture.SquareSprite.setTexture(Assets.enemyBoard);
			Texture.SquareSprite.draw(0.2f);
		}
		
		GL.gl.glColor4f(1, 1, 1, 1.0f);
		
		GL.gl.glEnable(GL10.GL_TEXTURE_2D);
		
		//Draw boss's dialogue
		if(GameState.gamestate == GameState.STATE_IN_GAME || GameState.gamestate == GameState.STATE_SINGLEPLAYER_LOSE || GameState.gamestate == GameState.STATE_SINGLEPLAYER_WIN )
		{
			// Dialogue entry 0 for the level is set only if it has not been shown yet. It is then
			// drawn with real time, so it keeps animating while paused.
			if(!BossDialogue.get().dialogueShown(OpenGLRenderer.currentLevel,0))
			{
				BossDialogue.get().setDialogue(OpenGLRenderer.currentLevel,0);
			}
			
			BossDialogue.get().DrawDialogue(OpenGLRenderer.currentLevel, mTimeStep);
		}
		
		{
			//Draw drop blocks
			if(dropPiece1 != null)
			{
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(dropPiece1.pos.x, dropPiece1.pos.y, -2.0f);
				GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
				Texture.SquareSprite.setTexture(dropPiece1.sprite.GetCurrentAnimationTexture());
				Texture.SquareSprite.draw(0.2f);
			}
			if(dropPiece2 != null)
			{
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(dropPiece2.pos.x, dropPiece2.pos.y, -2.0f);
				GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
				Texture.SquareSprite.setTexture(dropPiece2.sprite.GetCurrentAnimationTexture());
				Texture.SquareSprite.draw(0.2f);
			}
			
			ErrorLog.Print("DrawChemPop","draw power drops");
			for(int i = 0; i < 2; i++)
			{
				ErrorLog.Print("DrawChemPop","draw power drops" + Integer.toString(i));
				ErrorLog.Print("DrawChemPop","draw power drops color" + Integer.toString(OpenGLRenderer.powerDropPieces[i].color));
				// Idle power drop slots are skipped; their color is only logged.
				if(OpenGLRenderer.powerDropPieces[i].falling)
				{
					GL.gl.glLoadIdentity();
					GL.gl.glTranslatef(OpenGLRenderer.powerDropPieces[i].pos.x, OpenGLRenderer.powerDropPieces[i].pos.y, -2.0f);
					GL.gl.glScalef(blockSizeX, -blockSizeY, 1.0f);
					Texture.SquareSprite.setTexture(Assets.powerupIcons[OpenGLRenderer.powerDropPieces[i].color]);
					Texture.SquareSprite.draw(0.2f);	
				}
			}
			
			for(int i = 0; i < 2; i++ )
			{
				if(OpenGLRenderer.enemyDropPieces[i] != null)
				{
					GL.gl.glLoadIdentity();
					GL.gl.glTranslatef(OpenGLRenderer.enemyDropPieces[i].pos.x, OpenGLRenderer.enemyDropPieces[i].pos.y, -2.0f);
					GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
					Texture.SquareSprite.setTexture(OpenGLRenderer.enemyDropPieces[i].sprite.GetCurrentAnimationTexture());
					Texture.SquareSprite.draw(0.2f);	
				}
			}
			
			//////////////////////////
			//// Draw next piece panel
			//////////////////////////
			Vec2 nextColorIcon = translateCoordinates(new Vec2(147,OpenGLRenderer.mDimensionHeight - 73));
			
			// The preview sits 147 units across and 73 below the top. nextColors[0] is drawn on
			// top, matching dropPiece2, which spawns above dropPiece1.
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(nextColorIcon.x, nextColorIcon.y, -2.0f);

			
			GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
			
			Texture.SquareSprite.setTexture(Assets.sprites[OpenGLRenderer.nextColors[0]].GetCurrentAnimationTexture());
			Texture.SquareSprite.draw(0.2f);
			
			
			GL.gl.glLoadIdentity();
			// The second preview block is one block height plus padding lower.
			GL.gl.glTranslatef(nextColorIcon.x, nextColorIcon.y - blockSizeY - paddingY, -2.0f);
			GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
			
			Texture.SquareSprite.setTexture(Assets.sprites[OpenGLRenderer.nextColors[1]].GetCurrentAnimationTexture());
			Texture.SquareSprite.draw(0.2f);
			
			
			if(GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME || GameState.gamestate == GameState.STATE_IN_GAME_ONLINE || GameState.gamestate == GameState.STATE_SHOW_ONLINE_WINNER || 
					(GameState.gamestate == GameState.STATE_PAUSED && GameState.previousGameState == GameState.STATE_TWO_PLAYER_GAME))
			{
				Vec2 nextColorIcon2 = translateCoordinates(new Vec2(820,OpenGLRenderer.mDimensionHeight - 73));
				
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(nextColorIcon2.x, nextColorIcon2.y, -2.0f);

				
				GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.sprites[OpenGLRenderer.nextEnemyColors[0]].GetCurrentAnimationTexture());
				Texture.SquareSprite.draw(0.2f);
				
				
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(nextColorIcon2.x, nextColorIcon2.y - blockSizeY - paddingY, -2.0f);
				GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.sprites[OpenGLRenderer.nextEnemyColors[1]].GetCurrentAnimationTexture());
				Texture.SquareSprite.draw(0.2f);
			}
			
			GL.gl.glDisable(GL10.GL_BLEND);
	    }
		
		//Draw player boards
		{
			// The texture and modelview matrices are reset and blending and alpha test switched
			// off, so state from the earlier quads does not carry into the boards.
			GL.gl.glColor4f(1, 1, 1, 1.0f);
			
			GL.gl.glMatrixMode(GL10.GL_TEXTURE);
			GL.gl.glLoadIdentity();
			GL.gl.glMatrixMode(GL10.GL_MODELVIEW);
			GL.gl.glLoadIdentity();
			GL.gl.glDisable(GL10.GL_BLEND);
			GL.gl.glDisable(GL10.GL_ALPHA_TEST);
			
			
			ErrorLog.Print("DrawChemPop","Draw game Boards");
			// DrawGameBoards also runs the flash-and-clear timer, so cleared cells become empty
			// here before the next UpdateChemPop gravity pass.
			DrawGameBoards();
			
			//draw falling blocks
			for(int i = 0; i < fallingPieces.size(); i++)
			{
				Block b = fallingPieces.get(i);
				GL.gl.glLoadIdentity();
				
				GL.gl.glTranslatef(b.pos.x, b.pos.y, -2.0f);
				GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
				Texture.SquareSprite.setTexture(b.sprite.GetCurrentAnimationTexture());
				Texture.SquareSprite.draw(0.2f);
			}
			
			for(int i = 0; i < enemyFallingPieces.size(); i++)
			{
				Block b = enemyFallingPieces.get(i);
				GL.gl.glLoadIdentity();
				
				GL.gl.glTranslatef(b.pos.x, b.pos.y, -2.0f);
				GL.gl.glScalef(blockSizeX, blockSizeY, 1.0f);
				Texture.SquareSprite.setTexture(b.sprite.GetCurrentAnimationTexture());
				Texture.SquareSprite.draw(0.2f);
			}
			
			//draw exploding pieces
			
			ErrorLog.Print("DrawChemPop","exploding pieces ");
			
			// Explosion pieces are moved and culled here rather than in UpdateChemPop. Each frame
			// they travel explodeVector * 10 per second of game time and spin 360 degrees per
			// second. They are dropped once x leaves -40..1920.
			for(int i = 0; i < explodePieces.size(); i++)
			{
				Block b = explodePieces.elementAt(i);
				
				//kill if off screen
				if(b.pos.x < -40 || b.pos.x > 1920)
				{
					// Removal by index needs i-- so the next piece is not skipped.
					explodePieces.remove(i);
					i--;
				}
				
				else
				{
					//Update b's position
					b.pos.x += b.explodeVector.x * mGameTimeStep * 10;
					b.pos.y += b.explodeVector.y * mGameTimeStep * 10;
					
					b.rotation = (float) (b.rotation + mGameTimeStep * 360.0f);
					
					//draw explodePieces[i]
					GL.gl.glLoadIdentity();
					
					GL.gl.glTranslatef(b.pos.x, b.pos.y, -0.5f);
					GL.gl.glScalef(blockSizeX, -blockSizeY, 1.0f);
					
					// The spin direction follows the horizontal direction of travel: positive x
					// spins counterclockwise, negative x clockwise.
					if(b.explodeVector.x > 0)
					{
						GL.gl.glRotatef(b.rotation, 0.0f, 0.0f, 1.0f);
					}
					else
					{
						GL.gl.glRotatef(-1 * b.rotation, 0.0f, 0.0f, 1.0f);
					}
					Texture.SquareSprite.setTexture(b.sprite.GetAnimationTexureFrame(0));
					Texture.SquareSprite.draw(0.2f);

				}
			}
			
			//Figure out the size of the play area
			ErrorLog.Print("DrawChemPop","Draw play areas");
			// Each play area is 404 layout units wide and full height, centred on the player's
			// position; player 1's is mirrored by a -1 x scale.
			float playAreaSizeX = OpenGLRenderer.translateCoordinatesX(404);
			float playAreaSizeY = OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight);
			
			//draw play areas
			for(int i = 0; i < 2; i++)
			{
				
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(GameData.players[i].position.x, GameData.players[i].position.y, -3.0f);
				GL.gl.glScalef(playAreaSizeX, playAreaSizeY, 1.0f);
				if (i == 1)//enemy board
				{
					GL.gl.glScalef(-1.0f, 1.0f, 1.0f);
				}
				Texture.SquareSprite.setTexture(Assets.enemyBoard);
				Texture.SquareSprite.draw(0.2f);
				
			}
			
			// Player 0's score grows rightward from x 220, and player 1's grows leftward from x
			// 740, so both stay next to their own board.
			PrintNumberLeftAlign(GameData.players[0].score, 220.0f, 38.0f, 22.0f);
			
			PrintNumberRightAlign(GameData.players[1].score, 740.0f, 38.0f, 22.0f);
			
			
			ErrorLog.Print("DrawChemPop","draw power bars");
			DrawPlayersPowerBars();
			
			ErrorLog.Print("DrawChemPop","effect ");
			// Effects are run and aged here. Use returns false when an effect is finished, it is
			// then removed, and i-- keeps the index on the next effect.
			Vector<Effect> effects = Gameplay.GetEffects();
			for(int i = 0; i < effects.size(); i++)
			{
				Effect e = effects.get(i);
				boolean isAlive = e.Use(mGameTimeStep);
				
				if(!isAlive)
				{
					effects.remove(e);
					i--;
				}
			}
			ErrorLog.Print("DrawChemPop","effect done");
			
			// Win and lose screens return to level selection once the boss dialogue stops showing.
			if(GameState.gamestate == GameState.STATE_SINGLEPLAYER_LOSE || GameState.gamestate == GameState.STATE_SINGLEPLAYER_WIN)
			{
				
				if(!BossDialogue.get().IsShowing())
				{
					//dialogue finished, back to level selection
					Gameplay.ChangeGameState(GameState.STATE_CHOOSE_LEVEL);
				}
			}
	    }
		
		
		//draw clock in center
		
		if(Gameplay.minutes_left > 0 || Gameplay.seconds_left > 0)
		{
			// Clock: minutes, a colon, then two-digit seconds. With no minutes and under 6 seconds
			// left, it moves to the centre and grows from 65 to 80 units. For example, 2:07 prints
			// "2:" from x 455 in 25-unit steps, then "07" from x 500 in 35-unit steps.
			float printX = 455.0f;
			float printY = 45.0f;
			float size = 65.0f;
			
			if(Gameplay.minutes_left == 0 && Gameplay.seconds_left < 6)
			{
				printX = 435.0f;
				printY = 275.0f;
				
				size = 80.0f;
			}
			
			String printThis = ""+ (int)Gameplay.minutes_left + ":";
			for(int i = 0; i< printThis.length(); i++)
			{
				GL.gl.glLoadIdentity();
				
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(printX), OpenGLRenderer.translateCoordinatesY(printY), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(size), OpenGLRenderer.translateCoordinatesY(-size), 1.0f);
				
				// Digits map to Assets.numbers by subtracting 48, the code of '0'. The colon uses
				// slot 10, and ':' minus 48 also equals 10.
				int num = printThis.charAt(i) - 48;
				if(printThis.charAt(i) == ':')
				{
					Texture.SquareSprite.setTexture(Assets.numbers[10]);
				}
				else
					Texture.SquareSprite.setTexture(Assets.numbers[num]);
				Texture.SquareSprite.draw(0.2f);
				
				if(Gameplay.minutes_left == 0 && Gameplay.seconds_left < 6)
				{
					printX += 47.0f;
				}
				else
					printX += 25.0f;
			}
			
			printX = 500.0f;
			if(Gameplay.minutes_left == 0 && Gameplay.seconds_left < 6)
			{
				printX = 515.0f;
			}
			printThis = "" + (int)Gameplay.seconds_left;
			
			// Single-digit seconds get a leading zero, so 7 prints as 07.
			if(printThis.length() == 1)
				printThis = '0' + printThis;
			
			
			for(int i = 0; i< printThis.length(); i++)
			{
				GL.gl.glLoadIdentity();
				
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(printX), OpenGLRenderer.translateCoordinatesY(printY), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(size), OpenGLRenderer.translateCoordinatesY(-size), 1.0f);
				
				int num = printThis.charAt(i) - 48;

				Texture.SquareSprite.setTexture(Assets.numbers[num]);
				
				Texture.SquareSprite.draw(0.2f);
				
				if(Gameplay.minutes_left == 0 && Gameplay.seconds_left < 6)
				{
					printX += 47.0f;
				}
				else
					printX += 35.0f;
			}
		}
		
		if(GameState.gamestate == GameState.STATE_SHOW_ONLINE_WINNER)
		{
			if(Gameplay.winner != -1)
			{
				// After 4 seconds in the winner state it switches to the menu, but this frame is
				// still drawn; mPaused freezes gameplay meanwhile.
				if(GameState.getTimeInCurrentState() > 4.0f)
				{
					Gameplay.ChangeGameState(GameState.STATE_MENU);
				}
				
				OpenGLRenderer.mPaused = true;
				
				Vec2 pos2 = new Vec2();
				pos2.x = 270;
				pos2.y = 270;
				float size = 60.0f;
				float size2 = 60.0f;
				
				// The winner's score is drawn at 100 units and the other at 60; the winner banner
				// is placed over the winner's side at x 325 or 650.
				if(Gameplay.winner == 0)
				{
					size = 100.0f;
				}
				else
				{
					size2 = 100.0f;
				}
				
				PrintNumberLeftAlign(GameData.players[0].score, pos2.x, pos2.y - 50, size);
				pos2.x = 600;
				PrintNumberLeftAlign(GameData.players[1].score, pos2.x, pos2.y - 50, size2);
				
				GL.gl.glLoadIdentity();
				if(Gameplay.winner == 0)
					GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(325), OpenGLRenderer.translateCoordinatesY(270), -1.0f);
				else
					GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(650), OpenGLRenderer.translateCoordinatesY(270), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(400), OpenGLRenderer.translateCoordinatesY(-200), 1.0f);
				Texture.SquareSprite.setTexture(Assets.winner);
				Texture.SquareSprite.draw(0.2f);
			}
		}
	}
	
	/**
	 * Rebuilds both boards and per-match state for a level. It clears pieces, chains and falling
	 * lists and zeroes power bars. It recomputes block size and padding in window pixels,
	 * positions play areas and menu buttons, and picks the first preview. Finally it lays out 12x6
	 * empty cells per board with a per-level x nudge. onSurfaceCreated, ChooseLevel and the
	 * split-screen start call it.
	 */
	public static void InitBoard(int level)
	{
		OpenGLRenderer.dropPiece1 = null;
		OpenGLRenderer.dropPiece2 = null;
		OpenGLRenderer.enemyDropPieces[0] = null;
		OpenGLRenderer.enemyDropPieces[1] = null;
		// Power drop slots get fresh Blocks rather than null; UpdateChemPop and DrawChemPop read
		// their falling flag without a null check.
		OpenGLRenderer.powerDropPieces[0] = new Block();
		OpenGLRenderer.powerDropPieces[1] = new Block();
		
		OpenGLRenderer.chainCombos[0] = 0;
		OpenGLRenderer.chainCombos[1] = 0;
		OpenGLRenderer.fallingPieces.clear();
		OpenGLRenderer.enemyFallingPieces.clear();
		
		
		for(int i = 0; i < 2; i++)
		{
			for(int j = 0; j < 5; j++)
			{
				GameData.players[i].colorPercentages[j] = 0.0f;
			}
		}
		
		// Block size is translated from fixed layout sizes, so repeated calls give the same
		// result.
		OpenGLRenderer.blockSizeX = OpenGLRenderer.translateCoordinatesX(38);
		OpenGLRenderer.blockSizeY = OpenGLRenderer.translateCoordinatesY(34.8f);
		
		// dropSpeed and the paddings are translated from their current values rather than from
		// layout constants: on a 1920x1080 window a dropSpeed of 50 becomes 100. UpdateChemPop
		// later sets dropSpeed from a freshly translated 50 when player 0's pair spawns.
		OpenGLRenderer.dropSpeed = OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.dropSpeed);
		OpenGLRenderer.paddingX = OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.paddingX);
		OpenGLRenderer.paddingY = OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.paddingY);
		
		float playAreaSizeX = OpenGLRenderer.translateCoordinatesX(404);
		
		OpenGLRenderer.dropPieces = true;
		
		// Play area centres sit half a play area to each side of the screen centre; with 404 units
		// on a 960 layout that is 278 and 682 layout units.
		GameData.players[0].position = new Vec2(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f) - playAreaSizeX / 2.0f, OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f));
		GameData.players[1].position = new Vec2(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f) + playAreaSizeX / 2.0f, OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f));
		
		//Init next colors
		OpenGLRenderer.pickNextColors();

		// Menu and keyboard hit boxes are rebuilt here in window pixels, so they follow the
		// current window size.
		OpenGLRenderer.leftButton = new Button(OpenGLRenderer.translateCoordinatesX(120),OpenGLRenderer.translateCoordinatesY(100),OpenGLRenderer.translateCoordinatesX(230));
		OpenGLRenderer.rightButton = new Button(OpenGLRenderer.translateCoordinatesX(840),OpenGLRenderer.translateCoordinatesY(100),OpenGLRenderer.translateCoordinatesX(230));	
		OpenGLRenderer.singlePlayButton = new Button(OpenGLRenderer.translateCoordinatesX(480),OpenGLRenderer.translateCoordinatesY(310),OpenGLRenderer.translateCoordinatesX(384),OpenGLRenderer.translateCoordinatesY(100));
		OpenGLRenderer.multiPlayButton = new Button(OpenGLRenderer.translateCoordinatesX(480),OpenGLRenderer.translateCoordinatesY(185),OpenGLRenderer.translateCoordinatesX(384),OpenGLRenderer.translateCoordinatesY(100));
		OpenGLRenderer.tutorialButton = new Button(OpenGLRenderer.translateCoordinatesX(480),OpenGLRenderer.translateCoordinatesY(85),OpenGLRenderer.translateCoordinatesX(384),OpenGLRenderer.translateCoordinatesY(100));
		
		//Hack power up button
		OpenGLRenderer.usePowerUp = new Button(OpenGLRenderer.translateCoordinatesX(650),OpenGLRenderer.translateCoordinatesY(270),OpenGLRenderer.translateCoordinatesX(200),OpenGLRenderer.translateCoordinatesY(200));

		// Indexed [board][row][column]; rows 0..11 count up from the bottom and columns run 0..5.
		p_Board = new Block[2][12][6];
		
		// Cell (0,0) is centred 194 layout units across for board 0 and 541 for board 1, 62 up,
		// plus half a block. The per-level offsets below are added after translation, so they are
		// in window pixels.
		Vec2 playerStart = new Vec2(OpenGLRenderer.translateCoordinatesX(194.0f) + OpenGLRenderer.blockSizeX / 2, OpenGLRenderer.translateCoordinatesY(62.0f) + OpenGLRenderer.blockSizeY / 2);
		Vec2 playerStart2 = new Vec2(OpenGLRenderer.translateCoordinatesX(541.0f) + OpenGLRenderer.blockSizeX / 2, OpenGLRenderer.translateCoordinatesY(62.0f) + OpenGLRenderer.blockSizeY / 2);
		
		if(level == 0)
		{
			playerStart.x += 10;
			playerStart2.x -= 15;
		}
		else if(level == 1)
		{
			playerStart.x += 13;
			playerStart2.x -= 22;
		}
		else if(level == 2)
		{
			playerStart.x += 13;
			playerStart2.x -= 22;
		}	
		else if(level == 3)
		{
			playerStart.x += 10;
			playerStart2.x -= 13;
		}	
		else if(level == 4)
		{
			playerStart.x += 15;
			playerStart2.x -= 19;
		}	
		
		// Board 0 uses playerStart and board 1 uses playerStart2.
		for(int a = 0; a < 2; a++)
		{
			Vec2 p;
			if(a == 0)
				p =playerStart;
			else
				p =playerStart2;
			
			for(int i = 0; i < 12; i++)
			{
				for(int j= 0; j<6; j++)
				{
					p_Board[a][i][j] = new Block();
					// Cell centres step by one block plus padding, so with zero padding column 3
					// sits 3 * blockSizeX right of column 0.
					p_Board[a][i][j].pos.x = p.x + (float)j * OpenGLRenderer.blockSizeX + j * OpenGLRenderer.paddingX;
					p_Board[a][i][j].pos.y = p.y + (float)i * OpenGLRenderer.blockSizeY + i * OpenGLRenderer.paddingY;
					
					p_Board[a][i][j].gridPos.x = j; 
					p_Board[a][i][j].gridPos.y = i;
					
					// -1 marks an empty cell everywhere in this class.
					p_Board[a][i][j].color = -1;
				}
			}
		}
	}

	/**
	 * Null until InitBoard first runs; onSurfaceCreated calls it before the first frame.
	 */
	public static Block[][][] p_Board = null;
	/**
	 * Player 0's active pair; null once landed or before a spawn.
	 */
	public static Block dropPiece1 = null;
	public static Block dropPiece2 = null;
	
	/**
	 * Non-null after InitBoard; the falling flag tells whether each slot is in use.
	 */
	public static Block powerDropPieces[] = new Block[2];
	/**
	 * The opponent's active pair, null when a piece has landed.
	 */
	public static Block enemyDropPieces[] = new Block[2];
	/**
	 * Set when player 0 may receive a new pair and cleared as soon as it spawns.
	 */
	private static boolean dropPieces = false;
	/**
	 * Fall speeds in window pixels per second once translated; a down input raises them to a
	 * translated 400.
	 */
	public static float dropSpeed = 50.0f;
	public static float enemyDropSpeed = 50.0f;
	/**
	 * Detached blocks falling on board 0 and board 1, filled by the gravity pass and emptied as
	 * they land.
	 */
	public static Vector<Block> fallingPieces = new Vector<Block>();
	public static Vector<Block> enemyFallingPieces = new Vector<Block>();
	/**
	 * Flying block pieces, moved, drawn and culled in DrawChemPop.
	 */
	public static Vector<Block> explodePieces = new Vector<Block>();

	/**
	 * Layout block size, replaced by translated pixel values in InitBoard.
	 */
	static float blockSizeX = 38.0f;
	static float blockSizeY = 34.8f;
	static float iconSize = 64.0f;
	/**
	 * Gap between cells, translated from its current value in InitBoard.
	 */
	static float paddingX = 0.0f;
	static float paddingY = 0.0f;
	/**
	 * Combos per player since that side's current pair spawned; more than one sends black blocks.
	 */
	public static int[] chainCombos = new int[2];

	/**
	 * Preview colors of each side's next pair, 0..4.
	 */
	public static int nextColors[] = new int[2];
	public static int nextEnemyColors[] = new int[2];
	
	/**
	 * Set to (300, 0) whenever player 0's power bar fills.
	 */
	public static Vec2 powerUpShowPos = new Vec2();
	public static float powerUpShowScale = 0.0f;
	
	/**
	 * Set when a level is chosen or the tutorial starts.
	 */
	public static boolean mustLoadBoss = false;
	
	/**
	 * Frame callback on the GL thread. Every exception is caught and printed, so the next frame
	 * runs normally.
	 */
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		try{
			long currentTime = System.nanoTime();
			long dT = currentTime - mLastTime;
			Network net = ChemPopActivity.getNetwork();
			
			mLastTime = currentTime;
			
			// A 16 ms frame gives an mTimeStep of 0.016, while a 500 ms stall gives 0.5, which is
			// above 0.2 and becomes 0.1. This limits how far blocks move after a hitch. Deltas of
			// 1 ns or less zero both steps.
			if(dT > 1)
			{
				mFPS = (long) (1000000000 / dT);
				mTimeStep = dT / 1000000000.0;
				
				if(mTimeStep > 0.2)
				{
					mTimeStep = 0.1;
				}
				if(mPaused || GameState.gamestate == GameState.STATE_PAUSED)
				{
					mGameTimeStep = 0;
				}
				else
				{
					mGameTimeStep = mTimeStep;
				}
			}
			else
			{
				mTimeStep = 0;
				mGameTimeStep = 0;
				mFPS = 1;
			}
			
			//Update GameState
			GameState.Update(mTimeStep);	
			
			//heartbeat timer, reset every 20 seconds
			onlineHeartbeatToServer += OpenGLRenderer.mTimeStep;
			if (onlineHeartbeatToServer > 20.0f)
			{
				onlineHeartbeatToServer = 0.0f;
			}

			//every 10 seconds query friends list
			timeToQueryFriensList += OpenGLRenderer.mTimeStep;
			if (timeToQueryFriensList > 10.0f)
			{
				timeToQueryFriensList = 0.0f;
				//loop through friends list and check for their status
				for (int i = 0 ; i < GameData.players[0].friendsList.size(); i++)
				{
					// Each friend's query reply is read as a return value on the render thread
					// within this frame; SUCCESS,n sets that friend's state to n.
					PlayerFriend friend = GameData.players[0].friendsList.get(i);
					Database db = new Database("http://scores.example/Scripts/bioblocks_findfriend.php");
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
					nameValuePairs.add(new BasicNameValuePair("FRIEND",friend.name));
					String result = db.ExecuteQuery(nameValuePairs);
					if (result.length() > 0)
					{
						String[] tokenList = result.split(",");
						if (tokenList[0].equals("SUCCESS") && tokenList.length > 1)
						{
							friend.state = Integer.parseInt(tokenList[1]);
						}
					}
				}
			}
			
			
			// In the paused state the board and paused panel are drawn only during the first half
			// second; later frames draw nothing.
			if(GameState.gamestate == GameState.STATE_PAUSED)
			{
				if(GameState.getTimeInCurrentState()< .5f){
					Draw_Paused();
				}
			}
			else if (GameState.gamestate == GameState.STATE_PURCHASE_FULL_GAME)
			{
				// The purchase dialog is drawn without GLSetup's clear. Once the copy counts as
				// purchased, the previous state is restored.
				if (OUYA_Store.IsPurchasedCopy() == 1)
				{
					Gameplay.ChangeGameState(GameState.previousGameState);
				}
				this.Draw_Purchase_Dialog();
			}
			else if(GameState.gamestate == GameState.STATE_RESET_GAME)
			{
				// STATE_RESET_GAME lasts one frame: it resets and goes straight into a
				// single-player match.
				Gameplay.Reset();
				Gameplay.ChangeGameState(GameState.STATE_IN_GAME);
			}
			else if(GameState.gamestate == -1)
			{
				//INTRO
				IntroAnimTimer -= OpenGLRenderer.mGameTimeStep;
				// The intro counts down with game time, so it would stall while mPaused is set.
				if(IntroAnimTimer < 0.0f)
				{
					Gameplay.ChangeGameState(GameState.STATE_MENU);
				}
				this.DrawIntro();
			}
			else if(GameState.gamestate == GameState.PASSWORD)
			{
				this.DrawKeyboard(null);
			}
			else if(GameState.gamestate == GameState.STATE_MENU)
			{
				// The main menu polls the main server socket every frame.
				net.Recv(200,net.udpSocketMain);
				this.DrawMainMenu();
			}
			else if(GameState.gamestate == GameState.STATE_IN_GAME_ONLINE ||
				GameState.gamestate == GameState.STATE_IN_GAME || 
				GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME)
			{
				// Match states update, then draw, then pass the frame to ScreenCapture.
				this.UpdateChemPop();
				this.DrawChemPop();
				ScreenCapture.SendImage();
			}
			else if(GameState.gamestate == GameState.STATE_SINGLEPLAYER_LOSE ||
					GameState.gamestate == GameState.STATE_SINGLEPLAYER_WIN || 
					GameState.gamestate == GameState.STATE_SHOW_ONLINE_WINNER)
			{
				// End screens draw without updating, so the boards stay as they were.
				this.DrawChemPop();
			}
			else if(GameState.gamestate == GameState.STATE_QUEUE_GAME)
			{
				//shows players connected and ready status
				this.DrawGameQueue();
			}
			else if(GameState.gamestate == GameState.STATE_INPUT_USERNAME)
			{
				this.DrawKeyboard(Assets.promptusername);
			}
			else if(GameState.gamestate == GameState.STATE_INPUT_FRIEND)
			{
				this.DrawKeyboard(null);
			}
			else if(GameState.gamestate == GameState.STATE_CHOOSE_LEVEL)
			{
				this.DrawChooseLevel();
			}
			else if(GameState.gamestate == GameState.STATE_TUTORIAL)
			{
				// The tutorial runs the full match update, then Tutorial.Process on real time.
				this.UpdateChemPop();
				this.DrawChemPop();
				
				//do some tutorial stuff here
				Tutorial.get().Process(mTimeStep);
			}
			else if(GameState.gamestate == GameState.STATE_MENU_PREMULTIPLAYER || GameState.gamestate == GameState.STATE_CONNECTION_ONLINE_FAIL)
			{
				this.DrawPreMultiplayerMenu();
			}
			else if(GameState.gamestate == GameState.STATE_MENU_MULTIPLAYER || GameState.gamestate == GameState.STATE_FIND_RANDOM_GAME)
			{
				this.DrawMultiplayerMenu();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport leaves 20 pixels at the bottom and top, but the ortho projection in GLSetup
		// still spans the full height, so content is fitted into the band of height - 40 pixels.
		// The call goes through GL.gl, which onSurfaceCreated sets first.
		GL.gl.glViewport(0, 20, width, height - 40);
		mWindowHeight = height;
		mWindowWidth = width;
	}
 
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Stores the GL handle that every draw in this class reaches through GL.gl; it must come
		// before asset loading and any drawing.
		GL.setGL(gl);
 
		Assets.LoadAssets();
		
		// The boards are built for level 0 so the first frame has cells to update and draw.
		InitBoard(0);
		
		// Set the background clear color to gray.
        gl.glClearColor(0.5f, 0.5f, 0.5f, 1);
 
        // Enable depth testing
        gl.glShadeModel(GL10.GL_SMOOTH);
		// A cleared depth of 1.0 with LEQUAL lets a quad pass when its depth equals what is
		// already stored, so quads drawn later at the same z still appear.
		gl.glClearDepthf(1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glDepthFunc(GL10.GL_LEQUAL);
 
        // Nice perspective.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
        // Seeds the frame timer so the first delta is measured from here.
        mLastTime = System.nanoTime();
	}

	/**
	 * Draws the menu background and the three mode icons at the button positions from InitBoard.
	 */
	private void DrawMainMenu()
	{
		GLSetup();
		Assets.backgroundImage.UpdateTexture(R.raw.menu);
		
		Vec2 singlePlayerScale = new Vec2(OpenGLRenderer.translateCoordinatesX(384), OpenGLRenderer.translateCoordinatesY(192));
		Vec2 multiPlayerScale = new Vec2(OpenGLRenderer.translateCoordinatesX(384), OpenGLRenderer.translateCoordinatesY(192));
		Vec2 tutorialScale = new Vec2(OpenGLRenderer.translateCoordinatesX(384), OpenGLRenderer.translateCoordinatesY(192));
		
		//enlarge the selected entry
		if (OpenGLRenderer.hackMainMenuSelection == 0)
		{
			// The highlighted entry is drawn at 1.2 times 384x192, i.e. 460.8 by 230.4 layout
			// units.
			singlePlayerScale.x *= 1.2;
			singlePlayerScale.y *= 1.2;
		}
		else if (OpenGLRenderer.hackMainMenuSelection == 1)
		{
			multiPlayerScale.x *= 1.2;
			multiPlayerScale.y *= 1.2;
		}
		else if (OpenGLRenderer.hackMainMenuSelection == 2)
		{
			tutorialScale.x *= 1.2;
			tutorialScale.y *= 1.2;
		}
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.singlePlayButton.pos.x, OpenGLRenderer.singlePlayButton.pos.y, -1.0f);
		GL.gl.glScalef(singlePlayerScale.x, singlePlayerScale.y, 1.0f);
		Texture.SquareSprite.setTexture(Assets.singlePlayIcon);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.multiPlayButton.pos.x, OpenGLRenderer.multiPlayButton.pos.y, -1.0f);
		GL.gl.glScalef(multiPlayerScale.x, multiPlayerScale.y, 1.0f);
		Texture.SquareSprite.setTexture(Assets.multiPlayIcon);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.tutorialButton.pos.x, OpenGLRenderer.tutorialButton.pos.y, -1.0f);
		GL.gl.glScalef(tutorialScale.x, tutorialScale.y, 1.0f);
		Texture.SquareSprite.setTexture(Assets.tutorialIcon);
		Texture.SquareSprite.draw(0.2f);
	}

	/**
	 * Full-screen credits shown while the state is -1, on a black clear.
	 */
	private void DrawIntro()
	{
		GL.gl.glClearColor(0, 0, 0, 1.0f);
		GLSetup();
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(mDimensionHeight / 2.0f), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(mDimensionHeight / 2.0f), 1.0f);
		Texture.SquareSprite.setTexture(Assets.credits);
		Texture.SquareSprite.draw(0.001f);
	}
	
	/**
	 * Seconds of countdown before an online match. It runs at half real speed once checked in, so
	 * 6.0 lasts 12 seconds. MultiPlayerMenuMessage resets it when a random game is requested.
	 */
	static double QueueTimer = 6.0;
	/**
	 * Set once the opponent's check-in reply arrives; it switches the lobby from handshaking to
	 * counting down.
	 */
	static boolean playerCheckedIn = false;
	/**
	 * Seconds allowed for the check-in handshake, put back to 5 when it runs out.
	 */
	static double timeOutCheckIn = 5.0f;
	/**
	 * Draws the pre-match lobby and runs the handshake. Until the opponent's MSG_CHECK_IN reply
	 * arrives, it sends a check-in every frame and counts down the timeout. Once checked in, it
	 * shows a shrinking countdown digit and starts the online match when the timer reaches 0.
	 */
	private void DrawGameQueue()
	{
		GLSetup();
		Assets.backgroundImage.UpdateTexture(R.raw.bossbackground2);
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);
		
		if (playerCheckedIn)
		{
			//live timer before starting game
			QueueTimer -= mTimeStep/2.0;
		}
		
		//queue has ended, start match
		if (QueueTimer <= 0.0f)
		{
			// Checked after the countdown step, so the match starts on the frame the timer reaches
			// 0 or less.
			Gameplay.ChangeGameState(GameState.STATE_IN_GAME_ONLINE);
		}
		
		float size = OpenGLRenderer.translateCoordinatesX(80);
		Vec2 pos2 = new Vec2(OpenGLRenderer.translateCoordinatesX(size / 2.0f), OpenGLRenderer.translateCoordinatesY(500.0f));
		PrintString(GameData.myUserName, size, pos2, -1.0f);
		
		// The opponent's name is placed so that it ends at the right edge, allowing half of size
		// per character.
		pos2.x = OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth) - GameData.enemyName.length() * (size / 2.0f);
		PrintString(GameData.enemyName, size, pos2, -1.0f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(400.0f), OpenGLRenderer.translateCoordinatesX(-400.0f), 1.0f);
		Texture.SquareSprite.setTexture(Assets.stats);
		Texture.SquareSprite.draw(0.2f);
		
		//Draw user stats
		
		//Draw opponent stats
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(100), OpenGLRenderer.translateCoordinatesY(410.0f), -1.0f);
		GL.gl.glScalef(size, -size, 1.0f);
		Texture.SquareSprite.setTexture(Assets.numbers[5]);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth - 100), OpenGLRenderer.translateCoordinatesY(410.0f), -1.0f);
		GL.gl.glScalef(size, -size, 1.0f);
		Texture.SquareSprite.setTexture(Assets.numbers[6]);
		Texture.SquareSprite.draw(0.2f);
		
		if (playerCheckedIn)
		{
			//Draw countdown
			float countdownFraction = (float)(QueueTimer - (int) QueueTimer);
			// The digit is the whole part of QueueTimer and the scale is its fraction, so each
			// digit shrinks from full size to nothing; at 3.75, digit 3 draws at 75 percent.
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f), -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(200.0f) * countdownFraction, -OpenGLRenderer.translateCoordinatesY(200) * countdownFraction, 1.0f);
			Texture.SquareSprite.setTexture(Assets.numbers[(int) QueueTimer]);
			Texture.SquareSprite.draw(0.2f);
		}else
		{
			//player has not checked in
			//decrease time until timeout
			timeOutCheckIn -= mTimeStep;
			//player was not able to establish connection
			if (timeOutCheckIn < 0.0f)
			{
				// On timeout the player returns to the pre-multiplayer menu and status 1 is
				// reported again.
				timeOutCheckIn = 5.0;
				//redirect player
				Gameplay.ChangeGameState(GameState.STATE_MENU_PREMULTIPLAYER);
				//set status back to online
				Database db = new Database("http://scores.example/Scripts/bioblocks_change_status.php");
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
				nameValuePairs.add(new BasicNameValuePair("STATUS","1"));
				db.ExecuteQuery(nameValuePairs);
			}
			//tell the enemy we're ready to start
			Network net = ChemPopActivity.getNetwork();
			// A check-in is sent every frame while waiting, and a Recv result equal to
			// MSG_CHECK_IN marks the peer as ready.
			net.Send(net.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY, Network.MSG_CHECK_IN, null, 0, false);
			//check packet
			if (net.Recv(200,net.udpSocketGame) == Network.MSG_CHECK_IN)
			{
				//got confirmation, both computers are ready to start the game
				playerCheckedIn = true;
			}
		}
	}
	
	/**
	 * Draws lowercase a..z only, each from Assets.letterslow at the character code minus 97. Other
	 * characters draw nothing but still take their slot, since spacing comes from the index. The
	 * step is size / 2.5, so 64-pixel glyphs sit 25.6 pixels apart.
	 */
	private void PrintString(String text, float size, Vec2 pos2, float depth)
	{
		for(int i = 0; i < text.length(); i++)
		{
			int letter = text.charAt(i);
			if(letter >= 97 && letter <= 122 && letter != ' ')// a>z
			{
				//print this character
				GL.gl.glLoadIdentity();
				float posX = pos2.x + size / 2.5f * i;
				float posY = pos2.y;

				GL.gl.glTranslatef(posX, posY, depth);
				GL.gl.glScalef(size, -size, 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.letterslow[letter - 97]);
				
				Texture.SquareSprite.draw(0.2f);
			}

		}
	}
	
	/**
	 * Digits run rightward from pos2X.
	 */
	private void PrintNumberLeftAlign(int num, float pos2X, float pos2Y, float size)
	{
		this.PrintNumber(num, pos2X, pos2Y, size, 1.0f);
	}
	
	/**
	 * The last digit sits at pos2X and the others run leftward.
	 */
	private void PrintNumberRightAlign(int num, float pos2X, float pos2Y, float size)
	{
		this.PrintNumber(num, pos2X, pos2Y, size, -1.0f);
	}
	
	/**
	 * aligned is +1 or -1. It sets the direction in which x advances and, when negative, reverses
	 * the digit order, so right alignment lays the last digit at pos2X. For example, 1234 at size
	 * 22 right-aligned from 740 prints 4 at 740, 3 at about 729.5, and so on.
	 */
	private void PrintNumber(int num, float pos2X, float pos2Y, float size, float aligned)
	{
		String text = "" + num;
		
		float posX = pos2X;
		
		//right alignment prints the digits in reverse order
		int reverseIndex = text.length() - 1;
		for(int i = 0; i < text.length(); i++)
		{
			//print this character
			GL.gl.glLoadIdentity();
			float posY = pos2Y;

			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posX), OpenGLRenderer.translateCoordinatesY(posY), -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(size), OpenGLRenderer.translateCoordinatesY(-size), 1.0f);
			
			// Digits are indexed by subtracting '0'.
			int letter = text.charAt(i) - '0';
			
			if(aligned < 0.0f)
				letter = text.charAt(reverseIndex) - '0';

			Texture.SquareSprite.setTexture(Assets.numbers[letter]);
			
			Texture.SquareSprite.draw(0.2f);
			// The advance is size / 2.1 layout units per digit, which is about 10.5 for size 22.
			posX += (size / 2.1f) * aligned;
			
			reverseIndex--;

		}
	}
	
	/**
	 * Hit boxes for the 26 letters, built on the first DrawKeyboard call and tested by
	 * KeyboardPress.
	 */
	private static Button[] keyboardButtons = new Button[26];
	
	
	/**
	 * Builds the OK, back and letter buttons on first use, then draws the background, the input
	 * box with the typed text centred, and either the prompt image or the letter grid, followed by
	 * the back and OK icons.
	 */
	public void DrawKeyboard(Texture prompt)
	{
		if(!this.initKeyboard)
		{
			this.keyboardOKButton = new Button(OpenGLRenderer.translateCoordinatesX(830), OpenGLRenderer.translateCoordinatesY(50), OpenGLRenderer.translateCoordinatesX(100));
			this.keyboardBackButton = new Button(OpenGLRenderer.translateCoordinatesX(680), OpenGLRenderer.translateCoordinatesY(50), OpenGLRenderer.translateCoordinatesX(100));
			
			float posx = 80.0f;
			float posy = OpenGLRenderer.mDimensionHeight - 130.0f;
			// Letters go 6 to a row, 150 units apart from x 80, with rows 90 units apart starting
			// 130 below the top. Letter 6 (g) starts row two at (80, 320), and the 26 letters fill
			// five rows.
			for(int i = 0; i < 26; i++)
			{
				keyboardButtons[i] = new Button(OpenGLRenderer.translateCoordinatesX(posx), OpenGLRenderer.translateCoordinatesY(posy), OpenGLRenderer.translateCoordinatesX(100));
				posx += 150;
				
				if((i+1)%6 == 0 && i != 0)
				{
					posx = 80.0f;
					posy -= 90.0f;
				}
			}
			
			this.initKeyboard = true;
		}
		
		this.GLSetup();
		
		Assets.backgroundImage.UpdateTexture(R.raw.bossbackground3);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);
		
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight - 50), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(500), OpenGLRenderer.translateCoordinatesY(-50), 1.0f);
		Texture.SquareSprite.setTexture(Assets.keyboardBufferImage);
		Texture.SquareSprite.draw(0.2f);
		
		//center the typed text in the buffer box
		float posx = 500.0f - 32.0f * ((keyboardInput.length() - 1) / 2.0f);
		// Each typed letter counts as 32 units around x 500. Five letters start at 500 - 64 - 16 =
		// 420.
		posx -= 16.0f;
		Vec2 pos2 = new Vec2();
		pos2.x = OpenGLRenderer.translateCoordinatesX(posx);
		pos2.y = OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight - 50);
		PrintString(keyboardInput, OpenGLRenderer.translateCoordinatesX(64), pos2, -1.0f);
		
		// promptTimer counts down with game time only while a prompt is passed in. The username
		// screen passes one; the friend and PASSWORD screens pass null and show the letter grid at
		// once.
		if(this.promptTimer > 0 && prompt != null)
		{
			promptTimer -= mGameTimeStep;
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(512), OpenGLRenderer.translateCoordinatesY(-512.0f / 2.0f), 1.0f);
			Texture.SquareSprite.setTexture(prompt);
			Texture.SquareSprite.draw(1.0f);
		}
		else{
			// The grid drawn here uses the same layout as the hit boxes built above, so each drawn
			// letter lines up with its button.
			float posX = 80.0f;
			float posY = OpenGLRenderer.mDimensionHeight - 130.0f;
			for(int i = 0; i < 26; i++)
			{
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posX), OpenGLRenderer.translateCoordinatesY(posY), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(130), OpenGLRenderer.translateCoordinatesY(-130), 1.0f);
				Texture.SquareSprite.setTexture(Assets.letterslow[i]);
				Texture.SquareSprite.draw(0.2f);
				
				posX += 150;
				
				if((i+1)%6 == 0 && i != 0)
				{
					posX = 80.0f;
					posY -= 90.0f;
				}
			}
		}
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(680), OpenGLRenderer.translateCoordinatesY(50), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(130), OpenGLRenderer.translateCoordinatesY(-130), 1.0f);
		Texture.SquareSprite.setTexture(Assets.keyboardBackImage);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(830), OpenGLRenderer.translateCoordinatesY(50), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(130), OpenGLRenderer.translateCoordinatesY(-130), 1.0f);
		Texture.SquareSprite.setTexture(Assets.okButtonImage);
		Texture.SquareSprite.draw(0.2f);
	}
	
	/**
	 * Starts a screen. It clears color and depth and sets an orthographic projection in window
	 * pixels with the origin at the bottom left and depth 0..500. It leaves the modelview matrix
	 * current with texturing on. Quads in this class sit at z -0.5 to -3, inside that range.
	 */
	private void GLSetup()
	{
		GL.gl.glEnable(GL10.GL_DEPTH_TEST);
		GL.gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		GL.gl.glMatrixMode(GL10.GL_PROJECTION);
		GL.gl.glLoadIdentity();
        GL.gl.glOrthof(0, mWindowWidth, 0, mWindowHeight, 0.0f, 500.0f);
        GL.gl.glMatrixMode(GL10.GL_MODELVIEW);
        GL.gl.glEnable(GL10.GL_TEXTURE_2D);
	}

	private String keyboardBuffer;
	/**
	 * Text typed so far, at most 15 lowercase letters; it is cleared when OK returns it.
	 */
	public String keyboardInput = "";
	private boolean initKeyboard = false;
	
	private Button keyboardOKButton = null;
	private Button keyboardBackButton = null;
	/**
	 * Hit-tests a point against back, OK and the letters, in that priority. Back drops the last
	 * letter, and OK writes the save file and returns the buffer, clearing it. A letter is
	 * appended while there are fewer than 15 characters. It returns null for anything but OK and
	 * does nothing until DrawKeyboard has built the buttons.
	 */
	private String KeyboardPress(int message, float pointX, float pointY)
	{
		String result = null;
		if(this.initKeyboard)
		{
			if (keyboardBackButton.checkCollision(pointX,pointY))
			{
				//backspace button
				if (keyboardInput.length() > 0)
				{
					keyboardInput = keyboardInput.substring(0,keyboardInput.length()-1);
				}
			}
			else if (keyboardOKButton.checkCollision(pointX,pointY))
			{
				//save & close keyboard
				ChemPopActivity.GetChemPop().WriteFile();
				
				// The buffer is returned and reset in one step, so the next screen starts with
				// empty input.
				result = keyboardInput;
				keyboardInput = "";
			}
			else
			{
				//did we hit a letter?
				for (int i = 0; i < 26; i++)
				{
					boolean locationTest = keyboardButtons[i].checkCollision(pointX,pointY);
					// Setting i to 26 ends the search at the first matching key, so overlapping
					// boxes add one letter.
					if (locationTest)
					{
						//keypress add letter
						if (this.keyboardInput.length() < 15) // limit length
						{
							keyboardInput = keyboardInput + (char)(i + 97);
						}
						//stop after the first hit
						i = 26;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Five portraits 185 units apart from x 110. A portrait shows only when GameData.level is at
	 * least its index + 1, so level 3 reveals the first three. The current level gets the
	 * selection overlay drawn with the same transform.
	 */
	private void DrawChooseLevel()
	{
		GLSetup();

		Assets.backgroundImage.UpdateTexture(R.raw.bossbackground3);

		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(460), -2.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(450), OpenGLRenderer.translateCoordinatesY(-130), 1.0f);
		Texture.SquareSprite.setTexture(Assets.chooseLevelIcon);
		Texture.SquareSprite.draw(0.2f);

		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);

		for(int i = 0; i < 5; i++)
		{
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(110 + i * 185), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f), -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(144), OpenGLRenderer.translateCoordinatesY(-200), 1.0f);
			if(GameData.level >= i+1)
				Texture.SquareSprite.setTexture(Assets.bossPortraits[i]);
			else
				Texture.SquareSprite.setTexture(Assets.unknownPortrait);
			Texture.SquareSprite.draw(0.2f);
			
			if(OpenGLRenderer.currentLevel == i)
			{
				Texture.SquareSprite.setTexture(Assets.bossSelected);
				Texture.SquareSprite.draw(0.2f);
			}
		}

	}

	/**
	 * A starts the selected level when the copy counts as purchased or the level is below 3. It
	 * resets, builds the board, sets the boss AI to level + 1 and enters single player. Otherwise
	 * the purchase state opens. B returns to the main menu.
	 */
	public void ChooseLevel(int message, int p_Num, int actualOuyaButton)
	{
		if (actualOuyaButton == KeyEvent.KEYCODE_BUTTON_A)
		{
			//accept, start game and reset
			if (OUYA_Store.IsPurchasedCopy() == 1 || OpenGLRenderer.currentLevel < 3)
			{
				// InitBoard must follow Reset and come before the state change so the match begins
				// on a fresh board for this level.
				Gameplay.Reset();
				OpenGLRenderer.InitBoard(OpenGLRenderer.currentLevel);
				AI.SetBossAI(OpenGLRenderer.currentLevel + 1);
				Gameplay.ChangeGameState(GameState.STATE_IN_GAME);
			}
			else
			{
				Gameplay.ChangeGameState(GameState.STATE_PURCHASE_FULL_GAME);
			}
		}
		else if (actualOuyaButton == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			//go left
			if (OpenGLRenderer.currentLevel > 0)
			{
				SoundManager.get().playSound("sound_rotate", 0);
				OpenGLRenderer.currentLevel--;
			}
		}else if (actualOuyaButton == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			//go right
			if (OpenGLRenderer.currentLevel < 4 && OpenGLRenderer.currentLevel < GameData.level - 1)
			{
				// Right moves up to the smaller of 4 and GameData.level - 1, so GameData.level 3
				// allows levels 0..2.
				SoundManager.get().playSound("sound_rotate", 0);
				OpenGLRenderer.currentLevel++;
			}
		}
		else if (actualOuyaButton == KeyEvent.KEYCODE_BUTTON_B)
		{
			//main menu
			Gameplay.ChangeGameState(GameState.STATE_MENU);
		}
	}
	
	/**
	 * Seconds the keyboard prompt image stays before the letter grid appears.
	 */
	private double promptTimer = 3.0f;
	void ComputeAI()
	{
		AI.ComputeAI();
	}
	
	
	/**
	 * Draws both boards and runs the flash-and-clear timer. A flashing block toggles visibility
	 * every 0.2 s of game time and is emptied after its sixth toggle, about 1.2 s in. A cell
	 * without a sprite is treated as empty.
	 */
	private void DrawGameBoards()
	{
		for(int a = 0; a < 2; a++)
		{
			Vec2 startPos = GameData.players[a].position;
			
			for(int i = 0; i < 12; i++)
			{
				for(int j = 0; j < 6; j++)
				{
					Block b;
					b = OpenGLRenderer.p_Board[a][i][j];
					
					if(b.sprite == null)
					{
						b.color = -1;
					}
					
					if(b.color != -1 )
					{
						GL.gl.glLoadIdentity();
						GL.gl.glTranslatef(b.pos.x, b.pos.y, -2.0f);
						GL.gl.glScalef(OpenGLRenderer.blockSizeX, OpenGLRenderer.blockSizeY, 1.0f);
						
						if(b != null && b.flashing == true)
						{
							b.transparencyAccumTime += OpenGLRenderer.mGameTimeStep;
							
							// The accumulator restarts at each toggle, so each toggle needs a
							// fresh 0.2 s.
							if(b.transparencyAccumTime > 0.2f)
							{
								b.transparencyAccumTime = 0;
								b.isTransparent = !b.isTransparent;
								
								b.timesFlashed++;
								
								// On clearing, the cell is emptied, unfrozen and reset, and
								// continue skips drawing it; the next gravity pass then drops any
								// blocks resting on it.
								if(b.timesFlashed > 5)//done flashing, clear the block
								{
									b.isTransparent = false;
									b.flashing = false;
									
									b.color = -1;
									b.freezeTime = 0;
									b.timesFlashed = 0;
									
									continue;
								}
							}
						}
						if(b.isTransparent == false)//draw this
						{
							{
								Texture.SquareSprite.setTexture(b.sprite.GetCurrentAnimationTexture());
								Texture.SquareSprite.draw(0.2f);
							}
							
							// Freeze time drains only on frames where the block is drawn opaque,
							// and only by game time.
							if(b.freezeTime > 0)//draw ice on it too
							{
								GL.gl.glLoadIdentity();
								GL.gl.glTranslatef(b.pos.x, b.pos.y, -1.0f);
								GL.gl.glScalef(OpenGLRenderer.blockSizeX, -OpenGLRenderer.blockSizeY, 1.0f);
								
								b.freezeTime -= OpenGLRenderer.mGameTimeStep;
								
								Texture.SquareSprite.setTexture(Assets.iceOverlay);
								Texture.SquareSprite.draw(0.2f);
							}
						}

					}//end if 
				}//end for
			}//end for
		}//end outerfor
	}
	
	/**
	 * For each player it draws five bars, one per color, choosing the frame
	 * Assets.bars[color][percentage * 4]; 0.65 picks frame 2. A bar at 1.0 or more instead queues
	 * that color as a power-up, resets it to 0 and tells the tutorial. Player 0's award also sets
	 * powerUpShowPos to (300, 0).
	 */
	private void DrawPlayersPowerBars()
	{
		ErrorLog.Print("DrawPlayersPowerBars","DrawPlayersPowerBars");
		for(int i = 0; i < 2; i++)
		{
			// Bar column x is 119.5 for player 0 and 840.5 for player 1 (960 - 103 - 16.5).
			float posxStart = 119.5f;
			if(i==1)
				posxStart = mDimensionWidth - 103 - 16.5f;
			
			//draw each of the 5 colors of power bars
			ErrorLog.Print("DrawPlayersPowerBars",Integer.toString(i));
			//purple
			GL.gl.glColor4f(1,1,1,1);
			GL.gl.glLoadIdentity();
			//translation
			if(GameData.players[i].colorPercentages[4] < 1.0f)
			{
				// Bars are stacked by color from the top: purple 4 at y 346, red 0 at 294, yellow
				// 1 at 241, blue 3 at 190 and green 2 at 138.
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posxStart), OpenGLRenderer.translateCoordinatesY(346), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(32), -OpenGLRenderer.translateCoordinatesY(8), 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.bars[4][(int)(GameData.players[i].colorPercentages[4] * 4.0f)]);
			}
			else
			{
				//bar is full, grant the power up
				GameData.players[i].powerUpVector.add(4);
				// Resetting to 0 drops any overflow past 1.0 rather than carrying it into the next
				// bar.
				GameData.players[i].colorPercentages[4] = 0.0f;
				
				Tutorial.get().ReceivedPowerUp();
				
				if(i == 0)
				{
					OpenGLRenderer.powerUpShowPos.x = 300;
					OpenGLRenderer.powerUpShowPos.y = 0;
				}
			}
			Texture.SquareSprite.draw(0.2f);
			//end purple
			
			//red
			GL.gl.glLoadIdentity();
			//translation
			if(GameData.players[i].colorPercentages[0] < 1.0f)
			{
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posxStart), OpenGLRenderer.translateCoordinatesY(294), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(32), -OpenGLRenderer.translateCoordinatesY(8), 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.bars[0][(int)(GameData.players[i].colorPercentages[0] * 4.0f)]);
			}
			else
			{
				//bar is full, grant the power up
				GameData.players[i].powerUpVector.add(0);
				GameData.players[i].colorPercentages[0] = 0.0f;
				
				Tutorial.get().ReceivedPowerUp();
				
				if(i == 0)
				{
					OpenGLRenderer.powerUpShowPos.x = 300;
					OpenGLRenderer.powerUpShowPos.y = 0;
				}
			}
			Texture.SquareSprite.draw(0.2f);
			//end red
			
			//yellow
			ErrorLog.Print("DrawPlayersPowerBars","percent1");//////////////////////////
			GL.gl.glLoadIdentity();
			
			//translation
			if(GameData.players[i].colorPercentages[1] < 1.0f)
			{
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posxStart), OpenGLRenderer.translateCoordinatesY(241), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(32), -OpenGLRenderer.translateCoordinatesY(8.0f), 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.bars[1][(int)(GameData.players[i].colorPercentages[1] * 4.0f)]);
			}
			else
			{
				//bar is full, grant the power up
				GameData.players[i].powerUpVector.add(1);
				GameData.players[i].colorPercentages[1] = 0.0f;
				
				Tutorial.get().ReceivedPowerUp();
				
				if(i == 0)
				{
					OpenGLRenderer.powerUpShowPos.x = 300;
					OpenGLRenderer.powerUpShowPos.y = 0;
				}
			}
			
			Texture.SquareSprite.draw(0.2f);
			//end yellow
			
			//blue
			ErrorLog.Print("DrawPlayersPowerBars","percent3");//////////////////////////
			GL.gl.glLoadIdentity();
			//translation
			if(GameData.players[i].colorPercentages[3] < 1.0f)
			{
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posxStart), OpenGLRenderer.translateCoordinatesY(190), -1.0f);
				Texture.SquareSprite.setTexture(Assets.bars[3][(int)(GameData.players[i].colorPercentages[3] * 4.0f)]);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(32), -OpenGLRenderer.translateCoordinatesY(8), 1.0f);
			}
			else
			{
				//bar is full, grant the power up
				GameData.players[i].powerUpVector.add(3);
				GameData.players[i].colorPercentages[3] = 0.0f;
				
				Tutorial.get().ReceivedPowerUp();
				
				if(i == 0)
				{
					OpenGLRenderer.powerUpShowPos.x = 300;
					OpenGLRenderer.powerUpShowPos.y = 0;
				}
			}
			Texture.SquareSprite.draw(0.2f);
			//end blue
			
			ErrorLog.Print("DrawPlayersPowerBars","percent2");//////////////////////////
			//green
			GL.gl.glLoadIdentity();
			//translation
			if(GameData.players[i].colorPercentages[2] < 1.0f)
			{
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posxStart), OpenGLRenderer.translateCoordinatesY(138), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(32), -OpenGLRenderer.translateCoordinatesY(8), 1.0f);
				
				Texture.SquareSprite.setTexture(Assets.bars[2][(int)(GameData.players[i].colorPercentages[2] * 4.0f)]);
			}
			else
			{
				//bar is full, grant the power up
				GameData.players[i].powerUpVector.add(2);
				GameData.players[i].colorPercentages[2] = 0.0f;
		
				Tutorial.get().ReceivedPowerUp();
				
				if(i == 0)
				{
					OpenGLRenderer.powerUpShowPos.x = 300;
					OpenGLRenderer.powerUpShowPos.y = 0;
				}
			}
			Texture.SquareSprite.draw(0.2f);
			//end green
			
		}
	}

	/**
	 * Split screen is drawn at y 300 and online at y 200. The highlighted one is scaled by 1.2,
	 * e.g. from 345.6 to about 414.7 units wide.
	 */
	private void DrawPreMultiplayerMenu()
	{
		this.GLSetup();
		Assets.backgroundImage.UpdateTexture(R.raw.bossbackground2);

		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);
		
		Vec2 splitScreenScale = new Vec2(OpenGLRenderer.translateCoordinatesX(345.59998f), OpenGLRenderer.translateCoordinatesY(-172.79999f));
		Vec2 onlineButtonScale = new Vec2(OpenGLRenderer.translateCoordinatesX(345.59998f), OpenGLRenderer.translateCoordinatesY(-172.79999f));
		
		if (OpenGLRenderer.hackMultiplayMenuSelection == 0)
		{
			splitScreenScale.x *= 1.2;
			splitScreenScale.y *= 1.2;
		}
		else if (OpenGLRenderer.hackMultiplayMenuSelection == 1)
		{
			onlineButtonScale.x *= 1.2;
			onlineButtonScale.y *= 1.2;
		}
				
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(300), -3.0f);
		GL.gl.glScalef(splitScreenScale.x, splitScreenScale.y, 1.0f);
		Texture.SquareSprite.setTexture(Assets.splitScreen);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(200), -3.0f);
		GL.gl.glScalef(onlineButtonScale.x, onlineButtonScale.y, 1.0f);
		Texture.SquareSprite.setTexture(Assets.onlineButton);
		Texture.SquareSprite.draw(0.2f);

	}
	/**
	 * Calls Gameplay.Reset on every frame it is shown, then draws the friends list, the
	 * random-game and add-friend buttons, the user name, and each friend's status icon and name in
	 * rows 80 units apart from y 400. While a random game is being searched, it also polls the
	 * main socket, gives up after 10 seconds, darkens the screen and shows one dot per elapsed
	 * second.
	 */
	private void DrawMultiplayerMenu()
	{
		Gameplay.Reset();
		this.GLSetup();
		Assets.backgroundImage.UpdateTexture(R.raw.bossbackground2);

		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(960), OpenGLRenderer.translateCoordinatesY(-540), 1.0f);
		Texture.SquareSprite.setTexture(Assets.backgroundImage);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(130), OpenGLRenderer.translateCoordinatesY(480), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(384), OpenGLRenderer.translateCoordinatesY(-192), 1.0f);
		Texture.SquareSprite.setTexture(Assets.friendText);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(880), OpenGLRenderer.translateCoordinatesY(50), -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(130), OpenGLRenderer.translateCoordinatesY(-130), 1.0f);
		Texture.SquareSprite.setTexture(Assets.keyboardBackImage);
		Texture.SquareSprite.draw(0.2f);
		
		Button randomGameButton = new Button(OpenGLRenderer.translateCoordinatesX(745), OpenGLRenderer.translateCoordinatesY(480), OpenGLRenderer.translateCoordinatesX(260), OpenGLRenderer.translateCoordinatesY(130));
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(randomGameButton.pos.x, randomGameButton.pos.y, -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(400), OpenGLRenderer.translateCoordinatesY(-192), 1.0f);
		Texture.SquareSprite.setTexture(Assets.randomGame);
		Texture.SquareSprite.draw(0.2f);
		
		Button addFriendButton = new Button(OpenGLRenderer.translateCoordinatesX(700), OpenGLRenderer.translateCoordinatesY(300), OpenGLRenderer.translateCoordinatesX(260), OpenGLRenderer.translateCoordinatesY(110));
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(addFriendButton.pos.x, addFriendButton.pos.y, -1.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(400), OpenGLRenderer.translateCoordinatesY(-192), 1.0f);
		Texture.SquareSprite.setTexture(Assets.addFriend);
		Texture.SquareSprite.draw(0.2f);

		Vec2 pos2 = new Vec2();
		//draw your name
		pos2.x = OpenGLRenderer.translateCoordinatesX(32);
		pos2.y = OpenGLRenderer.translateCoordinatesY(25);
		PrintString(GameData.myUserName, OpenGLRenderer.translateCoordinatesX(64), pos2, -1.0f);
		
		//draw your friends along with their online settings
		pos2.x = OpenGLRenderer.translateCoordinatesX(77);
		pos2.y = OpenGLRenderer.translateCoordinatesY(400);
		//draw friends
		for (int i = 0; i < GameData.players[0].friendsList.size(); i++)
		{
			//draw online icon
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(41),  pos2.y, -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(64), OpenGLRenderer.translateCoordinatesY(-64), 1.0f);
			// Status 0 is offline, 1 online and 4 playing; any other value shows the offline icon.
			if (GameData.players[0].friendsList.get(i).state == 0)
			{
				//OFFLINE
				Texture.SquareSprite.setTexture(Assets.friendOffline);
			}
			else if(GameData.players[0].friendsList.get(i).state == 1)
			{
				//ONLINE
				Texture.SquareSprite.setTexture(Assets.friendOnline);
			}
			else if(GameData.players[0].friendsList.get(i).state == 4)
			{
				//PLAYING
				Texture.SquareSprite.setTexture(Assets.friendPlaying);
			}
			else
			{
				//unknown, just show the user as offline
				Texture.SquareSprite.setTexture(Assets.friendOffline);
			}

			Texture.SquareSprite.draw(0.2f);
			
			PrintString(GameData.players[0].friendsList.get(i).name, OpenGLRenderer.translateCoordinatesX(64), pos2, -1.0f);
			//next friend row
			pos2.y -= OpenGLRenderer.translateCoordinatesY(80);
		}
		
		if(GameState.gamestate == GameState.STATE_FIND_RANDOM_GAME)
		{
			if(GameState.getTimeInCurrentState() > 10.0f)
			{
				Gameplay.ChangeGameState(GameState.STATE_MENU_PREMULTIPLAYER);
			}
			
			// Polled only while searching; any match found arrives through Network.
			Network net = ChemPopActivity.getNetwork();
			net.Recv(5,net.udpSocketMain);
			
			//Darken the screen
			GL.gl.glDisable(GL10.GL_DEPTH_TEST);
			// The half-transparent black overlay is drawn with texturing and depth testing off and
			// blending on; that state is restored before the text is drawn.
			GL.gl.glDisable(GL10.GL_TEXTURE_2D);
			GL.gl.glColor4f(.0f, .0f, 0.0f, 0.5f);
			GL.gl.glEnable(GL10.GL_BLEND);
			
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f), -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth), -OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight), 1.0f);
			Texture.SquareSprite.draw(0.2f);
			
			GL.gl.glDisable(GL10.GL_BLEND);
			GL.gl.glEnable(GL10.GL_DEPTH_TEST);
			GL.gl.glEnable(GL10.GL_TEXTURE_2D);
			
			//text in front of it
			GL.gl.glColor4f(1f, 1f, 1f, 1.0f);
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f), -1.0f);
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(400), -OpenGLRenderer.translateCoordinatesY(200), 1.0f);
			Texture.SquareSprite.setTexture(Assets.searchPlayer);
			Texture.SquareSprite.draw(0.2f);
			
			//one dot per elapsed second
			GL.gl.glDisable(GL10.GL_TEXTURE_2D);
			float posXTime = 395;
			// Dots are 50 units apart from x 395, so at 9 seconds the last dot is at 795.
			for (int i = 0; i < (int)GameState.getTimeInCurrentState() ; i++)
			{
				GL.gl.glLoadIdentity();
				GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(posXTime), OpenGLRenderer.translateCoordinatesY(200), -1.0f);
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(10), -OpenGLRenderer.translateCoordinatesY(10), 1.0f);
				Texture.SquareSprite.draw(0.2f);
				posXTime += 50;
			}
			
			GL.gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}
	
	/**
	 * The match is drawn first through DrawChemPop, which also ages explosions and effects with
	 * mGameTimeStep, 0 while paused.
	 */
	public void Draw_Paused()
	{
		//render the game board behind it
		this.DrawChemPop();
		
		// The panel is drawn with depth testing off so it covers the board whatever the depth.
		GL.gl.glDisable(GL10.GL_DEPTH_TEST);
		
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(700), OpenGLRenderer.translateCoordinatesY(-350), 1.0f);
		Texture.SquareSprite.setTexture(Assets.paused);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	/**
	 * No GLSetup here, so the dialog is drawn over whatever the buffer already holds, using the
	 * current projection.
	 */
	public void Draw_Purchase_Dialog()
	{
		GL.gl.glDisable(GL10.GL_DEPTH_TEST);
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(480), OpenGLRenderer.translateCoordinatesY(270), -3.0f);
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(700), OpenGLRenderer.translateCoordinatesY(-350), 1.0f);
		Texture.SquareSprite.setTexture(Assets.Purchase);
		Texture.SquareSprite.draw(0.2f);
		
		GL.gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	/**
	 * A on split screen starts a two-player match on a random level 0..4. A on online goes to name
	 * entry when no user name is stored; otherwise it sends MSG_IM_ONLINE to the main server and
	 * sets the pre-multiplayer state. The D-pad moves the highlight within 0..1.
	 */
	public void PreMultiPlayerMenuMessage(int message, int p_Num, int actualOuyaButton)
	{
		if (actualOuyaButton == KeyEvent.KEYCODE_BUTTON_A)
		{
			if (OpenGLRenderer.hackMultiplayMenuSelection == 0)
			{
				//split screen on a random level
				Gameplay.Reset();
				
				int rand = RandNumbers.get().nextInt() % 5;
				
				if(rand < 0)
					rand = rand * -1;
				// The board is built with rand, and currentLevel is given the same value, so the
				// backgrounds drawn match the board layout.
				OpenGLRenderer.InitBoard(rand);
				OpenGLRenderer.currentLevel = rand;
				Gameplay.ChangeGameState(GameState.STATE_TWO_PLAYER_GAME);
			}
			else if (OpenGLRenderer.hackMultiplayMenuSelection == 1)
			{
				// An empty stored name sends the player to the keyboard; after OK, newMessage
				// saves the name and returns here.
				if("".equals(GameData.myUserName))
				{
					GameState.gamestate = GameState.STATE_INPUT_USERNAME;
				}
				else
				{
					Network net = ChemPopActivity.getNetwork();
					net.Send(net.udpSocketMain,GameData.MAIN_SERVER_IP, GameData.MAIN_SERVER_PORT,Network.MSG_IM_ONLINE,null,0,true);
					Gameplay.ChangeGameState(GameState.STATE_MENU_PREMULTIPLAYER);
				}
			}
		}
		else if (actualOuyaButton == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			//go down
			if (OpenGLRenderer.hackMultiplayMenuSelection < 1)
			{
				SoundManager.get().playSound("sound_rotate", 0);
				OpenGLRenderer.hackMultiplayMenuSelection++;
			}
		}else if (actualOuyaButton == KeyEvent.KEYCODE_DPAD_UP)
		{
			//go up
			if (OpenGLRenderer.hackMultiplayMenuSelection > 0)
			{
				SoundManager.get().playSound("sound_rotate", 0);
				OpenGLRenderer.hackMultiplayMenuSelection--;
			}
		}
	}
	
	/**
	 * A resumes the state held before pausing, and the menu key goes to the main menu.
	 */
	public void PauseMenuMessage(int message, int p_Num, int actualOuyaButton)
	{
		if(actualOuyaButton == KeyEvent.KEYCODE_BUTTON_A)
		{
			Gameplay.ChangeGameState(GameState.previousGameState);
		}
		else if(actualOuyaButton == KeyEvent.KEYCODE_MENU)
		{
			Gameplay.ChangeGameState(GameState.STATE_MENU);
		}
	}
	
	/**
	 * If the copy already counts as purchased, the previous state is restored first. A calls
	 * PurchaseGame, and each exception it may throw is printed and otherwise ignored. B returns to
	 * the previous state.
	 */
	public void PurchaseMenuMessage(int message, int p_Num, int actualOuyaButton)
	{
		if (OUYA_Store.IsPurchasedCopy() == 1)
		{
			Gameplay.ChangeGameState(GameState.previousGameState);
		}
		if(actualOuyaButton == KeyEvent.KEYCODE_BUTTON_A)
		{
			try {
				OUYA_Store.PurchaseGame();
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (IllegalBlockSizeException e1) {
				e1.printStackTrace();
			} catch (BadPaddingException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NoSuchProviderException e1) {
				e1.printStackTrace();
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
			} catch (InvalidAlgorithmParameterException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		else if(actualOuyaButton == KeyEvent.KEYCODE_BUTTON_B)
		{
			Gameplay.ChangeGameState(GameState.previousGameState);
		}
	}
	
	/**
	 * Hit-tests a point against the random-game, add-friend and back buttons, then the friend
	 * rows. These hit boxes are built here on every call with their own sizes, separate from the
	 * drawing in DrawMultiplayerMenu.
	 */
	public void MultiPlayerMenuMessage(int message, float pointX, float pointY)
	{
		Button randomGameButton = new Button(OpenGLRenderer.translateCoordinatesX(700), OpenGLRenderer.translateCoordinatesY(420), OpenGLRenderer.translateCoordinatesX(350), OpenGLRenderer.translateCoordinatesY(140));
		Button addFriendButton = new Button(OpenGLRenderer.translateCoordinatesX(700), OpenGLRenderer.translateCoordinatesY(300), OpenGLRenderer.translateCoordinatesX(260), OpenGLRenderer.translateCoordinatesY(110));
		
		Button backButton = new Button(OpenGLRenderer.translateCoordinatesX(860), OpenGLRenderer.translateCoordinatesY(50), OpenGLRenderer.translateCoordinatesX(100));
		
		Vec2 pos2 = new Vec2();
		
		if(randomGameButton.checkCollision(pointX,pointY))
		{
			//add user to game queue
			Network net = ChemPopActivity.getNetwork();
			// Joining sends MSG_JOIN_RANDOM_GAME, resets the lobby countdown and handshake, enters
			// the search state and reports status 2.
			net.Send(net.udpSocketMain,GameData.MAIN_SERVER_IP, GameData.MAIN_SERVER_PORT,Network.MSG_JOIN_RANDOM_GAME,null,0,true);
			
			//reset the queue countdown
			QueueTimer = 6.0;
			playerCheckedIn = false;
			
			//add player to the queue
			Gameplay.ChangeGameState(GameState.STATE_FIND_RANDOM_GAME);
			//set status to searching
			Database db = new Database("http://scores.example/Scripts/bioblocks_change_status.php");
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
			nameValuePairs.add(new BasicNameValuePair("STATUS","2"));
			String result = db.ExecuteQuery(nameValuePairs);
			
			//check result and load the enemy player
			String[] tokenList = result.split(",", -1);
			// The reply has at least five comma fields after SUCCESS; split with -1 keeps empty
			// fields. If field 1 is this user, the opponent is field 3 with its address in field
			// 4; otherwise the opponent is field 1 with its address in field 2. An empty opponent
			// field means nobody has joined yet, and the search state stays.
			if (tokenList[0].equals("SUCCESS") && tokenList.length > 4)
			{
				//try to load enemy player
				if (tokenList[1].equals(GameData.myUserName))
				{
					//user in question, this is the one who created the room
					//SO we have a tokenList[3]
					if (tokenList[3].length() > 0)
					{
						//enemy is in the game, get their info
						GameData.enemyName = tokenList[3];
						GameData.IP_OF_ENEMY = tokenList[4];
						Gameplay.ChangeGameState(GameState.STATE_QUEUE_GAME);
					}
				}else
				{
					//not the one who created the room
					//SO we have a tokenList[1]
					if (tokenList[1].length() > 0)
					{
						//enemy is in the game, get their info
						GameData.enemyName = tokenList[1];
						GameData.IP_OF_ENEMY = tokenList[2];
						Gameplay.ChangeGameState(GameState.STATE_QUEUE_GAME);
					}
				}
			}
			
		}else if(addFriendButton.checkCollision(pointX,pointY))
		{
			Gameplay.ChangeGameState(GameState.STATE_INPUT_FRIEND);
		}else if(backButton.checkCollision(pointX,pointY))
		{
			Gameplay.ChangeGameState(GameState.STATE_MENU);
		}else
		{
			//check the friend rows
			pos2.x = OpenGLRenderer.translateCoordinatesX(200);
			// Friend rows start at y 400 and step down 80 units, like the rows drawn in
			// DrawMultiplayerMenu; each row's hit box is 250 by 64, centred at x 200.
			pos2.y = OpenGLRenderer.translateCoordinatesY(400);
			//invite friend to game
			for (int i =0; i < GameData.players[0].friendsList.size(); i++)
			{
				Button button = new Button(pos2.x, pos2.y, OpenGLRenderer.translateCoordinatesX(250), OpenGLRenderer.translateCoordinatesY(64));
				GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(64), OpenGLRenderer.translateCoordinatesY(-64), 1.0f);
				
				//next friend row
				pos2.y -= OpenGLRenderer.translateCoordinatesY(80);
				
				if (button.checkCollision(pointX,pointY))
				{
					//friend row was clicked
					Database db = new Database("http://scores.example/Scripts/bioblocks_friend_game.php");
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("NAME",GameData.myUserName));
					nameValuePairs.add(new BasicNameValuePair("FRIEND",GameData.players[0].friendsList.get(i).name));
					// Asks the server to pair this user with the clicked friend; the reply is read
					// the same way as the random-game reply.
					String result = db.ExecuteQuery(nameValuePairs);
					
					//tries to connect two players of a room to one another
					String[] tokenList = result.split(",", -1);
					if (tokenList[0].equals("SUCCESS") && tokenList.length > 4)
						{
							//try to load enemy player
							if (tokenList[1].equals(GameData.myUserName))
							{
								//user in question, this is the one who created the room
								//SO we have a tokenList[3]
								if (tokenList[3].length() > 0)
								{
									//enemy is in the game, get their info
									GameData.enemyName = tokenList[3];
									GameData.IP_OF_ENEMY = tokenList[4];
									Gameplay.ChangeGameState(GameState.STATE_QUEUE_GAME);
								}
							}else
							{
								//not the one who created the room
								//SO we have a tokenList[1]
								if (tokenList[1].length() > 0)
								{
									//enemy is in the game, get their info
									GameData.enemyName = tokenList[1];
									GameData.IP_OF_ENEMY = tokenList[2];
									Gameplay.ChangeGameState(GameState.STATE_QUEUE_GAME);
								}
							}
						}
				}
			}
		}
	}
}
