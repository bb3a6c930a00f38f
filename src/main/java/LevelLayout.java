import com.playray.tools.Tools;

public class LevelLayout {
	
	private static final int[][] pathTiles = {};

	private static final int[] markerCounts = {};

	private static final String[][] levelRows = {
			{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
					},{
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars("")),
					decodeString(stringToChars(""))
			}
	};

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

	private static String decodeString(char[] c) {
		int length = c.length;
		for (int i = 0; i < length; i++) {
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

	private boolean[][] floor;
	private boolean[][] corners;
	private int[][] markers;
	private int markerCount;

	private int[] pathPixels;
	
	/*
	 * Builds the layout from the level's rows: '.' marks floor,
	 * 'A'..'Z' mark markers whose value is the digit after the letter.
	 */
	protected LevelLayout(int level) {

		floor = new boolean[18][20];
		corners = new boolean[18][20];

		markerCount = markerCounts[level];
		markers = new int[markerCount][3];

		for (int y = 0; y < 18; y++) {
			for (int x = 0; x < 20; x++) {

				char c = levelRows[level][y].charAt(x);
				floor[y][x] = (c == '.');

				if (c >= 'A' && c <= 'Z') {
					markers[c - 'A'][0] = x;
					markers[c - 'A'][1] = y;
					markers[c - 'A'][2] = levelRows[level][y].charAt(x+1) - '0';
				}

				corners[y][x] = false;
				if (c != '+' && y > 0 && x > 0)
					if (!floor[y][x] && !floor[y-1][x] && !floor[y][x-1] && !floor[y-1][x-1])
						if (levelRows[level][y-1].charAt(x) != '+')
							if (levelRows[level][y].charAt(x-1) != '+')
								if (levelRows[level][y-1].charAt(x-1) != '+')
									corners[y-1][x-1] = true;

			}
		}

		pathPixels = new int[pathTiles[level].length];
		for (int i = 0; i < pathTiles[level].length; i++)
			pathPixels[i] = 22 * pathTiles[level][i] + 22;
	}

	protected boolean isFloor(int x, int y) {
		return floor[y][x];
	}

	protected boolean isCorner(int x, int y) {
		return corners[y][x];
	}

	/* 
	 * Returns the value of the given marker, or -1 if the marker index
	 * equals the marker count or if moving by (xDir, yDir) from the
	 * position brings it closer to the marker.
	 */
	protected int getMarkerValue(int marker, double xPos, double yPos, double xDir, double yDir) {
		
		if (marker == markerCount)
			return -1;
		
		int markerXPixelPos = 22 * markers[marker][0] + 22;
		int markerYPixelPos = 22 * markers[marker][1] + 22;

		double distance = Tools.getDistance(xPos, yPos, markerXPixelPos, markerYPixelPos);
		double distIfMoved = Tools.getDistance(xPos + xDir, yPos + yDir, markerXPixelPos, markerYPixelPos);
		
		if (distIfMoved < distance) {
			return -1;
		}

		return markers[marker][2];
	}

	protected int getPathPixel(int i) {
		return pathPixels[i % pathPixels.length];
	}
}
