/*
 * Checks the lobby end to end through GameHarness, starting with how log-in results set the
 * applet's end state. It also checks that progress and options set in one session are read back at
 * the next log-in, and which map clicks open a level. Finally, winning level 0 must post a score,
 * add badges, mark the level and let level 1 open. Buttons are fired by calling a panel's
 * actionPerformed directly with the button as source, and private state is read by reflection.
 */
import static org.junit.Assert.*;

import com.playray.singleclient.SingleClient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

public class LobbyTest
{
	// Answers the log-in calls with the given codes, as the server does on a failure
	static class FailingClient extends SingleClient
	{
		/**
		 * The value returned by loginAsRegistered.
		 */
		int registered;
		/**
		 * 1 runs the real guest log-in; any other value is returned as the result.
		 */
		int guest;

		FailingClient(MainApplet applet)
		{
			super(applet, applet, "", 2, new String[0]);
		}

		public int loginAsRegistered(String session)
		{
			return registered;
		}

		public int autoLoginAsGuest()
		{
			return guest == 1 ? super.autoLoginAsGuest() : guest;
		}
	}

	static void press(Object panel, String button) throws Exception
	{
		((ActionListener) panel).actionPerformed(new ActionEvent(GameHarness.field(panel, button), 0, ""));
		GameHarness.settle();
	}

	// The centre of a level's box on the map
	static void atLevel(LevelMapPanel map, int level, boolean click) throws Exception
	{
		// Worked example: level 3 gives x = 47 + 40 + 220 = 307 and y = 34 + 36 + 110 = 180. Only
		// levels 0 to 7 have entries.
		int x = 47 + 40 + new int[] { 0, 110, 220, 220, 330, 330, 440, 550 }[level];
		int y = 34 + 36 + new int[] { 60, 60, 10, 110, 10, 110, 60, 60 }[level];

		if (click)
		{
			GameHarness.click(map, x, y);
		}
		else
		{
			GameHarness.mouse(map, MouseEvent.MOUSE_MOVED, x, y);
		}

		// A second settle flushes events queued while the first batch was handled.
		GameHarness.settle();
		GameHarness.settle();
	}

