/*
 * Holds a fixed four-row table of ten JitterCounter values each. Rows are keyed by the numbers 1
 * to 4 and built in the constructor from strings decoded when the class loads. Rows 1 and 2 give
 * all ten values, while rows 3 and 4 use a shorter form. getValue reads a single cell by row and
 * column index.
 */
import java.util.Hashtable;

public class Registry
{
	private Hashtable<Integer, JitterCounter[]> entries = new Hashtable<Integer, JitterCounter[]>();

	/**
	 * Twenty-four entries; several fill more than one cell, and entry 23 is the default for short
	 * rows.
	 */
	private static final String[] encodedStrings = new String[] {
		xorToString(xorChars(")K")), xorToString(xorChars("/M|")),
		xorToString(xorChars("-N")), xorToString(xorChars("q")),
		xorToString(xorChars("/L")), xorToString(xorChars("\u007f")),
		xorToString(xorChars("/J|")), xorToString(xorChars("*K")),
		xorToString(xorChars("-K")), xorToString(xorChars("~")), 
		xorToString(xorChars(",J")), xorToString(xorChars("/O|")),
		xorToString(xorChars("(N")), xorToString(xorChars("/N|")), 
		xorToString(xorChars(",F")), xorToString(xorChars("/K|")), 
		xorToString(xorChars("*N")), xorToString(xorChars(",N")), 
		xorToString(xorChars("+N")), xorToString(xorChars(",K")), 
		xorToString(xorChars("&N")), xorToString(xorChars("/L|")), 
		xorToString(xorChars("/N")), xorToString(xorChars("3O"))};

	protected Registry()
	{
		// Arguments map in order to columns 0 through 9.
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

	/**
	 * A row outside 1 to 4 gets null from the table and throws NullPointerException, and a type
	 * outside 0 to 9 throws ArrayIndexOutOfBoundsException.
	 */
	public int getValue(int row, int type)
	{
		return entries.get(row)[type].getValue();
	}

	private void addRow(int row, String v1, String v2, String v3,
			String v4, String v5, String v6, String v7, String v8, String v9,
			String v10)
	{
		JitterCounter[] values = new JitterCounter[10];
		values[0] = new JitterCounter(v1);
		values[1] = new JitterCounter(v2);
		values[2] = new JitterCounter(v3);
		values[3] = new JitterCounter(v4);
		values[4] = new JitterCounter(v5);
		values[5] = new JitterCounter(v6);
		values[6] = new JitterCounter(v7);
		values[7] = new JitterCounter(v8);
		values[8] = new JitterCounter(v9);
		values[9] = new JitterCounter(v10);
		entries.put(row, values);
	}

	// The first five slots share one default value; only the last five are given.
	private void addShortRow(int row, String v6, String v7, String v8,
			String v9, String v10)
	{
		JitterCounter[] values = new JitterCounter[10];
		// Each slot gets its own JitterCounter even though all five come from the same string.
		values[0] = new JitterCounter(encodedStrings[23]);
		values[1] = new JitterCounter(encodedStrings[23]);
		values[2] = new JitterCounter(encodedStrings[23]);
		values[3] = new JitterCounter(encodedStrings[23]);
		values[4] = new JitterCounter(encodedStrings[23]);
		values[5] = new JitterCounter(v6);
		values[6] = new JitterCounter(v7);
		values[7] = new JitterCounter(v8);
		values[8] = new JitterCounter(v9);
		values[9] = new JitterCounter(v10);
		entries.put(row, values);
	}

	private static char[] xorChars(String s)
	{
		char[] chars = s.toCharArray();
		// A single-character string gets an extra XOR with 87 on its only character before the
		// shared key is applied.
		if (chars.length < 2)
			chars[0] ^= 87;
		return chars;
	}

	// Decodes the characters with a repeating five-value XOR key.
	private static String xorToString(char[] chars)
	{
		// Works in place on the array from xorChars, and the interned result lets equal values
		// share one String.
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
