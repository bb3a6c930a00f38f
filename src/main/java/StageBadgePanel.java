/*
 * Shows a dialog announcing an enemy type: a centred title, a small caption, a description whose
 * text key is built from the type number, and that type's frame cut from a seven-frame image
 * strip. The dismiss button text comes from getDismissLabel.
 */
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;

class StageBadgePanel extends DialogPanel
{
	private int enemyType;

	private final static String[] strings = {
		xorDecode(toXorChars("\036\022\013yr\025\032\005Cs\033")),
		xorDecode(toXorChars("\036\022\013yr\025\032\005Ch\031\003\020y")),
		xorDecode(toXorChars("\036\022\013yr\025\032\005Ct\031\031\b")),
		xorDecode(toXorChars("/\036\022zs")),
		xorDecode(toXorChars("\036\022\013yr\025\032\025yo")),
		xorDecode(toXorChars("\036\022\013yr\025\032\005C")),
	};

	protected StageBadgePanel(GameContext context, Stage stage, int type)
	{
		super(context, stage);
		enemyType=type;
	}

	@Override
	protected String getDismissLabel()
	{
		return context.texts.get(strings[0]);
	}

	@Override
	public void drawContent(Graphics2D g)
	{
		g.setColor(Color.WHITE);
		g.setFont(MainApplet.titleFont);
		StringDraw.drawString(g, context.texts.get(strings[1]),175,45,0);
		g.setFont(MainApplet.tinyFont);
		StringDraw.drawString(g,context.texts.get(strings[2]), 105,80,-1);
		g.setFont(MainApplet.headingFont);
		// The description key is strings[5], then the type number, then strings[3].
		StringDraw.drawStringWithMaxWidth(g,context.texts.get(strings[5]+enemyType+strings[3]),105,105,-1,215);
		// Frames are indexed from type 5, so only types 5 to 11 select a frame; any other type
		// throws ArrayIndexOutOfBoundsException.
		g.drawImage(context.images.separateImages(strings[4],7)[enemyType-5],30,70,this);
	}

	private static char[] toXorChars(String encoded) {
		final char[] target = encoded.toCharArray();
		if (target.length < 2) target[0] ^= 28;
		return target;
	}

	private static String xorDecode(char[] clearText) {
		long period = clearText.length;
		for (int i = 0; period > i; i++) {
			int key = -1;
			// Cases 3 and 4 share key 0x1c, so only four distinct keys cycle over each five chars.
			switch (i % 5) {
				case 0: key = 0x70; break;
				case 1: key = 0x77; break;
				case 2: key = 0x7c; break;
				case 3: key = 0x1c; break;
				default: key = 0x1c;
			}
			clearText[i] = (char) (clearText[i] ^ key);
		}
		return new String(clearText).intern();
	}
}
