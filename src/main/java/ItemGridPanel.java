/*
 * Shows a grid of ten item buttons in two rows of five and handles choosing one to place. Hovering
 * a button stores its index, and paintContent then shows that item's name and either a research
 * message or its build time and cost. A click checks with modePanel whether the item can be used
 * and afforded, and on success starts placement; otherwise it plays the illegal sound and sets a
 * ColorFlash that paintContent uses for the message colour. refreshButtons picks each button's
 * image from three image sets according to the same two checks, so it needs calling whenever those
 * conditions change.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class ItemGridPanel extends SPanel implements MouseListener, ActionListener {
    /**
     * Keys for the text and image lookups, decoded once at class load. Index 0 names the button
     * image sheet, 7 and 1 wrap an item index to form its name key, and 5 and 6 take the cost and
     * formatted time as arguments.
     */
    private static final String[] textKeys =
    {
            xorDecode(toXorChars("wnqJv")),
            xorDecode(toXorChars("Ac\u007fI`")),
            xorDecode(toXorChars("|xwHaAokW|")),
            xorDecode(toXorChars("|xwHaAaqGn{i")),
            xorDecode(toXorChars("|xwHaAywPi{")),
            xorDecode(toXorChars("|xwHaAnqWq")),
            xorDecode(toXorChars("|xwHaAywI`")),
            xorDecode(toXorChars("wy{IZ"))
    };

    /**
     * Parallel to buildTimes; both are indexed by item number 0 to 9.
     */
    private static final int buildCosts[] =
    {
            30, 40, 60, 35, 25, 80, 120, 140, 150, 110
    };
    private static final int buildTimes[] =
    {
            6, 8, 12, 7, 10, 10, 24, 28, 30, 40
    };

    private GameContext context;
    private GameView view;
    private ModePanel modePanel;
    private int panelWidth;
    private IconButton buttons[];
    /**
     * Index of the hovered button, or -1 when none; it selects what paintContent shows.
     */
    private int hoverIndex;
    private ColorFlash researchFlash;
    private ColorFlash costFlash;

    protected ItemGridPanel(GameContext context, GameView view, ModePanel modePanel, int panelWidth, int height) {
        this.context = context;
        this.view = view;
        this.modePanel = modePanel;
        this.panelWidth = panelWidth;
        this.setSize(panelWidth, height);
        hoverIndex = -1;
        createButtons();
    }

    public void addNotify() {
        super.addNotify();
        // Clears any hover left from before the panel was removed and re-syncs the button images
        // with the current state.
        hoverIndex = -1;
        refreshButtons();
    }

    public void paintContent(Graphics2D g) {
        int flag = ModePanel.repaintFlag;
        g.setColor(GameView.white);
        g.setFont(MainApplet.smallFont);
        g.drawString(context.texts.get(textKeys[4]), 1, 13);
        int i = hoverIndex;
        if (i >= 0) {
            // An unusable item shows a research message instead of time and cost; which message
            // depends on whether it is the item modePanel is currently researching.
            int usable = modePanel.canUse(i) ? 1 : 0;
            g.setFont(MainApplet.headingFont);
            g.drawString(context.texts.get(textKeys[7] + i + textKeys[1]), 1, 132);
            g.setFont(MainApplet.tinyFont);
            if (usable == 0) {
                // The research flash exists only after a click on an unusable item; until then the
                // text keeps the colour set above.
                if (researchFlash != null)
                    g.setColor(researchFlash.getCurrentColor());
                if (modePanel.getResearching() != i) {
                    StringDraw.drawStringWithMaxWidth(g, context.texts.get(textKeys[3]), 2, 148, -1, panelWidth - 3);
                    if (flag == 0)
                        return;
                }
                StringDraw.drawStringWithMaxWidth(g, context.texts.get(textKeys[2]), 2, 148, -1, panelWidth - 3);
                if (flag == 0)
                    return;
            }
            g.drawString(context.texts.get(textKeys[6], context.texts.getTime(buildTimes[i])), 2, 163);
            // When the cost can't be afforded, it is drawn in the flash colour if a failed
            // purchase set one, otherwise in gold. An affordable cost keeps the current colour.
            if (modePanel.canAfford(buildCosts[i]) ? false : true)
                if (costFlash != null) {
                    g.setColor(costFlash.getCurrentColor());
                    if (flag != 0)
                        g.setColor(GameView.gold);
                } else {
                    g.setColor(GameView.gold);
                }
            g.drawString(context.texts.get(textKeys[5], buildCosts[i]), 2, 148);
        }
    }

    public void mouseEntered(MouseEvent e) {
        int flag = ModePanel.repaintFlag;
        Object obj = e.getSource();
        // Finds which of the ten buttons the pointer entered by identity, then repaints to show
        // its details.
        for (int i = 0; i < 10; i++) {
            if (obj == buttons[i]) {
                hoverIndex = i;
                repaint();
                break;
            }
            if (flag != 0)
                break;
        }

    }

    public void mouseExited(MouseEvent e) {
        // Leaving any button clears the hover, so the detail area goes blank until another button
        // is entered.
        hoverIndex = -1;
        repaint();
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    public void mouseReleased(MouseEvent mouseevent) {
    }

    public void mouseClicked(MouseEvent mouseevent) {
    }

    public void actionPerformed(ActionEvent e) {
        int flag = ModePanel.repaintFlag;
        // Clicks are ignored completely while modePanel refuses interaction, with no sound or
        // flash.
        if (!modePanel.canInteract())
            return;
        Object obj = e.getSource();
        for (int i = 0; i < 10; i++) {
            if (obj == buttons[i]) {
                // An unusable item flashes its message red, or green if it is the item being
                // researched.
                if (modePanel.canUse(i) ? false : true) {
                    view.playIllegalSound();
                    if (modePanel.getResearching() != i) {
                        researchFlash = new ColorFlash(this, Color.RED, GameView.white);
                        if (flag == 0)
                            break;
                    }
                    researchFlash = new ColorFlash(this, Color.GREEN, GameView.white);
                    break;
                }
                // Affordability here is checked against the registry value (1, i) for the item,
                // not against the buildCosts table.
                if (!modePanel.canAfford(context.registry.getValue(1, i))) {
                    view.playIllegalSound();
                    costFlash = new ColorFlash(this, Color.RED, GameView.gold);
                    break;
                }
                // Only an item that passed both checks reaches placement mode.
                view.playClickSound();
                modePanel.startPlacing(i);
                break;
            }
            if (flag != 0)
                break;
        }

    }

    protected void refreshButtons() {
        int flag = ModePanel.repaintFlag;
        // Three image sets are used: set 2 for unusable items, set 1 for unaffordable ones and set
        // 0 otherwise.
        Image images[][] = context.images.separateImages(textKeys[0], 10, 3);
        for (int i = 0; i < 10; i++) {
            if (flag != 0)
                break;
            if (modePanel.canUse(i) ? false : true) {
                buttons[i].setImage(images[2][i]);
                if (flag == 0)
                    continue;
            }
            if (modePanel.canAfford(buildCosts[i]) ? false : true) {
                buttons[i].setImage(images[1][i]);
                if (flag != 0)
                    buttons[i].setImage(images[0][i]);
            } else {
                buttons[i].setImage(images[0][i]);
            }
        }
        repaint();
    }

    private void createButtons() {
        int flag = ModePanel.repaintFlag;
        Image images[][] = context.images.separateImages(textKeys[0], 10, 3);
        buttons = new IconButton[10];
        for (int i = 0; i < 10; i++) {
            buttons[i] = new IconButton(context, images[0][i]);
            // Buttons sit 45 px apart in rows of five: button 7 lands at x = 2 + 45·2 = 92, y = 24
            // + 45·1 = 69.
            buttons[i].setLocation(2 + 45 * (i % 5), 24 + 45 * (i / 5));
            buttons[i].addMouseListener(this);
            buttons[i].setActionListener(this);
            add(buttons[i]);
            if (flag != 0)
                break;
        }

    }

    /**
     * XORs each character with one of five values chosen by its index modulo 5, then interns the
     * result so equal keys share one instance.
     */
    private static String xorDecode(char in[]) {
        for (int i = 0; i < in.length; i++)
            in[i] = (char) (in[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 5 : 36 : 30 : 13 : 30));

        return (new String(in)).intern();
    }

    /**
     * A one-character string gets an extra XOR on its only character. An empty string would throw
     * on out[0].
     */
    private static char[] toXorChars(String str) {
        char out[] = str.toCharArray();
        if (out.length < 2)
            out[0] ^= 5;
        return out;
    }
}
