/*
 * Plays the host's part for the tests and the start command (Play): builds ChemPopActivity under
 * Robolectric, plays the GL thread (surface created, changed at 1920x1080, then frames that each
 * advance the clock by 0.1 s) and the controllers (key-ups with a device id). Unless the
 * chempop.server setting is given, the server stand-ins run on this machine and the setting points
 * the game at them.
 */
package alriTec.ChemPop;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import android.view.KeyEvent;
import standin.FakeGpu;
import standin.MainServer;
import standin.ScoreServer;

class Host
{
	static ScoreServer scores;
	static MainServer mainServer;
	ActivityController<ChemPopActivity> controller;
	ChemPopActivity activity;
	OpenGLRenderer renderer;
	final GL11 gl = FakeGpu.create();

	static Host start() throws Exception
	{
		if (System.getProperty("chempop.server") == null)
		{
			scores = new ScoreServer();
			System.setProperty("chempop.server", "127.0.0.1:" + scores.port());
			mainServer = new MainServer(GameData.MAIN_SERVER_PORT);
		}
		// A new process: the statics the game reads back or counts on start from their defaults.
		GameState.gamestate = GameState.previousGameState = -1;
		GameData.myUserName = "";
		GameData.level = 1;
		GameData.hasPlayedTutorial = GameData.hasVisitedMultiplayer = false;
		OUYA_Store.mPurchasedCopy = 0;
		OpenGLRenderer.hackMainMenuSelection = OpenGLRenderer.currentLevel = 0;
		OpenGLRenderer.mPaused = false;
		BossDialogue.get().resetAll();
		java.lang.reflect.Field intro = OpenGLRenderer.class.getDeclaredField("IntroAnimTimer");
		intro.setAccessible(true);
		intro.set(null, 4.0);
		// The device plays every sound resource; Robolectric's media player needs to be told so.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Host host = new Host();
		host.controller = Robolectric.buildActivity(ChemPopActivity.class).setup();
		host.activity = host.controller.get();
		host.renderer = OpenGLRenderer.mInstance;
		host.renderer.onSurfaceCreated(host.gl, null);
		host.renderer.onSurfaceChanged(host.gl, 1920, 1080);
		return host;
	}

	/** Starts the game and runs the intro until the main menu shows. */
	static Host toMenu() throws Exception
	{
		Host host = start();
		host.frames(45);
		return host;
	}

	/** Ends the activity and starts the game again as a new process would, with the same files. */
	Host restart() throws Exception
	{
		controller.pause().stop().destroy();
		return start();
	}

	void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			renderer.onDrawFrame(gl);
		}
	}

	/** Presses a key such as BUTTON_A, or 2:DPAD_LEFT on the controller with device id 2. */
	void key(String token)
	{
		String[] parts = token.split(":");
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + parts[parts.length - 1]);
		int device = parts.length > 1 ? Integer.parseInt(parts[0]) : 1;
		activity.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, 0, device, 0));
		activity.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, 0, device, 0));
		frames(5);
	}

	void keys(String... tokens)
	{
		for (String token : tokens)
			key(token);
	}

	String state()
	{
		StringBuilder text = new StringBuilder("gamestate=" + GameState.gamestate + " level=" + GameData.level
				+ " currentLevel=" + OpenGLRenderer.currentLevel + " menu=" + OpenGLRenderer.hackMainMenuSelection);
		for (int board = 0; board < 2 && OpenGLRenderer.p_Board != null; board++)
		{
			text.append("\n  player ").append(board).append(" score=").append(GameData.players[board].score).append(" board=");
			for (int row = 11; row >= 0; row--)
			{
				for (Block block : OpenGLRenderer.p_Board[board][row])
					text.append(block.color == -1 ? "." : Integer.toString(block.color));
				text.append(row > 0 ? "/" : "");
			}
		}
		return text.toString();
	}

	String savedFile() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (FileInputStream in = activity.openFileInput("DATA.txt")) { in.transferTo(bytes); }
		StringBuilder text = new StringBuilder();
		for (byte b : bytes.toByteArray())
			text.append(b < 32 ? "<" + b + ">" : String.valueOf((char) b));
		return text.toString();
	}
}
