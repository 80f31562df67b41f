/*
 * Robolectric shadow standing in for android.opengl.GLUtils.texImage2D, whose native upload needs
 * the console's GPU: it takes the bitmap and uploads nothing.
 */
package standin;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLUtils.class)
public class ShadowGLUtils
{
	@Implementation
	protected static void texImage2D(int target, int level, Bitmap bitmap, int border)
	{
		if (bitmap == null)
			throw new NullPointerException("texImage2D can't be used with a null Bitmap");
	}
}
