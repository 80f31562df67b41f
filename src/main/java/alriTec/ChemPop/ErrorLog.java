/*
 * Forwards a message to Android's debug log, using who as the tag.
 */
package alriTec.ChemPop;

import android.util.Log;

class ErrorLog 
{
	static void Print(String who, String what )
	{
		Log.d(who, what);
	}
}
