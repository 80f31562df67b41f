/*
 * Holds a friend's name, Facebook id and name, and a presence state of OFFLINE, ONLINE or IN_GAME;
 * each new friend starts OFFLINE.
 */
package alriTec.ChemPop;

class PlayerFriend {
	public String name;
	public String facebookID;
	public String facebookName;
	public int state; 
	public static int OFFLINE = 0; 
	public static int ONLINE = 1;
	public static int IN_GAME = 2;
	
	public PlayerFriend(String name_)
	{
		state = OFFLINE;
		name = name_;
	}
	
	
}
