import java.util.StringTokenizer;

public class FlagSettings
{
	public boolean showGrid = true;

	public boolean showHints = true;

	public boolean autoSave = true;

	public boolean fullscreen = true;

	public boolean sfxEnabled = true;

	public boolean debugMode = false;

	public boolean tutorialDone = true;

	public boolean hardMode = true;

	public boolean cheatsEnabled = false;

	public boolean extraLives;

	public boolean hasWon;

	public boolean hasLost;

	public boolean paused;

	public boolean dirty;

	public boolean lowDetail = false;

	private String lastSaved;

	private static final String header = decodeString(toXorChars("\004-"));

	protected FlagSettings()
	{
		dirty = false;
		paused = false;
		hasLost = false;
		hasWon = false;
		extraLives = false;
	}

	protected void load(String saveData)
	{
		lastSaved = saveData;

		try
		{
			// Version number precedes ':'
			int colon = saveData.indexOf(':');
			int version = Integer.parseInt(saveData.substring(0, colon));
			if (version != 1)
			{
				return; // unknown version, bail
			}

			StringTokenizer tokens = new StringTokenizer(saveData.substring(colon + 1), ",");

			showGrid = stringToBool(tokens.nextToken());
			showHints = stringToBool(tokens.nextToken());
			autoSave = stringToBool(tokens.nextToken());
			fullscreen = stringToBool(tokens.nextToken());
			sfxEnabled = stringToBool(tokens.nextToken());
			debugMode = stringToBool(tokens.nextToken());
			tutorialDone = stringToBool(tokens.nextToken());
			hardMode = stringToBool(tokens.nextToken());
			cheatsEnabled = stringToBool(tokens.nextToken());
			extraLives = stringToBool(tokens.nextToken());
			hasWon = stringToBool(tokens.nextToken());
			hasLost = stringToBool(tokens.nextToken());
			paused = stringToBool(tokens.nextToken());
			dirty = stringToBool(tokens.nextToken());
			lowDetail = stringToBool(tokens.nextToken());
		} catch (Exception e)
		{
			// Malformed data is ignored
		}
	}

	protected String serializeIfChanged()
	{
		// Returns null when nothing changed since the last save
		String data = serialize();

		if (data.equals(lastSaved))
		{
			return null;
		}

		lastSaved = data;

		return lastSaved;
	}

	private String serialize()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(header);

		String comma = ",";

		sb.append(boolToString(showGrid)).append(comma);
		sb.append(boolToString(showHints)).append(comma);
		sb.append(boolToString(autoSave)).append(comma);
		sb.append(boolToString(fullscreen)).append(comma);
		sb.append(boolToString(sfxEnabled)).append(comma);
		sb.append(boolToString(debugMode)).append(comma);
		sb.append(boolToString(tutorialDone)).append(comma);
		sb.append(boolToString(hardMode)).append(comma);
		sb.append(boolToString(cheatsEnabled)).append(comma);
		sb.append(boolToString(extraLives)).append(comma);
		sb.append(boolToString(hasWon)).append(comma);
		sb.append(boolToString(hasLost)).append(comma);
		sb.append(boolToString(paused)).append(comma);
		sb.append(boolToString(dirty)).append(comma);
		sb.append(boolToString(lowDetail));

		return sb.toString();
	}

	private static String boolToString(boolean b)
	{
		return (b ? "1" : "0");
	}

	private static boolean stringToBool(String s)
	{
		return s.equals("1");
	}

	private static char[] toXorChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length < 2)
		{
			x[0] = (char) (x[0] ^ 4);
		}
		return x;
	}

	private static String decodeString(char[] character)
	{
		for (int i = 0, len = character.length; i < len; ++i)
		{
			character[i] ^= (i % 5) == 0 ? 53 : (i % 5) == 1 ? 23 : (i % 5) == 2 ? 91
					: (i % 5) == 3 ? 20 : 4;
		}
		return new String(character).intern();
	}
}
