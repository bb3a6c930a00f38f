/*
 * Exercises the in-level panels on level 0 opened from the lobby. Covered are research costs,
 * refunds and unlocks, the pause, leave and restart controls, and the nine options with their
 * saving in user data. Further tests cover the sounds requested, store specials and credit rushes,
 * and the credit offer when none are left. level() or start() fill the shared fields h, c, s, m
 * and waves, and each test closes its harness in finally. until() polls for effects that land
 * after the call that caused them.
 */
import static org.junit.Assert.*;

import com.playray.client.SoundManager;
import com.playray.colorgui.ColorCheckbox;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

// Research, the control bar and the options window, sounds, store specials and the speed-up
public class PanelsTest
{
	// Records what the game asks to play, loop and stop ("-" before a stopped name)
	static class Sounds extends SoundManager
	{
		/**
		 * A synchronized Vector, since the test thread reads it while requests may arrive from
		 * other threads.
		 */
		final List<String> asked = new Vector<String>();

		public void play(String name)
		{
			asked.add(name);
		}

		public void loop(String name)
		{
			asked.add(name);
		}

		public void stop(String name)
		{
			asked.add("-" + name);
		}
	}

	GameHarness h;
	GameContext c;
	Stage s;
	ModePanel m;
	PlaybackController waves;

	static Object f(Object o, String name)
	{
		return GameHarness.field(o, name);
	}

	/**
	 * Settles twice because handlers may queue further events.
	 */
	static void press(Object panel, Object button) throws Exception
	{
		((ActionListener) panel).actionPerformed(new ActionEvent(button, 0, ""));
		GameHarness.settle();
		GameHarness.settle();
	}

	static void until(Callable<Boolean> done) throws Exception
	{
		// Checks the condition before each 20 ms sleep and fails with "timed out" once 5 seconds
		// have passed.
		for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(20))
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	// Level 0 started from the lobby; the tips that hold the level are off unless hints
	void level(boolean hints, String... params) throws Exception
	{
		h = GameHarness.lobby(params);
		c = h.context();
		start(hints);
	}

	void start(boolean hints) throws Exception
	{
		// Set before showLevel so the level starts with this hint setting.
		c.settings.showHints = hints;
		c.lobby.showLevel(0);
		GameHarness.settle();
		GameHarness.settle();
		s = GameHarness.find(h.applet, Stage.class);
		m = GameHarness.find(h.applet, ModePanel.class);
		waves = (PlaybackController) f(GameHarness.find(h.applet, GameView.class), "waves");
	}

	Object[] buttons(String panel)
	{
		// The store keeps its specials in "specialButtons"; other tab panels use "buttons".
		return (Object[]) f(f(m, panel), panel.equals("storePanel") ? "specialButtons" : "buttons");
	}

	// Picks tower type 2 and places it on the n-th free floor square
	Piece build(int n) throws Exception
	{
		press(f(m, "buildPanel"), buttons("buildPanel")[2]);
		LevelLayout l = (LevelLayout) f(s, "layout");

		// Squares are numbered row by row in a 20-wide grid, and only every third of the first 360
		// is tried. Example: i = 63 is column 3, row 3, clicked at (18 + 66, 18 + 66) = (84, 84).
		// n-- counts floor squares, so the one found after n others is clicked, and n is negative
		// from then on.
		for (int i = 0; i < 360; i += 3)
		{
			if (l.isFloor(i % 20, i / 20) && n-- == 0)
			{
				GameHarness.click(s, 18 + 22 * (i % 20), 18 + 22 * (i / 20));
				GameHarness.settle();
			}
		}

		TabPanel tabs = GameHarness.find(h.applet, TabPanel.class);
		// Waits until the tab panel reports phase 1, then returns the piece it has selected.
		until(() -> f(tabs, "lastPhase").equals(1));
		GameHarness.settle();
		return tabs.getSelected();
	}

