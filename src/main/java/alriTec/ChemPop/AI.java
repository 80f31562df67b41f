/*
 * Plays board 1 for the computer opponent. ComputeAI tries every orientation and column for the
 * two enemy drop pieces by briefly colouring empty cells and flood-filling matching neighbours,
 * then turns a randomly chosen best placement into a queue of rotate, move and drop codes.
 * PerformHumanDecisions replays that queue one code at a time, waiting decisionInputLag between
 * codes. SetBossAI sets that lag and decisionTimer per level. All state is static and shared, and
 * ComputeAI must have built decisions before PerformHumanDecisions runs.
 */
package alriTec.ChemPop;

import java.util.Vector;

class AI 
{
	
	public static int MOVE_RIGHT = 0;
	public static int MOVE_LEFT = 1;
	public static int DROP_DOWN = 2;
	public static int ROTATE_ONE = 3;
	
	public static boolean madeDecision = false;
	
	/**
	 * Level last given to SetBossAI; ComputeAI puts it back after its temporary speed-up, so only
	 * the lag and timer change.
	 */
	public static int AI_Level;
	
	/**
	 * Countdown before the next queued code runs; PerformHumanDecisions subtracts dt from it and
	 * refills it from decisionInputLag after each action.
	 */
	private static double currDecisionInputLag;
   
	
	//AI's thought process:
	//1. Reset the AI score of every block on the board.
	//2. Compute total score of the block configuration using the combo scoring (+1 for every connected block, +10 for combos above 4 blocks).
	//3. Place the two drop pieces in every orientation and column, compute the score gained by each placement and save it.
	//4. Finally, pick randomly among the placements that reach the best score.
	
	
	//i = orientation, j = column
	public static int[][] orientationScores = new int[4][6]; //4 orientations, 6 columns
	
	
	public static Vector<Integer> decisions; //0 is right, 1 is left, 2 is drop down, 3 is rotate, only stored for other player
	public static double decisionTimer = 3, currDecisionTimer = 3;
	
	/**
	 * Set before the null check on the drop pieces, so a call that lacks either piece also skips
	 * the search until the flag is cleared.
	 */
	public static boolean computed_AI_already = false;
	public static int current_Decision = 0;
	public static double decisionInputLag = .5;
	
