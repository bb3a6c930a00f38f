import java.util.StringTokenizer;

public class ProgressStore
{
    ////////////////////////////////////////////////////////////
    // PUBLICS
    ////////////////////////////////////////////////////////////

    private static final String limitKey = decodeString(decodeChars("Q"));

    protected ProgressStore(GameContext g)
    {
        game = g;
    }

    // Loads progress from the player data
    protected void load()
    {
        boolean t = MainApplet.flagOnce;
        game.client.requestPlayerData(new String[] {levelKey, flagKey, costKey});
        String value;

        value = game.client.getPlayerData(levelKey);
        StringTokenizer st = null;
        if(value != null)
            st = new StringTokenizer(value, ",");

        levels = new JitterCounter[LevelLayout.levelCount];
        for(int i = 0; i < LevelLayout.levelCount; ++i)
        {
            levels[i] = new JitterCounter(st != null ? st.nextToken() : "0");
            if(t) break;
        }

        value = game.client.getPlayerData(flagKey);
        StringTokenizer st2 = null;
        if(value != null)
            st2 = new StringTokenizer(value, ",");

        flags = new RandomFlag[4];
        for(int i = 0; i < 4; ++i)
        {
            flags[i] = new RandomFlag(st2 != null ? Boolean.parseBoolean(st2.nextToken()) : false);
            if(t) break;
        }

        value = game.client.getPlayerData(costKey);
        StringTokenizer st3 = null;
        if(value != null)
            st3 = new StringTokenizer(value, ",");

        costs = new JitterCounter[2];
        for(int i = 0; i < 2; ++i)
        {
            costs[i] = new JitterCounter(st3 != null ? st3.nextToken() : "0");
            if(t) break;
        }
    }

    protected void reset()
    {
        boolean t = MainApplet.flagOnce;
        levels = new JitterCounter[LevelLayout.levelCount];
        for(int i = 0; i < LevelLayout.levelCount; ++i)
        {
            levels[i] = new JitterCounter();
            if(t) break;
        }

        flags = new RandomFlag[4];
        for(int i = 0; i < 4; ++i)
        {
            flags[i] = new RandomFlag();
            if(t) break;
        }

        costs = new JitterCounter[2];
        for(int i = 0; i < 2; ++i)
        {
            costs[i] = new JitterCounter();
            if(t) break;
        }
    }

    // Returns true if the level is open for access
    public boolean isOwned(int i)
    {
        return levels[i].getValue() >= 1;
    }

    // Returns whether a level is maxed out
    public boolean isMaxed(int i)
    {
        return levels[i].getValue() >= Integer.parseInt(limitKey);
    }

    // Sets level
    public void upgrade(int i, int v)
    {
        if(v > levels[i].getValue())
        {
            levels[i].setValue(v);
            saveLevels();
        }
        saveCosts();
    }

    // Checks if a option is enabled
    public boolean isEnabled(int i)
    {
        return flags[i].isFlagged();
    }

    // Enables an option
    public void enable(int i)
    {
        if(!flags[i].isFlagged())
        {
            flags[i].setFlag(true);
            saveFlags();
        }
    }

    // Advances and returns the counter of a category
    public int getLevel(int i)
    {
        int c = costs[i].increment();
        return c;
    }

    // Disables an option
    public void disable(int i)
    {
        if(flags[i].isFlagged())
        {
            flags[i].setFlag(false);
            saveFlags();
        }
    }

    ////////////////////////////////////////////////////////////
    // PRIVATES
    ////////////////////////////////////////////////////////////

    private GameContext game;

    private JitterCounter[] levels;
    private RandomFlag[] flags;
    private JitterCounter[] costs;

    // Constants
    private static final String costKey = decodeString(decodeChars("i\002\030-\036y"));
    private static final String flagKey = decodeString(decodeChars("c\031\b.\031"));
    private static final String levelKey = decodeString(decodeChars("f\b\033&\006y"));

    // Saves current state
    private void saveLevels()
    {
        boolean t = MainApplet.flagOnce;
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
        game.client.setPlayerData(levelKey, buf.toString());
    }

    // Saves current state
    private void saveFlags()
    {
        boolean t = MainApplet.flagOnce;
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < 4; ++i)
        {
            buf.append(flags[i].isFlagged());
            if (t) return;
            if (i != 3) {
                buf.append(',');
            }
            if (t) break;
        }
        game.client.setPlayerData(flagKey, buf.toString());
    }

    // Saves current state
    private void saveCosts()
    {
        boolean t = MainApplet.flagOnce;
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < 2; ++i)
        {
            buf.append(costs[i].getValue());
            if(t) return;
            if ( i != 1) {
                buf.append(',');
            }
            if(t) break;
        }

        game.client.setPlayerData(costKey, buf.toString());
    }

    private static char[] decodeChars(String input)
    {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            array[0] ^= 0x6a;
        }
        return array;
    }

    // Decodes an obfuscated string constant with a repeating XOR key
    private static String decodeString(char[] array)
    {
        int len = array.length;
        char[] decoded = array;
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
