/*
 * Plays the tutorial from the third menu item, pressing A and DOWN between waits until it returns
 * to the menu, then checks the played flag and the saved file.
 */
package alriTec.ChemPop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
/* In its own process: the game keeps its state in statics. */
public class TutorialTest
{
	private Host host;

	@Test
	public void tutorialStepsThroughItsPromptsAndSavesThatItWasPlayed() throws Exception
	{
		host = Host.toMenu();
		host.keys("DPAD_DOWN", "DPAD_DOWN", "BUTTON_A");
		assertEquals(GameState.STATE_TUTORIAL, GameState.gamestate);
		// At most 60 rounds of 12 s, so a prompt that the presses never pass fails the test
		// instead of hanging it.
		for (int i = 0; i < 60 && GameState.gamestate == GameState.STATE_TUTORIAL; i++)
		{
			host.frames(40);
			host.keys("BUTTON_A", "DPAD_DOWN");
			host.frames(80);
		}
		assertEquals(GameState.STATE_MENU, GameState.gamestate);
		assertTrue(GameData.hasPlayedTutorial);
		// Host.savedFile shows each byte under 32 as <n>.
		assertEquals("<0>1<1>0<0>", host.savedFile());
	}
}