	public static void ResetOrientationScores()
	{
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<6;j++)
			{
				// -1 marks a placement skipped as invalid; only tried ones get their gain.
				orientationScores[i][j]=-1;
			}
		}
	}
	
	public static void SetBossAI(int level)
	{
		AI_Level = level;
		
		if(level == 1)
		{
			SetDecisionInputLag(1.3);
			decisionTimer = 2.5;
		}
		else if(level == 2)
		{
			SetDecisionInputLag(1.0);
			decisionTimer = 2.5;
		}
		else if(level == 3)
		{
			SetDecisionInputLag(.7);
			decisionTimer = 2.0;
		}
		else if(level == 4)
		{
			SetDecisionInputLag(.5);
			decisionTimer = 1;
		}
		else if(level >= 5)
		{
			SetDecisionInputLag(.3);
			decisionTimer = 1;
		}
		
		// The timer restarts for every level, including levels below 1 that leave lag and timer
		// unchanged.
		currDecisionTimer = decisionTimer;
		
	}
	
	/**
	 * Sets both the per-action delay and the running countdown, so the new lag applies to the next
	 * action at once.
	 */
	public static void SetDecisionInputLag(double lag)
	{
		decisionInputLag = lag;
		currDecisionInputLag = lag;
	}
	
	public static void ComputeAI()
	{
		
		// Scans rows from the top (11) down and stops at the first row holding a drawn block;
		// howTall stays 0 for an empty board or one filled only in row 0.
		int howTall = 0;
		for(int i = 11; i >= 0; i--)
		{
			for(int j = 0; j <6; j++)
			{
				if(OpenGLRenderer.p_Board[1][i][j].color != -1 && OpenGLRenderer.p_Board[1][i][j].sprite != null)
				{
					howTall = i;
					break;
				}
			}
			
			if(howTall > 0)
				break;
		}
		
		//play faster when the board is nearly full
		if(howTall > 8)
		{
			// Borrows the settings of three levels higher, e.g. level 2 with a stack above row 8
			// runs with lag .3 and timer 1, then restores AI_Level so repeated boosts are not
			// compounded.
			int originalAILevel = AI.AI_Level;
			AI.SetBossAI(AI.AI_Level+3);
			AI.AI_Level = originalAILevel;
		}
		
		
		if(GameState.gamestate != GameState.STATE_TUTORIAL)
		{
			// Power-ups drop one at a time: the next one starts only when player 1's power piece
			// is not already falling.
			if(GameData.players[1].powerUpVector.size() > 0 && !OpenGLRenderer.powerDropPieces[1].falling)
			{
				OpenGLRenderer.powerDropPieces[1].nextLowestGridY = 11;
				
				OpenGLRenderer.powerDropPieces[1].color = GameData.players[1].powerUpVector.get(0);
				GameData.players[1].powerUpVector.remove(0);
				
	    		// nextInt()%5 lies in -4..4; flipping negatives gives a column of 0..4.
	    		int randomX = RandNumbers.get().nextInt()%5;
	    		
	    		
	    		if (randomX < 0)
	    		{
	    			randomX *= -1;
	    		}
	    		
	    		OpenGLRenderer.powerDropPieces[1].pos = new Vec2(OpenGLRenderer.p_Board[0][0][randomX].pos.x, OpenGLRenderer.translateCoordinatesY(600));
	    		// Grid row 12 is one above the top row 11, so the piece starts above the board.
	    		OpenGLRenderer.powerDropPieces[1].gridPos = new Vec2(randomX, 12);
				OpenGLRenderer.powerDropPieces[1].falling = true;
				
			}
		}
		
		
		if(!computed_AI_already)
		{
			computed_AI_already = true;
			
			if(OpenGLRenderer.enemyDropPieces[0] == null || OpenGLRenderer.enemyDropPieces[1] == null)
				return;
			
			//STEP 1: Reset AI score for every block currently
			
			for(int j = 0; j < 6; j++)
			{
				for(int i = 0; i < 11; i++)
				{
					Block checkB = OpenGLRenderer.p_Board[1][i][j];
					
					for(int k = 0; k < 5; k++)
					{
						checkB.AI_Score[k] = 0;
					}
					
				}
			}
			
			//put all of the blocks into a vector to check against.
			Vector<Block> currentBlocks = new Vector<Block>(); 
			for(int j = 0; j < 6; j++)
			{
				for(int i = 0; i < 12; i++)
				{
					Block checkB = OpenGLRenderer.p_Board[1][i][j];
					// Empty cells (-1) and colour 6 are not used as flood-fill starts.
					if(checkB.color != -1 && checkB.color != 6)
						currentBlocks.add(checkB);
				}
				
			}
			
			//STEP 2: Compute total score of the block configuration
			int initialScore = ComputeScoresForBlocks(currentBlocks);
			
			//STEP 3: Find the landing spot in every column, then try the 2 combining pieces there.
			Vector<Block> blankSpots = new Vector<Block>(); 
			// Each column adds exactly one cell, so index j is column j: the cell above the
			// highest filled block, row 0 for an empty column, or row 11 when row 10 is filled,
			// which the search then skips.
			for(int j = 0; j < 6; j++)
			{
				for(int i = 11; i >= 0; i--)
				{
					Block checkB = OpenGLRenderer.p_Board[1][i][j];
					
					
					if(checkB.color != -1 && i < 11)
					{
						blankSpots.add(OpenGLRenderer.p_Board[1][i+1][j]);
						break;
					}
					if(i == 0 && checkB.color == -1)
					{
						blankSpots.add(checkB);
						break;
					}
					
				}
			}
			
			ResetOrientationScores();
			
			
			// Starting at 0 means candidates are the placements with the highest positive gain, or
			// those gaining exactly 0 when none gains more.
			int currentBestScore = 0;
			
			for(int i =0; i< 4; i++)
			{
				for(int j =0; j< 6; j++)
				{
					// Horizontal orientations 2 and 3 need column j+1, so they are skipped in the
					// last column.
					if(j==5 && i > 1)
						continue;
					
					
					Block b, b2;
					
					b = blankSpots.get(j);
					
					// A landing cell in the top row leaves no room, so no orientation is tried
					// there.
					if(b.gridPos.y == 11)
						continue;
					
					// Orientations 0 and 1 stack b2 on top of b; 2 and 3 use the landing cell of
					// the next column, so each half rests on its own column.
					if(i < 2)
					{
						b2 = OpenGLRenderer.p_Board[1][(int)b.gridPos.y +1][(int)b.gridPos.x];
					}
					else
					{
						b2 = blankSpots.get(j+1);
						// Likewise when the next column's landing cell is in the top row: that cell
						// may hold a real block, which the trial colouring would then erase.
						if(b2.gridPos.y == 11)
							continue;
					}
					
					if(i == 0)
					{
						b.color = OpenGLRenderer.enemyDropPieces[0].color;
						b2.color = OpenGLRenderer.enemyDropPieces[1].color;
					}
					else if (i == 1)
					{
						b.color = OpenGLRenderer.enemyDropPieces[1].color;
						b2.color = OpenGLRenderer.enemyDropPieces[0].color;
					}
					else if(i == 2)
					{
						b.color = OpenGLRenderer.enemyDropPieces[1].color;
						b2.color = OpenGLRenderer.enemyDropPieces[0].color;
					}
					else if (i == 3)
					{
						b.color = OpenGLRenderer.enemyDropPieces[0].color;
						b2.color = OpenGLRenderer.enemyDropPieces[1].color;
					}
					
					// The trial cells are not in currentBlocks, so the reset at the end of
					// ComputeScoresForBlocks never clears them; clearing here keeps marks from an
					// earlier trial from blocking this one.
					b.partOfCombo = false;
					b2.partOfCombo = false;
					
					// Trial cells count only when reached as neighbours of existing blocks; the
					// gain is measured against the unchanged board.
					int score = ComputeScoresForBlocks(currentBlocks) - initialScore;
					
					orientationScores[i][j] = score;
					
					if(score > currentBestScore)
					{
						currentBestScore = score;
						ComputeScoresForBlocks(currentBlocks);
						
					}
					
					// Clears the trial cells back to empty so the next placement is scored on the
					// original board.
					b.color = -1;
					b2.color = -1;
					
				}
			}
			
			//pick best move to make
			
			//which are equal to the best
			Vector<Vec2> possibleMoves = new Vector<Vec2>(); 
			
			// Ties are all kept so equally good placements are picked at random; x holds the
			// orientation and y the column.
			for(int i=0;i<4;i++)
			{
				for(int j=0;j<6;j++)
				{
					if(orientationScores[i][j] == currentBestScore)
					{
						possibleMoves.add(new Vec2(i,j));
					}
				}
			}
			
			
			
			// With no candidate (no placement tried, or none gaining 0 or more), the pair just falls.
			if(possibleMoves.isEmpty())
				return;
			
			// The remainder lies in -(size-1)..size-1; flipping negatives gives a valid index.
			int random = RandNumbers.get().nextInt()%possibleMoves.size();
			if(random < 0)
				random  = random * -1;
			
			Vec2 moveToMake = possibleMoves.elementAt(random);
			
			decisions = new Vector<Integer>();
			
		    // Orientation 1 needs two rotations, 2 needs one and 3 needs three; 0 keeps the
		    // current pose.
		    if((int)moveToMake.x==1)
		    {
		    	decisions.add(ROTATE_ONE);
		    	decisions.add(ROTATE_ONE); //do this twice
		    }
		    // 90deg, only 1 rotate
		    if((int)moveToMake.x==2)
		    {
		    	decisions.add(ROTATE_ONE);
		    	
		    }
		    // 270deg, 3 rotates
		    if((int)moveToMake.x==3)
		    {
		    	decisions.add(ROTATE_ONE);
		    	decisions.add(ROTATE_ONE); //do this 3 times
		    	decisions.add(ROTATE_ONE);
		    	
		    }
		    
		    
		    // Shift from piece 0's current column to the target column, e.g. target 4 with piece 0
		    // at 2 gives two MOVE_RIGHT codes.
		    int moveX = (int)((int)moveToMake.y - OpenGLRenderer.enemyDropPieces[0].gridPos.x);
		    
		    // After its one rotation, orientation 2 has piece 1 left of piece 0, so piece 0 ends one
		    // column right of the target: 3 becomes 4, 1 becomes 2 and -2 becomes -1.
		    if((int)moveToMake.x==2)
		    {
		    	moveX+=1;
		    }
		    
		    //then move left and right
		    
		    if(moveX > 0)
		    {
		    	while(moveX > 0)
		    	{
		    		decisions.add(MOVE_RIGHT);
		    		moveX--;
		    	}
		    }
		    
		    if(moveX < 0)
		    {
		    	while(moveX < 0)
		    	{
		    		decisions.add(MOVE_LEFT);
		    		moveX++;
		    	}
		    }
		    
		    
		    //then drop
		    decisions.add(DROP_DOWN);
		    
		    
		    //all done!
		    current_Decision = 0;
		    
		}
			
	}
	
	public static void PerformHumanDecisions(double dt)
	{
		// Does nothing once every queued code has run; decisions must already exist, since a null
		// list fails here.
		if(current_Decision <= decisions.size()-1)
		{
			
			if(currDecisionInputLag <= 0)
			{
				if(decisions.get(current_Decision) == MOVE_LEFT)
					Gameplay.moveDropPieces(OpenGLRenderer.enemyDropPieces[0], OpenGLRenderer.enemyDropPieces[1], -1, 1);
				else if(decisions.get(current_Decision) == MOVE_RIGHT)
					Gameplay.moveDropPieces(OpenGLRenderer.enemyDropPieces[0], OpenGLRenderer.enemyDropPieces[1], 1, 1);
				else if(decisions.get(current_Decision) == DROP_DOWN)
				{
					// Drop does not move the pair directly but raises enemyDropSpeed so it falls
					// fast.
					OpenGLRenderer.enemyDropSpeed = OpenGLRenderer.translateCoordinatesY(400);
				}
				else if(decisions.get(current_Decision) == ROTATE_ONE)
				{
					Gameplay.RotateBlocks(OpenGLRenderer.enemyDropPieces[0], OpenGLRenderer.enemyDropPieces[1], 1);
					SoundManager.get().playSound("sound_rotate",0);
				}
				
				current_Decision++;
				// Refilling the countdown spaces actions: with lag .5 and dt 1/60, about 30 frames
				// pass between codes.
				currDecisionInputLag = decisionInputLag;
			}
			else
			{
				currDecisionInputLag -= dt;
			}
		}
		
	}
	
	/**
	 * For each starting block, flood-fills the 4-connected cells of its colour on board 1, marking
	 * added cells with partOfCombo so they are not added again in this call; each start adds its
	 * group size minus one, plus 10 when the group holds more than 4 entries.
	 */
	private static int ComputeScoresForBlocks(Vector<Block> blocks)
	{
		int total_Score = 0;

		for(int i=0; i < blocks.size();i++)
		{	
			Vector<Block> combo = new Vector<Block>();
			
			Block evaluatedBlock = blocks.elementAt(i);
			
			combo.add(evaluatedBlock);
			
			// combo grows while it is walked, so the loop runs until no new neighbour is found.
			for(int l = 0; l < combo.size();l++)
			{
				Block b = combo.elementAt(l);
				
				
					if(b.gridPos.x > 0)
					{
						Block leftB = OpenGLRenderer.p_Board[1][(int)b.gridPos.y][(int)b.gridPos.x-1];
						//Check left
						if(leftB.color == evaluatedBlock.color && !leftB.partOfCombo)
						{
							combo.add(leftB);
							leftB.partOfCombo = true;
						}
							
					}
					if(b.gridPos.x < 5)
					{
						Block rightB = OpenGLRenderer.p_Board[1][(int)b.gridPos.y][(int)b.gridPos.x+1];
						
						//Check right
						if(rightB.color == evaluatedBlock.color && !rightB.partOfCombo)
						{
							combo.add(rightB);
							rightB.partOfCombo = true;
						}
					}
					if(b.gridPos.y < 11)
					{
						Block upB = OpenGLRenderer.p_Board[1][(int)b.gridPos.y+1][(int)b.gridPos.x];
						
						//Check up
						if(upB.color == evaluatedBlock.color && !upB.partOfCombo)
						{
							combo.add(upB);
							upB.partOfCombo = true;
						}
					}
					if(b.gridPos.y > 0)
					{
						Block dwnB = OpenGLRenderer.p_Board[1][(int)b.gridPos.y-1][(int)b.gridPos.x];
						
						//Check down
						if(dwnB.color == evaluatedBlock.color && !dwnB.partOfCombo)
						{
							combo.add(dwnB);
							dwnB.partOfCombo = true;
						}
					}
				
			}
			// The starting block is never marked, so a neighbour can add it back once: two lone
			// matching blocks side by side give 2 for the first start and 0 for the second.
			total_Score += combo.size()-1;
			if(combo.size() > 4)
				total_Score += 10;
		}
		
		//when done, reset all coloring information
		for(int i = 0; i < blocks.size();i++)
		{
			// Only listed blocks are cleared; marks on other cells are left for the caller.
			blocks.elementAt(i).partOfCombo = false;
		}
		
		return total_Score;
		
	}
	
	
	
	
}
