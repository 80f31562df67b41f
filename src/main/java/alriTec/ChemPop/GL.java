/*
 * Keeps one static GL11 handle for drawing code; setGL must run before GL.gl is used.
 */
package alriTec.ChemPop;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

class GL
{
	public static GL11 gl;
	
	public static void setGL(GL10 gl0)
	{
		// Throws ClassCastException if the context lacks GL11 support.
		gl = (GL11) gl0;
	}
	
	private GL() {}
}
