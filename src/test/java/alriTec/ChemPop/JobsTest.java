package alriTec.ChemPop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.PaidStore;

@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	private Host host;

	/**
	 * Runs after each test: the receipt list belongs to the facade's single instance, so a payment
	 * would otherwise still count in later tests.
	 */
	@After
	public void unpay()
	{
		PaidStore.clear();
	}

	@Test
	public void startRunsTheIntroThenShowsTheMainMenu() throws Exception
	{
		host = Host.start();
		// Host.start leaves the state at -1 through the intro; 45 frames make 4.5 s, past the 4 s
		// intro timer that Host.start sets.
		assertEquals(-1, GameState.gamestate);
		host.frames(45);
		assertEquals(GameState.STATE_MENU, GameState.gamestate);
	}

	@Test
	public void mainMenuSelectionStaysWithinItsThreeItems() throws Exception
	{
		host = Host.toMenu();
		// From item 0, UP stays at 0 and three DOWN presses stop at 2, the last item, rather than
		// running past it.
		host.keys("DPAD_UP", "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
		assertEquals(2, OpenGLRenderer.hackMainMenuSelection);
		host.keys("DPAD_UP");
		assertEquals(1, OpenGLRenderer.hackMainMenuSelection);
	}

	@Test
	public void chooseLevelGoesNoFurtherThanTheHighestUnlockedAndBGoesBack() throws Exception
	{
		host = Host.toMenu();
		// Two unlocked levels: currentLevel counts from 0, so the second RIGHT can't go past index
		// 1.
		GameData.level = 2;
		host.keys("BUTTON_A", "DPAD_RIGHT", "DPAD_RIGHT");
		assertEquals(GameState.STATE_CHOOSE_LEVEL, GameState.gamestate);
		assertEquals(1, OpenGLRenderer.currentLevel);
		host.keys("BUTTON_B");
		assertEquals(GameState.STATE_MENU, GameState.gamestate);
	}

	@Test
	public void levelThreeOpensThePurchaseDialogAndBuyingLeavesItLocked() throws Exception
	{
		host = Host.toMenu();
		GameData.level = 5;
		// With five levels unlocked, A on the level that the three RIGHT presses reach opens the
		// purchase dialog in place of a game while the full game isn't bought.
		host.keys("BUTTON_A", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "BUTTON_A");
		assertEquals(GameState.STATE_PURCHASE_FULL_GAME, GameState.gamestate);
		host.keys("BUTTON_A");
		assertEquals(GameState.STATE_PURCHASE_FULL_GAME, GameState.gamestate);
		assertEquals(0, OUYA_Store.IsPurchasedCopy());
		host.keys("BUTTON_B");
		assertEquals(GameState.STATE_CHOOSE_LEVEL, GameState.gamestate);
	}

	@Test
	public void twoPlayerGameIsLockedWithoutTheFullGame() throws Exception
	{
		host = Host.toMenu();
		// DOWN moves to the second menu item; without a receipt it also leads to the purchase
		// dialog.
		host.keys("DPAD_DOWN", "BUTTON_A");
		assertEquals(GameState.STATE_PURCHASE_FULL_GAME, GameState.gamestate);
	}

	@Test
	public void paidStoreUnlocksLevelThreeAndTheTwoPlayerGameForTwoControllers() throws Exception
	{
		// Paid before the start, so the receipt is already in the store when the game asks for its
		// receipts.
		PaidStore.pay(OUYA_Store.FULL_GAME);
		host = Host.toMenu();
		assertEquals(1, OUYA_Store.IsPurchasedCopy());
		GameData.level = 5;
		host.keys("BUTTON_A", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_RIGHT", "BUTTON_A");
		assertEquals(GameState.STATE_IN_GAME, GameState.gamestate);

		// Host.start sets mPurchasedCopy back to 0, but the receipt stays until unpay, so the
		// purchase has to be read from the store again.
		host = host.restart();
		host.frames(45);
		host.keys("DPAD_DOWN", "BUTTON_A");
		assertEquals(GameState.STATE_TWO_PLAYER_GAME, GameState.gamestate);
		host.frames(10);
		float second = OpenGLRenderer.enemyDropPieces[0].gridPos.x;
		float first = OpenGLRenderer.dropPiece1.gridPos.x;
		host.keys("7:DPAD_LEFT");
		assertEquals(0, OuyaController.getPlayerNumByDeviceId(1));
		assertEquals(1, OuyaController.getPlayerNumByDeviceId(7));
		assertEquals(second - 1, OpenGLRenderer.enemyDropPieces[0].gridPos.x, 0.01);
		assertEquals(first, OpenGLRenderer.dropPiece1.gridPos.x, 0.01);
	}

	@Test
	public void droppingPiecesUntilTheBoardIsFullLosesAndAKeyGoesBackToChooseLevel() throws Exception
	{
		host = Host.toMenu();
		host.keys("BUTTON_A", "BUTTON_A");
		assertEquals(GameState.STATE_IN_GAME, GameState.gamestate);
		// At most 100 presses, so a board that never fills fails the assertion instead of looping
		// forever.
		for (int i = 0; i < 100 && GameState.gamestate == GameState.STATE_IN_GAME; i++)
			host.keys("DPAD_DOWN");
		assertEquals(GameState.STATE_SINGLEPLAYER_LOSE, GameState.gamestate);
		// A loss unlocks nothing: the level stays at 1.
		assertEquals(1, GameData.level);
		host.keys("BUTTON_A");
		assertEquals(GameState.STATE_CHOOSE_LEVEL, GameState.gamestate);
	}

	@Test
	public void winningOnTimeUnlocksTheNextLevelAndTheNextStartReadsItBack() throws Exception
	{
		host = Host.toMenu();
		host.keys("BUTTON_A", "BUTTON_A");
		host.frames(40);
		// 40 frames get play going; then one second is left with player 0 ahead 50 to 40, and 15
		// frames (1.5 s) run the clock out.
		Gameplay.minutes_left = 0;
		Gameplay.seconds_left = 1;
		GameData.players[0].score = 50;
		GameData.players[1].score = 40;
		host.frames(15);
		assertEquals(GameState.STATE_SINGLEPLAYER_WIN, GameState.gamestate);
		assertEquals(2, GameData.level);

		host = host.restart();
		// Host.start sets the level back to 1, so a 2 here was read back from the saved file; one
		// RIGHT on the choose-level screen now reaches index 1.
		assertEquals(2, GameData.level);
		host.frames(45);
		host.keys("BUTTON_A", "DPAD_RIGHT");
		assertEquals(1, OpenGLRenderer.currentLevel);
	}

	@Test
	public void menuPausesTheGameAResumesItAndMenuWhilePausedGoesToTheMainMenu() throws Exception
	{
		host = Host.toMenu();
		host.keys("BUTTON_A", "BUTTON_A", "MENU");
		assertEquals(GameState.STATE_PAUSED, GameState.gamestate);
		// 20 frames are 2 s of paused time, and the clock must not move at all (delta 0).
		double seconds = Gameplay.seconds_left;
		host.frames(20);
		assertEquals(seconds, Gameplay.seconds_left, 0);
		// B doesn't leave the pause but A resumes; MENU then pauses again, and MENU while paused
		// goes to the main menu.
		host.keys("BUTTON_B");
		assertEquals(GameState.STATE_PAUSED, GameState.gamestate);
		host.keys("BUTTON_A");
		assertEquals(GameState.STATE_IN_GAME, GameState.gamestate);
		host.keys("MENU", "MENU");
		assertEquals(GameState.STATE_MENU, GameState.gamestate);
	}

	@Test
	public void menuOutsideAGameGoesToTheMainMenu() throws Exception
	{
		host = Host.toMenu();
		host.keys("BUTTON_A", "MENU");
		assertEquals(GameState.STATE_MENU, GameState.gamestate);
	}

	@Test
	public void aStartWithASavedNamePostsItsStatusAndFriendQueriesReadTheReply() throws Exception
	{
		host = Host.toMenu();
		GameData.myUserName = "alice";
		GameData.players[0].friendsList.add(new PlayerFriend("bob"));
		GameData.players[0].friendsList.add(new PlayerFriend("christopher"));
		GameData.hasVisitedMultiplayer = true;
		// WriteFile saves these to DATA.txt; the restart clears the name and the visited flag in
		// Host.start, so what the asserts see afterwards has to come from that file.
		host.activity.WriteFile();
		host = host.restart();
		assertEquals("1", Host.scores.players.get("alice")[0]);
		assertEquals("christopher", GameData.players[0].friendsList.get(1).name);
		assertTrue(GameData.hasVisitedMultiplayer);

		Host.scores.players.put("bob", new String[] { "2", "127.0.0.1" });
		host.frames(45);
		host.keys("BUTTON_A");
		host.frames(110);
		assertEquals(2, GameData.players[0].friendsList.get(0).state);
	}

	@Test
	public void joiningARandomGameGetsTheMainServersAnswer() throws Exception
	{
		host = Host.toMenu();
		Network net = ChemPopActivity.getNetwork();
		try (DatagramSocket other = new DatagramSocket())
		{
			// Network.Send puts the current user name in the packet, so the name is switched
			// before each send to join as two different players.
			GameData.myUserName = "bob";
			net.Send(other, GameData.MAIN_SERVER_IP, GameData.MAIN_SERVER_PORT, Network.MSG_JOIN_RANDOM_GAME, null, 0, true);
			Thread.sleep(200);
			GameData.myUserName = "alice";
			net.Send(Network.udpSocketMain, GameData.MAIN_SERVER_IP, GameData.MAIN_SERVER_PORT, Network.MSG_JOIN_RANDOM_GAME, null, 0, true);
			assertEquals(Network.RE_MSG_JOIN_RANDOM_GAME, net.Recv(2000, Network.udpSocketMain));
			// The game then checks in with the enemy directly.
			other.setSoTimeout(2000);
			DatagramPacket packet;
			// Skips datagrams from other ports, such as the main server's reply to this socket,
			// until one comes from the game's main socket.
			do
				other.receive(packet = new DatagramPacket(new byte[100], 100));
			while (packet.getPort() != Network.udpSocketMain.getLocalPort());
			assertEquals(Network.MSG_CHECK_IN, ByteBuffer.wrap(packet.getData()).order(ByteOrder.nativeOrder()).getInt(0));
		}
		assertEquals("bob", GameData.enemyName);
		assertEquals("127.0.0.1", GameData.IP_OF_ENEMY);
		assertEquals(GameState.STATE_QUEUE_GAME, GameState.gamestate);
	}

	@Test
	public void aTornadoPickupFromTheEnemyReachesTheOnlineTornadoPastOtherEffects() throws Exception
	{
		host = Host.toMenu();
		// A block in a board cell, a lightning effect added ahead of an online tornado, then a
		// pickup message sent from another socket to the game's main socket.
		OpenGLRenderer.p_Board[0][0][2].color = 3;
		Gameplay.AddEffect(new LightningEffect(1, true));
		Tornado tornado = new Tornado(0);
		tornado.setOnline();
		Gameplay.AddEffect(tornado);
		ByteBuffer pickup = ByteBuffer.allocate(12).order(ByteOrder.nativeOrder()).putInt(0, Network.MSG_TORNADO_PICKUP).putInt(4, 2).putInt(8, 0);
		try (DatagramSocket enemy = new DatagramSocket())
		{
			enemy.send(new DatagramPacket(pickup.array(), 12, InetAddress.getByName("127.0.0.1"), Network.udpSocketMain.getLocalPort()));
		}
		int message;
		// Recv handles each message as it arrives; the loop stops at the pickup or at -1.
		do
			message = ChemPopActivity.getNetwork().Recv(2000, Network.udpSocketMain);
		while (message != Network.MSG_TORNADO_PICKUP && message != -1);
		// The cell must be emptied and its block handed to the online tornado, even though the
		// lightning effect comes first in the effect list.
		assertEquals(-1, OpenGLRenderer.p_Board[0][0][2].color);
		assertEquals(1, tornado.mBlocks.size());
	}

	@Test
	public void aRandomGameSearchGivesUpAfterTenSeconds() throws Exception
	{
		host = Host.toMenu();
		GameData.myUserName = "carol";
		Gameplay.ChangeGameState(GameState.STATE_MENU_MULTIPLAYER);
		// The random game button, as a touch at its centre would hit it.
		host.renderer.MultiPlayerMenuMessage(0, OpenGLRenderer.translateCoordinatesX(700), OpenGLRenderer.translateCoordinatesY(420));
		assertEquals(GameState.STATE_FIND_RANDOM_GAME, GameState.gamestate);
		// 90 frames (9 s) are still searching; 30 more reach 12 s, past the ten-second limit, and
		// the game falls back to the pre-multiplayer menu.
		host.frames(90);
		assertEquals(GameState.STATE_FIND_RANDOM_GAME, GameState.gamestate);
		host.frames(30);
		assertEquals(GameState.STATE_MENU_PREMULTIPLAYER, GameState.gamestate);
	}

	@Test
	public void aPairTurnedAtAWallOrABlockKeepsItsGridRowsAndAMoveStopsAtABlock() throws Exception
	{
		host = Host.toMenu();
		// Three LEFT presses put the pivot in column 0.
		host.keys("BUTTON_A", "BUTTON_A", "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
		Block pivot = OpenGLRenderer.dropPiece1, piece = OpenGLRenderer.dropPiece2;
		Block[][] board = OpenGLRenderer.p_Board[0];
		// Lets the pair fall until the pivot's lowest free row is under 9, then mPaused is set so
		// that the rows checked below stay put through the frames that each key press runs.
		while (pivot.nextLowestGridY >= 9)
			host.frames(1);
		OpenGLRenderer.mPaused = true;
		// In column 0 the upper piece can't turn left, so it turns to one row below the pivot.
		host.keys("BUTTON_A");
		assertEquals(0, piece.gridPos.x, 0);
		assertEquals(pivot.gridPos.y - 1, piece.gridPos.y, 0);
		// With a block right of the pivot, the lower piece turns to one row above it.
		board[(int) pivot.gridPos.y][1].color = 4;
		host.keys("BUTTON_A");
		assertEquals(pivot.gridPos.y + 1, piece.gridPos.y, 0);

		// Side by side in columns 1 and 2, the pair can't move onto a block left of it.
		board[(int) pivot.gridPos.y][1].color = -1;
		host.keys("DPAD_RIGHT", "DPAD_RIGHT", "BUTTON_A");
		assertEquals(1, piece.gridPos.x, 0);
		// With a block left of the left-hand piece, LEFT must leave the pair's columns at 1 and 2.
		board[(int) piece.gridPos.y][0].color = 4;
		host.keys("DPAD_LEFT");
		assertEquals(1, piece.gridPos.x, 0);
		assertEquals(2, pivot.gridPos.x, 0);
	}

	@Test
	public void theBossAIChoosesOnlyPlacementsItTriedAndPlaysThemWhereTheyWereScored() throws Exception
	{
		host = Host.toMenu();
		host.keys("BUTTON_A", "BUTTON_A");
		Block[][] board = OpenGLRenderer.p_Board[1];
		Block[] pair = OpenGLRenderer.enemyDropPieces;
		// Column 0 is full up to row 10 and column 4 up to the top row; nothing on the board can
		// gain, so the first placement tried is chosen: upright in column 1.
		for (int row = 0; row < 12; row++)
		{
			board[row][0].color = row < 11 ? 5 : -1;
			board[row][4].color = 5;
		}
		// A fixed random sequence makes the AI's choice repeatable.
		RandNumbers.get().setSequence("0");
		RandNumbers.get().useStaticSequence();
		AI.computed_AI_already = false;
		AI.ComputeAI();
		// ComputeAI tries placements on this board, so the top cell still holding 5 shows that it
		// put the board back afterwards.
		assertEquals(5, board[11][4].color);
		playDecisions();
		assertEquals(1, pair[0].gridPos.x, 0);
		assertEquals(1, pair[1].gridPos.x, 0);

		// On an empty board, piece 1 at column 4 with piece 0 right of it (orientation 2, the
		// 17th placement tried) is reached from column 1.
		for (Block[] row : board)
			for (Block cell : row)
				cell.color = -1;
		RandNumbers.get().setSequence("@");
		AI.computed_AI_already = false;
		AI.ComputeAI();
		// Random numbers go back to normal before the pair is played out.
		RandNumbers.get().useRandomSequence();
		playDecisions();
		assertEquals(4, pair[1].gridPos.x, 0);
		assertEquals(5, pair[0].gridPos.x, 0);
	}

	private static void playDecisions()
	{
		// 40 calls, each given 2.0, which the test counts on to finish moving the pair to its
		// chosen columns.
		for (int i = 0; i < 40; i++)
			AI.PerformHumanDecisions(2.0);
	}
}
