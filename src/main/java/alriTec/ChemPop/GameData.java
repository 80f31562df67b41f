/*
 * Static state shared across the game: status codes, server and enemy connection details, the
 * saved profile fields, and two Player slots that the activity fills on start.
 */
package alriTec.ChemPop;

class GameData 
{
	public static int STATUS_OFFLINE = 0, STATUS_ONLINE = 1, STATUS_FIND_RANDOM = 2, STATUS_FRIEND_GAME = 3, STATUS_PLAYING = 4;
	public static int numPlayersOnline = 0;
	/**
	 * The setting chempop.server (host, or host:port for the scripts) points every server address
	 * at that machine; when it is unset the given addresses stay.
	 */
	public static String SERVER = System.getProperty("chempop.server");
	//Address of the main server
	public static String MAIN_SERVER_IP = ServerAddress("203.0.113.10");
	public static int MAIN_SERVER_PORT = 8004;
	
	//Connection details of the current enemy
	public static String IP_OF_ENEMY = new String();
	public static int PORT_OF_ENEMY = 35000;
	public static String enemyName = "";
	
	/**
	 * Filled from DATA.txt by appending, and an empty value skips the online-status report on
	 * start.
	 */
	public static String myUserName = "";
	public static int level = 1;
	public static boolean hasPlayedTutorial = false, hasVisitedMultiplayer = false;
	
	public static Player[] players = new Player[2];
	
	static String ServerAddress(String given)
	{
		return SERVER == null ? given : SERVER.split(":")[0];
	}
}
