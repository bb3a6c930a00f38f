import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;

public class StatsPanel extends SPanel {
	
	private GameContext game;
	private PlaybackController gameState;
	private JitterCounter bonus;
	private JitterCounter first;
	private JitterCounter second;
	private int shownFirst;
	private int shownSecond;
	private Object lock;
	private final static String[] encodedStrings;
	
	
	public StatsPanel(GameContext game, PlaybackController gameState) {
		boolean bypass = PlaybackController.active;
		
		this.game = game;
		this.gameState = gameState;
		lock = new Object();
		setSize(268, 45);
		bonus = new JitterCounter();
		first = new JitterCounter();
		second = new JitterCounter(encodedStrings[3]);
		
		if (GameContext.debugMode) PlaybackController.active = !bypass;
	}
	
	
	public void paintContent(Graphics2D g) {
		int xLoc;
		
		if (gameState.getState() == 0) return;
		
		g.setColor(GameView.white);
		g.setFont(MainApplet.tinyFont);
		StringDraw.drawString(g, game.texts.get(encodedStrings[1]),
				14, 18, -1);
		StringDraw.drawString(g, game.texts.get(encodedStrings[2]),
				106, 18, -1);
		StringDraw.drawString(g, game.texts.get(encodedStrings[0],
				bonus.getValue()), 201, 18, -1);
		
		g.setFont(MainApplet.headingFont);
		g.setColor(new Color(GameView.white.getRed(), GameView.white.getGreen(),
				GameView.white.getBlue(), 160));
		xLoc = StringDraw.drawString(g, "$", 14, 38, -1);
		
		g.setColor(GameView.white);
		StringDraw.drawString(g, game.texts.getNumber(shownSecond),
				14 + xLoc + 1, 38, -1);
		StringDraw.drawString(g, game.texts.getNumber(shownFirst),
				106, 38, -1);
		StringDraw.drawString(g, game.texts.getNumber(bonus.getValue()),
				201, 38, -1);
	}
	
	
	protected void syncValues() {
		if (first.getValue() != 0) first.setValueFromString("0");
		if (second.getValue() != 500) second.setValueFromString(
				encodedStrings[3]);
		shownFirst = first.getValue();
		shownSecond = second.getValue();
		repaint();
	}
	
	
	protected void animate() {
		int diff;
		int v;
		
		diff = first.getValue() - shownFirst;
		if (diff != 0) {
			v = (int)(diff * 0.1 + 0.5);
			if (v == 0) v = diff;
			shownFirst += v;
			repaint();
		}
		
		diff = second.getValue() - shownSecond;
		if (diff != 0) {
			v = (int)(diff * 0.1 + 0.5);
			if (v == 0) v = diff;
			shownSecond += v;
			repaint();
		}
	}
	
	
	protected int getBonus() {
		return bonus.getValue();
	}
	
	
	protected void addFirst(int amount) {
		first.add(amount);
		repaint();
	}
	
	
	protected int getFirst() {
		return first.getValue();
	}
	
	
	protected int getSecond() {
		return second.getValue();
	}
	
	
	protected boolean spendSecond(int amount) {
		synchronized (lock) {
			if (second.getValue() < amount) return false;
			
			second.add(-amount);
			repaint();
			return true;
		}
	}
	
	
	protected void addSecond(int amount) {
		synchronized (lock) {
			second.add(amount);
			repaint();
		}
	}
	
	
	protected void addBonus(int amount) {
		bonus.setValue(amount);
		repaint();
	}
	
	
	static {
		encodedStrings = new String[] { xorToString(toXorChars("jA*\024NFB*\026X")), xorToString(toXorChars("jA*\024NFX$\016X`")), xorToString(toXorChars("jA*\024NFF(\017O|")), xorToString(toXorChars(",\005{")) };
	}
	
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) cs[0] ^= 0x3d;
		return cs;
	}
	
	
	// Decodes a string XOR-ed with a rotating five-value key
	private static String xorToString(char[] cs) {
		char c;
		
		for (int i = 0, n = cs.length; i < n; i++) {
			c = cs[i];
			switch (i % 5) {
				case 0:
					cs[i] = (char)(c ^ 25);
					break;
		
				case 1:
					cs[i] = (char)(c ^ 53);
					break;
		
				case 2:
					cs[i] = (char)(c ^ 75);
					break;
		
				case 3:
					cs[i] = (char)(c ^ 96);
					break;
		
				case 4:
					cs[i] = (char)(c ^ 61);
					break;
			}
		}
		 return new String(cs).intern();
	}
}