	@Test
	public void researchPaysWaitsUnlocksTheTowerAndAStopRefunds() throws Exception
	{
		level(false);

		try
		{
			ResearchPanel r = (ResearchPanel) f(m, "researchPanel");
			press(f(m, "buildPanel"), buttons("buildPanel")[5]);
			// Tower 5 cannot be picked before its research.
			assertNull("locked before", f(s, "placing"));

			// a busy event thread: the level ticks on and must not charge again
			EventQueue.invokeLater(() -> {
				try
				{
					Thread.sleep(300);
				}
				catch (InterruptedException e)
				{
				}
			});
			// Pressed while the event thread sleeps 300 ms in the task queued above.
			press(r, buttons("researchPanel")[5]);
			until(() -> r.getResearching() == 5);
			// From 500, 80 is charged only once despite the delay.
			assertEquals(500 - 80, waves.getMoney());
			press(r, f(r, "stopButton"));
			until(() -> r.getResearching() < 0);
			// Stopping gives back 55, so 420 + 55 = 475.
			assertEquals(420 + 55, waves.getMoney());

			press(r, buttons("researchPanel")[5]);
			until(() -> r.getResearching() == 5);
			// With the board paused, 600 refreshProgress calls are expected to complete the
			// research and unlock tower 5.
			s.togglePause();
			for (int i = 0; i < 600; i++)
			{
				m.refreshProgress();
			}
			s.togglePause();
			press(f(m, "buildPanel"), buttons("buildPanel")[5]);
			assertNotNull("unlocked after", f(s, "placing"));
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void theBadgeComesWhenTheFifthResearchIsDone() throws Exception
	{
		level(false);

		try
		{
			// Extra money so all five researches, types 5 to 9, can be paid.
			GameHarness.find(h.applet, GameView.class).addMoney(200);
			ResearchPanel r = (ResearchPanel) f(m, "researchPanel");
			for (int t = 5; t < 10; t++)
			{
				// A final copy of t for the lambda.
				int type = t;
				press(r, buttons("researchPanel")[t]);
				until(() -> r.getResearching() == type);
				s.togglePause();
				int n = c.client.badges.size();
				for (int i = 0; i < 2300; i++)
				{
					m.refreshProgress();
				}
				assertTrue(m.canUse(t));
				// 2300 calls finish each research; the badge count rises by one only after type 9,
				// the fifth.
				assertEquals(t == 9 ? n + 1 : n, c.client.badges.size());
				s.togglePause();
			}
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void pauseResumesLeaveAsksAndRestartBeginsAgain() throws Exception
	{
		level(true);

		try
		{
			ControlPanel cp = GameHarness.find(h.applet, ControlPanel.class);
			Object pause = f(cp, "pauseButton");
			Object label = f(pause, "label");
			press(cp, pause);
			assertFalse(s.isActive());
			// The button's label changes while paused and comes back on resume.
			assertNotEquals(label, f(pause, "label"));
			press(cp, pause);
			assertTrue(s.isActive());
			assertEquals(label, f(pause, "label"));

			press(cp, f(cp, "leaveButton"));
			DialogFrame d = (DialogFrame) f(cp, "leaveConfirm");
			assertTrue(d.isVisible());
			press(d.getContentPane(), f(d.getContentPane(), "cancelButton"));
			assertFalse(d.isVisible());
			// Cancel hides the confirmation and the level keeps running.
			assertTrue(s.isActive());

			GameView v = GameHarness.find(h.applet, GameView.class);
			// The level is finished as lost before restart; restart must build a new GameView
			// whose stage is active.
			v.finish(false);
			press(cp, f(cp, "restartButton"));
			assertNotSame(v, GameHarness.find(h.applet, GameView.class));
			assertTrue(GameHarness.find(h.applet, Stage.class).isActive());

			cp = GameHarness.find(h.applet, ControlPanel.class);
			press(cp, f(cp, "leaveButton"));
			d = (DialogFrame) f(cp, "leaveConfirm");
			press(d.getContentPane(), f(d.getContentPane(), "okButton"));
			// OK on the confirmation leaves the level for the board panel and hides the dialog.
			assertNull(GameHarness.find(h.applet, GameView.class));
			assertNotNull(GameHarness.find(h.applet, BoardPanel.class));
			assertFalse(d.isVisible());
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void theNineOptionsActAreSavedAndComeBackAtTheNextLogin() throws Exception
	{
		String[] names = { "sfxEnabled", "musicEnabled", "showHints", "showGrid", "glowEffects", "extraEffects", "showHealthBars",
				"autoPause", "skipPurchaseConfirm" };
		level(true, "session=s");
		Sounds sounds = new Sounds();
		c.sounds = sounds;

		try
		{
			ControlPanel cp = GameHarness.find(h.applet, ControlPanel.class);
			press(cp, f(cp, "optionsButton"));
			OptionsPanel o = (OptionsPanel) ((MainFrame) f(cp, "optionsFrame")).getContentPane();
			for (Component box : o.getComponents())
			{
				if (box instanceof ColorCheckbox)
				{
					// One click at (5, 5) flips each checkbox, so every setting must then differ
					// from a new FlagSettings default.
					GameHarness.click(box, 5, 5);
				}
			}
			for (String n : names)
			{
				assertNotEquals(n, f(new FlagSettings(), n), f(c.settings, n));
			}

			// sound off: a tab click is silent; music off: the music stops; the pointer away: the level pauses
			press(m, f(m, "researchButton"));
			// The single request must be a stop, marked by the leading "-".
			until(() -> sounds.asked.size() == 1 && sounds.asked.get(0).startsWith("-"));
			// Robot moves the real screen pointer to (1020, 760), which the test takes to be
			// outside the window, so the auto pause stops the stage.
			new Robot().mouseMove(1020, 760);
			until(() -> !s.isActive());

			press(cp, f(cp, "leaveButton"));
			DialogFrame d = (DialogFrame) f(cp, "leaveConfirm");
			press(d.getContentPane(), f(d.getContentPane(), "okButton"));
			// The saved user data and the settings object are kept past close for the second
			// session.
			String data = c.client.getUserData();
			FlagSettings set = c.settings;
			h.close();

			h = new GameHarness("session=s");
			// The data are put on the new client before appletReady so that the log-in reads them.
			h.context().client.setUserData(data);
			h.applet.gate.setFlag(true);
			h.applet.appletReady();
			for (String n : names)
			{
				assertEquals(n, f(set, n), f(h.context().settings, n));
			}
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void theSoundsAskedForAreDefinedAndHaveFiles() throws Exception
	{
		h = GameHarness.lobby();
		c = h.context();
		Sounds sounds = new Sounds();
		h.applet.defineSounds(sounds);
		start(false);
		c.client.credits = 100;

		try
		{
			// SoundManager's private "files" map; each value must be a resource under /sounds/.
			Field files = SoundManager.class.getDeclaredField("files");
			files.setAccessible(true);
			Map<?, ?> defined = (Map<?, ?>) files.get(sounds);
			for (Object file : defined.values())
			{
				assertNotNull(file + "", getClass().getResource("/sounds/" + file));
			}
			// One request so far, made by starting the level.
			assertEquals(1, sounds.asked.size());
			press(f(m, "researchPanel"), buttons("researchPanel")[5]);
			press(m, f(m, "storeButton"));
			// Each special is then bought without a confirmation and clicked on the stage at (200,
			// 200).
			c.settings.skipPurchaseConfirm = true;
			for (int i : new int[] { 2, 3, 0, 1 })
			{
				press(f(m, "storePanel"), buttons("storePanel")[i]);
				GameHarness.click(s, 200, 200);
			}
			// The board is paused and its tick run 900 times under the stage's lock, so only the
			// test advances it.
			s.togglePause();
			Method tick = Stage.class.getDeclaredMethod("tick");
			tick.setAccessible(true);
			for (int i = 0; i < 900; i++)
			{
				synchronized (s)
				{
					tick.invoke(s);
				}
			}
			assertTrue(sounds.asked.size() > 8);
			for (String n : sounds.asked)
			{
				// A leading "-" is dropped before the name is looked up.
				assertTrue(n, defined.containsKey(n.substring(n.startsWith("-") ? 1 : 0)));
			}
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void specialsAreBoughtConfirmedOnceUsedFromTheStockAndAct() throws Exception
	{
		level(false, "session=s");
		c.client.credits = 100;

		try
		{
			StorePanel store = (StorePanel) f(m, "storePanel");
			Object[] items = buttons("storePanel");
			press(m, f(m, "storeButton"));
			press(store, items[2]);
			ConfirmPanel ask = (ConfirmPanel) f(store, "confirmPanel");
			GameHarness.click((Component) f(ask, "skipCheckbox"), 5, 5);
			press(ask, f(ask, "okButton"));
			// Special 2 takes 10 credits, 100 to 90, and drops the stage speed below 1.
			until(() -> c.client.credits == 90 && (Double) f(s, "speed") < 1);

			// A stocked item 0 is used without paying, so it leaves the stock and credits fall by
			// 10 only for item 3.
			c.progress.addItem(0);
			press(store, items[3]);
			press(store, items[0]);
			assertTrue(store.isAimingSpecial());
			GameHarness.click(s, 200, 200);
			assertFalse(store.isAimingSpecial());
			assertTrue(((ExplosionEffect) f(s, "blast")).isActive());
			assertNotNull(f(s, "storm"));
			assertFalse(c.progress.ownsItem(0));
			until(() -> c.client.credits == 80);
			// Item 3's button is then in state 2.
			assertEquals(2, ((StatefulButton) items[3]).getState());

			press(store, items[1]);
			press(store, f(store, "cancelButton"));
			// Cancel after choosing item 1 ends aiming and leaves no target.
			assertFalse(store.isAimingSpecial());
			assertNull(f(s, "target"));
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void creditsFinishATowerAtOnceThreeTimesALevel() throws Exception
	{
		level(false, "session=s");
		c.client.credits = 100;

		try
		{
			// The first three builds are rushed for 10 credits each, 100 to 70; at the fourth the
			// rush button is in state 2.
			for (int n = 0; n < 4; n++)
			{
				Piece p = build(n);
				ItemPanel panel = GameHarness.find(h.applet, ItemPanel.class);
				StatefulButton buy = (StatefulButton) f(panel, "rushButton");
				if (n == 3)
				{
					assertEquals(2, buy.getState());
					break;
				}
				press(panel, buy);
				ConfirmPanel ask = (ConfirmPanel) f(panel, "confirmPanel");
				press(ask, f(ask, "okButton"));
				// Phase 2 marks the build as done.
				until(() -> p.getPhase() == 2);
			}
			until(() -> c.client.credits == 70);
		}
		finally
		{
			h.close();
		}
	}

	@Test
	public void withoutCreditsBothOffersLeadToTheCreditPage() throws Exception
	{
		// Runs twice, k = 0 through a store special and k = 1 through a rush. The client has no
		// credits, so the offer panel appears.
		for (int k = 0; k < 2; k++)
		{
			level(false, "session=s");

			try
			{
				Object panel;
				if (k == 0)
				{
					panel = f(m, "storePanel");
					press(m, f(m, "storeButton"));
					press(panel, buttons("storePanel")[1]);
				}
				else
				{
					build(0);
					panel = GameHarness.find(h.applet, ItemPanel.class);
					press(panel, f(panel, "rushButton"));
				}
				ChoicePanel offer = GameHarness.find((java.awt.Container) panel, ChoicePanel.class);
				press(offer, f(offer, "buyCreditsButton"));
				// The credit page opens and credits stay at 0.
				assertEquals("credits", c.applet.param.shownPage);
				assertEquals(0, c.client.credits);
			}
			finally
			{
				h.close();
			}
		}
	}
}
