/*
 * The main game screen. It builds and positions the stage, a PlaybackController that holds wave,
 * score and money, and six side panels, then routes spending, sounds, badges and the end of a
 * level through them. A JitterCounter state moves from 0 to 1 in start, from 1 to 2 in finish, and
 * to 3 in dispose. start and finish act only from their expected state, so repeated calls do
 * nothing. Every money change refreshes the mode and tab panels.
 */
import com.playray.client.SPanel;

import java.awt.Color;
import java.awt.Graphics2D;

public class GameView extends SPanel {
    public static final Color white = Color.WHITE;
    public static final Color lavender = new Color(128, 128, 192);
    public static final Color paleBlue = new Color(196, 196, 255);
    public static final Color gold = new Color(255, 224, 0);

    private GameContext context;
    private PurchaseQueue purchaseQueue;
    private Stage stage;
    private PlaybackController waves;
    private ModePanel modePanel;
    private TabPanel tabPanel;
    private ControlPanel controlPanel;

    private JitterCounter level;
    private JitterCounter state;
    private RandomFlag researchStarted;

    private long startTime; //ms

    public GameView(GameContext context, int level) {
        super(false);

        this.context = context;

        // A shared Registry is created the first time any view needs one and is then kept on the
        // context.
        if (context.registry == null) context.registry = new Registry();
        setSize(context.width, context.height);

        this.level = new JitterCounter(level);
        this.state = new JitterCounter(0); //0=not started,1=started,2=finished,3=disposed
        this.researchStarted = new RandomFlag();

        setBackground(context.images.get(strings[6]));

        // purchaseQueue must exist before buildLayout runs, because buildLayout passes it to
        // ModePanel and TabPanel.
        purchaseQueue = new PurchaseQueue(context);
        buildLayout();
    }

    /**
     * Overload without an outline color, so the border falls back to gray.
     */
    protected static void drawBar(Graphics2D g, int x, int y, int w, int h, double ratio, boolean progressBar) {
        drawBar(g, x, y, w, h, ratio, progressBar, null);
    }

