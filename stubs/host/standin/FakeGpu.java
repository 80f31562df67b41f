/*
 * Stand-in for the console's GPU, which can't run here: a GL11 whose calls draw nothing. Calls that
 * hand back names (glGenTextures, glGenBuffers) fill them with fresh numbers, and every other call
 * returns zero, false or null.
 */
package standin;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL11;

public class FakeGpu
{
	private static int lastName = 0;

	public static GL11 create()
	{
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGenTextures") || method.getName().equals("glGenBuffers"))
			{
				int count = (Integer) args[0];
				if (args[1] instanceof int[])
					for (int i = 0; i < count; i++)
						((int[]) args[1])[(Integer) args[2] + i] = ++lastName;
				else
					for (int i = 0; i < count; i++)
						((java.nio.IntBuffer) args[1]).put(++lastName);
			}
			Class<?> type = method.getReturnType();
			if (type == boolean.class)
				return false;
			if (type == int.class)
				return 0;
			if (type == float.class)
				return 0f;
			return null;
		});
	}
}
