/**
 * An int holder that never stores its number directly. Each setValue picks a random step from 3 to
 * 17 and a randomly scaled target, then stores base so that the value equals (target − base)/step
 * or (base − target)/step, with the sign of base choosing which. Every write re-randomizes target
 * and step. The field value is written but never read back. setValue, add, addString and getValue
 * are synchronized on the instance, and the other mutators go through them.
 */
public class JitterCounter {
    private long base;
    private int value;
    private long target;
    private long step;

    public JitterCounter() {
        setValueFromString("0");
    }

    public JitterCounter(double n) {
        setValueRounded(n);
    }

    public JitterCounter(int n) {
        setValue(n);
    }

    public JitterCounter(String text) {
        setValueFromString(text);
    }

    public synchronized int setValue(int n) {
        applyJitter(n);

        this.value = n;
        return n;
    }

    /**
     * Rounds half up for non-negative inputs: 2.5 gives 3 and 2.4 gives 2.
     */
    public int setValueRounded(double value) {
        return setValue((int)(value + 0.5));
    }

    public int setValueFromString(String text) {
        return setValue(Integer.parseInt(text));
    }

    public int increment() {
        return addString("1");
    }

    public int decrement() {
        return addString(minusOne);
    }

    public synchronized int addString(String text) {
        return add(Integer.parseInt(text));
    }

    public synchronized int add(int n) {
        // Because the lock is held across the read and the write, concurrent adds cannot lose an
        // update.
        return setValue(computeValue() + n);
    }

    public synchronized int getValue() {
        return computeValue();
    }

    public JitterCounter copy() {
        return new JitterCounter(getValue());
    }

    // Stores the value only as a distance from a randomized target in randomized steps
    private void applyJitter(int n) {
        // The positive form uses target ≈ 8.1e15 scaled by 0.7 to 1.3. Since n·step is at most
        // about 3.7e10 for any int, base stays positive. Example: target 8e15, step 5 and n 7 give
        // base 8e15 − 35, and (target − base)/5 = 7.
        if (Math.random() < 0.5) {
            this.target = jitter(8102663855653048L);
            this.step = randomStep();
            this.base = target - (long)n * step;

            // This form is kept only when MainApplet.flagOnce is false. Otherwise, or on the other
            // half of the coin flip, the negative form below overwrites it.
            if (!MainApplet.flagOnce) return;
        }

        // The negative target is about −1e14. Adding n·step keeps base negative, which is how
        // computeValue tells the two forms apart.
        this.target = jitter(-101164844442918L);
        this.step = randomStep();
        this.base = target + (long)n * step;
    }

    private int computeValue() {
        // base is positive exactly for the positive form, and each branch orders the subtraction
        // so that n comes back.
        if (base > 0) {
            return (int)((target - base) / step);
        } else {
            return (int)((base - target) / step);
        }
    }

    private long jitter(long value) {
        boolean negative = value < 0;
        if (negative) value = -value;

        // Scales the magnitude by a random factor from 0.7 to 1.3, then restores the sign.
        value = (long)(value * (0.7 + Math.random() * 0.6) + 0.5);
        if (negative) value = -value;

        return value;
    }

    private long randomStep() {
        return (long)(3 + Math.random() * 15.0);
    }

    /**
     * Masked operand that decrement passes to addString.
     */
    private static final String minusOne = decode(toChars("Dy"));

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 112);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        char[] chars = s;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 105;
                break;
            case 1:
                chars[i] ^= 72;
                break;
            case 2:
                chars[i] ^= 44;
                break;
            case 3:
                chars[i] ^= 101;
                break;
            default:
                chars[i] ^= 112;
                break;
            }
        }

        return new String(chars).intern();
    }
}
