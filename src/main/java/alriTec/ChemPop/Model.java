/*
 * Loads a triangle mesh from a raw text resource and draws it with OpenGL ES 1.x client arrays.
 * Load reads, in order, a header line with eight bounding-box corners, then a position section, a
 * normal section, and a face section with three texture coordinates per face. Every triple is
 * stored as x, -second, third into x, z, y. It then packs positions, face indices and one texture
 * coordinate per vertex into direct native-order buffers, which draw binds on each call. draw
 * reads mTexture, so setTexture must be called first.
 */
package alriTec.ChemPop;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class Model
{
	private Vector<Vertex> mVerts;
	private Vector<Face> mFaces;
	private Vertex mAABB[];
	private Texture mTexture;
	
	private float vertices[];
	private short indices[];
	private float textureCoords[];
		
	private FloatBuffer vertexBuffer;
	private FloatBuffer mTextureBuffer;
	private ShortBuffer indexBuffer;
	private int mVBOIndex;		
	
    /**
     * The model loads immediately, so the resource must be readable when it is constructed.
     */
    public Model(int modelResourceId)
    {
    	mVerts  = new Vector<Vertex>();
    	mAABB  = new Vertex[8];
    	mFaces  = new Vector<Face>();
    	Load(modelResourceId);

    }
    
    public void setTexture(Texture texture)
    {
    	mTexture = texture;
    }
    public void Load(int modelResourceID){
    	InputStream stream = ChemPopActivity.getContext().getResources().openRawResource(modelResourceID);
        InputStreamReader streamReader = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(streamReader);
        
        String curLine;
        String[] tokenList;
        String[] spaceTok;
        int numVerts;     
        int numFaces;     
        int i;
        try {
			//get AABB
        	curLine = reader.readLine();
        	// The first line is read only to move past it.
        	spaceTok = curLine.split(" ");

        	for( i = 0; i < 8; ++i ){
        		curLine = reader.readLine();
        		tokenList = curLine.split(","); 
        		mAABB[i] = new Vertex();
				mAABB[i].position.x = Float.parseFloat(tokenList[0]);	
				// The file's second component becomes -z and its third becomes y; positions and
				// normals are swapped the same way.
				mAABB[i].position.z = Float.parseFloat(tokenList[1]) * -1;
				mAABB[i].position.y = Float.parseFloat(tokenList[2]);	
        	}
        	
        	//get positions
        	curLine = reader.readLine();
        	spaceTok = curLine.split(" ");
        	// Each section header is split on spaces, and its second token gives the number of
        	// comma-separated lines that follow.
        	numVerts = Integer.parseInt(spaceTok[1]);
        	// setSize makes room so that set(i) can fill each slot by index.
        	mVerts.setSize(numVerts);
        	for( i = 0; i < numVerts; ++i ){
        		curLine = reader.readLine();
        		tokenList = curLine.split(",");   
        		Vertex newVertex;
        		newVertex = new Vertex();
				newVertex.position.x = Float.parseFloat(tokenList[0]);
				newVertex.position.z = Float.parseFloat(tokenList[1]) * -1 ;
				newVertex.position.y = Float.parseFloat(tokenList[2]);	
		
				mVerts.set(i,newVertex);			
			}
        	
        	 //get normals
        	curLine = reader.readLine();
        	spaceTok = curLine.split(" ");
        	// Normals are applied by index to vertices already created, so this count must not
        	// exceed the position count.
        	numVerts = Integer.parseInt(spaceTok[1]);
        	for( i = 0; i < numVerts; ++i ){
        		curLine = reader.readLine();
        		tokenList = curLine.split(",");  
				mVerts.get(i).normal.x = Float.parseFloat(tokenList[0]);
				mVerts.get(i).normal.z = Float.parseFloat(tokenList[1]) * -1;
				mVerts.get(i).normal.y = Float.parseFloat(tokenList[2]);	
			} 
        	
        	//get Faces
        	curLine = reader.readLine();
        	spaceTok = curLine.split(" ");
        	numFaces = Integer.parseInt(spaceTok[1]);
        	mFaces.setSize(numFaces);
        	for( i = 0; i < numFaces; ++i ){
        		Face newFace;
        		newFace = new Face();
        		curLine = reader.readLine();
        		tokenList = curLine.split(",");  
				// Each face is an index line followed by three texcoord lines, one per corner.
				// Each coordinate is also appended to that vertex's list, so a vertex shared by
				// several faces collects several coordinates.
				newFace.indices[0] = Short.parseShort(tokenList[0]);
				newFace.indices[1] = Short.parseShort(tokenList[1]);
				newFace.indices[2] = Short.parseShort(tokenList[2]);
				for( int j = 0; j < 3; ++j ){
					curLine = reader.readLine();
	        		tokenList = curLine.split(",");  
					newFace.texCoords[j] = new Vec2();
					newFace.texCoords[j].x = Float.parseFloat(tokenList[0]);
					newFace.texCoords[j].y = Float.parseFloat(tokenList[1]);
					mVerts.get(newFace.indices[j]).texCoords.add(newFace.texCoords[j]);
				}
				mFaces.set(i,newFace);
        	}	
        	
        	  
        	
    		this.vertices = new float[mVerts.size() * 3];
    		int index = 0;
    		for( i = 0; i < mVerts.size(); ++i ){
    			vertices[index++] = mVerts.get(i).position.x;
    			vertices[index++] = mVerts.get(i).position.y;
    			vertices[index++] = mVerts.get(i).position.z;
    		}
    		// Direct native-order buffers are what the glPointer calls read. position(0) rewinds
    		// after put, so GL reads from the start.
    		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length*4);
    		vbb.order(ByteOrder.nativeOrder());
    		vertexBuffer = vbb.asFloatBuffer();
    		vertexBuffer.put(vertices);
    		vertexBuffer.position(0);	
        
    		// Three shorts per face; draw passes indices.length as the element count.
    		this.indices = new short[numFaces * 3];
    		index = 0;
    		for( i = 0; i < numFaces; ++i ){
    			indices[index++] = mFaces.get(i).indices[0];
    			indices[index++] = mFaces.get(i).indices[1];
    			indices[index++] = mFaces.get(i).indices[2];
    		}
    		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length*2);
    		ibb.order(ByteOrder.nativeOrder());
    		indexBuffer = ibb.asShortBuffer();
    		indexBuffer.put(indices);
    		indexBuffer.position(0);	
           
    		textureCoords = new float[mVerts.size() * 2];
    		index = 0;
    		// Only each vertex's first collected coordinate is packed, so later faces that give a
    		// shared vertex a different coordinate are ignored; a vertex in no face keeps 0,0.
    		for( i = 0; i < mVerts.size() ; ++i ){
    			if( mVerts.get(i).texCoords.size() == 0)
    			{
    				index += 2;
    				continue;
    			}
    			textureCoords[index++] = mVerts.get(i).texCoords.get(0).x;
    			textureCoords[index++] = mVerts.get(i).texCoords.get(0).y;
    		}
    		ByteBuffer byteBuf = ByteBuffer.allocateDirect(textureCoords.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            mTextureBuffer = byteBuf.asFloatBuffer();
            mTextureBuffer.put(textureCoords);
            mTextureBuffer.position(0);
            
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { reader.close(); } catch (IOException e) { }
		}
      
    }

    /**
     * alphaReference is the alpha-test threshold: with GL_GREATER, fragments at or below it are
     * dropped, and this applies only to textures with hasAlpha. Blending and the alpha test are
     * enabled just for this call and turned off at the end.
     */
    public void draw(float alphaReference)
    {
        // Culling is disabled, so both faces draw; glCullFace only chooses which face would be
        // culled if culling were enabled.
        GL.gl.glDisable(GL10.GL_CULL_FACE);
        GL.gl.glCullFace(GL10.GL_BACK);
        GL.gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.GL_Texture_Index[0]);
	    if( mTexture.hasAlpha )
	    {
	    	GL.gl.glEnable(GL10.GL_ALPHA_TEST);
		    GL.gl.glAlphaFunc(GL10.GL_GREATER, alphaReference);
	        GL.gl.glEnable(GL10.GL_BLEND);
	        GL.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    }
        
	    //Enable the vertex array bit.  This way we can change it, and restore it.
	    GL.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        //Point to our vertex buffer
        GL.gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        //Enable the texture coordinate array to be used during rendering.
        GL.gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Pairs with the per-vertex texcoords packed in Load, two floats per vertex in the same
        // order as vertexBuffer.
        GL.gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
        //Draw the indexed vertices as triangles
        GL.gl.glDrawElements(GL10.GL_TRIANGLES, indices.length,
                GL10.GL_UNSIGNED_SHORT, indexBuffer);

        //Disable the client state before leaving
        GL.gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    if( mTexture.hasAlpha )
	    {
		    GL.gl.glDisable(GL10.GL_BLEND);
		    GL.gl.glDisable(GL10.GL_ALPHA_TEST);
	    }
    }
}
