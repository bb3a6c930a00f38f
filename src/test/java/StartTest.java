import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest
{
	@Test
	public void lifecycleLoadsEverythingAndTheSiteLockStopsBeforeTheLogin() throws Exception
	{
		GameHarness h = new GameHarness();
		GameContext c = h.context();

		try
		{
			assertNotNull(c.texts);
			assertNotNull(c.sounds);
			assertNotNull(c.images.get("towers"));
			assertNotNull(h.applet.getThumbnail(7));
			assertNotNull(c.client);
			assertFalse(h.applet.gate.isFlagged());
			assertNull(c.lobby);
			assertNull(c.client.getNick());

			h.applet.gate.setFlag(true);
			h.applet.appletReady();
			assertNotNull(c.lobby);
			assertTrue(h.applet.isAncestorOf(c.lobby));
		}
		finally
		{
			h.close();
		}
	}
}
