/*
 * Shows the power and targeting controls for the piece selected in the TabPanel: one on/off button
 * and six targeting-mode buttons, each with a normal and an alternate image. Hovering a button
 * draws a looked-up caption at the bottom of the panel. Clicking changes the selected piece, and
 * then refresh marks the active choices with alternate images. updateVisibility shows the mode
 * buttons only for piece types that allow them and enables them only while the piece is switched
 * on.
 */
import com.playray.client.SPanel;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ToolbarPanel extends SPanel implements MouseListener, ActionListener {
	
	private GameContext context;
	private GameView view;
	private Stage stage;
	private TabPanel tabPanel;
	private int height;
	private ToggleImageButton onOffButton;
	private ToggleImageButton firstButton;
	private ToggleImageButton lastButton;
	private ToggleImageButton nearestButton;
	private ToggleImageButton farthestButton;
	private ToggleImageButton weakestButton;
	private ToggleImageButton strongestButton;
	/**
	 * Caption for the button under the pointer; null means nothing is drawn.
	 */
	private String hoverText;
	private final static String[] encodedStrings;
	/**
	 * Indexed by piece type 0 to 9; the false entries for types 3, 4 and 8 hide the mode buttons.
	 */
	private final static boolean[] modeButtonsPerType;
	
	
	protected ToolbarPanel(GameContext context, GameView view, Stage stage,
			TabPanel tabPanel, int width, int height) {
		
		this.context = context;
		this.view = view;
		this.stage = stage;
		this.tabPanel = tabPanel;
		this.height = height;
		setSize(width, height);
		buildButtons();
	}
	
	
	public void paintContent(Graphics2D g) {
		if (hoverText == null) return;
		
		g.setFont(MainApplet.smallFont);
		g.setColor(GameView.white);
		// Left-aligned at x 2, with the baseline 5 pixels above the bottom edge.
		g.drawString(hoverText, 2, height - 5);
	}
	
	
	public void mouseEntered(MouseEvent evt) {
		Object source = evt.getSource();
		String captionKey = null;
		
		if (source == onOffButton) {
			captionKey = encodedStrings[7];
		} else if (source == firstButton) {
			captionKey = encodedStrings[5];
		} else if (source == lastButton) {
			captionKey = encodedStrings[6];
		} else if (source == nearestButton) {
			captionKey = encodedStrings[4];
		} else if (source == farthestButton) {
			captionKey = encodedStrings[2];
		} else if (source == weakestButton) {
			captionKey = encodedStrings[3];
		} else if (source == strongestButton) {
			captionKey = encodedStrings[9];
		}
		
		// The caption key is a shared prefix followed by the hovered button's own suffix.
		hoverText = context.texts.get(encodedStrings[8] + captionKey);
		repaint();
	}
	
	
	public void mouseExited(MouseEvent evt) {
		hoverText = null;
		repaint();
	}
	
	
	public void mousePressed(MouseEvent evt) { }
	
	
	public void mouseReleased(MouseEvent evt) { }
	
	
	public void mouseClicked(MouseEvent evt) { }
	
	
	public void actionPerformed(ActionEvent evt) {
		boolean bypass = TabPanel.bypassFlag;
		Piece piece;
		Object source;
		
		// Clicks are ignored while the stage is inactive or nothing is selected, and in that case
		// no click sound plays.
		if (!stage.isActive()) return;
		piece = tabPanel.getSelected();
		if (piece == null) return;
		
		source = evt.getSource();
		view.playClickSound();
		
		// The buttons map to targeting modes as follows: first 0, last 1, nearest 2, farthest 3,
		// weakest 4, strongest 5.
		do {
			if (source == onOffButton) {
				piece.toggleSwitchedOn();
				updateVisibility(piece);
				
				if (!bypass) break;
			}
			if (source == firstButton) {
				piece.setTargetingMode(0);
				
				if (!bypass) break;
			}
			if (source == lastButton) {
				piece.setTargetingMode(1);
				
				if (!bypass) break;
			}
			if (source == nearestButton) {
				piece.setTargetingMode(2);
				
				if (!bypass) break;
			}
			if (source == farthestButton) {
				piece.setTargetingMode(3);
				
				if (!bypass) break;
			}
			if (source == weakestButton) {
				piece.setTargetingMode(4);
				
				if (!bypass) break;
			}
			if (source == strongestButton) {
				piece.setTargetingMode(5);
				// For type 7 pieces, choosing strongest also makes the stage retarget its beams at
				// once.
				if (piece.getType() == 7) {
					stage.retargetBeams();
				}
			}
			
			break;
		
		} while (true);
		
		// Runs after every handled click so the button images match the piece.
		refresh(piece);
	}
	
	
	protected void refresh(Piece piece) {
		boolean bypass = TabPanel.bypassFlag;
		int mode;
		
		// The alternate image marks the active choice. The on/off button shows it while the piece
		// is switched on, and the one mode button equal to getTargetingMode shows it; a mode
		// outside 0..5 would leave all six buttons on their normal images.
		onOffButton.setUseAlt(piece.isSwitchedOn());
		mode = piece.getTargetingMode();
		firstButton.setUseAlt(mode == 0);
		lastButton.setUseAlt(mode == 1);
		nearestButton.setUseAlt(mode == 2);
		farthestButton.setUseAlt(mode == 3);
		weakestButton.setUseAlt(mode == 4);
		strongestButton.setUseAlt(mode == 5);
		
		updateVisibility(piece);
		if (bypass) GameContext.debugMode = !GameContext.debugMode;
	}
	
	
	private void buildButtons() {
		Image[][] images;
		int x, y;
		
		// Sheets are cut into [row][column]: row 0 holds the normal images and row 1 the
		// alternates.
		images = context.images.separateImages(encodedStrings[1], 1, 2);
		onOffButton = createButton(images[0][0], images[1][0], 1, 5);
		
		images = context.images.separateImages(encodedStrings[0], 6, 2);
		// The mode buttons form a 3x2 grid with 45-pixel spacing from (56, 5). First, nearest and
		// weakest sit on the top row at x 56, 101 and 146, with last, farthest and strongest below
		// them at y 50.
		x = 56;
		y = 5;
		firstButton = createButton(images[0][0], images[1][0], x, y);
		lastButton = createButton(images[0][1], images[1][1], x, y + 45);
		nearestButton = createButton(images[0][2], images[1][2], x + 45, y);
		farthestButton = createButton(images[0][3], images[1][3], x + 45, y + 45);
		weakestButton = createButton(images[0][4], images[1][4],
				x + 45 + 45, y);
		strongestButton = createButton(images[0][5], images[1][5],
				x + 45 + 45, y + 45);
	}
	
	
	private ToggleImageButton createButton(Image image, Image altImage, int x, int y) {
		ToggleImageButton button;
		
		button = new ToggleImageButton(context, image, altImage);
		button.setLocation(x, y);
		// Registering this panel as both listeners is what routes hover captions and clicks back
		// to mouseEntered and actionPerformed.
		button.addMouseListener(this);
		button.setActionListener(this);
		add(button);
		
		return button;
	}
	
	
	private void updateVisibility(Piece piece) {
		boolean allowed;
		
		// Visibility follows the piece type and enabling follows the on/off switch, so a
		// switched-off piece of an allowed type shows the mode buttons disabled.
		allowed = modeButtonsPerType[piece.getType()];
		firstButton.setVisible(allowed);
		lastButton.setVisible(allowed);
		nearestButton.setVisible(allowed);
		farthestButton.setVisible(allowed);
		weakestButton.setVisible(allowed);
		strongestButton.setVisible(allowed);
		
		allowed = piece.isSwitchedOn();
		firstButton.setEnabled(allowed);
		lastButton.setEnabled(allowed);
		nearestButton.setEnabled(allowed);
		farthestButton.setEnabled(allowed);
		weakestButton.setEnabled(allowed);
		strongestButton.setEnabled(allowed);
	}
	
	
	static {
		encodedStrings = new String[] { xorToString(toXorChars("%\000D@j%\022")), xorToString(toXorChars(">\017YAi")), xorToString(toXorChars("7\000D")), xorToString(toXorChars("&\004WL")), xorToString(toXorChars("?\004WU")), xorToString(toXorChars("7\bDT{")), xorToString(toXorChars("=\000ES")), xorToString(toXorChars(">\017YAi")), xorToString(toXorChars("%\016YKP")), xorToString(toXorChars("\"\025DHa6")) };
		modeButtonsPerType = new boolean[] { true, true, true, false, false,
				true, true, true, false, true };
	}
	
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) cs[0] ^= 0xf;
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
					cs[i] = (char)(c ^ 0x61);
					break;
		
				case 2:
					cs[i] = (char)(c ^ 54);
					break;
		
				case 3:
					cs[i] = (char)(c ^ 39);
					break;
		
				case 4:
					cs[i] = (char)(c ^ 15);
					break;
			}
		}
		 return new String(cs).intern();
	}
}
