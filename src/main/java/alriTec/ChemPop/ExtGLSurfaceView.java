/*
 * Sets up a GLES 1 surface drawn by a new OpenGLRenderer, installs the same crash-printing handler
 * as the activity, and consumes every touch without acting on it.
 */
package alriTec.ChemPop;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class ExtGLSurfaceView extends GLSurfaceView 
{
	private Vec2[] posDown = new Vec2[2];
	private Vec2[] posUp = new Vec2[2]; 
	
	private float InputLag = 0.0f;
	
	public ExtGLSurfaceView(Context context)
	{
		super(context);
		
		posDown[0] = new Vec2();
		posDown[1] = new Vec2();
		posUp[0] = new Vec2();
		posUp[1] = new Vec2();
		
		// Must come before setRenderer; GLSurfaceView rejects a client version set after the
		// renderer.
		setEGLContextClientVersion(1);
		
		setRenderer(new OpenGLRenderer());
		
		// Replaces the process-wide handler the activity installed, with identical printing
		// behavior, and hands the exception on to the handler it replaced.
		final Thread.UncaughtExceptionHandler replaced = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {        

                System.out.println("You crashed thread " + thread.getName());
                System.out.println("Exception was: " + ex.toString());
                ex.printStackTrace();
                if (replaced != null)
                	replaced.uncaughtException(thread, ex);
            }
        });
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent e )
	{
		// Returning true claims every touch, so no touch reaches other handlers.
		return true;
	}
}
