/*
 * Draws the wave, score and money readouts and keeps their values in counters. The score and money
 * shown on screen trail the stored values: animate moves shownScore and shownMoney about a tenth
 * of the gap per call, and syncValues resets both stored values and snaps the shown ones to them.
 * Money changes share one lock, so a spend checks and subtracts in a single step. Nothing is drawn
 * while the PlaybackController state is 0.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;

public class StatsPanel extends SPanel {
	
	private GameContext context;
	private PlaybackController waves;
	private JitterCounter wave;
	private JitterCounter score;
	private JitterCounter money;
	/**
	 * These displayed values lag behind score and money until animate catches up.
	 */
	private int shownScore;
	private int shownMoney;
	private Object lock;
	private final static String[] encodedStrings;
	
	
	public StatsPanel(GameContext context, PlaybackController waves) {
		boolean bypass = PlaybackController.active;
		
		this.context = context;
		this.waves = waves;
		lock = new Object();
		// Three columns start at x 14, 106 and 201, with labels at y 18 and values at y 38.
		setSize(268, 45);
		wave = new JitterCounter();
		score = new JitterCounter();
		money = new JitterCounter(encodedStrings[3]);
		
		if (GameContext.debugMode) PlaybackController.active = !bypass;
	}
	
	
	public void paintContent(Graphics2D g) {
		int dollarWidth;
		
		if (waves.getState() == 0) return;
		
		g.setColor(GameView.white);
		g.setFont(MainApplet.tinyFont);
		StringDraw.drawString(g, context.texts.get(encodedStrings[1]),
				14, 18, -1);
		StringDraw.drawString(g, context.texts.get(encodedStrings[2]),
				106, 18, -1);
		StringDraw.drawString(g, context.texts.get(encodedStrings[0],
				wave.getValue()), 201, 18, -1);
		
		g.setFont(MainApplet.headingFont);
		g.setColor(new Color(GameView.white.getRed(), GameView.white.getGreen(),
				GameView.white.getBlue(), 160));
		// The dollar sign is drawn at alpha 160, and the width drawString returns places the money
		// value one pixel after it.
		dollarWidth = StringDraw.drawString(g, "$", 14, 38, -1);
		
		g.setColor(GameView.white);
		StringDraw.drawString(g, context.texts.getNumber(shownMoney),
				14 + dollarWidth + 1, 38, -1);
		StringDraw.drawString(g, context.texts.getNumber(shownScore),
				106, 38, -1);
		StringDraw.drawString(g, context.texts.getNumber(wave.getValue()),
				201, 38, -1);
	}
	
	
	protected void syncValues() {
		if (score.getValue() != 0) score.setValueFromString("0");
		// Whenever money is not 500, it is reset from the same string the constructor used.
		if (money.getValue() != 500) money.setValueFromString(
				encodedStrings[3]);
		shownScore = score.getValue();
		shownMoney = money.getValue();
		repaint();
	}
	
	
	protected void animate() {
		int diff;
		int v;
		
		diff = score.getValue() - shownScore;
		if (diff != 0) {
			// Steps by a tenth of the gap, rounded: a gap of 25 gives (int)3.0 = 3, and a gap of
			// -25 gives (int)-2.0 = -2. When the step comes out 0, as for a gap of 3 or -5, the
			// whole rest is taken at once, so the shown value never stalls.
			v = (int)(diff * 0.1 + 0.5);
			if (v == 0) v = diff;
			shownScore += v;
			repaint();
		}
		
		diff = money.getValue() - shownMoney;
		if (diff != 0) {
			v = (int)(diff * 0.1 + 0.5);
			if (v == 0) v = diff;
			shownMoney += v;
			repaint();
		}
	}
	
	
	protected int getWave() {
		return wave.getValue();
	}
	
	
	protected void addScore(int amount) {
		score.add(amount);
		repaint();
	}
	
	
	protected int getScore() {
		return score.getValue();
	}
	
	
	protected int getMoney() {
		return money.getValue();
	}
	
	
	protected boolean spendMoney(int amount) {
		synchronized (lock) {
			// Fails without changing anything when the balance is short: 80 cannot pay 100, but it
			// can pay 80, leaving 0.
			if (money.getValue() < amount) return false;
			
			money.add(-amount);
			repaint();
			return true;
		}
	}
	
	
	protected void addMoney(int amount) {
		// Uses the same lock as spendMoney, so an add cannot interleave with a check-and-subtract.
		synchronized (lock) {
			money.add(amount);
			repaint();
		}
	}
	
	
	protected void setWave(int amount) {
		wave.setValue(amount);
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
