/*
 * Single shared instance that shows one boss dialogue image at a time. setDialogue records the
 * request and flags the image for loading; DrawDialogue, called each frame, loads the image, keeps
 * the renderer paused, draws it, and once 3.5 time units have passed acts on the message index: 0
 * starts play, 2 either returns to the menu after level 4 or sets up the next boss. hasDisplayed
 * remembers which boss/message pairs have been shown until resetAll clears it.
 */
package alriTec.ChemPop;

class BossDialogue
{
	private static BossDialogue sInstance = new BossDialogue();
	public static BossDialogue get()
	{
		return sInstance;
	}
	
	/**
	 * Indexed [boss][message]: five bosses with three messages each.
	 */
	private boolean[][] hasDisplayed = new boolean[5][3];
	private boolean isShowing = false;
	private boolean mustLoadImage = false;
	
	private int mBoss = -1;
	private int mMessage = -1;
	
	private BossDialogue() {}
	
	public void resetAll()
	{
		for(int i = 0; i < 5; i++)
			for(int j = 0; j < 3; j++)
				hasDisplayed[i][j] = false;
	}
	
	public boolean dialogueShown(int boss, int message)
	{
		return hasDisplayed[boss][message];
	}
	
	public boolean IsShowing()
	{
		return isShowing;
	}
	
	/**
	 * Static, so the one timer is shared regardless of which dialogue is showing.
	 */
	private static double displayTimer = 0.0f;
	
	public void setDialogue(int boss, int message)
	{
		// Only message 0 is suppressed once shown; messages 1 and 2 can appear again.
		if(hasDisplayed[boss][message] && (message == 0))
			return;
		
		// A request made while another dialogue is visible is dropped, not queued.
		if(isShowing)
			return;
		
		mBoss = boss;
		mMessage = message;
		displayTimer = 0.0f;
		isShowing = true;
		hasDisplayed[boss][message] = true;
		// The texture is not loaded here; the next DrawDialogue call does it.
		mustLoadImage = true;
	}
	
	/**
	 * Three images per boss, so the id offset is mBoss * 3 + mMessage; boss 2, message 1 gives
	 * offset 7.
	 */
	private void LoadImage()
	{
		// dialogue images are consecutive raw resource ids, three per boss
		if(Assets.bossDialogueImage == null)
			Assets.bossDialogueImage = new Texture((mBoss * 3) + R.raw.bossdialogue0_0 + mMessage);
		else
			Assets.bossDialogueImage.UpdateTexture((mBoss * 3) + R.raw.bossdialogue0_0 + mMessage);
	}
	
	public void DrawDialogue(int boss, double timeStep)
	{
		if(mMessage != -1)
		{
			if(mustLoadImage)
			{
				LoadImage();
				mustLoadImage = false;
			}
			
			// Set on every frame the dialogue is visible, so the game stays paused for its whole
			// duration.
			OpenGLRenderer.mPaused = true;
			
			displayTimer += timeStep;
			
			if(displayTimer > 3.5f)
			{
				// Levels 0-3 move on to the next boss; reaching 4 ends the sequence at the menu.
				if(mMessage == 2)//the ending cutscene
				{
					
					if(OpenGLRenderer.currentLevel == 4)
					{
						Gameplay.ChangeGameState(GameState.STATE_MENU);
					}
					else
					{
						// The board is reset before currentLevel is incremented, and the AI is
						// then given the new level plus one.
						OpenGLRenderer.mustLoadBoss = true;
						OpenGLRenderer.InitBoard(0);
						Gameplay.Reset();
						OpenGLRenderer.currentLevel++;
						AI.SetBossAI(OpenGLRenderer.currentLevel+1);
					}
				}
				
				if(mMessage == 0)
					Gameplay.ChangeGameState(GameState.STATE_IN_GAME);
				
				
				// The state clears only after these actions, and drawing below still runs this
				// frame, so the image shows for one last frame.
				displayTimer = 0.0f;
				isShowing = false;
				mMessage = -1;
				
				OpenGLRenderer.mPaused = false;
			}
			
			GL.gl.glEnable(GL.gl.GL_BLEND);
			GL.gl.glBlendFunc(GL.gl.GL_SRC_ALPHA, GL.gl.GL_ONE_MINUS_SRC_ALPHA);
			
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(OpenGLRenderer.translateCoordinatesX(OpenGLRenderer.mDimensionWidth / 2.0f), OpenGLRenderer.translateCoordinatesY(OpenGLRenderer.mDimensionHeight / 2.0f), -0.7f);
			// The negative Y scale flips the square vertically, giving a 512 by 256 image centred
			// on the screen.
			GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(512), OpenGLRenderer.translateCoordinatesY(-256), 1.0f);
			Texture.SquareSprite.setTexture(Assets.bossDialogueImage);
			Texture.SquareSprite.draw(0.2f);
			
			GL.gl.glDisable(GL.gl.GL_BLEND);
		}
		
	}
	
	
	
}
