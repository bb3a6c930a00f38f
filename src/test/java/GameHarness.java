/*
 * Puts the game applet into an AWT Frame and acts as its stub. getParameter answers from the
 * "name=value" strings given to the constructor, and the working folder serves as both document
 * base and code base. Static helpers read private fields by reflection, search the component tree,
 * send synthetic mouse events and wait on the AWT event queue. Tests use them to drive panels
 * without a real user, and close() takes the window down again.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// Starts the applet in a window from a local folder, as the host does; tests pass the site lock by setting gate
public class GameHarness implements AppletStub
{
	public final Defence2 applet = new Defence2();
	public final Frame frame = new Frame();
	private final Map<String, String> parameters = new HashMap<String, String>();

	public GameHarness(String... params)
	{
		for (String p : params)
		{
			// Splits at the first '=', so a value may itself hold '='. A string with no '='
			// throws, and a repeated name keeps its last value.
			parameters.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}

		// The stub is set before init so that parameter lookups made during init reach the map
		// above.
		applet.setStub(this);
		applet.setSize(760, 520);
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.init();
	}

	public static GameHarness lobby(String... params)
	{
		GameHarness h = new GameHarness(params);
		h.applet.gate.setFlag(true);
		h.applet.appletReady();
		return h;
	}

	public GameContext context()
	{
		try
		{
			// Looked up on MainApplet, the declaring class, because getDeclaredField does not
			// search the superclasses of the runtime class.
			Field f = MainApplet.class.getDeclaredField("appContext");
			f.setAccessible(true);
			return (GameContext) f.get(applet);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Object field(Object target, String name)
	{
		try
		{
			Field f = target.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(target);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static <T extends Component> T find(Container root, Class<T> type)
	{
		// Searches depth-first in component order. The root itself is never tested, and null means
		// no match.
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
			{
				return type.cast(c);
			}

			if (c instanceof Container)
			{
				T t = find((Container) c, type);

				if (t != null)
				{
					return t;
				}
			}
		}

		return null;
	}

	public static void mouse(Component c, int id, int x, int y)
	{
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	public static void click(Component c, int x, int y)
	{
		mouse(c, MouseEvent.MOUSE_MOVED, x, y);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
	}

	public static void settle() throws Exception
	{
		// Returns once every event queued before this empty task has run. Calling it on the event
		// thread throws.
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	public void close()
	{
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		try
		{
			return new File(".").toURI().toURL();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public URL getCodeBase()
	{
		return getDocumentBase();
	}

	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
