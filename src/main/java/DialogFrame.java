/*
 * Shows a fixed-size frame whose content is a MessageDialogPanel, with its title and icon taken
 * from text and image lookups. The constructor builds the content, and showCentered lays the frame
 * out, centers it over the applet and registers the frame as its own window listener. After that,
 * closing the window calls back into ControlPanel.closeDialog.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

class DialogFrame extends JFrame implements WindowListener {
	
	private ControlPanel controlPanel;
	private MessageDialogPanel messagePanel;
	private final static String[] encodedStrings;
	protected final static Color textColor = new Color(224, 224, 224);
	
	
	protected DialogFrame(GameContext context, ControlPanel controlPanel) {
		this.controlPanel = controlPanel;
		
		// The title is the text for key 1, with the text for key 0 passed to it as an argument.
		setTitle(context.texts.get(encodedStrings[1],
				context.texts.get(encodedStrings[0])));
		setIconImage(context.images.get(encodedStrings[2]));
		messagePanel = new MessageDialogPanel(context, this);
		setContentPane(messagePanel);
	}
	
	
	public void windowOpened(WindowEvent evt) { }
	
	
	public void windowClosed(WindowEvent evt) { }
	
	
	/**
	 * Only closing is handled, and the frame does not hide or dispose itself here;
	 * ControlPanel.closeDialog decides what happens.
	 */
	public void windowClosing(WindowEvent evt) {
		controlPanel.closeDialog();
	}


	public void windowActivated(WindowEvent evt) { }
	
	
	public void windowDeactivated(WindowEvent evt) { }
	
	
	public void windowIconified(WindowEvent evt) { }
	
	
	public void windowDeiconified(WindowEvent evt) { }
	
	
	protected void showCentered(Applet applet) {
		Dimension size, appletSize;
		Point appletLocation;
		
		setBackground(MainApplet.blackColor);
		setForeground(textColor);
		// pack must run before getSize so that the centering below uses the laid-out size.
		pack();
		setResizable(false);
		
		size = getSize();
		appletLocation = applet.getLocationOnScreen();
		appletSize = applet.getSize();
		// Centers on the applet: an applet at (100, 50) sized 700x500 and a frame of 300x200 give
		// (100+350-150, 50+250-100) = (300, 200). Integer division drops half pixels.
		setLocation(appletLocation.x + appletSize.width / 2 - size.width / 2,
				appletLocation.y + appletSize.height / 2 - size.height / 2);
		// Registered only here, so window-closing events reach closeDialog only after showCentered
		// has run.
		addWindowListener(this);
		
		setVisible(true);
		requestFocus();
	}
	
	
	static {
		encodedStrings = new String[] { xorToString(toXorChars("5\005p{d\006\024xym<")), xorToString(toXorChars(".\t\u007fin.?edu5\005")), xorToString(toXorChars("(\025t~u0\017\u007f")) };
	}
	
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		// A single-character string gets an extra flip with the same value as key slot 4 before
		// xorToString applies slot 0 to it.
		if (cs.length < 2) cs[0] ^= 1;
		return cs;
	}
	
	
	// Decodes a string XOR-ed with a rotating five-value key
	private static String xorToString(char[] cs) {
		char c;
		
		for (int i = 0, n = cs.length; i < n; i++) {
			c = cs[i];
			switch (i % 5) {
				case 0:
					cs[i] = (char)(c ^ 0x59);
					break;
		
				case 1:
					cs[i] = (char)(c ^ 0x60);
					break;
		
				case 2:
					cs[i] = (char)(c ^ 0x11);
					break;
		
				case 3:
					cs[i] = (char)(c ^ 0xd);
					break;
		
				case 4:
					cs[i] = (char)(c ^ (char)1);
					break;
			}
		}
		 // Interning makes equal decoded keys share one String instance.
		 return new String(cs).intern();
	}
}
