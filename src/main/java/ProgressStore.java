/*
 * Keeps the player's saved progress: one value per level, four owned-item flags and two counters,
 * held in JitterCounter and RandomFlag objects. It mirrors each group to the client's player data
 * under its own key as a comma-separated string. Either load, which reads and parses all three
 * keys, or reset, which builds fresh defaults without writing, must run before any accessor,
 * because the arrays start null. Level and item changes are written back at once; counters are
 * only written when raiseLevelResult runs.
 */
import java.util.StringTokenizer;

public class ProgressStore
{
    ////////////////////////////////////////////////////////////
    // PUBLICS
    ////////////////////////////////////////////////////////////

    private static final String maxedValue = decodeString(decodeChars("Q"));

    protected ProgressStore(GameContext context)
    {
        this.context = context;
    }

    // Loads progress from the player data
    protected void load()
    {
        boolean t = MainApplet.flagOnce;
        // All three keys are requested together before any of them is read.
        context.client.requestPlayerData(new String[] {levelKey, itemKey, counterKey});
        String value;

        value = context.client.getPlayerData(levelKey);
        StringTokenizer levelTokens = null;
        // A missing key leaves the tokenizer null, so every entry of that group falls back to "0"
        // or false.
        if(value != null)
            levelTokens = new StringTokenizer(value, ",");

        levels = new JitterCounter[LevelLayout.levelCount];
        for(int i = 0; i < LevelLayout.levelCount; ++i)
        {
            // A stored string with fewer than levelCount tokens makes nextToken throw
            // NoSuchElementException.
            levels[i] = new JitterCounter(levelTokens != null ? levelTokens.nextToken() : "0");
            if(t) break;
        }

        value = context.client.getPlayerData(itemKey);
        StringTokenizer itemTokens = null;
        if(value != null)
            itemTokens = new StringTokenizer(value, ",");

        ownedItems = new RandomFlag[4];
        for(int i = 0; i < 4; ++i)
        {
            // parseBoolean gives false for any token other than "true" (case-insensitive).
            ownedItems[i] = new RandomFlag(itemTokens != null ? Boolean.parseBoolean(itemTokens.nextToken()) : false);
            if(t) break;
        }

        value = context.client.getPlayerData(counterKey);
        StringTokenizer counterTokens = null;
        if(value != null)
            counterTokens = new StringTokenizer(value, ",");

        counters = new JitterCounter[2];
        for(int i = 0; i < 2; ++i)
        {
            counters[i] = new JitterCounter(counterTokens != null ? counterTokens.nextToken() : "0");
            if(t) break;
        }
    }

    /**
     * Builds default holders in memory only; nothing is written to player data.
     */
    protected void reset()
    {
        boolean t = MainApplet.flagOnce;
        levels = new JitterCounter[LevelLayout.levelCount];
        for(int i = 0; i < LevelLayout.levelCount; ++i)
        {
            levels[i] = new JitterCounter();
            if(t) break;
        }

        ownedItems = new RandomFlag[4];
        for(int i = 0; i < 4; ++i)
        {
            ownedItems[i] = new RandomFlag();
            if(t) break;
        }

        counters = new JitterCounter[2];
        for(int i = 0; i < 2; ++i)
        {
            counters[i] = new JitterCounter();
            if(t) break;
        }
    }

    // Returns true if the level has been won
    public boolean isWon(int i)
    {
        // Any stored value of 1 or more counts as won.
        return levels[i].getValue() >= 1;
    }

    // Returns whether a level is maxed out
    public boolean isMaxed(int i)
    {
        return levels[i].getValue() >= Integer.parseInt(maxedValue);
    }

    // Sets level
    public void raiseLevelResult(int level, int value)
    {
        // Results only ever rise. For example, a stored 2 with a new 1 leaves the level unchanged
        // and skips the level save, but the counters are still saved.
        if(value > levels[level].getValue())
        {
            levels[level].setValue(value);
            saveLevels();
        }
        saveCounters();
    }

    // Checks if the player owns the store item
    public boolean ownsItem(int i)
    {
        return ownedItems[i].isFlagged();
    }

    // Adds the store item to the player's stock
    public void addItem(int i)
    {
        // Adding an item the player already owns causes no write.
        if(!ownedItems[i].isFlagged())
        {
            ownedItems[i].setFlag(true);
            saveItems();
        }
    }

    // Advances and returns the counter of a category
    public int advanceCounter(int i)
    {
        // The new value is not saved here; it is persisted on the next raiseLevelResult.
        return counters[i].increment();
    }

    // Takes the store item from the stock
    public void useItem(int i)
    {
        // Using an item the player does not own causes no write.
        if(ownedItems[i].isFlagged())
        {
            ownedItems[i].setFlag(false);
            saveItems();
        }
    }

    ////////////////////////////////////////////////////////////
    // PRIVATES
    ////////////////////////////////////////////////////////////

    private GameContext context;

    private JitterCounter[] levels;
    private RandomFlag[] ownedItems;
    private JitterCounter[] counters;

    // Constants
    private static final String counterKey = decodeString(decodeChars("i\002\030-\036y"));
    private static final String itemKey = decodeString(decodeChars("c\031\b.\031"));
    private static final String levelKey = decodeString(decodeChars("f\b\033&\006y"));

    // Saves current state
    private void saveLevels()
    {
        boolean t = MainApplet.flagOnce;
        // Written as values joined by commas with no trailing comma; for example, levels 1, 0, 3
        // become "1,0,3".
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < LevelLayout.levelCount; ++i)
        {
            buf.append(levels[i].getValue());
            if(t) return;
            if (i != LevelLayout.levelCount - 1) {
                buf.append(',');
            }
            if(t) break;
        }
        context.client.setPlayerData(levelKey, buf.toString());
    }

    // Saves current state
    private void saveItems()
    {
        boolean t = MainApplet.flagOnce;
        // Flags are written as "true" or "false", for example "true,false,false,true", which load
        // reads back with parseBoolean.
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < 4; ++i)
        {
            buf.append(ownedItems[i].isFlagged());
            if (t) return;
            if (i != 3) {
                buf.append(',');
            }
            if (t) break;
        }
        context.client.setPlayerData(itemKey, buf.toString());
    }

    // Saves current state
    private void saveCounters()
    {
        boolean t = MainApplet.flagOnce;
        // Written as two comma-joined values, such as "4,7".
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < 2; ++i)
        {
            buf.append(counters[i].getValue());
            if(t) return;
            if ( i != 1) {
                buf.append(',');
            }
            if(t) break;
        }

        context.client.setPlayerData(counterKey, buf.toString());
    }

    private static char[] decodeChars(String input)
    {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            // A one-character input is XORed with 0x6a here, before the position key pass.
            array[0] ^= 0x6a;
        }
        return array;
    }

    // Decodes an obfuscated string constant with a repeating XOR key
    private static String decodeString(char[] array)
    {
        int len = array.length;
        char[] decoded = array;
        // Each char is XORed in place with a key that repeats every five positions.
        for (int i = 0; len > i; ++i) {
            char next;
            switch (i % 5) {
                case 0: next = 10; break;
                case 1: next = 109; break;
                case 2: next = 109; break;
                case 3: next = 67; break;
                default: next = 106;
            }
            decoded[i] = (char)(array[i] ^ next);
        }
        return new String(decoded).intern();
    }
}
