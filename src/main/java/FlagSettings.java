/*
 * Holds boolean display, sound and game-outcome flags, and converts them to and from a
 * comma-separated save string. load reads a number before ':' and, only when it is 1, assigns the
 * fifteen flags from "1"/"0" tokens in a fixed order. serialize writes the same fifteen flags in
 * the same order after a header string, so the field order in both methods must stay matched.
 * serializeIfChanged compares the new string with the last one loaded or returned, so callers
 * write storage only when it gives a non-null result.
 */
import java.util.StringTokenizer;

public class FlagSettings
{
	public boolean showGrid = true;

	public boolean showHints = true;

	public boolean musicEnabled = true;

	public boolean extraEffects = true;

	public boolean sfxEnabled = true;

	public boolean skipPurchaseConfirm = false;

	public boolean glowEffects = true;

	public boolean showHealthBars = true;

	public boolean cheatsEnabled = false;

	public boolean extraLives;

	public boolean hasWon;

	public boolean hasLost;

	public boolean autoPause;

	public boolean dirty;

	public boolean lowDetail = false;

	private String lastSaved;

	private static final String header = decodeString(toXorChars("\004-"));

	/**
	 * Sets the five flags that have no field initializer; the other ten keep their declared
	 * defaults.
	 */
	protected FlagSettings()
	{
		dirty = false;
		autoPause = false;
		hasLost = false;
		hasWon = false;
		extraLives = false;
	}

	protected void load(String saveData)
	{
		// Recorded before parsing, so serializeIfChanged compares against exactly the loaded text
		// even when parsing stops early or the version is rejected.
		lastSaved = saveData;

		try
		{
			// Version number precedes ':'
			int colon = saveData.indexOf(':');
			// A missing colon makes indexOf return -1, and substring then throws; the catch below
			// absorbs this and every flag keeps its previous value.
			int version = Integer.parseInt(saveData.substring(0, colon));
			if (version != 1)
			{
				return; // unknown version, bail
			}

			StringTokenizer tokens = new StringTokenizer(saveData.substring(colon + 1), ",");

			// With fewer than fifteen tokens, nextToken throws partway, so flags read before the
			// failure keep their new values and the rest keep their old ones.
			showGrid = stringToBool(tokens.nextToken());
			showHints = stringToBool(tokens.nextToken());
			musicEnabled = stringToBool(tokens.nextToken());
			extraEffects = stringToBool(tokens.nextToken());
			sfxEnabled = stringToBool(tokens.nextToken());
			skipPurchaseConfirm = stringToBool(tokens.nextToken());
			glowEffects = stringToBool(tokens.nextToken());
			showHealthBars = stringToBool(tokens.nextToken());
			cheatsEnabled = stringToBool(tokens.nextToken());
			extraLives = stringToBool(tokens.nextToken());
			hasWon = stringToBool(tokens.nextToken());
			hasLost = stringToBool(tokens.nextToken());
			autoPause = stringToBool(tokens.nextToken());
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

		// Example: two calls with no flag change in between return the full string first and then
		// null.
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
		sb.append(boolToString(musicEnabled)).append(comma);
		sb.append(boolToString(extraEffects)).append(comma);
		sb.append(boolToString(sfxEnabled)).append(comma);
		sb.append(boolToString(skipPurchaseConfirm)).append(comma);
		sb.append(boolToString(glowEffects)).append(comma);
		sb.append(boolToString(showHealthBars)).append(comma);
		sb.append(boolToString(cheatsEnabled)).append(comma);
		sb.append(boolToString(extraLives)).append(comma);
		sb.append(boolToString(hasWon)).append(comma);
		sb.append(boolToString(hasLost)).append(comma);
		sb.append(boolToString(autoPause)).append(comma);
		sb.append(boolToString(dirty)).append(comma);
		sb.append(boolToString(lowDetail));

		return sb.toString();
	}

	private static String boolToString(boolean b)
	{
		return (b ? "1" : "0");
	}

	/**
	 * Any token other than exactly "1", such as "true" or "yes", reads as false.
	 */
	private static boolean stringToBool(String s)
	{
		return s.equals("1");
	}

	/**
	 * Only a single-character input is XORed here before decodeString; longer inputs are left
	 * unchanged.
	 */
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