	@Test
	public void loginFailuresEndInTheirCodesAndAnInvalidSessionFallsBackToGuest() throws Exception
	{
		GameHarness h = new GameHarness("session=s");
		GameContext c = h.context();
		FailingClient client = new FailingClient(h.applet);
		// The fake client goes in before any appletReady, so every log-in call in this test
		// reaches it.
		c.client = client;
		h.applet.gate.setFlag(true);

		try
		{
			// With code 21 the test expects end state 4; with 0, it expects end state 2 and no
			// lobby.
			client.registered = 21;
			h.applet.appletReady();
			assertEquals(4, h.applet.getEndState());

			client.registered = 0;
			h.applet.appletReady();
			assertEquals(2, h.applet.getEndState());
			assertNull(c.lobby);

			// 30: the session is not valid, the guest log-in follows (and fails here)
			client.registered = 30;
			// Cleared first, so the 2 checked below comes from this attempt and not from the one
			// before.
			h.applet.setEndState(0);
			h.applet.appletReady();
			assertEquals(2, h.applet.getEndState());
			// After this fallback the session is gone and the guest auto-login flag is off.
			assertNull(h.applet.param.getSession());
			assertFalse(h.applet.param.guestAutoLogin);
			assertNull(c.lobby);

			// With guest = 1 the real guest log-in runs, so the nick is "Guest" and the lobby is
			// added to the applet.
			client.guest = 1;
			h.applet.appletReady();
			assertEquals("Guest", c.client.getNick());
			assertTrue(h.applet.isAncestorOf(c.lobby));
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void playerAndUserDataComeBackAtTheNextLoginAndTheMapOpensByTheLinks() throws Exception
	{
		GameHarness h = GameHarness.lobby("session=s");
		GameContext c = h.context();

		try
		{
			GameHarness.settle();
			assertTrue(c.client.isRegistered());
			assertFalse(c.progress.isMaxed(0));

			c.progress.raiseLevelResult(1, 1);
			c.progress.addItem(2);
			c.settings.showGrid = false;
			c.settings.sfxEnabled = false;
			c.lobby.showBoard();
			GameHarness.settle();

			// a new start on the same server
			c.settings = new FlagSettings();
			c.progress = new ProgressStore(c);
			h.applet.appletReady();
			GameHarness.settle();
			assertFalse(c.settings.showGrid || c.settings.sfxEnabled);
			assertTrue(c.settings.showHints && c.settings.showHealthBars);
			assertTrue(c.progress.isMaxed(1) && c.progress.ownsItem(2));
			assertFalse(c.progress.isMaxed(0) || c.progress.ownsItem(1));

			// level 1 waits for level 0; level 2 is joined to the won level 1
			LevelMapPanel map = GameHarness.find(h.applet, LevelMapPanel.class);
			ScoreBoardPanel board = GameHarness.find(h.applet, ScoreBoardPanel.class);
			// Hovering selects level 1 on the score board; the click after it opens no game.
			atLevel(map, 1, false);
			assertEquals(1, GameHarness.field(board, "selectedLevel"));
			atLevel(map, 1, true);
			assertNull(GameHarness.find(h.applet, GameView.class));
			atLevel(map, 2, true);
			assertEquals(2, GameHarness.find(h.applet, GameView.class).getLevel());
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void aWonLevelIsScoredSavedAndBadgedAndOpensTheNextLevel() throws Exception
	{
		GameHarness h = GameHarness.lobby("session=s");
		GameContext c = h.context();

		try
		{
			GameHarness.settle();
			atLevel(GameHarness.find(h.applet, LevelMapPanel.class), 0, true);
			GameView view = GameHarness.find(h.applet, GameView.class);
			Stage stage = GameHarness.find(h.applet, Stage.class);
			PlaybackController waves = (PlaybackController) GameHarness.field(view, "waves");

			// the first wave sent early scores its bonus; then the boss wave comes with its dialogs and is cleared
			press(GameHarness.find(h.applet, InfoPanel.class), "nextWaveButton");
			// launch is private. It is called with 43 while holding the stage's monitor, the same
			// lock the test takes to clear the stage's lists.
			Method launch = Stage.class.getDeclaredMethod("launch", int.class);
			launch.setAccessible(true);

			synchronized (stage)
			{
				launch.invoke(stage, 43);
			}

			// Counted before the win so that exactly three new badges can be asserted.
			int badges = c.client.badges.size();

			// Each pass closes the dialog now shown by firing an event with its first child as the
			// source.
			for (int i = 0; i < 2; ++i)
			{
				DialogPanel d = GameHarness.find(stage, DialogPanel.class);
				d.actionPerformed(new ActionEvent(d.getComponent(0), 0, ""));
			}

			assertNull(GameHarness.find(stage, DialogPanel.class));

			// Emptying both lists leaves no enemy on the board and none still to come.
			synchronized (stage)
			{
				((List<?>) GameHarness.field(stage, "enemies")).clear();
				((List<?>) GameHarness.field(stage, "incoming")).clear();
			}

			String list = c.applet.getScoreListName(0);

			// Polls at most 100 times, 50 ms apart, until the level's score list has an entry.
			for (int i = 0; i < 100 && c.client.getScoreList(list).length == 0; ++i)
			{
				Thread.sleep(50);
			}

			int score = waves.getScore();
			assertTrue(score > 0);
			assertEquals(badges + 3, c.client.badges.size());
			assertTrue(c.progress.isMaxed(0));

			press(GameHarness.find(h.applet, ControlPanel.class), "leaveButton");
			ScoreBoardPanel board = GameHarness.find(h.applet, ScoreBoardPanel.class);
			// The name for level 0 must equal entry 2 of the board's encodedStrings with "0"
			// appended.
			assertEquals(list, ((String[]) GameHarness.field(board, "encodedStrings"))[2] + 0);

			for (int i = 0; i < 100 && c.scores.getRow(0, 0) == null; ++i)
			{
				Thread.sleep(50);
			}

			String[] row = c.scores.getRow(0, 0);
			assertEquals("Player", row[0]);
			assertEquals("1", row[1]);
			assertEquals("" + score, row[2]);
			assertNull(c.scores.getRow(0, 1));
			// Only a strictly higher score counts as better: score + 1 does, score itself does
			// not.
			assertTrue(c.lobby.isPersonalScoreBetter(0, score + 1));
			assertFalse(c.lobby.isPersonalScoreBetter(0, score));

			atLevel(GameHarness.find(h.applet, LevelMapPanel.class), 1, true);
			assertEquals(1, GameHarness.find(h.applet, GameView.class).getLevel());

			c.lobby.showBoard();
			GameHarness.settle();
			// Quitting from the map sets end state 5 and shows the "quit" page.
			press(GameHarness.find(h.applet, LevelMapPanel.class), "quitButton");
			assertEquals(5, h.applet.getEndState());
			assertEquals("quit", h.applet.param.shownPage);
		}
		finally
		{
			h.close();
		}
	}
}
