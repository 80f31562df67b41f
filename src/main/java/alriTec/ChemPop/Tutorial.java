/*
 * Drives the tutorial as a numbered state machine held in static fields and stepped once per frame
 * by Process. Each step shows a dialogue image while the game is paused and waits for the player
 * to dismiss it. Some steps then also wait for BlockPlaced or ReceivedPowerUp before NextStep
 * moves on and swaps the image. Init fixes the random color sequence and the clock so that every
 * run deals the same pieces.
 */
package alriTec.ChemPop;

import javax.microedition.khronos.opengles.GL10;

class Tutorial
{
	private static int STATE_INIT 					= 0; 
	private static int STATE_LESSON_MOVE 			= 1;
	private static int STATE_LESSON_ROTATE_DROP 		= 2;
	private static int STATE_LESSON_COLORS_BAR 		= 3;
	private static int STATE_LESSON_POINTS			= 4;
	private static int STATE_LESSON_GET_A_POWER		= 5;
	private static int STATE_USE_A_COMBO			= 6;
	private static int STATE_WEAPONS				= 7;
	private static int STATE_SPLIT_BLOCKS			= 8;
	private static int STATE_COMBOS					= 9;
	private static int STATE_NEXT_COLORS				= 10;
	private static int STATE_THATS_ALL				= 11;
	private static int STATE_TUTORIAL_OVER			= 12;
	
	private static int state = STATE_LESSON_MOVE;
	
	
	private static Tutorial sInstance = new Tutorial();
	
	public static double displayTimer = 0.f;
	public static boolean userDismiss = false;
	
	public boolean mInitialized = false; 
	
	private double waitToDisplayTimer = 0.0f;
	
	private Texture dialogue = null;
	private Texture sketchCircle = null;
	
	private boolean mWaitForBlockPlaced = false;
	private boolean mWaitForPowerFillUp = false;
	
	public static Tutorial get() 
	{
        return sInstance;
    }
	
	public void Process( double timeStep )
	{	
		// When the five-minute clock runs out, the tutorial is abandoned: random colors are
		// restored and play returns to the menu.
		if( Gameplay.minutes_left == 0 && Gameplay.seconds_left <= 0 )
		{
			Gameplay.Reset();
			RandNumbers.get().useRandomSequence();
			Gameplay.ChangeGameState( GameState.STATE_MENU );
		}
		
		if( state != STATE_TUTORIAL_OVER )
		{
			if( mInitialized == false ) Init();
			
			// While this delay runs, or while a block or power-up is awaited, the game runs
			// unpaused and no dialogue is drawn.
			if( waitToDisplayTimer > 0.0f )
			{
				waitToDisplayTimer -= timeStep;
			}
			else
			{
				if( mWaitForBlockPlaced == false && mWaitForPowerFillUp == false )
				{
					displayTimer += timeStep;
					if( userDismiss == true )
					{
						userDismiss = false;
						displayTimer = 0;
						// Dismissing the closing lesson ends the tutorial: NextStep records it as
						// played, then play returns to the menu.
						if( state == STATE_THATS_ALL )
						{
							OpenGLRenderer.mPaused = false;
							NextStep();
							Gameplay.ChangeGameState( GameState.STATE_MENU );
						}
						else
						{
							OpenGLRenderer.mPaused = false;
							// The first four lessons stay on their step until a block is placed,
							// and the power lesson until a power-up arrives; all other steps
							// advance straight away.
							if( state == STATE_LESSON_MOVE ||
								state == STATE_LESSON_ROTATE_DROP ||
								state == STATE_LESSON_COLORS_BAR ||
								state == STATE_LESSON_POINTS )
								mWaitForBlockPlaced = true;
							if( state == STATE_LESSON_GET_A_POWER )
								mWaitForPowerFillUp = true;
							if( mWaitForBlockPlaced == false && mWaitForPowerFillUp == false )
							{
								NextStep();
							}
							if( state == STATE_WEAPONS )
							{
								waitToDisplayTimer = 10.0f;
							}
						}
					}
					else
					{
						// Until the player dismisses it, the game stays paused and the dialogue is
						// drawn every frame.
						OpenGLRenderer.mPaused = true;
						Draw();
					}
				}
			}
		}
	}
	
