/*
 * A single-player game whose clock runs out with both scores equal must count as a loss and leave
 * the unlocked level at 1.
 */
package alriTec.ChemPop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
/* In its own process: the game keeps its state in statics. */
public class TimerTest
{
	private Host host;

	@Test
	public void aTieWhenTimeRunsOutIsALoss() throws Exception
	{
		host = Host.toMenu();
		host.keys("BUTTON_A", "BUTTON_A");
		host.frames(40);
		Gameplay.minutes_left = 0;
		Gameplay.seconds_left = 1;
		GameData.players[0].score = GameData.players[1].score = 30;
		// 15 frames (1.5 s) use up the one second that is left.
		host.frames(15);
		assertEquals(GameState.STATE_SINGLEPLAYER_LOSE, GameState.gamestate);
		assertEquals(1, GameData.level);
	}
}
