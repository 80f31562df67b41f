/*
 * The start command (see README): mvn -q test -Dtest=Play -Dkeys="BUTTON_A DPAD_RIGHT ...". Starts
 * the game under the Robolectric host, presses each key (WAIT:s runs s seconds of frames, RESTART
 * starts the game again), prints the state after each and DATA.txt at the end. The device's
 * DATA.txt is kept in target/DATA.txt between runs.
 */
package alriTec.ChemPop;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Play
{
	@Test
	public void play() throws Exception
	{
		File kept = new File("target/DATA.txt");
		File device = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DATA.txt");
		if (kept.exists())
			Files.copy(kept.toPath(), device.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Host host = Host.start();
		host.frames(50);
		System.out.println("start -> " + host.state());
		for (String token : System.getProperty("keys", "").trim().split("\\s+"))
		{
			if (token.equals("RESTART"))
			{
				host = host.restart();
				host.frames(50);
			}
			else if (token.startsWith("WAIT:"))
				host.frames(Integer.parseInt(token.substring(5)) * 10);
			else if (!token.isEmpty())
				host.key(token);
			System.out.println(token + " -> " + host.state());
		}
		if (device.exists())
		{
			Files.copy(device.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("DATA.txt: " + host.savedFile());
		}
		else
			System.out.println("DATA.txt: not written yet");
	}
}
