import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

class TextImages {
	
	// Draws digits in the big fonts once, so that their first use in the game does not stall it
	protected static void prepareBigText() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		MainApplet.applyRenderingHints(g);
		Font[] fonts = {MainApplet.titleFont, MainApplet.headingFont};
		for (int i = 0; i < fonts.length; i++) {
			g.setFont(fonts[i]);
			g.drawString(Long.toString(1234567890L), 0, 0);
		}
		g.dispose();
	}
}
