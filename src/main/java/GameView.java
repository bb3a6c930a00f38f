import com.playray.client.SPanel;

import java.awt.Color;
import java.awt.Graphics2D;

public class GameView extends SPanel {
    public static final Color white = Color.WHITE;
    public static final Color lavender = new Color(128, 128, 192);
    public static final Color paleBlue = new Color(196, 196, 255);
    public static final Color gold = new Color(255, 224, 0);

    private GameContext game;
    private PurchaseQueue renderer;
    private Stage board;
    private PlaybackController stats;
    private ModePanel buttons;
    private TabPanel tools;
    private ControlPanel help;

    private JitterCounter level;
    private JitterCounter state;
    private RandomFlag randomFlag;

    private long startTime; //ms

    public GameView(GameContext game, int level) {
        super(false);

        this.game = game;

        if (game.registry == null) game.registry = new Registry();
        setSize(game.width, game.height);

        this.level = new JitterCounter(level);
        this.state = new JitterCounter(0); //0=not started,1=started,2=finished,3=disposed
        this.randomFlag = new RandomFlag();

        setBackground(game.images.get(strings[6]));

        renderer = new PurchaseQueue(game);
        buildLayout();
    }

    protected static void drawBar(Graphics2D g, int x, int y, int w, int h, double v, boolean enoughCurrent) {
        drawBar(g, x, y, w, h, v, enoughCurrent, null);
    }

