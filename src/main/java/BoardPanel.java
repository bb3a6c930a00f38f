/*
 * Builds the level-selection board: a panel sized from the context, with a background image from
 * the context's image store and two children, a score board at (44, 7) and a level map at (20,
 * 240). The level map is constructed with this board as its owner. selectLevel sends a level to
 * the score board and startLevel hands a level to the lobby. startAnimations and stopAnimations
 * start or stop both children together.
 */
import com.playray.client.SPanel;

import java.awt.Color;

public class BoardPanel extends SPanel
{
    ////////////////////////////////////////////////////////////
    // PUBLICS
    ////////////////////////////////////////////////////////////

    // Accessible colors for use throughout the game
    protected static final Color textColor = Color.WHITE;
    protected static final Color accentColor = new Color(0x776666);

    public BoardPanel(GameContext context)
    {
        super(false);
        this.context = context;
        setSize(context.width, context.height);
        // The image key is built once, when the class is initialised, by passing a constant
        // through decodeChars and then decodeString.
        setBackground(context.images.get(backgroundImage));
        // Must run after context is assigned, because both child panels are constructed from it.
        buildPanels();
    }

    // Force score to refresh
    public void repaintScore()
    {
        scorePanel.repaint();
    }

    // Shows the score list of the level
    protected void selectLevel(int level)
    {
        scorePanel.selectLevel(level);
    }

    // Starts the level
    protected void startLevel(int level)
    {
        context.lobby.showLevel(level);
    }

    // Startup panels
    public void startAnimations()
    {
        scorePanel.start();
        levelMap.startAnimation();
    }

    // Stop panels
    public void stopAnimations()
    {
        scorePanel.stop();
        levelMap.stopAnimation();
    }

    ////////////////////////////////////////////////////////////
    // PRIVATES
    ////////////////////////////////////////////////////////////

    private void buildPanels()
    {
        scorePanel = new ScoreBoardPanel(context);
        scorePanel.setLocation(44, 7);
        add(scorePanel);

        // Passing this lets the map hold the board whose protected selectLevel and startLevel it
        // can reach.
        levelMap = new LevelMapPanel(context, this);
        levelMap.setLocation(20, 240);
        add(levelMap);
    }

    public static boolean debugFlag;

    private GameContext context;
    private ScoreBoardPanel scorePanel;
    private LevelMapPanel levelMap;

    private static final String backgroundImage = decodeString(decodeChars("\016na)c"));
    private static char[] decodeChars(String input)
    {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            // A one-character input is XORed with 0x1a here and then again with the position key
            // in decodeString.
            array[0] ^= 0x1a;
        }
        return array;
    }

    // Decodes an obfuscated string constant with a repeating XOR key
    private static String decodeString(char[] array)
    {
        int len = array.length;
        char[] decoded = array;
        // The array is overwritten in place with each char XORed by a key chosen by position
        // modulo 5, so positions 0, 5, 10… use 98 and positions 1, 6… use 1.
        for (int i = 0; len > i; ++i) {
            char next;
            switch (i % 5) {
                case 0: next = 98; break;
                case 1: next = 1; break;
                case 2: next = 3; break;
                case 3: next = 75; break;
                default: next = 26;
            }
            decoded[i] = (char)(array[i] ^ next);
        }
        // Interning makes every key decoded from the same constant resolve to one shared String
        // instance.
        return new String(decoded).intern();
    }
}