	public void Init()
	{		
		mInitialized = true; 
		
		state = STATE_LESSON_MOVE;
		OpenGLRenderer.currentLevel = 0;
		dialogue = new Texture( R.raw.tutorial_0 );
		sketchCircle = new Texture(R.raw.sketchcircle );
		
		// A fixed sequence in static mode makes every tutorial run deal the same colors.
		RandNumbers.get().setSequence("00140023001400230021044410");
		RandNumbers.get().useStaticSequence();
		
		// The first pick supplies the falling piece's two colors, and the second refills the
		// preview.
		OpenGLRenderer.pickNextColors();
		OpenGLRenderer.dropPiece1.color = OpenGLRenderer.nextColors[1];
		OpenGLRenderer.dropPiece2.color = OpenGLRenderer.nextColors[0];
		OpenGLRenderer.dropPiece1.sprite = Assets.sprites[OpenGLRenderer.dropPiece1.color];
		OpenGLRenderer.dropPiece2.sprite = Assets.sprites[OpenGLRenderer.dropPiece2.color];
		OpenGLRenderer.pickNextColors();
		
		Gameplay.minutes_left = 5;
		Gameplay.seconds_left = 0;
	}
	
	private void Draw()
	{
		GL.gl.glEnable( GL10.GL_BLEND );
		GL.gl.glBlendFunc( GL10.GL_SRC_ALPHA , GL10.GL_ONE_MINUS_SRC_ALPHA );
		
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef( OpenGLRenderer.translateCoordinatesX( OpenGLRenderer.mDimensionWidth/2.0f ), OpenGLRenderer.translateCoordinatesY( OpenGLRenderer.mDimensionHeight/2.0f ), -1 );
		
		// The negative y scale flips the quad vertically.
		GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX( 512 ), OpenGLRenderer.translateCoordinatesY( -256 ), 1 );
		Texture.SquareSprite.setTexture( this.dialogue );
		Texture.SquareSprite.draw(0.2f);
		
		// During the points lesson, two sketch circles are drawn over the dialogue.
		if( state == STATE_LESSON_POINTS )
		{
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef( OpenGLRenderer.translateCoordinatesX( 290 ), OpenGLRenderer.translateCoordinatesY( 40 ), -1 );
			
			GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX( 256 ), OpenGLRenderer.translateCoordinatesY( 64 ), 1 );
			Texture.SquareSprite.setTexture( this.sketchCircle );
			Texture.SquareSprite.draw(0.2f);
			
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef( OpenGLRenderer.translateCoordinatesX( 140 ), OpenGLRenderer.translateCoordinatesY( 250 ), -1 );
			
			GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX( 200 ), OpenGLRenderer.translateCoordinatesY( 400 ), 1 );
			Texture.SquareSprite.setTexture( this.sketchCircle );
			Texture.SquareSprite.draw(0.2f);
		}
		
		GL.gl.glDisable( GL10.GL_BLEND );
	}
	
	/**
	 * Advancing here also zeroes the 10-second delay that NextStep just set, so the next dialogue
	 * appears as soon as the block lands; the game is unpaused either way.
	 */
	public void BlockPlaced()
	{
		OpenGLRenderer.mPaused = false;
		if( mWaitForBlockPlaced == true )
		{
			NextStep();
			displayTimer = 0;
			waitToDisplayTimer = 0.0f;
		}
		mWaitForBlockPlaced = false;
		
	}
	
	public void ReceivedPowerUp()
	{
		OpenGLRenderer.mPaused = false;
		if( mWaitForPowerFillUp == true )
		{
			NextStep();
			displayTimer = 0;
			waitToDisplayTimer = 0.0f;
		}
		mWaitForPowerFillUp = false;
	}
	
	private void NextStep()
	{
		state++;
		
		// Reaching the last state records the tutorial as played and saves that with WriteFile
		// instead of changing the image.
		if( state == STATE_TUTORIAL_OVER )
		{
			GameData.hasPlayedTutorial = true;
			ChemPopActivity.GetChemPop().WriteFile();
		}
		else
		{
			// the tutorial dialogue images have consecutive resource ids
			dialogue.UpdateTexture( R.raw.tutorial_0 + (state - 1) );
			displayTimer = 0.f;
			waitToDisplayTimer = 10.0f;
		}
	}
};
