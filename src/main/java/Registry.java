import java.util.Hashtable;

public class Registry
{
	private Hashtable<Integer, IntValue[]> entries = new Hashtable<Integer, IntValue[]>();

	private static final String[] encodedStrings = new String[] {
		xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")), 
		xorToString(xorChars("")), xorToString(xorChars("")),
		xorToString(xorChars("")), xorToString(xorChars("")), 
		xorToString(xorChars("")), xorToString(xorChars("")), 
		xorToString(xorChars("")), xorToString(xorChars("")), 
		xorToString(xorChars("")), xorToString(xorChars("")), 
		xorToString(xorChars("")), xorToString(xorChars("")), 
		xorToString(xorChars("")), xorToString(xorChars(""))};

	protected Registry()
	{
		addRow(1, encodedStrings[2], encodedStrings[16], encodedStrings[12],
				encodedStrings[8], encodedStrings[19], encodedStrings[20],
				encodedStrings[21], encodedStrings[6], encodedStrings[15],
				encodedStrings[11]);
		addRow(2, encodedStrings[5], encodedStrings[3], encodedStrings[4],
				encodedStrings[9], encodedStrings[22], encodedStrings[22],
				encodedStrings[10], encodedStrings[14], encodedStrings[2],
				encodedStrings[16]);
		addShortRow(3, encodedStrings[20], encodedStrings[13],
				encodedStrings[1], encodedStrings[15], encodedStrings[15]);
		addShortRow(4, encodedStrings[17], encodedStrings[7],
				encodedStrings[18], encodedStrings[18], encodedStrings[0]);
	}

	public int getValue(int parIndex, int idx)
	{
		return entries.get(parIndex)[idx].getValue();
	}

	private void addRow(int parIndex, String v1, String v2, String v3,
			String v4, String v5, String v6, String v7, String v8, String v9,
			String v10)
	{
		IntValue[] vec = new IntValue[10];
		vec[0] = new IntValue(v1);
		vec[1] = new IntValue(v2);
		vec[2] = new IntValue(v3);
		vec[3] = new IntValue(v4);
		vec[4] = new IntValue(v5);
		vec[5] = new IntValue(v6);
		vec[6] = new IntValue(v7);
		vec[7] = new IntValue(v8);
		vec[8] = new IntValue(v9);
		vec[9] = new IntValue(v10);
		entries.put(parIndex, vec);
	}

	// The first five slots share one default value; only the last five are given.
	private void addShortRow(int parIndex, String v6, String v7, String v8,
			String v9, String v10)
	{
		IntValue[] vec = new IntValue[10];
		vec[0] = new IntValue(encodedStrings[23]);
		vec[1] = new IntValue(encodedStrings[23]);
		vec[2] = new IntValue(encodedStrings[23]);
		vec[3] = new IntValue(encodedStrings[23]);
		vec[4] = new IntValue(encodedStrings[23]);
		vec[5] = new IntValue(v6);
		vec[6] = new IntValue(v7);
		vec[7] = new IntValue(v8);
		vec[8] = new IntValue(v9);
		vec[9] = new IntValue(v10);
		entries.put(parIndex, vec);
	}

	private static char[] xorChars(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 87;
		return chars;
	}

	// Decodes the characters with a repeating five-value XOR key.
	private static String xorToString(char[] chars)
	{
		char[] temp = chars;
		for (int i = 0, length = temp.length; i < length; i++)
			temp[i] ^= ( 
					(i % 5) == 0 ? 30 : 
					(i % 5) == 1 ? 126 : 
					(i % 5) == 2 ? 76 : 
					(i % 5) == 3 ? 20 : 87 );
		return new String(temp).intern();
	}
}
