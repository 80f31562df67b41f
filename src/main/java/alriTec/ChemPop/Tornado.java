/*
 * Runs a seven-second tornado effect on one of two boards, drawing a spinning, fading funnel and
 * carrying lifted blocks around it. The constructor collects candidate blocks, and Use, called
 * once per frame, ticks the timer, lifts up to four candidates on a fixed schedule, moves the
 * lifted blocks and draws everything. A local tornado sends each lifted grid position over the
 * network, while one marked with setOnline lifts nothing itself and gets blocks only through
 * PickupOnlineBlock or AddBlock.
 */
package alriTec.ChemPop;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class Tornado extends Effect
{
	Vector<Block> mBlocks = new Vector<Block>();
	private float alpha = 0;
	private float alphaVector = 1;
	
	private int boardNumber = 0;
	
	Vector<Block> randomBlocks = new Vector<Block>();
	
	private boolean onlineTornado = false;
	
	private Vec2 pos;
	
	public Tornado( int onBoard )
	{
		SoundManager.get().playSound("sound_tornado",0);
		mEffectTime = 7;
		boardNumber = onBoard;
		pos = new Vec2();
		pos.y = 228;
		// Board 0 centres the funnel at x 310 and board 1 at x 650; any other number leaves x at
		// 0.
		if( boardNumber == 0 )
		{
			pos.x = 310;
		}
		else if( boardNumber == 1 )
		{
			pos.x = 650;
		}
		
		// Scans 6 columns by 12 rows and leaves out blocks with color -1, flashing blocks and
		// blocks with color 5.
		for( int i = 0 ; i < 6; i++ )
			for( int j = 0 ; j < 12; j++ )
			{
				Block b = OpenGLRenderer.p_Board[onBoard][j][i];
				if( b.color != -1 && b.flashing == false && b.color != 5 )
					randomBlocks.add(b);
			}
	}
	
	public void setOnline()
	{
		onlineTornado = true;
	}
	public boolean isOnline()
	{
		return onlineTornado;
	}
	
	
	@Override
	public boolean Use( double timeStep )
	{
		boolean active = true;
		
		if( mEffectTime < 0 ) active = false;
		else
		{
			mEffectTime -= timeStep;
			// Alpha rises by 1 per second and caps at 1, so the funnel is fully opaque after one
			// second; in the last 1.5 seconds the rate flips to -1 and the funnel fades.
			alpha += alphaVector * timeStep;
			if( alpha > 1.0f ) alpha = 1.0f;	
			if( mEffectTime < 1.5 )
			{
				alphaVector = -1.0f;
			}
			if( onlineTornado == false )
			{
				// Each pickup fires once the timer passes its mark and all earlier pickups have
				// happened, which gives lifts at 0.5, 1.0, 1.5 and 2.0 s. When no candidates
				// remain the count stops growing, so the later marks never fire.
				if( mEffectTime < 6.5 && mBlocks.size() == 0 ) PickupRandomBlock();
				if( mEffectTime < 6.0 && mBlocks.size() == 1 ) PickupRandomBlock();
				if( mEffectTime < 5.5 && mBlocks.size() == 2 ) PickupRandomBlock();
				if( mEffectTime < 5.0 && mBlocks.size() == 3 ) PickupRandomBlock();
			}
			UpdateTornadoBlocks( timeStep );
			Draw();
		}
		
		return active;
	}

	public void Draw()
	{	
		GL.gl.glEnable(GL10.GL_BLEND);
		GL.gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
		
		

		// ----- Draw tornado
		GL.gl.glDisable(GL10.GL_CULL_FACE);
		GL.gl.glColor4f(1,1,1,alpha);
		
		// Three copies of the funnel, with widths 128, 150 and 100, spin about the vertical axis
		// at 100, 250 and 300 degrees per second, and culling is off so their back faces show.
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef( OpenGLRenderer.translateCoordinatesX( pos.x ), OpenGLRenderer.translateCoordinatesY( pos.y ), -300 );
		GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX(128), OpenGLRenderer.translateCoordinatesY(128), 128);
		GL.gl.glRotatef( (float)mEffectTime * -100.0f ,0,1,0 );
		Assets.tornadoModel.draw( 0.5f );
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef( OpenGLRenderer.translateCoordinatesX( pos.x ), OpenGLRenderer.translateCoordinatesY( pos.y ), -300 );
		GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX(150), OpenGLRenderer.translateCoordinatesY(128), 128);
		GL.gl.glRotatef( (float)mEffectTime * -250.0f + 100.0f ,0,1,0 );
		Assets.tornadoModel.draw( 0.5f );
		
		GL.gl.glLoadIdentity();
		GL.gl.glTranslatef( OpenGLRenderer.translateCoordinatesX( pos.x ), OpenGLRenderer.translateCoordinatesY( pos.y ), -300 );
		GL.gl.glScalef( OpenGLRenderer.translateCoordinatesX(100), OpenGLRenderer.translateCoordinatesY(128), 128);
		GL.gl.glRotatef( (float)mEffectTime * -300.0f + 100.0f ,0,1,0 );
		Assets.tornadoModel.draw( 0.5f );
		
		GL.gl.glEnable(GL10.GL_CULL_FACE);
		
		GL.gl.glDisable(GL10.GL_BLEND);
		GL.gl.glColor4f( 1,1,1,1 );
		
		for( int i = 0; i < mBlocks.size(); i++ )
		{
			Block b = mBlocks.get(i);
			GL.gl.glLoadIdentity();
			// Blocks moving right are drawn at depth -2, in front of the funnel, and blocks moving
			// left at -400, behind it, so they appear to circle it.
			if( b.explodeVector.x > 0 )
				GL.gl.glTranslatef( b.pos.x, b.pos.y, -2);
			else
				GL.gl.glTranslatef( b.pos.x, b.pos.y, -400);
			GL.gl.glScalef( OpenGLRenderer.blockSizeX, OpenGLRenderer.blockSizeY, 1 ); 
			
			GL.gl.glRotatef( b.pos.y, 0,0,1 );
			Texture.SquareSprite.setTexture( b.sprite.GetCurrentAnimationTexture() );
			Texture.SquareSprite.draw(0.5f);
		}
	}
	public void AddBlock( Block b )
	{
		mBlocks.add(b);
	}
	public void UpdateTornadoBlocks( double timeStep )
	{
		for( int i = 0; i < mBlocks.size(); i++ )
		{
			Block b = mBlocks.get(i);
			if( b.pos.y > OpenGLRenderer.translateCoordinatesY( 350 ) )
			{
				b.pos.x += 800.0f * timeStep * b.explodeVector.x;
				b.pos.y += 800.0f * timeStep * b.explodeVector.y;
			}
			else
			{
				// relative height of the block inside the tornado, widens its swing
				float height = (b.pos.y - OpenGLRenderer.translateCoordinatesY( 64 ))/OpenGLRenderer.translateCoordinatesY( 400 );
				
				
				b.pos.x += 800.0f * timeStep * b.explodeVector.x;
				b.pos.y += 800.0f * timeStep * b.explodeVector.y;
				
				// The swing half-width is 200 scaled by height, so a block halfway up turns back
				// once it is more than 100 translated units from the centre.
				if( b.pos.x > OpenGLRenderer.translateCoordinatesX( pos.x ) + ( OpenGLRenderer.translateCoordinatesX( 200 ) * height ) )
				{
					b.explodeVector.x = -1.0f;
				}
				if( b.pos.x < OpenGLRenderer.translateCoordinatesX( pos.x ) - ( OpenGLRenderer.translateCoordinatesX( 200 ) * height ) )
				{
					b.explodeVector.x = 1.0f;
				}
			}
		}
	}
	
	public void PickupOnlineBlock( int x, int y )
	{
		// Reads board 0 at column x and row y, and sends nothing over the network.
		Block b = OpenGLRenderer.p_Board[0][y][x];
		
		Block newBlock = new Block();
		newBlock.color = b.color;
		newBlock.pos.x = b.pos.x;
		newBlock.pos.y = b.pos.y;
		newBlock.sprite = b.sprite;
		
		newBlock.explodeVector.x = 1.0f;
		newBlock.explodeVector.y = 0.4f;
		AddBlock(newBlock);
		b.color = -1;
	}
	public void PickupRandomBlock()
	{	
		if( randomBlocks.size() >= 1 ) 
		{ 
			
			// Maps the raw integer into 0..size-1: with 5 candidates, -7 gives -2 and then 2.
			int random = RandNumbers.get().nextInt() % randomBlocks.size();
			
			if( random < 0 ) random *= -1;
			
			Block b = randomBlocks.get(random);
			

			Block newBlock = new Block();
			newBlock.color = b.color;
			newBlock.pos.x = b.pos.x;
			newBlock.pos.y = b.pos.y;
			newBlock.sprite = b.sprite;
			
			newBlock.explodeVector.x = 1.0f;
			newBlock.explodeVector.y = 0.4f;
			
			// Packs the grid column and row as two native-order ints at offsets 0 and 4.
			ByteBuffer pickupData = ByteBuffer.allocate(4 * 2);
			pickupData.order(ByteOrder.nativeOrder());
			pickupData.putInt(0,(int)b.gridPos.x);
			pickupData.putInt(4,(int)b.gridPos.y);
			Network net = ChemPopActivity.getNetwork();
			net.Send( Network.udpSocketGame, GameData.IP_OF_ENEMY,GameData.PORT_OF_ENEMY,Network.MSG_TORNADO_PICKUP, pickupData, 8,false);
			
			AddBlock(newBlock);
			// Removing the candidate and clearing the board cell to -1 keeps a block from being
			// lifted twice; the flying copy shares the original's sprite.
			randomBlocks.remove(random);
			b.color = -1;
		}
	}
	
};