    protected static void drawBar(Graphics2D g, int x, int y, int w, int h, double ratio, boolean progressBar, Color outline) {
        // Progress bars fill pale blue. Other bars shade from red through yellow to green as the
        // ratio grows. The fill width rounds w·ratio: w 100 and ratio 0.25 give 25. When
        // Stage.debugFlag is nonzero, each branch falls through, so the last formula picks the
        // color.
        final boolean live = Stage.debugFlag == 0;

        g.setColor(Color.BLACK);
        g.fillRect(x, y, w, h);

        Color fillColor;
        if (progressBar) {
            fillColor = paleBlue;
            if (live) {
                g.setColor(fillColor);
                g.fillRect(x, y, (int)(w * ratio + 0.5), h);

                g.setColor(outline != null ? outline : Color.GRAY);
                g.drawRect(x, y, w - 1, h - 1);

                return;
            }
        }

        // Example: ratio 0.25 gives green 0.25·2·255 + 0.5 = 128 with full red. Ratio 0.75 instead
        // reaches the formula below, giving red 128 with full green.
        if (ratio < 0.5) {
            fillColor = new Color(255, (int)(ratio * 2.0 * 255.0 + 0.5), 0);
            if (live) {
                g.setColor(fillColor);
                g.fillRect(x, y, (int)(w * ratio + 0.5), h);

                g.setColor(outline != null ? outline : Color.GRAY);
                g.drawRect(x, y, w - 1, h - 1);

                return;
            }
        }

        fillColor = new Color((int)(255.0 - (ratio - 0.5) * 2.0 * 255.0 + 0.5), 255, 0);
        g.setColor(fillColor);
        g.fillRect(x, y, (int)(w * ratio + 0.5), h);

        g.setColor(outline != null ? outline : Color.GRAY);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Rounds a positive value to the nearest multiple of five. Values 1 and 2 are first lifted to
     * 3 and 4 so they become 5 rather than 0. Zero and negative values stay unchanged. Examples:
     * 12 gives 14/5·5 = 10, 13 gives 15, and 1 gives 5.
     */
    public static void roundToFive(JitterCounter count) {
        int value = count.getValue();

        if (value <= 0) return;
        if (value <= 2) value += 2;

        count.setValue((value + 2) / 5 * 5);
    }

    public void start() {
        if (state.getValue() != 0) return;

        state.setValue(1);
        startTime = System.currentTimeMillis();
        stage.start();
    }

    /**
     * Acts only from state 1. endLevel reports whether play was still running. A score is
     * submitted only when the level succeeded while running, the applet gate is flagged, and the
     * score is positive. Any other outcome clears the stage.
     */
    protected void finish(boolean succeeded) {
        if (state.getValue() != 1) return;
        state.setValue(2);

        boolean wasRunning = waves.endLevel();
        if (succeeded && wasRunning) {
            context.client.gameNormallyFinished();

            if (context.applet.gate.isFlagged()) {
                if (waves.getScore() > 0) {
                    String[] fields = new String[] {waves.getWave() + "", waves.getScore() + "", waves.getMoney() + ""};

                    String summary = waves.getWave() + "," + waves.getScore() + "," + waves.getMoney();
                    // The score fills the high digits and money the low six. Example: score 42 and
                    // money 1500 give 42001500.
                    long listScore = waves.getScore() * 1000000L + waves.getMoney();

                    context.scores.addScore(level, listScore, fields, stage.getLogText(), summary);

                    // After a submission, the stage is cleared only when Stage.debugFlag is
                    // nonzero.
                    if (Stage.debugFlag != 0) stage.clear();
                }
            }
        } else {
            stage.clear();
        }

        // These two steps run on every finish from state 1, whether or not it succeeded.
        controlPanel.showRestartButton();
        purchaseQueue.stop();
    }

    public int getLevel() {
        return level.getValue();
    }

    public boolean hasEnough(int amount) {
        return waves.getMoney() >= amount;
    }

    public boolean tryBuy(int cost) {
        // The panels are refreshed only when the spend succeeds. A failed spend changes nothing
        // and returns false.
        if (waves.trySpendMoney(cost)) {
            modePanel.refreshButtons();
            tabPanel.refreshGrid();

            return true;
        }

        return false;
    }

    public void addMoney(int amount) {
        waves.addMoney(amount);

        modePanel.refreshButtons();
        tabPanel.refreshGrid();

        // After every gain, the new money total is reported as a badge progress value.
        awardBadges(strings[0], waves.getMoney(), 2);
    }

    public void markResearchStarted() {
        researchStarted.setFlag(true);
    }

    /**
     * wave is the wave just reached, so one fewer has been cleared. One badge depends on research
     * never having started. Another requires being within 60 seconds of start. A third awards a
     * value chosen by level once the cleared count hits a milestone. Each milestone match returns
     * unless Stage.debugFlag is nonzero.
     */
    protected void checkAchievements(int wave) {
        final boolean live = Stage.debugFlag == 0;

        if (!researchStarted.isFlagged()) awardBadges(strings[3], wave, 2);

        int wavesCleared = wave - 1;
        // If start was never called, startTime is 0, so this is false.
        boolean quick = System.currentTimeMillis() <= startTime + 60000;
        if (quick) awardBadges(strings[1], wavesCleared, 2);

        // Levels 0 to 6 use a milestone parsed from masked text on each call, while level 7 uses
        // the fixed counts 10, 15 and 20.
        int wavesNeeded = Integer.parseInt(strings[4]);

        if (level.getValue() == 0 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 1, 2);
            if (live) return;
        }

        if (level.getValue() == 1 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 2, 2);
            if (live) return;
        }

