/*
 * Runs a short lightning power-up. The constructor picks up to five random occupied blocks on one
 * board that are neither flashing nor color 5, and unless the other player owns the effect, it
 * sends their grid positions to the opponent. Each frame, Use counts down one second, clears the
 * chosen blocks when time runs out, and draws scrolling textured bolts between consecutive picks.
 */
package alriTec.ChemPop;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class LightningEffect extends Effect {
	/**
	 * Chosen blocks in pick order; Draw links each one to the next.
	 */
	private Vector<Block> mBlocks;
	private float textureTranslation;
	private float texCoordX_inv;
	/**
	 * Counts frames until the next sign flip of texCoordX_inv.
	 */
	int frames_to_inv_x;
	
	public LightningEffect( int onBoard, boolean otherPlayerOwnsThis ){
		mBlocks = new Vector<Block>();
		textureTranslation = 0;
		frames_to_inv_x = 0;
		texCoordX_inv = 1;
		SoundManager.get().playSound("sound_electricity", 0);
    	mEffectTime = 1;
    	Block b;
    	Vector<Block> randomBlocks = new Vector<Block>();
    	for( int i = 0; i < 6; ++i ){
    		for( int j = 0; j < 12; ++j ){
    			b = OpenGLRenderer.p_Board[onBoard][j][i];
    			// Only non-empty (color -1 is empty), non-flashing, non-color-5 cells are
    			// candidates.
    			if( b.color != -1 && !b.flashing && b.color != 5 ){
    				randomBlocks.add(b);
    			}
    		}
    	}    	
    	// Capped at 5 to match the five slots of the 40-byte packet below.
    	int num_blocks_to_zap = randomBlocks.size();
    	if( num_blocks_to_zap > 5 )
    		num_blocks_to_zap = 5;
    	int random = 0;
    	for( int i = 0; i < num_blocks_to_zap; ++i ){
    		// nextInt may be negative, so the remainder is negated into 0..size-1. Removing each
    		// pick afterwards stops any block from being chosen twice.
    		random = RandNumbers.get().nextInt() % randomBlocks.size();
    		if( random < 0 )
    			random *= -1;
    		b = randomBlocks.get(random);

			AddBlock(b);
			randomBlocks.remove(random);
    	}
    
     	if( otherPlayerOwnsThis == false ){
    		
     		// Holds ten native-order ints as an x,y pair per slot, with unused slots left at -1.
     		// For example, with two blocks, slots 2 to 4 stay -1,-1.
     		ByteBuffer pickupData = ByteBuffer.allocate(40);
    		pickupData.order(ByteOrder.nativeOrder());
    		for( int i = 0; i < 5; ++i ){
    			pickupData.putInt(i * 8, -1); //powerup
    			pickupData.putInt(i * 8 + 4, -1);
    		}	
			for( int i = 0; i < mBlocks.size(); ++i ){
    			b = mBlocks.get(i);
    			pickupData.putInt(i * 8, (int)b.gridPos.x ); //columns
    			pickupData.putInt(i * 8 + 4, (int)b.gridPos.y); //row
    		}
    		
    		Network net = ChemPopActivity.getNetwork();
    		net.Send( Network.udpSocketGame, GameData.IP_OF_ENEMY, GameData.PORT_OF_ENEMY, Network.MSG_LIGHTNING_START, pickupData, 40, false);
    	

    	}
    	
    }
	@Override
	protected void finalize() {}
	@Override
	public boolean Use(double timeStep) {
	      if(mEffectTime < 0) 
	       return false;

	      // The blocks are cleared once, on the step that takes mEffectTime below zero; that frame
	      // still draws, and later calls return false.
	      mEffectTime -= timeStep;
	      if( mEffectTime < 0 )
	    	  for( int i = 0; i < mBlocks.size(); ++i )
	    		  mBlocks.get(i).color = -1;
	      textureTranslation += 3*timeStep;
	      //inverse the x every few frames to look a little more like lightning
	      frames_to_inv_x++;
	      if( frames_to_inv_x > 2 )
	      {
	    	 frames_to_inv_x = 0;
	    	 texCoordX_inv*=-1; 
	      }
	      Draw();
	      return true;
   }
	
	public void Draw(){

		Vec2 rotateVector;
		rotateVector = new Vec2(0,1);
		Vec2 line_vector;
		float angle;
		float scale;
		// Draws one bolt per consecutive pair, so n blocks give n-1 bolts, and fewer than two draw
		// nothing.
		for( int i = 0; i < mBlocks.size()-1; ++i ){
		
			line_vector = Vec2.subtract(mBlocks.get(i+1).pos, mBlocks.get(i).pos);
			//first block is the start
			Vec2 start_pos = mBlocks.get(i).pos;
			
			// The angle is measured from +y and negated when the line points right, turning the
			// quad toward the next block.
			angle = Vec2.angle_between_vectors(rotateVector, line_vector);
			if( line_vector.x > 0 )
				angle *= -1;
			scale = line_vector.magnitude();
			//modify the translation on Y to match the lightning going down
			GL.gl.glMatrixMode(GL10.GL_TEXTURE);
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(0.0f,-textureTranslation, 0.0f);
			GL.gl.glScalef(texCoordX_inv, scale/100, 1.0f); 
			GL.gl.glMatrixMode(GL10.GL_MODELVIEW);
			GL.gl.glLoadIdentity();
			GL.gl.glTranslatef(start_pos.x,start_pos.y, -1);
			GL.gl.glRotatef(angle, 0, 0, 1);
			GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX(32), scale, 1.0f);
			// Shifting by half a unit makes the scaled quad run from start_pos to the next block
			// instead of being centered on it.
			GL.gl.glTranslatef(0,.5f,0);
			
			//TODO MAKE THIS TRANSPARENT
			Texture.SquareSprite.setTexture(Assets.powerupLightning);
			Texture.SquareSprite.draw(.2f);
			
		}
		// Resets both matrices so the texture scroll and scale don't leak into later drawing.
		GL.gl.glMatrixMode(GL10.GL_TEXTURE);
		GL.gl.glLoadIdentity();
		GL.gl.glMatrixMode(GL10.GL_MODELVIEW);
		GL.gl.glLoadIdentity();
	}
	
	public void AddBlock(Block b){
		mBlocks.add(b);
		
	}
}
