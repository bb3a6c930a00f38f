/*
 * Plays level 0 through its panels with the board's own loop stopped. level() opens the level
 * without hints and waits until InfoPanel's second counter reaches 2. It then ends the loop, so
 * every later tick comes from until() or tick() calling the private tick method. Towers are chosen
 * on the build panel and placed with a mouse press on the stage. State is read from the stage's
 * private lists and the playback controller, and close() shuts the harness down after each test.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

// Level 0 (road down columns 3-4 from the top, then right along rows 4-5), played through its panels;
// the test runs the board's ticks itself once the board's own loop has been seen running
public class PlayTest
{
	GameHarness h;
	Stage stage;
	PlaybackController waves;
	ModePanel modes;
	TabPanel tabs;

	void level() throws Exception
	{
		h = GameHarness.lobby();
		h.context().settings.showHints = false;
		h.context().lobby.showLevel(0);
		GameHarness.settle();
		stage = GameHarness.find(h.applet, Stage.class);
		waves = (PlaybackController) GameHarness.field(stage, "waves");
		modes = (ModePanel) GameHarness.field(stage, "modePanel");
		tabs = (TabPanel) GameHarness.field(stage, "tabPanel");
		Object timer = GameHarness.field(GameHarness.find(h.applet, InfoPanel.class), "secondTicks");

		// Allows up to 100 checks, 20 ms apart.
		for (int i = 0; ((JitterCounter) timer).getValue() < 2; i++)
		{
			assertTrue(i < 100);
			Thread.sleep(20);
		}

		// the board's loop ends; a thread that never runs keeps the board taking input
		Field f = Stage.class.getDeclaredField("thread");
		f.setAccessible(true);
		Thread loop = (Thread) f.get(stage);
		// The old thread is read before the swap and joined after it, so no loop tick overlaps the
		// test's own ticks.
		f.set(stage, new Thread());
		loop.join();
	}

	@After
	public void close()
	{
		h.close();
	}

	// Runs the board's ticks until the condition holds (at most 6000)
	void until(BooleanSupplier done) throws Exception
	{
		Method m = Stage.class.getDeclaredMethod("tick");
		m.setAccessible(true);

		// The condition is checked before each tick, so one already true runs none; more than 6000
		// ticks fail the test.
		for (int i = 0; !done.getAsBoolean(); i++)
		{
			assertTrue(i < 6000);
			m.invoke(stage);
		}

		GameHarness.settle();
	}

	void tick(int n) throws Exception
	{
		int[] i = { n };
		// tick(2) checks 2, 1, 0 and so runs exactly two ticks; the array lets the lambda count
		// down.
		until(() -> i[0]-- == 0);
	}

	static void press(Object panel, Object button) throws Exception
	{
		// A String names a field of the panel; any other object is the source itself.
		Object source = button instanceof String ? GameHarness.field(panel, (String) button) : button;
		((ActionListener) panel).actionPerformed(new ActionEvent(source, 0, ""));
		GameHarness.settle();
	}

	Object grid()
	{
		return GameHarness.field(modes, "buildPanel");
	}

	// Chooses a tower in the build tab and clicks the board at a point (board pixels)
	void place(int type, int x, int y) throws Exception
	{
		press(grid(), ((Object[]) GameHarness.field(grid(), "buttons"))[type]);
		// Board pixels are shifted by 7 on each axis to give stage coordinates.
		GameHarness.mouse(stage, MouseEvent.MOUSE_PRESSED, x + 7, y + 7);
	}

	List<?> list(String name)
	{
		return (List<?>) GameHarness.field(stage, name);
	}

	Piece piece(int i)
	{
		return (Piece) list("pieces").get(i);
	}

	void sendWave() throws Exception
	{
		press(GameHarness.find(h.applet, InfoPanel.class), "nextWaveButton");
	}

	@Test
	public void wavesComeEarlyForABonusKillsPayAndLeaksCostLivesUntilTheLevelIsLost() throws Exception
	{
		level();
		assertEquals(1, waves.getWave());
		assertEquals(10, waves.getLives());
		place(0, 121, 55);
		tick(200);
		sendWave();
		// All enemies of the sent wave are in the list at once.
		assertEquals(Enemy.getWaveSize(1), list("enemies").size());
		assertTrue(waves.getScore() > 600); // the ticks left on the round timer
		int score = waves.getScore();
		until(() -> !list("floatingTexts").isEmpty()); // a kill: its money, and its money and the hits in the score
		assertTrue(waves.getMoney() > 470);
		assertTrue(waves.getScore() - score > waves.getMoney() - 470);
		until(() -> list("incoming").isEmpty());
		assertEquals(2, waves.getWave());

		press(GameHarness.field(tabs, "itemPanel"), "sellButton"); // sold: the rest walk out
		until(() -> waves.getLives() < 10);
		// One leak costs exactly one life; the level ends with no lives at wave 3.
		assertEquals(9, waves.getLives());
		until(() -> !stage.isActive());
		assertEquals(0, waves.getLives());
		assertEquals(3, waves.getWave());
	}

	@Test
	public void theLastWaveClearedWinsTheLevel() throws Exception
	{
		level();
		((StatsPanel) GameHarness.field(waves, "statsPanel")).setWave(43);
		sendWave();
		assertEquals(1, list("bosses").size());
		until(() -> (Boolean) GameHarness.field(stage, "won"));
		// GameView's state is 2 after the win.
		assertEquals(2, ((JitterCounter) GameHarness.field(GameHarness.find(h.applet, GameView.class), "state")).getValue());
	}

	@Test
	public void towersAreBoughtPlacedOnlyWhereTheLayoutAllowsBuiltAndShootByType() throws Exception
	{
		level();
		place(7, 187, 33);
		// Type 7 is not researched yet, so nothing is being placed.
		assertNull(GameHarness.field(stage, "placing"));
		// Research flags 7 and 8 are set directly instead of paying.
		Object[] flags = (Object[]) GameHarness.field(GameHarness.field(modes, "researchPanel"), "researched");
		((RandomFlag) flags[7]).setFlag(true);
		((RandomFlag) flags[8]).setFlag(true);

		place(0, 88, 55); // road
		// A tower on the road is refused.
		assertTrue(list("pieces").isEmpty());
		GameHarness.mouse(stage, MouseEvent.MOUSE_PRESSED, 128, 62);
		place(3, 132, 66); // a road tower on the floor
		GameHarness.mouse(stage, MouseEvent.MOUSE_PRESSED, 95, 73);
		place(0, 125, 60); // on the first
		// Two pieces stand after these attempts, with 435 money left.
		assertEquals(2, list("pieces").size());
		assertEquals(435, waves.getMoney());
		assertEquals(1, piece(0).getPhase());
		// A build takes exactly 180 ticks: phase 1 after 179, phase 2 after 180.
		tick(179);
		assertEquals(1, piece(0).getPhase());
		tick(1);
		assertEquals(2, piece(0).getPhase());

		place(7, 187, 33);
		place(8, 143, 33);
		// 145 is left after towers 7 and 8.
		assertEquals(145, waves.getMoney());
		waves.trySpendMoney(120); // 25 left
		place(0, 165, 33);
		// The fourth tower is still bought with the 25 left.
		assertEquals(4, list("pieces").size());

		boolean[] seen = new boolean[4];
		// Each projectile list only needs to have been non-empty at some tick, not all at the same
		// one.
		until(() -> {
			for (int i = 0; i < 4; i++)
			{
				seen[i] |= !list(new String[] { "missiles", "clouds", "beams", "sparks" }[i]).isEmpty();
			}
			return seen[0] && seen[1] && seen[2] && seen[3];
		});
	}

	@Test
	public void anUpgradeIsPaidTakesItsTimeChangesTheTowerAndACancelOrASaleRefunds() throws Exception
	{
		level();
		place(0, 121, 55);
		// 181 ticks, so the 180-tick build is done.
		tick(181);
		press(tabs, "upgradeButton");
		Object grid = GameHarness.field(tabs, "gridPanel");
		Object[] slots = (Object[]) GameHarness.field(grid, "upgradeButtons");
		press(grid, slots[2]);
		// Paying for upgrade slot 2 brings money to 430 and the piece to phase 3; cancelling
		// refunds to 445 and returns it to phase 2.
		assertEquals(430, waves.getMoney());
		assertEquals(3, piece(0).getPhase());
		press(grid, "cancelButton");
		assertEquals(445, waves.getMoney());
		assertEquals(2, piece(0).getPhase());

		press(grid, slots[2]);
		// The upgrade takes 240 ticks and then gives a delay of 16.
		tick(239);
		assertEquals(3, piece(0).getPhase());
		tick(1);
		assertEquals(16, ((JitterCounter) GameHarness.field(piece(0), "delay")).getValue());
		press(grid, slots[3]);
		tick(180);
		// Slot 3 after 180 ticks gives range 96 and leaves 375.
		assertEquals(96, ((JitterCounter) GameHarness.field(piece(0), "range")).getValue());
		assertEquals(375, waves.getMoney());

		press(GameHarness.field(tabs, "itemPanel"), "sellButton");
		assertTrue(list("pieces").isEmpty());
		// The sale returns 35, from 375 to 410.
		assertEquals(410, waves.getMoney());
	}

	Object shot()
	{
		List<?> m = list("missiles");
		// The target of the newest missile, or null with no missile.
		return m.isEmpty() ? null : GameHarness.field(m.get(m.size() - 1), "target");
	}

	// The last shot's target is ahead of (sign 1) or behind (-1) every other enemy in reach
	void assertChosen(int sign)
	{
		Enemy t = (Enemy) shot();

		for (Object o : list("enemies"))
		{
			Enemy e = (Enemy) o;
			double[] p = e.getPosition();

			// Only enemies on the board within 75 px of the tower at (121, 55) are compared.
			if (e.isOnBoard() && Math.hypot(p[0] - 121, p[1] - 55) < 75)
			{
				assertTrue(sign * (t.getDistanceTravelled() - e.getDistanceTravelled()) >= 0);
			}
		}
	}

	@Test
	public void aBuildIsCancelledForItsRefundAndTheTargetingModeChoosesTheTarget() throws Exception
	{
		level();
		Object info = GameHarness.field(tabs, "itemPanel");
		place(0, 121, 55);
		press(info, "cancelButton");
		assertTrue(list("pieces").isEmpty());
		// Cancelling the build before it is done leaves no piece and 480 money.
		assertEquals(480, waves.getMoney());

		place(0, 121, 55);
		tick(181);
		press(tabs, "targetButton");
		Object bar = GameHarness.field(tabs, "toolbarPanel");
		sendWave();
		// More than two enemies within 60 px, so first and last pick different targets.
		until(() -> list("enemies").stream().filter(e -> Math.hypot(((Enemy) e).getPosition()[0] - 121, ((Enemy) e).getPosition()[1] - 55) < 60).count() > 2);
		press(bar, "onOffButton"); // off
		// After turning off, the missile list must empty, and then 40 more ticks must bring no new
		// shot.
		until(() -> shot() == null);
		int[] off = { 40 };
		until(() -> shot() != null || off[0]-- == 0);
		assertNull(shot());
		press(bar, "onOffButton");

		for (String mode : new String[] { "lastButton", "firstButton" })
		{
			press(bar, mode);
			Object last = shot();
			// Waits for a shot at a target other than the one before. "last" must pick the enemy
			// furthest behind, and "first" the one furthest ahead.
			until(() -> shot() != null && shot() != last);
			assertChosen(mode.startsWith("f") ? 1 : -1);
		}
	}
}
