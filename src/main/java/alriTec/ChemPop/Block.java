/*
 * Serves two roles: a cell of the game grid OpenGLRenderer.p_Board, indexed [board][row][column]
 * with color -1 meaning empty and row 0 the bottom, and a piece falling into that grid. Update
 * moves an ordinary falling block down, walking nextLowestGridY one row at a time, and either
 * stores it in row 0 and reports the placement to the opponent over UDP, or ends a single-player
 * game when a block settles against an occupied top row. UpdatePowerBlock runs the same fall on a
 * chosen board and, when it stops, triggers an effect picked by its color on the cells around it.
 * Both update methods return false when the caller should drop the block and true to keep it.
 */
package alriTec.ChemPop;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Block
{
	/**
	 * Index into Assets.sprites; -1 marks an empty grid cell, and 5 is written by color-2 power
	 * blocks.
	 */
	public int color = 0;
	public float rotation = 0.0f;
	/**
	 * The next row the block will pass; it counts down as the block falls, and -1 means it has
	 * passed row 0.
	 */
	public int nextLowestGridY;
	
	public Vec2 explodeVector = new Vec2();
	public Vec2 pos = new Vec2();
	public Vec2 gridPos = new Vec2();
	public SpriteAnimation sprite = null;
	public boolean partOfCombo = false;
	public boolean falling = false;
	public boolean flashing = false;
	public float transparencyAccumTime = 0.0f;
	public boolean isTransparent = false;
	public int timesFlashed = 0;
	
	/**
	 * Negative means not frozen; color-3 power blocks set it to 20.0 on the cells they touch.
	 */
	public double freezeTime = -1;
	
	public int[] AI_Score = new int[6];
	
	
	Block()
	{
		for(int i=0; i < 6; i++)
			AI_Score[i] = 0;
	}
	
	
	/**
	 * Returns false when the block has landed or ended the game and should be removed, true while
	 * it is still falling.
	 */
	public boolean Update(double timeStep)
	{
		
		// Row 12 is clamped to 11, the highest row index used below.
		if(nextLowestGridY == 12)
			nextLowestGridY = 11;
		
		try
		{
			boolean deleteThis = false;
			
			// Distance fallen this step is dropSpeed times the elapsed time, subtracted because
			// the block moves toward row 0.
			pos.y -= (OpenGLRenderer.dropSpeed * timeStep);
			
			// Column 0 of the row serves as the row's height; post-decrement stores the row just
			// passed in gridPos.y and moves the target one row lower.
			if(pos.y < OpenGLRenderer.p_Board[0][nextLowestGridY][0].pos.y)
				gridPos.y = nextLowestGridY--;
			
			
			// Past row 0: the block's color is written into row 0 of its column and a 16-byte
			// message of type 6 is sent holding color, column and two zero fields.
			if(nextLowestGridY < 0)
			{
				OpenGLRenderer.p_Board[0][0][(int)gridPos.x].color = color;
				OpenGLRenderer.p_Board[0][0][(int)gridPos.x].sprite = Assets.sprites[color];
				deleteThis = true;
				
				// tell the opponent where the block was placed
				ByteBuffer extraData = ByteBuffer.allocate(16);
				extraData.order(ByteOrder.nativeOrder());
				extraData.putInt(0,color);
				extraData.putInt(4, (int)gridPos.x);
				extraData.putInt(8, 0);
				extraData.putInt(12, 0);
				Network net = ChemPopActivity.getNetwork();
				net.Send(Network.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY, Network.MSG_BLOCK_PLACED, extraData, 16, false);
			}
			else if(OpenGLRenderer.p_Board[0][nextLowestGridY][(int)gridPos.x].color != -1)
			{
				// An occupied cell below row 11 makes the block disappear without being written
				// into the board.
				if(!((nextLowestGridY == 11) || (nextLowestGridY == 12)))
				{
					deleteThis = true;
				}
				else
				{
					// At the top row the block ends the game only once it sinks past the middle of
					// the occupied cell, half a block height above that cell's y.
					if(pos.y < OpenGLRenderer.p_Board[0][nextLowestGridY][(int)gridPos.x].pos.y + OpenGLRenderer.blockSizeY / 2.0f)
					{

						// Only a normal single-player game is lost here; in any other state the
						// block is just removed.
						if(GameState.gamestate == GameState.STATE_IN_GAME)//NORMAL
							Gameplay.ChangeGameState(GameState.STATE_SINGLEPLAYER_LOSE); 
						
						
						gridPos.y = 0;
						deleteThis = true;
					}
				}
			}
			
			return (!deleteThis);
		}
		catch(Exception e)
		{
			// Any exception here, such as an out-of-range index, keeps the block alive for the
			// next step instead of removing it, unless it has passed row 0 and is in the board.
			return nextLowestGridY >= 0;
		}
	}
	
	
	/**
	 * Writes the block into player board 0 at its current grid cell, then sends the same type-6
	 * message as Update but carrying the row and blockId in the last two fields.
	 */
	public void SendNetworkPlaced(int blockId)
	{
		OpenGLRenderer.p_Board[0][(int)gridPos.y][(int)gridPos.x].color = color;
		OpenGLRenderer.p_Board[0][(int)gridPos.y][(int)gridPos.x].sprite = Assets.sprites[color];

		// tell the opponent where the block was placed
		ByteBuffer extraData = ByteBuffer.allocate(16);
		extraData.order(ByteOrder.nativeOrder());
		extraData.putInt(0, color);
		extraData.putInt(4, (int)gridPos.x);
		extraData.putInt(8, (int)gridPos.y);
		extraData.putInt(12, blockId);
		Network net = ChemPopActivity.getNetwork();
		net.Send(Network.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY, Network.MSG_BLOCK_PLACED, extraData, 16, false);
	}
	
	/**
	 * board picks which player's grid to fall through and affect; the fall speed is fixed at 400
	 * screen units per second, converted by translateCoordinatesY. Colors map to effects: 4
	 * explodes, 0 lightning, 1 tornado, 3 freezes, 2 turns pieces to color 5.
	 */
	public boolean UpdatePowerBlock(double timeStep, int board)
	{
		boolean deleteThis = false;
		
		
		pos.y -= (OpenGLRenderer.translateCoordinatesY(400.0f) * timeStep);
		
		if(pos.y < OpenGLRenderer.p_Board[board][nextLowestGridY][0].pos.y)
		{
			gridPos.y = nextLowestGridY--;
		}
		
		if(nextLowestGridY < 0)
		{
			if(color == 4)
			{
				ExplosionEffect exp = new ExplosionEffect(pos);
				Gameplay.AddEffect(exp);
			}
			if(color == 0)
			{
				// Online, lightning is only created for board 1; offline it is created for either
				// board.
				if(GameState.gamestate != GameState.STATE_IN_GAME_ONLINE)
				{
					LightningEffect lightning = new LightningEffect(board, false);
					Gameplay.AddEffect(lightning);
				}
				else
				{
					if(board == 1)
					{
						LightningEffect lightning = new LightningEffect(board, false);
						Gameplay.AddEffect(lightning);
					}
				}
			}
			if(color == 1)
			{
				Tornado tornado = new Tornado(board);
				Gameplay.AddEffect(tornado);
				
				if(GameState.gamestate == GameState.STATE_IN_GAME_ONLINE)
				{
					// In an online game a tornado on board 0 is marked with setOnline.
					if(board == 0)
						tornado.setOnline();
				}
			}
			
			// Affects columns gridPos.x - 1 to gridPos.x + 1, skipping any outside 0-5; a block
			// landing at column 0 touches only columns 0 and 1.
			for(int i = (int)(gridPos.x - 1); i <= gridPos.x + 1; i++)
			{
				if(i >= 0 && i <= 5)
				{
					if(color == 4 || color == 3 || color == 2)
					{
						// Falling through the bottom covers two rows, gridPos.y + 1 down to
						// gridPos.y; e.g. gridPos (3, 0) affects columns 2-4 in rows 1 and 0.
						for(int j = (int)(gridPos.y + 1); j >= gridPos.y; j--)
						{
							if(j >= 0 && j <= 11)
							{
								Block boardPiece = OpenGLRenderer.p_Board[board][j][i];
									
								if(boardPiece.color != -1)
								{	
									if(color == 4)
									{
										// An exploded piece becomes a separate Block in
										// explodePieces, carrying the cell's sprite and color and
										// an explodeVector pointing from the power block out to
										// that cell; the grid cell itself is then emptied.
										Block b = new Block();
										b.sprite = boardPiece.sprite;
										b.color = boardPiece.color;
										
										b.pos.x = boardPiece.pos.x;
										b.pos.y = boardPiece.pos.y;
										
										b.explodeVector.x = boardPiece.pos.x - pos.x;
										b.explodeVector.y = boardPiece.pos.y - pos.y;
										
										OpenGLRenderer.explodePieces.add(b);
											
										boardPiece.color = -1;
									}
									
									if(color == 3)
									{
										SoundManager.get().playSound("sound_ice", 0);
										// The ice sound plays once for every filled cell frozen,
										// not once per power block.
										boardPiece.freezeTime = 20.0;
									}
									
									if(color == 2)
									{
										boardPiece.color = 5;
										boardPiece.sprite = Assets.sprites[5];
									}
								}
							}
						}
					}
				}
			}
			
			
			deleteThis = true;
		}
		else if(OpenGLRenderer.p_Board[board][nextLowestGridY][(int)gridPos.x].color != -1)
		{
			if(color == 4)
			{
				ExplosionEffect exp = new ExplosionEffect(pos);
				Gameplay.AddEffect(exp);
			}
			if(color == 0)
			{
				if(GameState.gamestate != GameState.STATE_IN_GAME_ONLINE)
				{
					LightningEffect lightning = new LightningEffect(board, false);
					Gameplay.AddEffect(lightning);
				}
				else
				{
					if(board == 1)
					{
						LightningEffect lightning = new LightningEffect(board, false);
						Gameplay.AddEffect(lightning);
					}
				}
			}
			if(color == 1)
			{
				Tornado tornado = new Tornado(board);
				Gameplay.AddEffect(tornado);
				
				if(GameState.gamestate == GameState.STATE_IN_GAME_ONLINE)
				{
					if(board == 0)
						tornado.setOnline();
				}
			}
		
			for(int i = (int)(gridPos.x - 1); i <= gridPos.x + 1; i++)
			{
				if(i >= 0 && i <= 5)
				{
					if(color == 4 || color == 3 || color == 2)
					{
						// Three rows here, from one above to one below; e.g. gridPos.y = 4 covers
						// rows 5, 4 and 3.
						for(int j = (int)(gridPos.y + 1); j >= gridPos.y - 1; j--)
						{
							if(j >= 0 && j <= 11)
							{
								Block boardPiece = OpenGLRenderer.p_Board[board][j][i];
									
								if(boardPiece.color != -1)
								{	
									if(color == 4)
									{
										Block b = new Block();
										b.sprite = boardPiece.sprite;
										b.color = boardPiece.color;
										
										b.pos.x = boardPiece.pos.x;
										b.pos.y = boardPiece.pos.y;
										
										b.explodeVector.x = boardPiece.pos.x - pos.x;
										b.explodeVector.y = boardPiece.pos.y - pos.y;
										
										OpenGLRenderer.explodePieces.add(b);
											
										boardPiece.color = -1;
									}
									
									if(color == 3)
									{
										SoundManager.get().playSound("sound_ice", 0);
										boardPiece.freezeTime = 20.0;
									}
									
									if(color == 2)
									{
										boardPiece.color = 5;
										boardPiece.sprite = Assets.sprites[5];
									}
								}
							}
						}
					}
				}
			}
			
			
			deleteThis = true;
		}
		
		// Every landing path sets deleteThis, so the block is kept only while it is still in the
		// air.
		return (!deleteThis);
	}
}
