/*
 * Holds the match state as statics: the countdown clock, the running effects list, the winner
 * index and the music rotation, along with the rules that advance that state. Update runs once per
 * frame with the elapsed seconds. It counts the clock down, and when time runs out or any cell in
 * row 11 of a board is filled, it decides the result and switches to a result state, mostly
 * through ChangeGameState, which also picks the background music. RotateBlocks and moveDropPieces
 * reposition a falling pair on OpenGLRenderer.p_Board, SpawnBlackBlocks drops a row of color-5
 * blocks, and Reset restores the starting values.
 */
package alriTec.ChemPop;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class Gameplay {
	/**
	 * Reset assigns a new Vector instead of clearing this one, so a reference obtained earlier
	 * from GetEffects keeps the old list.
	 */
	private static Vector<Effect> mEffects = new Vector<Effect>();
	private static double time_to_spawn_black = 0;
	/**
	 * The clock is whole minutes plus a fractional seconds part; Reset starts it at 5:00 as
	 * minutes 5 and seconds 0.
	 */
	public static double minutes_left = 5;
	public static double seconds_left = 0;
	/**
	 * Holds -1 while undecided; in online and two-player games Update sets it to the players index
	 * (0 or 1) of the winner.
	 */
	public static int winner = -1;
	/**
	 * Offset of 0, 1 or 2 that ChangeGameState adds to a fixed base resource id to choose the
	 * gameplay track.
	 */
	public static int randomMusic = 0;
	
	/**
	 * Rebuilds board 0 through InitBoard and clears both players' scores and power-ups, then sends
	 * this user's name with STATUS 1 through Database.ExecuteQuery.
	 */
	public static void Reset(){
		mEffects = new Vector<Effect>();
		time_to_spawn_black = 0;
		minutes_left = 5;
		seconds_left = 0;
		GameData.players[0].score = 0;
		GameData.players[1].score = 0;
		GameData.players[0].powerUpVector.clear();
		GameData.players[1].powerUpVector.clear();
		OpenGLRenderer.InitBoard(0);
		winner = -1;
		Database db = new Database("http://www.studio.example/Scripts/bioblocks_change_status.php");
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("NAME", GameData.myUserName));
		nameValuePairs.add(new BasicNameValuePair("STATUS", "1"));	
		db.ExecuteQuery(nameValuePairs);
	}

    /**
     * previousGameState is overwritten first, so the checks below that read it see the state being
     * left, not the one before it.
     */
    public static void ChangeGameState(int state)
    {
    	//change music
    	GameState.previousGameState = GameState.gamestate;
    	if( state == GameState.STATE_MENU ){
    		SoundManager.get().playBGSound(R.raw.sound_menu);
    	}
    	// previousGameState now equals gamestate, so a new track starts only when entering a play
    	// state while the current state is neither STATE_IN_GAME nor STATE_PAUSED. Resuming from
    	// pause therefore keeps the track that is playing.
    	if( (state == GameState.STATE_IN_GAME || state == GameState.STATE_IN_GAME_ONLINE || state == GameState.STATE_TWO_PLAYER_GAME) 
    			&& GameState.gamestate != GameState.STATE_IN_GAME  && GameState.previousGameState != GameState.STATE_PAUSED ){
    		//cycle through the gameplay music tracks
        	SoundManager.get().playBGSound( R.raw.sound_ingame1 + randomMusic);
        	// randomMusic cycles 0, 1, 2, 0, so successive games rotate through three tracks in a
        	// fixed order.
        	randomMusic++;
        	if( randomMusic > 2 ){
        		randomMusic = 0;
        	}    	
        }
        GameState.gamestate = state;
        GameState.ResetTime();
       
    }
    
    public static void AddEffect(Effect e) {
    	mEffects.add(e);
    }
    
    public static Vector<Effect> GetEffects() {
    	return mEffects;
    }
    
    /**
     * timeStep is in seconds and comes straight off seconds_left. A match ends on either of the
     * two triggers below, and both can fire in the same frame. The single-player paths call
     * setDialogue with 2 for a win and 1 for a loss.
     */
    public static void Update(double timeStep) {
    	//Update timer
    	seconds_left -= timeStep;
    	
    	//reset timer to count down
    	if( seconds_left < 0 && minutes_left > 0 ){
    		// Example: at 1:00 with timeStep 0.016, seconds becomes -0.016, so minutes drops to 0
    		// and seconds restarts at 59, dropping the fractional overshoot.
    		minutes_left--;
    		seconds_left = 59;
    	}
    	//check if times up, if it is enter win/lose screen
    	if( seconds_left < 0 && minutes_left <= 0 ){
    		//check who won the game
    		if( GameState.gamestate == GameState.STATE_IN_GAME ){
    			// Time is up only when seconds go negative with no minutes left, which happens
    			// after the last 59 seconds have run. A tie counts as a loss, because player 0
    			// must score strictly more.
    			if( GameData.players[0].score > GameData.players[1].score ){
    				BossDialogue.get().setDialogue(OpenGLRenderer.currentLevel, 2);
    				//Set the next level available

    				if( GameData.level - 1 <= OpenGLRenderer.currentLevel ){
    					// Unlocks the next level only if GameData.level is at most currentLevel+1.
    					// Winning currentLevel 3 with level 4 sets it to 5, while level 7 stays 7.
    					GameData.level = OpenGLRenderer.currentLevel+2;
    				}
    				// WriteFile runs after the level update, so whatever it saves sees the new
    				// value.
    				ChemPopActivity.GetChemPop().WriteFile();
    				ChangeGameState(GameState.STATE_SINGLEPLAYER_WIN);
    			}else{
    				//CHANGE THE GAMESTATE TO LOST
    				ChangeGameState(GameState.STATE_SINGLEPLAYER_LOSE);
    				BossDialogue.get().setDialogue(OpenGLRenderer.currentLevel, 1);
    			}
    		}else if( GameState.gamestate == GameState.STATE_IN_GAME_ONLINE || GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME ){
    			// A tie gives winner 1, since only a strictly higher score for player 0 makes
    			// player 0 the winner.
    			if( GameData.players[0].score > GameData.players[1].score ){
    				winner = 0;
    			}else{
    				winner = 1;
    			}
    			ChangeGameState(GameState.STATE_SHOW_ONLINE_WINNER);	
    		}
    	}
    	// Every frame also checks row 11 of both boards. Per the branch comments, board k belongs
    	// to players[k], and a filled cell on a board makes its owner lose.
    	for(int k = 0; k < 2; ++k)
    	{
			for(int i = 0; i < 6; ++i) {
				//checks if the top layer is a there is a piece where its not supposed to be
				if( OpenGLRenderer.p_Board[k][11][i].color != -1){
					// The single-player loss path assigns gamestate directly, so unlike
					// ChangeGameState it leaves previousGameState, the music and the state timer
					// unchanged. The win path applies the same level unlock as a timed win.
					if( GameState.gamestate == GameState.STATE_IN_GAME ){
						//player 2 won
						if( k == 0 ){
							//CHANGE THE GAMESTATE TO LOST
							GameState.gamestate = GameState.STATE_SINGLEPLAYER_LOSE;
							BossDialogue.get().setDialogue(OpenGLRenderer.currentLevel, 1);
						}else if( k == 1 ){
							BossDialogue.get().setDialogue(OpenGLRenderer.currentLevel, 2);
							//Set the next level available
							if( GameData.level - 1 <= OpenGLRenderer.currentLevel ){
								GameData.level = OpenGLRenderer.currentLevel+2;
							}
							ChemPopActivity.GetChemPop().WriteFile();
							ChangeGameState(GameState.STATE_SINGLEPLAYER_WIN);
						}   
					}else if( GameState.gamestate == GameState.STATE_IN_GAME_ONLINE || GameState.gamestate == GameState.STATE_TWO_PLAYER_GAME ){
						// The owner of the filled board loses, so winner is set to the other
						// index.
						if( k == 0 ){
							//player 2 wins
							winner = 1;
						}else{
							//player 1 wins
							winner = 0;
						}
						ChangeGameState(GameState.STATE_SHOW_ONLINE_WINNER);
					}
				}
			}
    	}
	}
    
    /**
     * Turns piece one step around pivot, changing only piece's grid cell, nextLowestGridY and
     * screen position; pivot never moves. The case depends on where piece sits relative to pivot:
     * in the same column (above or below, told apart by nextLowestGridY), to the right, or to the
     * left. Screen offsets are one block size plus padding. Any exception, such as an index
     * outside p_Board, is caught and the method returns quietly.
     */
    public static void RotateBlocks( Block pivot, Block piece, int board )
	{
    	try{
        if( pivot == null || piece == null )
			return;

		if( piece.gridPos.x == pivot.gridPos.x )
		{
			//top and bottom block
			if( piece.nextLowestGridY < pivot.nextLowestGridY )
			{
				//Bottom Block
				if( piece.gridPos.x < 5 && OpenGLRenderer.p_Board[board][(int)pivot.gridPos.y][(int)pivot.gridPos.x+1].color == -1  )
				{
					// Chosen only when x<5 and the cell right of the pivot is empty (color -1).
					// The piece then sits beside the pivot in the same row and shares its landing
					// row.
					piece.nextLowestGridY = pivot.nextLowestGridY;
					piece.gridPos.x++;
					piece.gridPos.y = pivot.gridPos.y;
					piece.pos.x = pivot.pos.x + OpenGLRenderer.blockSizeX + OpenGLRenderer.paddingX;
					piece.pos.y = pivot.pos.y;
				}
				else
				{
					// If column 5 or a filled cell blocks the right side, the piece stays in the
					// pivot's column and steps one row along +y, with nextLowestGridY one more
					// than the pivot's.
					piece.nextLowestGridY = pivot.nextLowestGridY + 1;
					piece.gridPos.y = pivot.gridPos.y + 1;
					piece.gridPos.x = pivot.gridPos.x;
					piece.pos.x = pivot.pos.x;
					piece.pos.y = pivot.pos.y + OpenGLRenderer.blockSizeY + OpenGLRenderer.paddingY;
				}
			}
			else
			{
				//top block
				if( piece.gridPos.x > 0 && OpenGLRenderer.p_Board[board][(int)pivot.gridPos.y][(int)pivot.gridPos.x-1].color == -1   )
				{
					// Mirror case: the piece moves to the pivot's left when x>0 and that cell is
					// empty.
					piece.nextLowestGridY = pivot.nextLowestGridY;
					piece.gridPos.x--;
					piece.gridPos.y = pivot.gridPos.y;
					piece.pos.x = pivot.pos.x - OpenGLRenderer.blockSizeX - OpenGLRenderer.paddingX;
					piece.pos.y = pivot.pos.y;

				}
				else
				{
					// Otherwise the piece steps one row along -y, with nextLowestGridY one less
					// than the pivot's.
					piece.nextLowestGridY = pivot.nextLowestGridY - 1;
					piece.gridPos.y = pivot.gridPos.y - 1;
					piece.gridPos.x = pivot.gridPos.x;
					piece.pos.x = pivot.pos.x;
					piece.pos.y = pivot.pos.y - OpenGLRenderer.blockSizeY - OpenGLRenderer.paddingY;
				}
			}
		}
		else if( piece.gridPos.x > pivot.gridPos.x )
		{
			//right side block either top or bottom
			if( piece.gridPos.y > 0 )
			{
				//bottom right
					piece.nextLowestGridY = pivot.nextLowestGridY + 1;

					// Clamped at 11 so the landing row stays inside the 12 rows (0 to 11) of
					// p_Board.
					if( piece.nextLowestGridY > 11)
						piece.nextLowestGridY = 11;
					// A right-side piece with y>0 moves into the pivot's column one row along +y,
					// without checking whether that cell is empty.
					piece.gridPos.y++;
					piece.gridPos.x = pivot.gridPos.x;
					piece.pos.x = pivot.pos.x;
					piece.pos.y = pivot.pos.y + OpenGLRenderer.blockSizeY + OpenGLRenderer.paddingY;
			}
		}
		else
		{
			//left side block either top or bottom
			if( piece.gridPos.y > 0   && OpenGLRenderer.p_Board[board][(int)pivot.gridPos.y-1][(int)pivot.gridPos.x].color == -1  )
			{
				//top left
				piece.nextLowestGridY = pivot.nextLowestGridY - 1;
				// A left-side piece moves into the pivot's column one row along -y, but only when
				// y>0 and the cell above the pivot's row index is empty.
				piece.gridPos.y--;
				piece.gridPos.x = pivot.gridPos.x;
				piece.pos.x =  pivot.pos.x;
				piece.pos.y = pivot.pos.y - OpenGLRenderer.blockSizeY - OpenGLRenderer.paddingY;
			}
		}
    	}catch(Exception e){
    	}
	}

    /**
     * Shifts a falling pair one column left (move -1) or right (move 1), and only when both pieces
     * stay within columns 0 to 5.
     */
    public static void moveDropPieces(Block first, Block second, int move, int board){
    	
    	if( first != null && second != null){
    		//check to see if it can move
    		if( move == -1 && first.gridPos.x > 0 && second.gridPos.x > 0 ||
    				move == 1 && first.gridPos.x < 5 && second.gridPos.x < 5 ){
    			// With a landing row of 10 or more, the move skips any occupancy check. Otherwise
    			// it needs each piece's cell one column in the move direction to be empty,
    			// or both pieces' screen y to be past the row-11 cell of their column.
    			if( first.nextLowestGridY >= 10 ){
    				first.gridPos.x = first.gridPos.x + move;
    				second.gridPos.x = second.gridPos.x + move;
       				// Screen x comes from row 0 of the new column, which snaps both pieces to the
       				// grid horizontally.
       				first.pos.x = OpenGLRenderer.p_Board[board][0][(int)first.gridPos.x].pos.x;
       				second.pos.x = OpenGLRenderer.p_Board[board][0][(int)second.gridPos.x].pos.x;
       			}else if( (OpenGLRenderer.p_Board[board][(int)first.gridPos.y][(int)first.gridPos.x+move].color == -1 && OpenGLRenderer.p_Board[board][(int)second.gridPos.y][(int)second.gridPos.x+move].color == -1 ) 
    					|| (first.pos.y > OpenGLRenderer.p_Board[board][11][(int)first.gridPos.x].pos.y && second.pos.y > OpenGLRenderer.p_Board[board][11][(int)second.gridPos.x].pos.y )){
        				//move both pieces one column in the direction of move
        				first.gridPos.x = first.gridPos.x + move;
        				second.gridPos.x = second.gridPos.x + move;
           				first.pos.x = OpenGLRenderer.p_Board[board][0][(int)first.gridPos.x].pos.x;
           				second.pos.x = OpenGLRenderer.p_Board[board][0][(int)second.gridPos.x].pos.x;
    			}
    		}
    	} 	
    	
    	
    }
    
    /**
     * Sends message code 22 with no payload to the opponent, then queues one color-5 block per
     * column 0 to 5. Each block starts at grid row 12, just past the 12 rows, with screen y one
     * block plus padding beyond translateCoordinatesY(600). Blocks for board 0 go to
     * fallingPieces, and blocks for any other board go to enemyFallingPieces.
     */
    public static void SpawnBlackBlocks( int board ){
    	
    	Network net = ChemPopActivity.getNetwork();
    	net.Send( Network.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY, Network.MSG_DROPBLACK_BLOCKS, null, 0, false);
		//set up a falling piece
		for( int i = 0; i < 6; ++i ){
			Block b = new Block();
			b.color =  5;
			b.falling = true;
			b.gridPos.y = 12;
			b.gridPos.x = i;
			b.nextLowestGridY = 11; //TODO:change this so its the place it lands
			b.pos.x = OpenGLRenderer.p_Board[board][0][i].pos.x;
			b.pos.y = OpenGLRenderer.translateCoordinatesY(600) + OpenGLRenderer.blockSizeY + OpenGLRenderer.paddingY;
			b.sprite = Assets.sprites[5];
			if( board == 0 )
				OpenGLRenderer.fallingPieces.add(b);
			else
				OpenGLRenderer.enemyFallingPieces.add(b);
		}
    	
    }

}
