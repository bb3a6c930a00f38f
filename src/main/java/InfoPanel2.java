/*
 * Draws an information dialog on top of DialogPanel: a centred title, a wrapped body text and an
 * image, all looked up by key, and supplies the dismiss button text through getDismissLabel.
 */
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;

class InfoPanel2 extends DialogPanel
{
	private final static String[] strings = {
		xorDecode(toXorChars("Bs%\ffOw")),
		xorDecode(toXorChars("Bs%\f")),
		xorDecode(toXorChars("Bs%\ffTy.\013")),
		xorDecode(toXorChars("Bs%\ffTu\"\023\\")),
	};

	protected InfoPanel2(GameContext context, Stage stage)
	{
		super(context, stage);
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
		// Alignment 0 centres the title on x 175; the body uses left alignment (-1) at x 102,
		// wrapped to 215 pixels, right of the image drawn at x 30.
		StringDraw.drawString(g, context.texts.get(strings[3]),175,45,0);
		g.setFont(MainApplet.smallFont);
		StringDraw.drawStringWithMaxWidth(g,context.texts.get(strings[2]), 102,83,-1,215);
		g.drawImage(context.images.get(strings[1]),30,70,this);
	}

	private static char[] toXorChars(String encoded) {
		final char[] target = encoded.toCharArray();
		if (target.length < 2) target[0] ^= 57;
		return target;
	}

	private static String xorDecode(char[] clearText) {
		long period = clearText.length;
		for (int i = 0; period > i; i++) {
			int key = -1;
			// Five keys cycle by index mod 5, the same scheme as in the other dialogs.
			switch (i % 5) {
				case 0: key = 0x20; break;
				case 1: key = 0x1c; break;
				case 2: key = 0x56; break;
				case 3: key = 0x7f; break;
				default: key = 0x39;
			}
			clearText[i] = (char) (clearText[i] ^ key);
		}
		return new String(clearText).intern();
	}
}
