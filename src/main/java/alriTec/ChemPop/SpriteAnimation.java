/*
 * Steps a sprite through a fixed array of frame textures using named clips, each a frame range
 * that hands off to a following clip when it runs past its end. PlayAnimation selects a clip,
 * Update advances the frame from elapsed time, and GetCurrentAnimationTexture returns the frame to
 * draw.
 */
package alriTec.ChemPop;

import java.util.HashMap;
import java.util.Map;

class SpriteAnimation
{
	private Texture[] images;
	private double FPS;
	private double animTimer = 0;
	private int currAnimFrame;
	private Map<String,SpriteAnimationSet> animationClips = new HashMap<String,SpriteAnimationSet>();
	private String currAnimation;
	
	public SpriteAnimation( int numFrames )
	{
		images = new Texture[ numFrames ];
		FPS = 10;
		currAnimation = "null";
		currAnimFrame = 0;
	}
	
	public void SetFrameRate( int FPS )
	{
		this.FPS = FPS;
	}
	public void AddSpriteTexture( int frame, Texture texture )
	{
		images[ frame ] = texture;
	}
	public Texture GetCurrentAnimationTexture()
	{
		return images[ currAnimFrame ];
	}
	public Texture GetAnimationTexureFrame( int i )
	{
		return images[i];
	}
	/**
	 * Advances one frame each time the accumulated time exceeds 1/FPS, then resets the timer to
	 * zero and drops any leftover time. At the default 10 FPS with steps of 0.04 s, the timer
	 * reads 0.04, 0.08 and then 0.12, so the frame moves on the third call.
	 */
	public void Update( double timeStep )
	{
		if( currAnimation != "null"  )
		{
			SpriteAnimationSet set = animationClips.get(currAnimation);
			// get animation direction
			int direction = set.endFrame - set.startFrame;
			// clamp it to -1 or 1
			if( direction < 0 ) direction = -1;
			else direction = 1;
			
			animTimer += timeStep;
			double timeFlip = 1 / FPS;
			
			if( animTimer > timeFlip )
			{
				animTimer = 0;
				currAnimFrame += direction;
				if( direction < 0 )
				{
					if( currAnimFrame < set.endFrame )
					{
						currAnimation = set.nextAnimation;
						SpriteAnimationSet nextSet = animationClips.get(set.nextAnimation);
						if( nextSet != null )
							currAnimFrame = nextSet.startFrame;
						else
							currAnimFrame = set.endFrame;
					}
				}
				else if( currAnimFrame > set.endFrame )
				{
					currAnimation = set.nextAnimation;
					SpriteAnimationSet nextSet = animationClips.get(set.nextAnimation);
					if( nextSet != null )
						currAnimFrame = nextSet.startFrame;
					else
						currAnimFrame = set.endFrame;
				}
			}
		}
	}
	public void AddAnimationSet( String animName, int startFrame, int endFrame, String nextAnim )
	{
		SpriteAnimationSet s = new SpriteAnimationSet();
		s.animationName = animName;
		s.startFrame = startFrame;
		s.endFrame = endFrame;
		s.nextAnimation = nextAnim;
		animationClips.put(animName, s);
	}
	
	public void PlayAnimation( String anim )
	{
		currAnimation = anim;
		SpriteAnimationSet set = animationClips.get(anim);
		currAnimFrame = set.startFrame;
	}
}
