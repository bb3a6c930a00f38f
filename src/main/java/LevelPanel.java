/*
 * Dialog content for one tower type. It shows a title centered at x 175, the middle of the
 * 350-wide dialog, with the tower's image at the left. To its right are a name line and a
 * description wrapped to 215 pixels. Text keys are formed by joining masked prefixes and suffixes
 * around the tower type number, and the dismiss label also comes from localized text.
 */
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;

class LevelPanel extends DialogPanel {
    private int towerType;

    protected LevelPanel(GameContext context, Stage stage, int towerType) {
        super(context, stage);

        // towerType is assigned after super returns, so getDismissLabel, which runs inside super,
        // cannot use it. drawContent can.
        this.towerType = towerType;
    }

    @Override
    public void drawContent(Graphics2D g) {
        g.setColor(Color.WHITE);

        g.setFont(MainApplet.titleFont);
        StringDraw.drawString(g, context.texts.get(strings[2]), 175 - 0, 45 - 0, 0);

        g.setFont(MainApplet.smallBoldFont);
        // The key is prefix + towerType + suffix, giving each type its own name and description
        // entries.
        StringDraw.drawString(g, context.texts.get(strings[1] + towerType + strings[0]), 105, 85, -1);

        g.setFont(MainApplet.tinyFont);
        StringDraw.drawStringWithMaxWidth(g, context.texts.get(strings[1] + towerType + strings[4]), 105, 105, -1, 215);

        // The strip is split into 5 images and indexed by towerType − 5, so towerType − 5 must be
        // a valid index into that array.
        g.drawImage(context.images.separateImages(strings[3], 5)[towerType - 5], 30, 70, this);
    }

    @Override
    protected String getDismissLabel() {
        return context.texts.get(strings[5]);
    }

    private static final String[] strings = {
            decode(toChars("<y\021\030\036")), decode(toChars("\026y\034\032\030\br\024*")), decode(toChars("\026y\034\032\030\br\024*\017\nc\034\020")),
            decode(toChars("\rr\007\001\024\024r\002\006")), decode(toChars("<~\036\023\024")), decode(toChars("\026y\034\032\030\br\024*\024\b"))};

    /**
     * Strings of one character get this extra XOR, and longer ones are left for decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 123);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        // The array passed in is altered in place before it is interned.
        char[] chars = s;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 99;
                break;
            case 1:
                chars[i] ^= 23;
                break;
            case 2:
                chars[i] ^= 112;
                break;
            case 3:
                chars[i] ^= 117;
                break;
            default:
                chars[i] ^= 123;
                break;
            }
        }

        return new String(chars).intern();
    }
}
