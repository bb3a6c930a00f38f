import com.playray.client.ImageManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public class ExplosionEffect2 {
	private static final String strings = decodeString(toChars("\001i)@M\027x6BQ"));

	private static final int[] frameCounts = {2, 2, 2, 2, 3, 2, 2, 3};

	private static final boolean[] fixedPosition = {
			false, false, false, false, false, true, true, true, };

	private Stage session;
	private JitterCounter counter;
	private int posX, posY;
	private int frameIndex;
	private int frameCount;
	private Enemy positionSource;
	private RandomFlag flag;
	private Image[] frames;

	protected ExplosionEffect2(ImageManager images, Stage session, int type, Missile missile) {
		this(images, session, type);
		if (!fixedPosition[type]) {
			double[] coords = missile.getPosition();
			posX = (int) (coords[0] + 0.5D);
			posY = (int) (coords[1] + 0.5D);
			if (Stage.controlFlag != 0) { positionSource = missile.getTarget();
				syncPosition();
				}
		}
		else {
			positionSource = missile.getTarget();
			syncPosition();
		}
		flag.setFlag(missile.isBoosted());
	}

	public ExplosionEffect2(ImageManager images, Stage session, int type, Enemy target) {
		this(images, session, type);
		positionSource = target;
		syncPosition();
	}

	protected ExplosionEffect2(ImageManager images, Stage session, int type, int x, int y) {
		this(images, session, type);
		posX = x;
		posY = y;
	}

	private ExplosionEffect2(ImageManager images, Stage session, int type) {
		this.session = session;
		counter = new JitterCounter(type);
		frames = images.separateImages(strings, 4, 8)[type];
		frameIndex = 0;
		frameCount = frameCounts[type];
		flag = new RandomFlag();
	}

	public boolean advance() {
		frameIndex++;
		if (frameIndex == 4 * frameCount) {
			frameIndex = 0;
			return false;
		}
		if ((counter.getValue() == 0) && (!flag.isFlagged()) && (frameIndex == 2 * frameCount)) return false;
		if (positionSource != null) {
			double[] coords = positionSource.getPosition();
			posX = (int) (coords[0] + 0.5D);
			posY = (int) (coords[1] + 0.5D);
		}
		return true;
	}

	public void draw(Graphics2D gc, ImageObserver observer) {
		int centerX = 7;
		int centerY = 7;
		int drawX = centerX + posX - 7;
		int drawY = centerY + posY - 7;
		gc.drawImage(frames[(frameIndex / frameCount)], drawX, drawY, observer);
		double progress = 1.0D * frameIndex / (4 * frameCount);
		if (counter.getValue() == 4) {
			session.addGlow(posX + centerX, posY + centerY, (int) (10.0D + 100.0D * progress), 1.0D - progress, 0.0D, 255, 255, 255);
			if (flag.isFlagged()) session.addGlow(posX + centerX, posY + centerY, (int) (10.0D + 40.0D * progress), 1.0D - progress, 0.0D, 255, 0, 0);
			if (Stage.controlFlag == 0) return;
		}
		if ((counter.getValue() == 3) && (flag.isFlagged())) { session.addGlow(posX + centerX, posY + centerY, 10, (1.0D - progress) * 0.75D, 0.0D, 240, 64, 0);
		}
	}

	private void syncPosition() {
		double[] coords = positionSource.getPosition();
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
