// Stands in for the browser's Java plug-in: shows the game in a window; arguments name=value are the applet's parameters
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost implements AppletStub
{
	private final Map<String, String> parameters = new HashMap<String, String>();
	private URL base;

	public static void main(String[] args) throws Exception
	{
		AppletHost host = new AppletHost();
		host.base = new File(".").getCanonicalFile().toURI().toURL();

		for (String arg : args)
		{
			int i = arg.indexOf('=');

			if (i > 0)
			{
				host.parameters.put(arg.substring(0, i), arg.substring(i + 1));
			}
		}

		final Applet applet = new Defence2();
		applet.setStub(host);
		applet.setPreferredSize(new Dimension(760, 520));
		Frame frame = new Frame();
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setResizable(false);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return base;
	}

	public URL getCodeBase()
	{
		return base;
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
