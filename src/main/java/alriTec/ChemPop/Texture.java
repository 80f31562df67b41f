/*
 * Loads a raw image resource into an OpenGL texture through the shared GL.gl handle, so
 * construction and updates must run where that GL context is current. The first Texture built also
 * creates the shared square Model that other classes draw sprites with. UpdateTexture reuses the
 * same texture name and uploads a different image into it.
 */
package alriTec.ChemPop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class Texture
{
	
	public int width;
	public int height;
	
	public boolean hasAlpha = false;
	
	static Model SquareSprite = null;
	
	public int mTextureResourceId = 0;
	
	public int[] GL_Texture_Index;
	
	public Texture( int textureResourceId )
	{
		if( SquareSprite == null )
		{
			SquareSprite = new Model( R.raw.squaresprite );
		}
		GL_Texture_Index = new int[1];
		
		Options opts = new Options();
		// Turning off density scaling keeps the bitmap at the file's own pixel size.
		opts.inScaled = false;
		Context gameContext = ChemPopActivity.getContext();
		
		Bitmap bitmap = BitmapFactory.decodeResource( gameContext.getResources(),  textureResourceId, opts );
		
		// If decoding fails, no texture name is generated and GL_Texture_Index[0] stays 0.
		if( bitmap != null )
		{	
			GL.gl.glGenTextures( 1, GL_Texture_Index, 0 );
			GL.gl.glBindTexture( GL10.GL_TEXTURE_2D, GL_Texture_Index[0] );
			
			hasAlpha = bitmap.hasAlpha();
			
			GL.gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR); 
			GL.gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR); 
			GL.gl.glTexParameteri( GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_FALSE );
			// Reading the error flag clears it, which discards any error the mipmap parameter
			// raised.
			GL.gl.glGetError();
			GL.gl.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT); 
			GL.gl.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT); 
			
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		
	}
	
	public void UpdateTexture( int textureResourceId )
	{
		// Skips the reload when the id matches the last one passed to this method.
		if( mTextureResourceId != textureResourceId )
		{
			mTextureResourceId = textureResourceId;
			
			Options opts = new Options();
			opts.inScaled = false;
			Context gameContext = ChemPopActivity.getContext();
			
			Bitmap bitmap = BitmapFactory.decodeResource( gameContext.getResources(),  textureResourceId, opts );
			
			if( bitmap != null )
			{	
				GL.gl.glBindTexture( GL10.GL_TEXTURE_2D, GL_Texture_Index[0] );
				
				hasAlpha = bitmap.hasAlpha();
				
				GL.gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR); 
				// Unlike the constructor, updates use nearest magnification and generate mipmaps.
				GL.gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_NEAREST); 
				GL.gl.glTexParameteri( GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE );
				GL.gl.glGetError();
				GL.gl.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT); 
				GL.gl.glTexParameteri(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT); 
				
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		}
	}
}
