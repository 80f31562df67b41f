/*
 * Holds one player's score, position, five color percentages, power-up ids and friends; position
 * starts null and the rest start zero or empty.
 */
package alriTec.ChemPop;

import java.util.Vector;

class Player { 
	int score;
	Vec2 position;
	float[] colorPercentages;
	Vector<Integer> powerUpVector;
	Vector <PlayerFriend>friendsList;  
	
	public Player() {
		score = 0;
		position = null;
		colorPercentages = new float[5];
		powerUpVector = new Vector<Integer>();
		friendsList = new Vector<PlayerFriend>();
	}
}
