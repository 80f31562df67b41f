/*
 * Plays a bomb sound and an "Explode" sprite animation once, then draws it at a fixed position
 * each time Use is called until its time runs out.
 */
package alriTec.ChemPop;

class ExplosionEffect extends Effect
{
	Vec2 pos;
	
	public ExplosionEffect( Vec2 position )
	{
		mEffectTime = 1;
		SoundManager.get().playSound("sound_bomb", 0);
		// Copies the coordinates so later changes to the caller's Vec2 don't move the explosion.
		pos = new Vec2( position.x, position.y);
		Assets.explosionSprite.PlayAnimation("Explode");
	}
	
	public boolean Use( double timeStep )
	{
		// Draws once more after reaching exactly 0: from 1 with steps of 0.25 it draws five times,
		// then returns false at -0.25.
		if ( mEffectTime < 0 )
		{
			return false;
		}
		
		mEffectTime -= timeStep;
		Draw();
		return true;
	}
	
	public void Draw()
	{
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef(pos.x, pos.y, -1.0f );
		GL.gl.glScalef(OpenGLRenderer.translateCoordinatesX(128.0f), OpenGLRenderer.translateCoordinatesY(128.0f), 1);
		
		Texture.SquareSprite.setTexture(Assets.explosionSprite.GetCurrentAnimationTexture());
		
		Texture.SquareSprite.draw( 0.2f );
	}
}
