/**
 * Counts active sparks and kills. When endSpark brings the spark count to zero or below, the
 * current kill count goes to GameView.awardBadges along with a fixed key and 2.
 */
public class Tally {
	
	private GameView view;
	private JitterCounter sparkCount;
	private JitterCounter killCount;
	private final static String encodedString = xorToString(toXorChars("Y\033y1\002u\000q/\005Y"));
	
	
	public Tally(GameView view) {
		this.view = view;
		sparkCount = new JitterCounter();
		killCount = new JitterCounter();
	}
	
	
	protected void addSpark() {
		sparkCount.increment();
	}
	
	
	protected void endSpark() {
		// The award fires each time the count drops to zero or below. killCount is never reset in
		// this class, so later awards see the running total.
		if (sparkCount.decrement() <= 0) {
			view.awardBadges(encodedString,
					killCount.getValue(), 2);
		}
	}
	
	
	protected void addKill() {
		killCount.increment();
	}
	
	
	private static char[] toXorChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length < 2) cs[0] ^= 0x69;
		return cs;
	}
	
	
	// Decodes a string XOR-ed with a rotating five-value key
	private static String xorToString(char[] cs) {
		char c;
		
		for (int i = 0, n = cs.length; i < n; i++) {
			c = cs[i];
			switch (i % 5) {
				case 0:
					cs[i] = (char)(c ^ 42);
					break;
		
				case 1:
					cs[i] = (char)(c ^ 107);
					break;
		
				case 2:
					cs[i] = (char)(c ^ 24);
					break;
		
				case 3:
					cs[i] = (char)(c ^ 67);
					break;
		
				case 4:
					cs[i] = (char)(c ^ 105);
					break;
			}
		}
		 return new String(cs).intern();
	}
}