        if (level.getValue() == 2 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 3, 2);
            if (live) return;
        }

        if (level.getValue() == 3 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 4, 2);
            if (live) return;
        }

        // Level 5 gives value 5 and level 4 gives value 6, so the badge values do not follow level
        // order.
        if (level.getValue() == 5 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 5, 2);
            if (live) return;
        }

        if (level.getValue() == 4 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 6, 2);
            if (live) return;
        }

        if (level.getValue() == 6 && wavesCleared == wavesNeeded) {
            awardBadges(strings[2], 7, 2);
            if (live) return;
        }

        if (level.getValue() == 7 && wavesCleared == 10) {
            awardBadges(strings[2], 8, 2);
            if (live) return;
        }

        if (level.getValue() == 7 && wavesCleared == 15) {
            awardBadges(strings[2], 9, 2);
            if (live) return;
        }

        if (level.getValue() == 7 && wavesCleared == 20) {
            awardBadges(strings[2], 10, 2);
        }
    }

    public void awardBadge(String name) {
        context.client.awardBadge(name);
    }

    /**
     * The from value is passed through unchanged, and every call in this class uses 2.
     */
    public void awardBadges(String name, int value, int from) {
        context.client.awardBadges(name, value, from);
    }

    public void playClickSound() {
        playSound(strings[5]);
    }

    public void playSound(String key) {
        // Sounds play only when sound effects are enabled in the settings.
        if (context.settings.sfxEnabled) context.sounds.play(key);
    }

    public void playIllegalSound() {
        if (context.settings.sfxEnabled) context.sounds.playIllegal();
    }

    protected boolean isScoreBetter(int score) {
        return context.lobby.isScoreBetter(level.getValue(), score);
    }

    protected boolean isPersonalScoreBetter(int score) {
        return context.lobby.isPersonalScoreBetter(level.getValue(), score);
    }

    /**
     * Unlike finish, dispose sets state 3 from any state. Each component is null-checked before
     * use.
     */
    public void dispose() {
        state.setValue(3);

        if (waves != null) waves.stop();
        if (stage != null) stage.clear();
        if (modePanel != null) modePanel.reset();
        if (controlPanel != null) controlPanel.hideAll();

        purchaseQueue.stop();
    }

    /**
     * The stage is created first because every panel takes it, and waves comes before the panels
     * that read it. Once all panels exist they are wired back into waves and stage. The stage is
     * added last.
     */
    private void buildLayout() {
        stage = new Stage(context, this);
        stage.setLocation(10, 60);

        waves = new PlaybackController();

        InfoPanel infoPanel = new InfoPanel(context, waves, this, stage);
        infoPanel.setLocation(10, 10);

        StarBar starBar = new StarBar(context, waves);
        starBar.setLocation(10, 475);

        StatsPanel statsPanel = new StatsPanel(context, waves);
        statsPanel.setLocation(481, 10);

        waves.setComponents(infoPanel, starBar, statsPanel);

        modePanel = new ModePanel(context, this, purchaseQueue, stage);
        modePanel.setLocation(481, 66);

        tabPanel = new TabPanel(context, this, purchaseQueue, stage, waves);
        tabPanel.setLocation(481, 297);

        controlPanel = new ControlPanel(context, this, stage);
        controlPanel.setLocation(481, 475);

        stage.setComponents(waves, modePanel, tabPanel, controlPanel);

        add(infoPanel);
        add(starBar);
        add(statsPanel);
        add(modePanel);
        add(tabPanel);
        add(controlPanel);
        add(stage);
    }

    /**
     * Masked keys unmasked at class load. Index 0 names a money badge, 5 a click sound, 6 the
     * background image, and 4 holds the milestone count.
     */
    private static final String[] strings = {
            decode(toChars("iEYZ")), decode(toChars("h\\_WMb")), decode(toChars("vMIFLi")), decode(toChars("kYH[Zo")),
            decode(toChars("/\037")), decode(toChars("hIVWJo")), decode(toChars("yC[@M"))};

    /**
     * Only a one-character string gets this extra XOR, and it is applied before decode's own pass.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 41);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
        // Changes the caller's array in place and returns the interned result.
        char[] chars = s;
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 27;
                break;
            case 1:
                chars[i] ^= 44;
                break;
            case 2:
                chars[i] ^= 58;
                break;
            case 3:
                chars[i] ^= 50;
                break;
            default:
                chars[i] ^= 41;
                break;
            }
        }

        return new String(chars).intern();
    }
}
