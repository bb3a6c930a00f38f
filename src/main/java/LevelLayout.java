/*
 * Builds the map of one level from rows stored as encoded strings, which are decoded once when the
 * class loads by passing each through stringToChars and then decodeString. The constructor reads
 * one level's 18 rows of 20 characters and fills a floor grid, a corner grid, an ordered table of
 * turn points with their directions, and the pixel x positions of the entry columns. Callers then
 * query cells with isFloor and isCorner, ask getTurnDirection whether the next turn is due, and
 * use getEntryX for start positions. Turn points and entry columns share one cell-to-pixel
 * mapping, 22 * index + 22.
 */
import com.playray.tools.Tools;

public class LevelLayout {
	
	/**
	 * Entry columns per level, as grid column indices; a level may list several, and the
	 * constructor turns each into a pixel x, so column 3 becomes 22 * 3 + 22 = 88.
	 */
	private static final int[][] entryColumns = {{3},{15},{2},{9},{2,8},{16},{10,16},{2,8,14}};

	/**
	 * Number of turns each level uses; it sizes the turns table, so every turn letter in that
	 * level's rows must map to an index below this count.
	 */
	private static final int[] turnCounts = {4,6,4,6,6,6,6,6};

	/**
	 * Encoded rows, one block per level and 18 strings per block; after decoding, the constructor
	 * reads 20 characters from each row, plus the character after any turn letter.
	 */
	private static final String[][] levelRows = {
			{
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002U\017e")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002U\017e")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002Pe}\b\017]\007h\b\017]\007\t\031\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\b\017]\007h\b\017]\007h\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\017`\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\017`\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P`y\b\017]\007h\b\017]\007\b\037\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\b\017]\007h\b\017]\007h\b\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\017`\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\017`\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne"))
					},{
					decodeString(stringToChars("\005\002P\ne\005\002P\017`\005\002P\ne\b\017P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\017`\005\002P\ne\b\017P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\b\017P\ne")),
					decodeString(stringToChars("\005\002<\026h\b\017]\007h\b\017]\007hj\030P\ne")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\b\017]\007h\b\017P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002=\022h\b\017]\007h\b\017]\007ho\036P\ne")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\b\017]\007h\b\017P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\b\017P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\b\017P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\b\017P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002Pby\b\017]\007hn\030P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\007h\b\017]\007h\b\017P\ne")),
					decodeString(stringToChars("\000\007P\ne\005\002P\007h\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\000\007P\ne\005\002P\007h\005\002P\ne\005\002P\017`")),
					decodeString(stringToChars("\005\002P\ne\005\002P\007h\005\002P\ne\005\002P\017`"))
					},{
					decodeString(stringToChars("\005\002]\007`\000\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007`\000\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002Pg}\b\017]\007\017\031\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\b\017]\007h\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\007U\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\007U\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002U\017e")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002U\017e")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002?\022h\b\017]fs\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne"))
					},{
					decodeString(stringToChars("\000\007P\ne\005\002P\nh\b\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\000\007P\ne\005\002P\nh\b\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\n\n\035\017]\007h\bnL\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\nh\b\017]\007h\b\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P`y\b\017]\007h\b\017]\007h\boJ\ne")),
					decodeString(stringToChars("\005\002P\007h\b\017]\007h\b\017]\007h\b\017]\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002Pa}\b\017]\007h\b\0178\026e\005\002P\ne")),
					decodeString(stringToChars("\005\002P\007h\b\017]\007h\b\017]\007e\005\002U\017e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002]\007e\005\002U\017e")),
					decodeString(stringToChars("\005\002P\ne\005\002U\017e\005\002]\007e\005\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002U\017e\005\002]\007e\005\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002]\007e\005\002P\ne"))
					},{
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\017`\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\017`\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002?\022h\b\017]\007h\b\017]\007h\b\017<\026e")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\b\017]\007h\b\017]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\000\007P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\000\007P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002P\n\017\031\017]\007h\b\017]\007h\b\017=\020e")),
					decodeString(stringToChars("\005\002P\nh\b\017]\007h\b\017]\007h\b\017]\007e")),
					decodeString(stringToChars("\000\007P\nh\b\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\000\007P\nh\b\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\nh\b\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\n\016\035\017]\007h\b\017]\007\r\031\002P\ne")),
					decodeString(stringToChars("\005\002P\nh\b\017]\007h\b\017]\007h\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne"))
					},{
					decodeString(stringToChars("\000\007P\ne\005\002P\ne\005\002P\ne\005\017]\ne")),
					decodeString(stringToChars("\000\007P\ne\005\002P\ne\005\002P\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\neo\036]\007h\boJ\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\b\017]\007h\b\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\b\017P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\b\017P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\b\017P\017`\005\017]\n`\000\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\b\017P\017`\005\017]\n`\000\017]\ne")),
					decodeString(stringToChars("\005\002P\ne\b\017P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005jL\007hn\030P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\017]\007h\b\017P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\017]\ne\005\017]\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005nF\007h\bmJ\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\017]\007h\b\017]\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\002P\ne\005\002P\ne"))
					},{
					decodeString(stringToChars("\000\007P\ne\005\002P\ne\b\017P\ne\005\017]\ne")),
					decodeString(stringToChars("\000\007P\ne\005\002P\ne\b\017P\ne\005\017]\ne")),
					decodeString(stringToChars("\005\002P\n\t\031\017]\007h\b\017]\007h\bmJ\ne")),
					decodeString(stringToChars("\005\002P\nh\b\017]\007h\b\017]\007h\b\017]\ne")),
					decodeString(stringToChars("\005\002P\nh\b\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\nh\b\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\nh\b\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\n\b\035\017]\007h\b\017]\007\017\031\002P\ne")),
					decodeString(stringToChars("\005\002P\nh\b\017]\007h\b\017]\007h\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\n`\000\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\n`\000\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005jL\007h\b\017]\007h\b\017]\007\016\037\002P\ne")),
					decodeString(stringToChars("\005\017]\007h\b\017]\007h\b\017]\007h\b\002P\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\002P\ne\005\002U\017e")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\002P\ne\005\002U\017e")),
					decodeString(stringToChars("\005\017]\ne\005\002P\ne\005\002P\ne\005\002P\ne"))
					},{
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\007h\005\002P\nh\b\002P\ne")),
					decodeString(stringToChars("\005\002?\022h\b\017]\007h\b\017]\007h\b\017<\026e")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\b\017]\007h\b\017]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\n`\000\002P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\n`\000\002P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\005\002P\ne\005\002]\007e")),
					decodeString(stringToChars("\005\002:\026h\b\017]\007h\b\017]\007h\b\017=\020e")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\b\017]\007h\b\017]\007e")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007e\005\002P\ne\005\002P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002;\022h\b\017]\007hm\036P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002]\007h\b\017]\007h\b\017P\ne\005\002P\ne")),
					decodeString(stringToChars("\005\002P\ne\000\007P\ne\b\017P\ne\000\007P\ne")),
					decodeString(stringToChars("\005\002P\ne\000\007P\ne\b\017P\ne\000\007P\ne")),
					decodeString(stringToChars("\005\002P\ne\005\002P\ne\b\017P\ne\005\002P\ne"))
			}
	};

	/**
	 * Taken from the number of row blocks, so valid level indices run from 0 to levelCount - 1;
	 * entryColumns and turnCounts need at least as many entries, because the constructor indexes
	 * them with the same level.
	 */
	public static final int levelCount = levelRows.length;

	/*
	 * First decoding step: a single-character string gets its
	 * character xor-ed with 75 before the main decoding.
	 */
	private static char[] stringToChars(String s) {
		char[] c = s.toCharArray();
		if (c.length < 2){
			c[0] = (char) (c[0] ^ 75);
		}
		return c;
	}

	/**
	 * Applies an xor in place to the array it is given and returns the result as an interned
	 * string, so equal decoded rows share one instance.
	 */
	private static String decodeString(char[] c) {
		int length = c.length;
		for (int i = 0; i < length; i++) {
			// The key depends only on the position modulo 5, so the five keys repeat along the
			// string; for example, index 7 gives 7 % 5 = 2 and uses the third key.
			switch (i % 5) {
				case 0: {
					c[i] = (char) (c[i] ^ '+');
				}
				break;
				case 1: {
					c[i] = (char) (c[i] ^ ',');
				}
				break;
				case 2: {
					c[i] = (char) (c[i] ^ '~');
				}
				break;
				case 3: {
					c[i] = (char) (c[i] ^ '$');
				}
				break;
				default: {
					c[i] = (char) (c[i] ^ 'K');
				}
			}
		}
		return new String(c).intern();
	}

	/**
	 * True where the row character is '.'; indexed [row][column] over 18 by 20 cells.
	 */
	private boolean[][] floor;
	/**
	 * True at the top-left cell of each 2 by 2 block whose four cells are all non-floor and none
	 * of which is '+'.
	 */
	private boolean[][] corners;
	/**
	 * One entry per turn in letter order: grid column, grid row, and the direction digit read
	 * after the letter.
	 */
	private int[][] turns;
	private int turnCount;

	/**
	 * Pixel x positions derived from entryColumns for this level.
	 */
	private int[] entryX;
	
	/*
	 * Builds the layout from the level's rows: '.' marks floor,
	 * 'A'..'Z' mark the turns in order, the digit after the letter is the direction taken there.
	 */
	protected LevelLayout(int level) {

		// Rows come first in every grid, matching the 18 strings per level and the 20 characters
		// read from each.
		floor = new boolean[18][20];
		corners = new boolean[18][20];

		// The level index must be valid for turnCounts, levelRows and entryColumns alike, or this
		// constructor throws when it reads them.
		turnCount = turnCounts[level];
		turns = new int[turnCount][3];

		for (int y = 0; y < 18; y++) {
			for (int x = 0; x < 20; x++) {

				// Rows are scanned top to bottom and left to right, so when the corner test runs,
				// floor values for the row above and the cell to the left are already set.
				char c = levelRows[level][y].charAt(x);
				floor[y][x] = (c == '.');

				// The letter gives the turn's slot, so 'C' fills turns[2]. The letter must not sit
				// in the last column, since the direction digit is read at x + 1. A repeated
				// letter overwrites the earlier position.
				if (c >= 'A' && c <= 'Z') {
					turns[c - 'A'][0] = x;
					turns[c - 'A'][1] = y;
					// Subtracting '0' turns a digit character into its number, so '3' becomes 3; a
					// non-digit character would give some other value.
					turns[c - 'A'][2] = levelRows[level][y].charAt(x+1) - '0';
				}

				// Corners are marked for the cell up and to the left, which is why this reset of
				// the current cell is needed before a later cell can set it.
				corners[y][x] = false;
				// The test needs a cell above and a cell to the left, so row 0 and column 0 never
				// trigger it. Each of the four cells is checked both for not being floor and for
				// not being '+'.
				if (c != '+' && y > 0 && x > 0)
					if (!floor[y][x] && !floor[y-1][x] && !floor[y][x-1] && !floor[y-1][x-1])
						if (levelRows[level][y-1].charAt(x) != '+')
							if (levelRows[level][y].charAt(x-1) != '+')
								if (levelRows[level][y-1].charAt(x-1) != '+')
									corners[y-1][x-1] = true;

			}
		}

		// One pixel position per listed column; level 7, for example, lists {2, 8, 14}, which
		// gives {66, 198, 330}.
		entryX = new int[entryColumns[level].length];
		for (int i = 0; i < entryColumns[level].length; i++)
			entryX[i] = 22 * entryColumns[level][i] + 22;
	}

	/**
	 * Arguments are column then row, the reverse of the array order; x must be in 0..19 and y in
	 * 0..17.
	 */
	protected boolean isFloor(int x, int y) {
		return floor[y][x];
	}

	/**
	 * Same argument order and ranges as isFloor.
	 */
	protected boolean isCorner(int x, int y) {
		return corners[y][x];
	}

	/* 
	 * Returns the direction of the given turn, or -1 if the turn index
	 * equals the turn count or if moving by (xDir, yDir) from the
	 * position brings it closer to the turn.
	 */
	protected int getTurnDirection(int turn, double xPos, double yPos, double xDir, double yDir) {
		
		// Once the caller's turn index reaches turnCount, every turn has been passed, so this
		// returns -1 before it reads past the end of turns.
		if (turn == turnCount)
			return -1;
		
		// Turn cells use the same pixel mapping as entry columns; a turn at column 5, row 2 lies
		// at (132, 66).
		int turnX = 22 * turns[turn][0] + 22;
		int turnY = 22 * turns[turn][1] + 22;

		double distance = Tools.getDistance(xPos, yPos, turnX, turnY);
		// Compares the distance from the current position with the distance after one step of
		// (xDir, yDir). The turn's direction is returned only once that step would no longer
		// reduce the distance.
		double distIfMoved = Tools.getDistance(xPos + xDir, yPos + yDir, turnX, turnY);
		
		// If the step would still shorten the distance, the turn point has not been reached yet.
		if (distIfMoved < distance) {
			return -1;
		}

		return turns[turn][2];
	}

	/**
	 * Wraps the index so that any non-negative i picks an entry; with entryX {66, 198}, i = 3
	 * gives 3 % 2 = 1 and returns 198.
	 */
	protected int getEntryX(int i) {
		return entryX[i % entryX.length];
	}
}
