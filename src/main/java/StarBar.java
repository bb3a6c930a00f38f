/*
 * A 454×34 strip showing ten life icons, drawn only while the playback controller's state is
 * nonzero. Icon 0 marks each life still held and icon 1 each one lost. The life count starts from
 * a masked value, and reset and waveStarted both restore that same value. loseLives takes lives
 * one at a time.
 */
import com.playray.client.SPanel;

import java.awt.Graphics2D;
import java.awt.Image;

public class StarBar extends SPanel {
    private PlaybackController waves;
    private JitterCounter lives;
    private Image[] icons;

    public StarBar(GameContext context, PlaybackController waves) {
        this.waves = waves;

        setSize(454, 34);
        lives = new JitterCounter(strings[0]);
        icons = context.images.separateImages(strings[1], 2);
    }

    public void paintContent(Graphics2D g) {
        // When PlaybackController.active is true, the do-while stops after the first icon.
        final boolean flag = PlaybackController.active;

        if (waves.getState() != 0) {
            // Icons start at x 42 and step 38 pixels, so the tenth one sits at x 384.
            int x = 42;
            int y = 3;

            int i = 0;
            do {
                if (i >= 10) return;

                g.drawImage(icons[lives.getValue() > i ? 0 : 1], x, y, this);
                x += 38;
                i++;
            } while (!flag);
        }
    }

    protected void reset() {
        // The rewrite is skipped when the count is already 10.
        if (lives.getValue() != 10) lives.setValueFromString(strings[0]);
    }

    /**
     * While both the bar and lost are positive, it moves one life at a time, decrementing lost
     * too, so the caller's counter ends holding what was not absorbed. It then repaints and
     * returns whether any life remains. Example: 3 lives and 5 lost leave 0 lives, lost at 2, and
     * return false. With PlaybackController.active true and lives left, it returns at once whether
     * lost is positive, changing nothing.
     */
    protected boolean loseLives(JitterCounter lost) {
        final boolean flag = PlaybackController.active;

        int left;
        while (true) {
            if (lives.getValue() > 0) {
                left = lost.getValue();
                if (flag) break;

                if (left > 0) {
                    lives.decrement();
                    lost.decrement();

                    if (!flag) continue;
                }
            }

            repaint();
            left = lives.getValue();
            break;
        }

        return left > 0;
    }

    protected int getLives() {
        return lives.getValue();
    }

    protected void waveStarted(int wave) {
        // Only on wave 2 is a count above 10 brought back to the starting value.
        if (wave == 2 && lives.getValue() > 10) lives.setValueFromString(strings[0]);
    }

    private static final String[] strings = {decode(toChars("\020b")), decode(toChars("M;\0353<"))};

    /**
     * A one-character string is XORed once here, and longer strings pass through to decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 79);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        char[] chars = s;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 33;
                break;
            case 1:
                chars[i] ^= 82;
                break;
            case 2:
                chars[i] ^= 107;
                break;
            case 3:
                chars[i] ^= 86;
                break;
            default:
                chars[i] ^= 79;
                break;
            }
        }

        return new String(chars).intern();
    }
}
