import com.playray.client.SPanel;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ToolbarPanel extends SPanel implements MouseListener, ActionListener {
	
	private GameContext game;
	private GameView theme;
	private Stage menu;
	private TabPanel session;
	private int height;
	private ToggleImageButton restartButton;
	private ToggleImageButton firstButton;
	private ToggleImageButton secondButton;
	private ToggleImageButton thirdButton;
	private ToggleImageButton fourthButton;
	private ToggleImageButton fifthButton;
	private ToggleImageButton sixthButton;
	private String hoverText;
	private final static String[] encodedStrings;
	private final static boolean[] buttonVisibility;
	
	
	protected ToolbarPanel(GameContext game, GameView theme, Stage menu,
			TabPanel session, int width, int height) {
		
		this.game = game;
		this.theme = theme;
		this.menu = menu;
		this.session = session;
		this.height = height;
		setSize(width, height);
		buildButtons();
	}
	
	
	public void paintContent(Graphics2D g) {
		if (hoverText == null) return;
		
		g.setFont(MainApplet.smallFont);
		g.setColor(GameView.white);
		g.drawString(hoverText, 2, height - 5);
	}
	
	
	public void mouseEntered(MouseEvent evt) {
		Object obj = evt.getSource();
		String caption = null;
		
		if (obj == restartButton) {
			caption = encodedStrings[7];
		} else if (obj == firstButton) {
			caption = encodedStrings[5];
		} else if (obj == secondButton) {
			caption = encodedStrings[6];
		} else if (obj == thirdButton) {
			caption = encodedStrings[4];
		} else if (obj == fourthButton) {
			caption = encodedStrings[2];
		} else if (obj == fifthButton) {
			caption = encodedStrings[3];
		} else if (obj == sixthButton) {
			caption = encodedStrings[9];
		}
		
		hoverText = game.texts.get(encodedStrings[8] + caption);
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
		Piece block;
		Object obj;
		
		if (!menu.isActive()) return;
		block = session.getSelected();
		if (block == null) return;
		
		obj = evt.getSource();
		theme.playIntro();
		
		do {
			if (obj == restartButton) {
				block.toggleSelected();
				updateVisibility(block);
				
				if (!bypass) break;
			}
			if (obj == firstButton) {
				block.setLevel(0);
				
				if (!bypass) break;
			}
			if (obj == secondButton) {
				block.setLevel(1);
				
				if (!bypass) break;
			}
			if (obj == thirdButton) {
				block.setLevel(2);
				
				if (!bypass) break;
			}
			if (obj == fourthButton) {
				block.setLevel(3);
				
				if (!bypass) break;
			}
			if (obj == fifthButton) {
				block.setLevel(4);
				
				if (!bypass) break;
			}
			if (obj == sixthButton) {
				block.setLevel(5);
				if (block.getType() == 7) {
					menu.advance();
				}
			}
			
			break;
		
		} while (true);
		
		refresh(block);
	}
	
	
	protected void refresh(Piece block) {
		boolean bypass = TabPanel.bypassFlag;
		int level;
		
		restartButton.setUseAlt(block.isSelected());
		level = block.getLevel();
		firstButton.setUseAlt(level == 0);
		secondButton.setUseAlt(level == 1);
		thirdButton.setUseAlt(level == 2);
		fourthButton.setUseAlt(level == 3);
		fifthButton.setUseAlt(level == 4);
		sixthButton.setUseAlt(level == 5);
		
		updateVisibility(block);
		if (bypass) GameContext.debugMode = !GameContext.debugMode;
	}
	
	
	private void buildButtons() {
		Image[][] pair;
		int x, y;
		
		pair = game.images.separateImages(encodedStrings[1], 1, 2);
		restartButton = createButton(pair[0][0], pair[1][0], 1, 5);
		
		pair = game.images.separateImages(encodedStrings[0], 6, 2);
		x = 56;
		y = 5;
		firstButton = createButton(pair[0][0], pair[1][0], x, y);
		secondButton = createButton(pair[0][1], pair[1][1], x, y + 45);
		thirdButton = createButton(pair[0][2], pair[1][2], x + 45, y);
		fourthButton = createButton(pair[0][3], pair[1][3], x + 45, y + 45);
		fifthButton = createButton(pair[0][4], pair[1][4],
				x + 45 + 45, y);
		sixthButton = createButton(pair[0][5], pair[1][5],
				x + 45 + 45, y + 45);
	}
	
	
	private ToggleImageButton createButton(Image image, Image altImage, int x, int y) {
		ToggleImageButton button;
		
		button = new ToggleImageButton(game, image, altImage);
		button.setLocation(x, y);
		button.addMouseListener(this);
		button.setActionListener(this);
		add(button);
		
		return button;
	}
	
	
	private void updateVisibility(Piece block) {
		boolean select;
		
		select = buttonVisibility[block.getType()];
		firstButton.setVisible(select);
		secondButton.setVisible(select);
		thirdButton.setVisible(select);
		fourthButton.setVisible(select);
		fifthButton.setVisible(select);
		sixthButton.setVisible(select);
		
		select = block.isSelected();
		firstButton.setEnabled(select);
		secondButton.setEnabled(select);
		thirdButton.setEnabled(select);
		fourthButton.setEnabled(select);
		fifthButton.setEnabled(select);
		sixthButton.setEnabled(select);
	}
	
	
	static {
		encodedStrings = new String[] { xorToString(toXorChars("%\000D@j%\022")), xorToString(toXorChars(">\017YAi")), xorToString(toXorChars("7\000D")), xorToString(toXorChars("&\004WL")), xorToString(toXorChars("?\004WU")), xorToString(toXorChars("7\bDT{")), xorToString(toXorChars("=\000ES")), xorToString(toXorChars(">\017YAi")), xorToString(toXorChars("%\016YKP")), xorToString(toXorChars("\"\025DHa6")) };
		buttonVisibility = new boolean[] { true, true, true, false, false,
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