    protected static void drawBar(Graphics2D g, int x, int y, int w, int h, double v, boolean enoughCurrent, Color outline) {
        final boolean live = Stage.debugFlag == 0;

        g.setColor(Color.BLACK);
        g.fillRect(x, y, w, h);

        Color fillColor;
        if (enoughCurrent) {
            fillColor = paleBlue;
            if (live) {
                g.setColor(fillColor);
                g.fillRect(x, y, (int)(w * v + 0.5), h);

                g.setColor(outline != null ? outline : Color.GRAY);
                g.drawRect(x, y, w - 1, h - 1);

                return;
            }
        }

        if (v < 0.5) {
            fillColor = new Color(255, (int)(v * 2.0 * 255.0 + 0.5), 0);
            if (live) {
                g.setColor(fillColor);
                g.fillRect(x, y, (int)(w * v + 0.5), h);

                g.setColor(outline != null ? outline : Color.GRAY);
                g.drawRect(x, y, w - 1, h - 1);

                return;
            }
        }

        fillColor = new Color((int)(255.0 - (v - 0.5) * 2.0 * 255.0 + 0.5), 255, 0);
        g.setColor(fillColor);
        g.fillRect(x, y, (int)(w * v + 0.5), h);

        g.setColor(outline != null ? outline : Color.GRAY);
        g.drawRect(x, y, w - 1, h - 1);
    }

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
        board.start();
    }

    protected void finish(boolean succeeded) {
        if (state.getValue() != 1) return;
        state.setValue(2);

        boolean completed = stats.complete();
        if (succeeded && completed) {
            game.client.gameNormallyFinished();

            if (game.applet.gate.isFlagged()) {
                if (stats.getTotal() > 0) {
                    String[] extra = new String[] {stats.getCount() + "", stats.getTotal() + "", stats.getCurrent() + ""};

                    String text = stats.getCount() + "," + stats.getTotal() + "," + stats.getCurrent();
                    long point = stats.getTotal() * 1000000L + stats.getCurrent();

                    game.scores.addScore(level, point, extra, board.getSession(), text);

                    if (Stage.debugFlag != 0) board.clear();
                }
            }
        } else {
            board.clear();
        }

        help.showResumeButton();
        renderer.stop();
    }

    public int getLevel() {
        return level.getValue();
    }

    public boolean hasEnough(int slots) {
        return stats.getCurrent() >= slots;
    }

    public boolean tryBuy(int slots) {
        if (stats.tryReserve(slots)) {
            buttons.resetPanels();
            tools.refreshGrid();

            return true;
        }

        return false;
    }

    public void spend(int slots) {
        stats.release(slots);

        buttons.resetPanels();
        tools.refreshGrid();

        awardBadges(strings[0], stats.getCurrent(), 2);
    }

    public void pause() {
        randomFlag.setFlag(true);
    }

    protected void checkAchievements(int tiles) {
        final boolean live = Stage.debugFlag == 0;

        if (!randomFlag.isFlagged()) awardBadges(strings[3], tiles, 2);

        int tilse = tiles - 1;
        boolean longest = System.currentTimeMillis() <= startTime + 60000;
        if (longest) awardBadges(strings[1], tilse, 2);

        int cost = Integer.parseInt(strings[4]);

        if (level.getValue() == 0 && tilse == cost) {
            awardBadges(strings[2], 1, 2);
            if (live) return;
        }

        if (level.getValue() == 1 && tilse == cost) {
            awardBadges(strings[2], 2, 2);
            if (live) return;
        }

        if (level.getValue() == 2 && tilse == cost) {
            awardBadges(strings[2], 3, 2);
            if (live) return;
        }

        if (level.getValue() == 3 && tilse == cost) {
            awardBadges(strings[2], 4, 2);
            if (live) return;
        }

        if (level.getValue() == 5 && tilse == cost) {
            awardBadges(strings[2], 5, 2);
            if (live) return;
        }

        if (level.getValue() == 4 && tilse == cost) {
            awardBadges(strings[2], 6, 2);
            if (live) return;
        }

        if (level.getValue() == 6 && tilse == cost) {
            awardBadges(strings[2], 7, 2);
            if (live) return;
        }

        if (level.getValue() == 7 && tilse == 10) {
            awardBadges(strings[2], 8, 2);
            if (live) return;
        }

        if (level.getValue() == 7 && tilse == 15) {
            awardBadges(strings[2], 9, 2);
            if (live) return;
        }

        if (level.getValue() == 7 && tilse == 20) {
            awardBadges(strings[2], 10, 2);
        }
    }

    public void awardBadge(String name) {
        game.client.awardBadge(name);
    }

    public void awardBadges(String name, int level, int from) {
        game.client.awardBadges(name, level, from);
    }

    public void playIntro() {
        playSound(strings[5]);
    }

    public void playSound(String key) {
        if (game.settings.sfxEnabled) game.sounds.play(key);
    }

    public void playIllegalSound() {
        if (game.settings.sfxEnabled) game.sounds.playIllegal();
    }

    protected boolean isUnlocked(int index) {
        return game.lobby.isScoreBetter(level.getValue(), index);
    }

    protected boolean isCompleted(int index) {
        return game.lobby.isPersonalScoreBetter(level.getValue(), index);
    }

    public void dispose() {
        state.setValue(3);

        if (stats != null) stats.stop();
        if (board != null) board.clear();
        if (buttons != null) buttons.reset();
        if (help != null) help.hideAll();

        renderer.stop();
    }

    private void buildLayout() {
        board = new Stage(game, this);
        board.setLocation(10, 60);

        stats = new PlaybackController();

        InfoPanel info = new InfoPanel(game, stats, this, board);
        info.setLocation(10, 10);

        StarBar stars = new StarBar(game, stats);
        stars.setLocation(10, 475);

        StatsPanel statsPanel = new StatsPanel(game, stats);
        statsPanel.setLocation(481, 10);

        stats.setComponents(info, stars, statsPanel);

        buttons = new ModePanel(game, this, renderer, board);
        buttons.setLocation(481, 66);

        tools = new TabPanel(game, this, renderer, board, stats);
        tools.setLocation(481, 297);

        help = new ControlPanel(game, this, board);
        help.setLocation(481, 475);

        board.setComponents(stats, buttons, tools, help);

        add(info);
        add(stars);
        add(statsPanel);
        add(buttons);
        add(tools);
        add(help);
        add(board);
    }

    private static final String[] strings = {
            decode(toChars("iEYZ")), decode(toChars("h\\_WMb")), decode(toChars("vMIFLi")), decode(toChars("kYH[Zo")),
            decode(toChars("/\037")), decode(toChars("hIVWJo")), decode(toChars("yC[@M"))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 41);
        }

        return chars;
    }

    // XOR-unmasks an encoded string with a repeating five-value key
    private static String decode(char[] s) {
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
