/*
 * Tracks the current and previous game-state codes and how long the current state has lasted. The
 * STATE_ constants and PASSWORD are plain ints compared with == elsewhere, so each value must stay
 * unique. Update adds each frame's step to the timer, so three steps of 0.016 give 0.048.
 * ResetTime puts it back to zero, which callers need to do on a state change for
 * getTimeInCurrentState to mean time since that change.
 */
package alriTec.ChemPop;

class GameState 
{
	/**
	 * -1 means no state has been set yet, as it matches none of the constants.
	 */
	public static int gamestate = -1;
	public static int previousGameState = -1;
	
	//States
	public static int STATE_INTRO = 0;
	public static int STATE_MENU = 1;
	public static int STATE_ONLINE_MENU = 2;
	public static int STATE_IN_GAME_ONLINE = 3;
	public static int STATE_IN_GAME = 4;
	public static int STATE_CONNECTION_ONLINE_FAIL = 5;
	public static int STATE_KEYBOARD = 6;
	public static int STATE_QUEUE_GAME = 7;
	public static int STATE_CHOOSE_LEVEL = 8;
	public static int STATE_SINGLEPLAYER_LOSE = 9;
	public static int STATE_SINGLEPLAYER_WIN = 10;
	public static int STATE_RESET_GAME = 11;
	public static int STATE_TUTORIAL = 12;
	public static int STATE_INPUT_USERNAME = 13;
	public static int STATE_MENU_PREMULTIPLAYER = 14;
	public static int STATE_MENU_MULTIPLAYER = 15;
	public static int STATE_INPUT_FRIEND = 16;
	public static int STATE_SHOW_ONLINE_WINNER = 17;
	public static int STATE_FIND_RANDOM_GAME = 18;
	public static int PASSWORD = 19;
	public static int STATE_TWO_PLAYER_GAME = 20;
	public static int STATE_PURCHASE_FULL_GAME = 21; 
	public static int STATE_PAUSED = 22;
	
	private static double timeInState = 0;
	
	public static double getTimeInCurrentState()
	{
		return timeInState;
	}
	
	public static void ResetTime()
	{
		timeInState = 0;
	}
	
	public static void Update( double timeStep )
	{
		timeInState += timeStep;
	}
}
