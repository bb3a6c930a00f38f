/*
 * Holds an OptionsPanel in a fixed-size frame that is centered over the applet. Each opening
 * through showCentered reloads the panel's settings. Layout, positioning and window-listener
 * registration happen only on the first show. Closing the window hands control back to
 * ControlPanel.hideOptions.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

class MainFrame extends JFrame implements WindowListener {
	
	private ControlPanel controlPanel;
	private OptionsPanel optionsPanel;
	/**
	 * True until the first showCentered call, which does the one-time layout and listener setup.
	 */
	private boolean firstShow;
	private final static String[] encodedStrings;
	protected final static Color textColor = new Color(224, 224, 224);
	
	
	protected MainFrame(GameContext context, ControlPanel controlPanel) {
		this.controlPanel = controlPanel;
		firstShow = true;
		
		setTitle(context.texts.get(encodedStrings[2],
				context.texts.get(encodedStrings[0])));
		setIconImage(context.images.get(encodedStrings[1]));
		optionsPanel = new OptionsPanel(context, this);
		setContentPane(optionsPanel);
	}
	
	
	public void windowOpened(WindowEvent evt) { }
	
	
	public void windowClosed(WindowEvent evt) { }
	
	
	public void windowClosing(WindowEvent evt) {
		// Closing through the window is routed to the control panel; the frame does not hide
		// itself here.
		controlPanel.hideOptions();
	}
	

	public void windowActivated(WindowEvent evt) { }
	
	
	public void windowDeactivated(WindowEvent evt) { }
	
	
	public void windowIconified(WindowEvent evt) { }
	
	
	public void windowDeiconified(WindowEvent evt) { }
	
	
	protected void showCentered(Applet applet) {
		Dimension size, appletSize;
		Point appletLocation;
		
		// An already visible frame is only raised, and its settings are not reloaded.
		if (this.isVisible()) {
			toFront();
			return;
		}
		
		// Reloads on every opening so the panel shows the current settings.
		optionsPanel.loadSettings();
		if (firstShow) {
			firstShow = false;
			setBackground(MainApplet.blackColor);
			setForeground(textColor);
			pack();
			setResizable(false);
			
			size = getSize();
			appletLocation = applet.getLocationOnScreen();
			appletSize = applet.getSize();
			// Centers on the applet only on the first show; later openings keep whatever location
			// the frame has. For example, an applet at (0, 0) sized 640x480 and a 200x100 frame
			// give (220, 190).
			setLocation(appletLocation.x + appletSize.width / 2 - size.width / 2,
					appletLocation.y + appletSize.height / 2 - size.height / 2);
			// This sits inside the first-show block, so the listener is added exactly once.
			addWindowListener(this);
		}
		
		setVisible(true);
		requestFocus();
	}
	
	
	static {
		encodedStrings = new String[] { xorToString(toXorChars(">R?~A?Q\024cG%N.")), xorToString(toXorChars("8A$y")), xorToString(toXorChars("&K%sA&}?~Z=G")) };
	}
	
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		// A single-character string gets an extra flip with the same value as key slot 4 before
		// xorToString applies slot 0 to it.
		if (cs.length < 2) cs[0] ^= 0x2e;
		return cs;
	}
	
	
	// Decodes a string XOR-ed with a rotating five-value key
	private static String xorToString(char[] cs) {
		char c;
		
		for (int i = 0, n = cs.length; i < n; i++) {
			c = cs[i];
			switch (i % 5) {
				case 0:
					cs[i] = (char)(c ^ 0x51);
					break;
		
				case 1:
					cs[i] = (char)(c ^ 0x22);
					break;
		
				case 2:
					cs[i] = (char)(c ^ 0x4b);
					break;
		
				case 3:
					cs[i] = (char)(c ^ 0x17);
					break;
		
				case 4:
					cs[i] = (char)(c ^ 0x2e);
					break;
			}
		}
		 return new String(cs).intern();
	}
}
