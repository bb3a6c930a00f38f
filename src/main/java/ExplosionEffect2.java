/*
 * Plays a short sprite explosion: each instance takes one row of a 4-by-8 image sheet, chosen by
 * its type, and steps through four frames as advance() is called once per tick. draw() paints the
 * current frame and, for some types, adds glows to the Stage. The position comes from a missile,
 * an enemy or fixed coordinates. While a target is held, advance() keeps moving the effect onto
 * it.
 */
import com.playray.client.ImageManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class ExplosionEffect2 {
	private static final String strings = decodeString(toChars("\001i)@M\027x6BQ"));

	/**
	 * Ticks each frame stays on screen, indexed by type. The whole animation lasts four times
	 * this, for example 12 ticks for type 4.
	 */
	private static final int[] frameTicks = {2, 2, 2, 2, 3, 2, 2, 3};

	/**
	 * Marks the types whose missile constructor takes the missile's target as the thing to follow.
	 */
	private static final boolean[] followsTarget = {
			false, false, false, false, false, true, true, true, };

	private Stage stage;
	private JitterCounter type;
	private int posX, posY;
	private int ticks;
	private int ticksPerFrame;
	private Enemy target;
	private RandomFlag boosted;
	private Image[] frames;

	protected ExplosionEffect2(ImageManager images, Stage stage, int type, Missile missile) {
		this(images, stage, type);
		if (!followsTarget[type]) {
			double[] coords = missile.getPosition();
			// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel,
			// for example 12.6 becomes 13.
			posX = (int) (coords[0] + 0.5D);
			posY = (int) (coords[1] + 0.5D);
			// When Stage.controlFlag is nonzero, a type that does not follow still takes the
			// missile's target and moves onto it.
			if (Stage.controlFlag != 0) { target = missile.getTarget();
				syncPosition();
				}
		}
		else {
			target = missile.getTarget();
			syncPosition();
		}
		boosted.setFlag(missile.isBoosted());
	}

	public ExplosionEffect2(ImageManager images, Stage stage, int type, Enemy enemy) {
		this(images, stage, type);
		target = enemy;
		syncPosition();
	}

	protected ExplosionEffect2(ImageManager images, Stage stage, int type, int x, int y) {
		this(images, stage, type);
		posX = x;
		posY = y;
	}

	/**
	 * Shared setup for every other constructor. Those set the position afterwards, so the frame
	 * row and the tick length depend only on type.
	 */
	private ExplosionEffect2(ImageManager images, Stage stage, int type) {
		this.stage = stage;
		this.type = new JitterCounter(type);
		frames = images.separateImages(strings, 4, 8)[type];
		ticks = 0;
		ticksPerFrame = frameTicks[type];
		boosted = new RandomFlag();
	}

	public boolean advance() {
		ticks++;
		// With ticksPerFrame 2, the effect ends on the 8th call, after frames 0 to 3 have each
		// shown for two ticks. ticks is reset here so the count starts from zero again.
		if (ticks == 4 * ticksPerFrame) {
			ticks = 0;
			return false;
		}
		// An unboosted type-0 effect ends halfway, after only its first two frames.
		if ((type.getValue() == 0) && (!boosted.isFlagged()) && (ticks == 2 * ticksPerFrame)) return false;
		if (target != null) {
			double[] coords = target.getPosition();
			posX = (int) (coords[0] + 0.5D);
			posY = (int) (coords[1] + 0.5D);
		}
		return true;
	}

	public void draw(Graphics2D g, ImageObserver observer) {
		int rimX = 7;
		int rimY = 7;
		int drawX = rimX + posX - 7;
		int drawY = rimY + posY - 7;
		// advance() resets ticks before it can reach 4 * ticksPerFrame, so this index stays within
		// 0 to 3.
		g.drawImage(frames[(ticks / ticksPerFrame)], drawX, drawY, observer);
		// progress runs from 0 toward 1 over the animation. The glow radius grows from 10 while
		// its strength fades from 1.
		double progress = 1.0D * ticks / (4 * ticksPerFrame);
		if (type.getValue() == 4) {
			stage.addGlow(posX + rimX, posY + rimY, (int) (10.0D + 100.0D * progress), 1.0D - progress, 0.0D, 255, 255, 255);
			if (boosted.isFlagged()) stage.addGlow(posX + rimX, posY + rimY, (int) (10.0D + 40.0D * progress), 1.0D - progress, 0.0D, 255, 0, 0);
			if (Stage.controlFlag == 0) return;
		}
		if ((type.getValue() == 3) && (boosted.isFlagged())) { stage.addGlow(posX + rimX, posY + rimY, 10, (1.0D - progress) * 0.75D, 0.0D, 240, 64, 0);
		}
	}

	private void syncPosition() {
		double[] coords = target.getPosition();
		posX = (int) (coords[0] + 0.5D);
		posY = (int) (coords[1] + 0.5D);
	}
	
	// Decodes an obfuscated string constant
	private static char[] toChars(String str) {
		char[] array = str.toCharArray();
		if (array.length < 2) {
			array[0] ^= '"';
		}
		return array;
	}
	
	private static String decodeString(char[] array) {
		for (int i = 0, len = array.length; i < len; i++) {
			int mask;
			switch (i % 5) {
			case 0 :
				mask = 'd';
				break;
			case 1 :
				mask = '\021';
				break;
			case 2 :
				mask = 'Y';
				break;
			case 3 :
				mask = ',';
				break;
			default :
				mask = ('"');
			}
			array[i] ^= mask;
		}
		return new String(array).intern();
	}
}
