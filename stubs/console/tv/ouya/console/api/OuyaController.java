/*
 * Stand-in for the console SDK's controller class (the SDK is not served by any registry): it
 * hands each input device the next free player number, 0 for the first device seen, then 1, and
 * the same number again whenever that device sends another key.
 */
package tv.ouya.console.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OuyaController
{
	private static final Map<Integer, Integer> playerOfDevice = new HashMap<Integer, Integer>();

	public static void init(Context context)
	{
		playerOfDevice.clear();
	}

	public static int getPlayerNumByDeviceId(int deviceId)
	{
		Integer player = playerOfDevice.get(deviceId);
		if (player == null)
		{
			player = playerOfDevice.size();
			playerOfDevice.put(deviceId, player);
		}
		return player;
	}
}
