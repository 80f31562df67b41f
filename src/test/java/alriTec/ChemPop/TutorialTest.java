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

	private Host toMenu() throws Exception
	{
		host = Host.start();
		host.frames(45);
		return host;
	}

	private void keys(String... tokens)
	{
		for (String token : tokens)
			host.key(token);
	}

	@Test
	public void tutorialStepsThroughItsPromptsAndSavesThatItWasPlayed() throws Exception
	{
		toMenu();
		keys("DPAD_DOWN", "DPAD_DOWN", "BUTTON_A");
		assertEquals(GameState.STATE_TUTORIAL, GameState.gamestate);
		for (int i = 0; i < 60 && GameState.gamestate == GameState.STATE_TUTORIAL; i++)
		{
			host.frames(40);
			keys("BUTTON_A", "DPAD_DOWN");
			host.frames(80);
		}
		assertEquals(GameState.STATE_MENU, GameState.gamestate);
		assertTrue(GameData.hasPlayedTutorial);
		assertEquals("<0>1<1>0<0>", host.savedFile());
	}
}
