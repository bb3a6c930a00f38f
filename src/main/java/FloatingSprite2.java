/*
 * A drifting sprite spawned at a Piece: it moves with a small random velocity, scatters sparks
 * into the Stage and is drawn with three jittering companion images plus a glow. advance moves it
 * and reports false once its life runs out. render draws it and also drives the jitter timing
 * through frameCounter and randomizeOffsets.
 */
import com.playray.client.ImageManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class FloatingSprite2 {
	
	private Stage stage;
	private RandomFlag boosted;
	private JitterCounter life;
	private Image image;
	private double posX;
	private double posY;
	private double velX;
	private double velY;
	private Image[] particles;
	private double[] offsetX;
	private double[] offsetY;
	private int frameCounter;
	private int frameLimit;
	private final static String encodedString = xorToString(toXorChars("V\037z%cW\023z"));
	

	public FloatingSprite2(ImageManager images, Stage stage, Piece piece) {
		Image[] source;
		int[] pos;
		boolean bypass = Missile.debugFlag;
		
		this.stage = stage;
		boosted = new RandomFlag(piece.isSlotPairFilled());
		// Life is 115 to 165 ticks, multiplied by 1.75 when slot 4 is filled: a draw of 140
		// becomes 245.
		life = new JitterCounter((115.0 + Math.random() * 50.0)
				* (piece.isSlot4Filled() ? 1.75 : 1.0));
		
		// Takes row 4 of the sheet cut into 3 columns and 8 rows, so source holds 3 images and the
		// index (int)(random*3) stays in 0..2.
		source = images.separateImages(encodedString, 3, 8)[4];
		image = source[(int)(Math.random() * 3.0)];
		pos = piece.getPixelPosition();
		// Adds 11 to each axis of the piece's pixel position, so the sprite starts inside the
		// piece rather than at its corner.
		posX = pos[0] + 11.0;
		posY = pos[1] + 11.0;
		// Each velocity component is uniform in [-0.175, 0.175) pixels per tick.
		velX = Math.random() * 0.175 * 2.0 - 0.175;
		velY = Math.random() * 0.175 * 2.0 - 0.175;
		particles = new Image[3];
		for (int i = 0; i < 3; i++) {
			particles[i] = source[(int)(Math.random() * 3.0)];
			
			if (bypass) break;
		}
		if (!bypass) {
			offsetX = new double[3];
			offsetY = new double[3];
			randomizeOffsets();
		}
		// Boosted sprites re-jitter every 2 rendered frames instead of 3.
		frameLimit = boosted.isFlagged() ? 2 : 3;
		
		if (GameContext.debugMode) Missile.debugFlag = !bypass;
	}
	
	
	public boolean advance() {
		posX += velX;
		posY += velY;
		// About 60% of ticks emit sparks; boosted sprites pass 3 instead of 2 as the last
		// argument.
		if (Math.random() < 0.6) {
			stage.addCloudSparks(3, posX, posY, 17.0,
					boosted.isFlagged() ? 3 : 2);
		}
		
		// Returns true while the decremented life stays positive.
		return (life.decrement() > 0);
	}
	
	
	public void render(Graphics2D g, ImageObserver observer) {
		boolean bypass = Missile.debugFlag;
		drawAt(g, observer, image, posX, posY);
		
		frameCounter++;
		// Once frameLimit frames have passed, randomizeOffsets picks new offsets and resets the
		// counter to 0.
		if (frameCounter >= frameLimit) randomizeOffsets();
		for (int i = 0; i < 3; i++) {
			drawAt(g, observer, particles[i], posX + offsetX[i], posY + offsetY[i]);
			
			if (bypass) break;
		}
	}
	
	
	private void randomizeOffsets() {
		boolean bypass = Missile.debugFlag;
		// Offsets fall in [-spread, spread): ±3 pixels when boosted, ±1.5 otherwise.
		double spread = boosted.isFlagged() ? 3.0 : 1.5;
		
		for (int i = 0; i < 3; i++) {
			offsetX[i] = Math.random() * spread * 2.0 - spread;
			offsetY[i] = Math.random() * spread * 2.0 - spread;
			
			if (bypass) return;
		}
		frameCounter = 0;
	}
	
	
	private void drawAt(Graphics2D g, ImageObserver observer,
			Image img, double x, double y) {
		// The terms 7.0 - 7.5 + 0.5 cancel, so this truncates x: x = 100.3 gives 100, while the
		// glow below uses (int)(107.8) = 107.
		int sx = (int)(7.0 + x - 7.5 + 0.5);
		int sy = (int)(7.0 + y - 7.5 + 0.5);
		
		g.drawImage(img, sx, sy, observer);
		stage.addGlow((int)(7.0 + x + 0.5),
				(int)(7.0 + y + 0.5),
				15, 0.3, 0.0, 0, 128, 0);
	}
	
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) cs[0] ^= 0xa;
		return cs;
	}
	
	
	// Decodes a string XOR-ed with a rotating five-value key
	private static String xorToString(char[] cs) {
		char c;
		
		for (int i = 0, n = cs.length; i < n; i++) {
			c = cs[i];
			switch (i % 5) {
				case 0:
					cs[i] = (char)(c ^ 59);
					break;
		
				case 1:
					cs[i] = (char)(c ^ 118);
					break;
		
				case 2:
					cs[i] = (char)(c ^ 9);
					break;
		
				case 3:
					cs[i] = (char)(c ^ 86);
					break;
		
				case 4:
					cs[i] = (char)(c ^ 10);
					break;
			}
		}
		 return new String(cs).intern();
	}
}
