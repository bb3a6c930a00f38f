/*
 * Hosts the tabbed control area next to the stage: build, research and store buttons along the top
 * and one content panel below them. The current mode is stored as an integer. updateUI takes the
 * mode as an Integer, rebuilds the child list for it and highlights the matching button, and every
 * mode change in this class passes a new Integer to callUpdateUI. The three content panels are
 * constructed with this panel, and its protected helpers forward checks and actions to
 * ResearchPanel, GameView and Stage.
 */
import com.playray.client.SPanel;
import com.playray.colorgui.GlossyButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ModePanel extends SPanel implements ActionListener
{
    private GameContext context;
    private GameView view;
    private Stage stage;
    private int mode;
    private GlossyButton buildButton;
    private GlossyButton researchButton;
    private GlossyButton storeButton;
    private ItemGridPanel buildPanel;
    private ResearchPanel researchPanel;
    private StorePanel storePanel;

    public ModePanel(GameContext context, GameView view, PurchaseQueue purchaseQueue, Stage stage)
    {
        super(false);
        this.context = context;
        this.view = view;
        this.stage = stage;
        // The layout fits this size: buttons are on row y 10, and each 249×164 content panel sits
        // at (10, 45), leaving a 10 px margin (10 + 249 + 10 = 269, 45 + 164 + 10 = 219).
        setSize(269, 219);
        // Nothing is shown until a mode is set, for example by startLevel.
        mode = MODE_NONE;
        initControls(purchaseQueue);
    }

    public void updateUI(Object data)
    {
        int t = repaintFlag;
        // The data must be an Integer holding one of the MODE_ constants, or the cast throws.
        mode = ((Integer)data).intValue();
        // All children are removed and re-added, so only the active content panel is present; the
        // three panels share one location and would otherwise overlap.
        removeAll();
        if (mode != MODE_NONE) {
            buildButton.setTextGlow(mode == MODE_BUILD);
            researchButton.setTextGlow(mode == MODE_RESEARCH);
            storeButton.setTextGlow(mode == MODE_STORE);
            add(buildButton);
            add(researchButton);
            add(storeButton);
            if (mode == MODE_BUILD) {
                add(buildPanel);
                if (t == 0) {
                    repaint();
                    return;
                }
            }
            if (mode == MODE_RESEARCH) {
                add(researchPanel);
                if (t == 0) {
                    repaint();
                    return;
                }
            }
            if (mode == MODE_STORE) {
                // The store's dialogs are closed before it is shown again.
                storePanel.closeDialogs(true);
                add(storePanel);
            }
        }
        repaint();
    }

    public void actionPerformed(ActionEvent e)
    {
        int t = repaintFlag;
        // Tab clicks are ignored while the stage is inactive or while the store is aiming a
        // special.
        if (!canInteract()) {
            return;
        }
        if(storePanel.isAimingSpecial()) {
            return;
        }
        Object source = e.getSource();
        if (source == buildButton) {
            // Clicking the tab that is already active does nothing and plays no sound.
            if(mode == MODE_BUILD) {
                return;
            }
            view.playSound(keys[0]);
            callUpdateUI(new Integer(MODE_BUILD));
            if (t == 0) return;
        }
        if (source == researchButton) {
            if(mode == MODE_RESEARCH) {
                return;
            }
            view.playSound(keys[0]);
            callUpdateUI(new Integer(MODE_RESEARCH));
            if (t == 0) return;
        }
        if (source == storeButton) {
            if(mode == MODE_STORE) {
                return;
            }
            view.playSound(keys[0]);
            callUpdateUI(new Integer(MODE_STORE));
        }
    }

    public void startLevel()
    {
        // A new level always opens on the build tab, with research state reset.
        callUpdateUI(new Integer(MODE_BUILD));
        researchPanel.reset();
    }

    public void refreshProgress()
    {
        int t = repaintFlag;
        // A negative result from tick hides the bar; any value of 0 or more is shown as a
        // half-transparent green bar on the research button.
        double progress = researchPanel.tick();
        if (progress >= 0) {
            researchButton.setCombinedProgressBar(true, new Color(0, 255, 0, 128), progress);
            if (t == 0) return;
        }
        // Clears the bar.
        researchButton.setCombinedProgressBar(false, null, -1);
    }

    public void refreshButtons()
    {
        buildPanel.refreshButtons();
        researchPanel.refreshButtons();
    }

    public void resetStore()
    {
        storePanel.resetToList();
    }

    public void reset()
    {
        callUpdateUI(new Integer(MODE_NONE));
    }

    protected boolean canInteract()
    {
        return stage.isActive();
    }

    protected boolean canUse(int kind)
    {
        return researchPanel.isResearched(kind);
    }

    protected int getResearching()
    {
        return researchPanel.getResearching();
    }

    protected boolean canAfford(int amount)
    {
        return view.hasEnough(amount);
    }

    protected void startPlacing(int kind)
    {
        if (!canUse(kind)) {
            return;
        }
        int cost = context.registry.getValue(1, kind);
        if (view.hasEnough(cost)) {
            stage.startPlacing(kind);
        }
    }

    protected boolean tryBuy(int cost)
    {
        // Unlike canAfford, this goes through the view's purchase path, which decides whether
        // money is spent.
        return view.tryBuy(cost);
    }

    protected void refund(int amount)
    {
        view.addMoney(amount);
    }

    protected void useSpecial(JitterCounter special)
    {
        stage.startSpecial(special);
    }

    private void initControls(PurchaseQueue purchaseQueue)
    {
        int x, y, panelWidth, panelHeight;

        x = 10;
        y = 10;
        panelWidth = 79;
        panelHeight = 25;
        // Research sits at x 94 (10 + 79 + 5), store ends at 259 (x 180), and build at x 10; all
        // three buttons are 79×25.
        researchButton = new GlossyButton(context.texts.get(keys[3]), 3);
        researchButton.setBounds(x + panelWidth + 5, y, panelWidth, panelHeight);
        researchButton.addActionListener(this);
        storeButton = new GlossyButton(context.texts.get(keys[1]), 3);
        storeButton.setBounds(259 - panelWidth, y, panelWidth, panelHeight);
        storeButton.addActionListener(this);
        buildButton = new GlossyButton(context.texts.get(keys[2]), 3);
        buildButton.setBounds(10, 10, 79, 25);
        buildButton.addActionListener(this);

        x = 10;
        y = 45;
        panelWidth = 249;
        panelHeight = 164;
        buildPanel = new ItemGridPanel(context, view, this, panelWidth, panelHeight);
        buildPanel.setLocation(x, y);
        researchPanel = new ResearchPanel(context, view, stage, this, panelWidth, panelHeight);
        researchPanel.setLocation(x, y);
        storePanel = new StorePanel(context, purchaseQueue, view, stage, this, panelWidth, panelHeight);
        storePanel.setLocation(x, y);
    }

    private final static int MODE_NONE = 0;
    private final static int MODE_BUILD = 1;
    private final static int MODE_RESEARCH = 2;
    private final static int MODE_STORE = 3;

    public static int repaintFlag;
    /**
     * keys[0] is the sound played on a tab switch; keys[1] to keys[3] are text keys for the store,
     * build and research buttons.
     */
    private static final String[] keys = {decodeString(decodeChars("\016#9")), decodeString(decodeChars("\027-?\022y\t64\005C")), decodeString(decodeChars("\027-?\022y\03072\033B")), decodeString(decodeChars("\027-?\022y\b'(\022G\b!3"))};

    private static char[] decodeChars(String input)
    {
        char[] array = input.toCharArray();
        if (array.length < 2) {
            // A one-character input is XORed with 0x26 here, before the position key pass.
            array[0] ^= 0x26;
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
                case 0: next = 122; break;
                case 1: next = 66; break;
                case 2: next = 91; break;
                case 3: next = 119; break;
                default: next = 38;
            }
            decoded[i] = (char)(array[i] ^ next);
        }
        return new String(decoded).intern();
    }
}
