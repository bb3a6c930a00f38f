/*
 * A short-lived label. Each update moves it up one pixel and lowers its alpha by 10, and update
 * reports false once alpha is no longer positive, which is the 26th update from 255. paint draws
 * the text outlined in a bold 11-point font, 7 pixels right and down from its position. With glow
 * effects on the color is translucent, otherwise opaque. Style 0 is drawn yellow and every other
 * style pale blue.
 */
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

class FloatingText {
    /**
     * The font family name is unmasked once at class load, first by toChars and then by decode.
     */
    private static final Font font = new Font(decode(toChars("\024cd\r[7")), Font.BOLD, 11);

    private GameContext context;
    private String text;
    private int style;

    private int x, y;
    private int alpha;

    protected FloatingText(GameContext context, String text, int style, int x, int y) {
        this.context = context;
        this.text = text;
        this.style = style;

        this.x = x;
        this.y = y;
        this.alpha = 255;
    }

    protected boolean update() {
        y--;
        alpha -= 10;

        return alpha > 0;
    }

    protected void paint(Graphics2D g) {
        final boolean live = Stage.debugFlag == 0;
        // The square-root curve keeps the text visible longer as it fades. Example: alpha 64 gives
        // sqrt(64/255) ≈ 0.501, which becomes 128.
        int currentAlpha = (int)(Math.sqrt(this.alpha / 255.0) * 255.0 + 0.5);

        Color color;
        Color shadow;

        if (context.settings.glowEffects) {
            // When Stage.debugFlag is nonzero, style 0 also gets the pale blue here. Drawing then
            // skips this block and falls through to the opaque colors below.
            if (style == 0 && live) {
                color = new Color(255, 255, 0, currentAlpha);
            } else {
                color = new Color(160, 192, 255, currentAlpha);
            }

            shadow = new Color(0, 0, 0, currentAlpha);

            if (live) {
                g.setColor(color);
                g.setFont(font);
                StringDraw.drawOutlinedString(g, shadow, text, x + 7, y + 7, 0);

                return;
            }
        }

        if (style == 0 && live) {
            color = Color.YELLOW;
        } else {
            color = new Color(160, 192, 255);
        }

        shadow = Color.BLACK;

        g.setColor(color);
        g.setFont(font);
        StringDraw.drawOutlinedString(g, shadow, text, x + 7, y + 7, 0);
    }

    /**
     * Only one-character strings get this extra XOR. Longer strings reach decode unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 52);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        // The loop works in place on the caller's array, which is not copied. intern then returns
        // the canonical String for the result.
        char[] chars = s;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 80;
                break;
            case 1:
                chars[i] ^= 10;
                break;
            case 2:
                chars[i] ^= 5;
                break;
            case 3:
                chars[i] ^= 97;
                break;
            default:
                chars[i] ^= 52;
                break;
            }
        }

        return new String(chars).intern();
    }
}
