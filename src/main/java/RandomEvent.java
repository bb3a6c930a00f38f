/**
 * A persistent effect that starts a band at y 420 and moves it each tick by a masked step parsed
 * from text. It ends once y falls below −10. Each tick adds storm sparkles at a random x near the
 * band, plus a sparkle band carrying a damage value. The damage is one twentieth of the given
 * power, at least 1. With 30% chance a tick also plays one of three sounds.
 */
public class RandomEvent extends BaseController {
    private JitterCounter bandY;
    private JitterCounter damage;

    public RandomEvent(GameContext context, GameView view, Stage stage, JitterCounter power) {
        super(context, view, stage);

        bandY = new JitterCounter(420);

        int amount = 1;
        if (power != null) {
            // Integer division: power 50 gives 2, and power 19 gives 0, which is raised to 1. A
            // null power also gives 1.
            amount = Math.max(power.getValue() / 20, 1);
        }
        damage = new JitterCounter(amount);

        // In debug mode each construction raises TargetEffect.skipFlag. tick here and in
        // FadeEffect reads that flag to decide branches.
        if (GameContext.debugMode) {
            TargetEffect.skipFlag++;
        }
    }

    public boolean isPersistent() {
        return true;
    }

    public boolean tick() {
        final boolean live = TargetEffect.skipFlag == 0;

        int y = this.bandY.addString(strings[2]);
        if (y < -10) return false;

        // Sparkles land at a random x from 0 to 454 and at a y from 20 above to 19 below the band.
        stage.addStormSparkles(35, (int)(Math.random() * 455), y + (int)(Math.random() * 40) - 20, 40.0);
        stage.addSparkleBand(9, y, 20.0, damage.getValue());

        // A roll below 0.4 picks the first sound, 0.4 to 0.8 the second, and the rest the third,
        // so the chances per tick are 12%, 12% and 6%. When TargetEffect.skipFlag is nonzero the
        // branches fall through, and two sounds can play in one tick.
        if (Math.random() < 0.3) {
            double roll = Math.random();
            if (roll < 0.4) {
                view.playSound(strings[1]);
                if (live) return true;
            }

            if (roll >= 0.4 && roll < 0.8) {
                view.playSound(strings[0]);
                if (live) return true;
            }

            view.playSound(strings[3]);
        }

        return true;
    }

    private static final String[] strings = {
            decode(toChars("i\bZtx+")), decode(toChars("i\bZtx(")), decode(toChars("7M")), decode(toChars("i\bZtx)"))};

    /**
     * Only single-character input is XORed here before decode runs.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 21);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        char[] chars = s;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 26;
                break;
            case 1:
                chars[i] ^= 124;
                break;
            case 2:
                chars[i] ^= 53;
                break;
            case 3:
                chars[i] ^= 6;
                break;
            default:
                chars[i] ^= 21;
                break;
            }
        }

        return new String(chars).intern();
    }
}
