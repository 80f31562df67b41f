/*
 * Calling SendImage has no effect, since its body is empty.
 */
package alriTec.ChemPop;

class ScreenCapture {
	public static void SendImage() {
	}

}
