import com.playray.client.SPanel;

import java.awt.Color;

public class BoardPanel extends SPanel
{
    ////////////////////////////////////////////////////////////
    // PUBLICS
    ////////////////////////////////////////////////////////////

    // Accessible colors for use throughout the game
    protected static final Color backgroundColor = Color.WHITE;
    protected static final Color accentColor = new Color(0x776666);

    public BoardPanel(GameContext g)
    {
        super(false);
        game = g;
        setSize(game.width, game.height);
        setBackground(game.images.get(keys));
        buildPanels();
    }

    // Force score to refresh
    public void repaintScore()
    {
        scorePanel.repaint();
    }

    // Select new score list entry
    protected void updateScore(int index)
    {
        scorePanel.selectRow(index);
    }

    // Communicate status
    protected void notifyStatus(int status)
    {
        game.lobby.showLevel(status);
    }

    // Startup panels
    public void refreshAll()
    {
        scorePanel.start();
        statusPanel.startAnimation();
    }

    // Stop panels
    public void refreshStatus()
    {
        scorePanel.stop();
        statusPanel.stopAnimation();
    }

    ////////////////////////////////////////////////////////////
    // PRIVATES
    ////////////////////////////////////////////////////////////

    private void buildPanels()
    {
        scorePanel = new ScoreBoardPanel(game);
        scorePanel.setLocation(44, 7);
        add(scorePanel);

        statusPanel = new LevelMapPanel(game, this);
        statusPanel.setLocation(20, 240);
        add(statusPanel);
    }

    public static boolean debugFlag;

    private GameContext game;
    private ScoreBoardPanel scorePanel;
    private LevelMapPanel statusPanel;

    private static final String keys = decodeString(decodeChars("\016na)c"));
    private static char[] decodeChars(String input)
    {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            array[0] ^= 0x1a;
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
                case 0: next = 98; break;
                case 1: next = 1; break;
                case 2: next = 3; break;
                case 3: next = 75; break;
                default: next = 26;
            }
            decoded[i] = (char)(array[i] ^ next);
        }
        return new String(decoded).intern();
    }
}
