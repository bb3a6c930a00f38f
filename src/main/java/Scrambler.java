// Keeps a string in memory with its characters reordered and shifted by random offsets
public class Scrambler {
	private String scrambled;
	private JitterCounter shiftA;
	private JitterCounter shiftB;

	public Scrambler(String input) {
		boolean bypass = MainApplet.flagOnce;
		int a = 3 + (int) (Math.random() * 3.0D);
		int b = 5 + (int) (Math.random() * 11.0D);
		int len = input.length();
		StringBuffer buffer = new StringBuffer(len);
		int idx = 1;
		for (;;) {
			if (idx < len) {
				buffer.append((char) (input.charAt(idx) + a));
				idx += 2;
				if (bypass) break;
				continue;
				}
			idx = 0;
			break;
			}
		while (idx < len) {
			buffer.append((char) (input.charAt(idx) + b));
			idx += 2;
			if (bypass) return;
			if (bypass) break;
			}
		scrambled = buffer.toString();
		shiftA = new JitterCounter(a);
		shiftB = new JitterCounter(b);
	}

	public String unscramble() {
		boolean bypass = MainApplet.flagOnce;
		int a = shiftA.getValue();
		int b = shiftB.getValue();
		int len = scrambled.length();
		StringBuffer buffer = new StringBuffer(len);
		int idx1 = len / 2;
		int idx2 = 0;
		int i = 0;
		while (i < len) {
			if (i % 2 == 0) {
				buffer.append((char) (scrambled.charAt(idx1) - b));
				idx1++;
				if (bypass) {
					  buffer.append((char) (scrambled.charAt(idx2) - a));
					  idx2++;
					}
				}
			else {
				buffer.append((char) (scrambled.charAt(idx2) - a));
				idx2++;
			}
			i++;
			if (bypass) break;
			}
		return buffer.toString();
	}
}
