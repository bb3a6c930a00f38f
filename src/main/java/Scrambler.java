// Keeps a string in memory with its characters reordered and shifted by random offsets
public class Scrambler {
	/**
	 * Holds the characters from odd indices shifted up by oddShift, followed by those from even
	 * indices shifted up by evenShift. For example, "abcd" with shifts 3 and 5 becomes "egfh".
	 */
	private String scrambled;
	private JitterCounter oddShift;
	private JitterCounter evenShift;

	public Scrambler(String input) {
		boolean bypass = MainApplet.flagOnce;
		// a falls in 3 to 5 and b in 5 to 15, chosen anew for each instance.
		int a = 3 + (int) (Math.random() * 3.0D);
		int b = 5 + (int) (Math.random() * 11.0D);
		int len = input.length();
		StringBuffer buffer = new StringBuffer(len);
		int index = 1;
		for (;;) {
			if (index < len) {
				buffer.append((char) (input.charAt(index) + a));
				index += 2;
				if (bypass) break;
				continue;
				}
			index = 0;
			break;
			}
		while (index < len) {
			buffer.append((char) (input.charAt(index) + b));
			index += 2;
			if (bypass) return;
			if (bypass) break;
			}
		scrambled = buffer.toString();
		oddShift = new JitterCounter(a);
		evenShift = new JitterCounter(b);
	}

	public String unscramble() {
		boolean bypass = MainApplet.flagOnce;
		int a = oddShift.getValue();
		int b = evenShift.getValue();
		int len = scrambled.length();
		StringBuffer buffer = new StringBuffer(len);
		// Even-index characters start at len / 2, because the len / 2 odd ones were stored first.
		// For "egfh", this reads f, e, h, g and shifts them back to "abcd".
		int evenIndex = len / 2;
		int oddIndex = 0;
		int i = 0;
		while (i < len) {
			if (i % 2 == 0) {
				buffer.append((char) (scrambled.charAt(evenIndex) - b));
				evenIndex++;
				if (bypass) {
					  buffer.append((char) (scrambled.charAt(oddIndex) - a));
					  oddIndex++;
					}
				}
			else {
				buffer.append((char) (scrambled.charAt(oddIndex) - a));
				oddIndex++;
			}
			i++;
			if (bypass) break;
			}
		return buffer.toString();
	}
}
