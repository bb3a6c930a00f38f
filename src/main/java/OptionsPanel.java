/*
 * Options dialog with nine checkboxes mirrored onto context.settings and a close button.
 * loadSettings copies the stored values into the boxes; any later toggle copies all nine box
 * states back, so the settings always match the whole panel. Checkboxes are stacked 25 px apart,
 * with extra gaps forming groups, and one box is indented under the one before it. The close
 * button hands off to the owning window's closing handler.
 */
import com.playray.client.SPanel;
import com.playray.colorgui.ColorCheckbox;
import com.playray.colorgui.GlossyButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionsPanel extends SPanel implements ItemListener, ActionListener {
    /**
     * Decoded at class load. Index 11 is a prefix joined to each checkbox key, index 10 names the
     * background image and index 5 labels the close button.
     */
    private static final String[] textKeys =
    {
            xorDecode(toXorChars("7\">\023;")),
            xorDecode(toXorChars("76?\021+")),
            xorDecode(toXorChars("4,/\027&<*>\025")),
            xorDecode(toXorChars("),9\026,")),
            xorDecode(toXorChars("2&-\024<2!-\n;")),
            xorDecode(toXorChars("538\021'40\023\033$50)")),
            xorDecode(toXorChars("=/#\017")),
            xorDecode(toXorChars("*\"9\013-")),
            xorDecode(toXorChars("?%*\035+.0")),
            xorDecode(toXorChars("=1%\034")),
            xorDecode(toXorChars("538\021'40")),
            xorDecode(toXorChars("538\021'40\023"))
    };
    private GameContext context;
    private MainFrame window;
    private ColorCheckbox soundCheckbox;
    private ColorCheckbox musicCheckbox;
    private ColorCheckbox hintCheckbox;
    private ColorCheckbox gridCheckbox;
    private ColorCheckbox glowCheckbox;
    private ColorCheckbox effectsCheckbox;
    private ColorCheckbox healthBarCheckbox;
    private ColorCheckbox pauseCheckbox;
    private ColorCheckbox noConfirmCheckbox;
    private GlossyButton closeButton;

    protected OptionsPanel(GameContext context, MainFrame window) {
        super(false);
        this.context = context;
        this.window = window;
        this.setSize(400, 360);
        // A solid background colour is set first, then the image from the image store.
        setBackground(MainApplet.blackColor);
        setForeground(MainFrame.textColor);
        setBackground(context.images.get(textKeys[10]));
        createControls();
    }

    /**
     * Preferred and minimum sizes are both fixed at 400 by 360, matching the size set in the
     * constructor, so layouts won't resize the panel.
     */
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public Dimension getMinimumSize() {
        return new Dimension(400, 360);
    }

    /**
     * Copies every checkbox's state rather than the one that changed, so the event details are not
     * needed.
     */
    public void itemStateChanged(ItemEvent itemevent) {
        context.settings.musicEnabled = musicCheckbox.getState();
        context.settings.sfxEnabled = soundCheckbox.getState();
        context.settings.showHints = hintCheckbox.getState();
        context.settings.showGrid = gridCheckbox.getState();
        context.settings.glowEffects = glowCheckbox.getState();
        context.settings.extraEffects = effectsCheckbox.getState();
        context.settings.showHealthBars = healthBarCheckbox.getState();
        context.settings.autoPause = pauseCheckbox.getState();
        context.settings.skipPurchaseConfirm = noConfirmCheckbox.getState();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton)
            window.windowClosing(null);
    }

    /**
     * Call this before showing the panel so the boxes reflect current settings; the constructor
     * leaves them at their defaults.
     */
    protected void loadSettings() {
        soundCheckbox.setState(context.settings.sfxEnabled);
        musicCheckbox.setState(context.settings.musicEnabled);
        hintCheckbox.setState(context.settings.showHints);
        gridCheckbox.setState(context.settings.showGrid);
        glowCheckbox.setState(context.settings.glowEffects);
        effectsCheckbox.setState(context.settings.extraEffects);
        healthBarCheckbox.setState(context.settings.showHealthBars);
        pauseCheckbox.setState(context.settings.autoPause);
        noConfirmCheckbox.setState(context.settings.skipPurchaseConfirm);
    }

    /**
     * Resulting y positions are 25, 50, 85, 120, 145, 170, 205, 230 and 265. The extra 10, 20, 30
     * and 40 px split the boxes into groups of two, one, three, two and one.
     */
    private void createControls() {
        int top = 25;
        int spacing = 25;
        soundCheckbox = addCheckbox(textKeys[3], top, false);
        musicCheckbox = addCheckbox(textKeys[1], top + spacing, false);
        hintCheckbox = addCheckbox(textKeys[0], top + spacing * 2 + 10, false);
        gridCheckbox = addCheckbox(textKeys[9], top + spacing * 3 + 20, false);
        glowCheckbox = addCheckbox(textKeys[6], top + spacing * 4 + 20, false);
        effectsCheckbox = addCheckbox(textKeys[8], top + spacing * 5 + 20, true);
        healthBarCheckbox = addCheckbox(textKeys[4], top + spacing * 6 + 30, false);
        pauseCheckbox = addCheckbox(textKeys[7], top + spacing * 7 + 30, false);
        noConfirmCheckbox = addCheckbox(textKeys[2], top + spacing * 8 + 40, false);
        // Placed in the bottom right corner of the 400 by 360 panel, below the last checkbox,
        // which ends at y = 283.
        closeButton = new GlossyButton(context.texts.get(textKeys[5]), 1);
        closeButton.setBounds(305, 322, 75, 23);
        closeButton.addActionListener(this);
        add(closeButton);
    }

    private ColorCheckbox addCheckbox(String key, int y, boolean indented) {
        // The label comes from the text store, using the shared prefix key plus this box's key.
        ColorCheckbox checkbox = new ColorCheckbox(context.texts.get(textKeys[11] + key));
        // Indenting moves the box 20 px right and makes it 20 px narrower, so every box ends at x
        // = 385.
        checkbox.setBounds(25 + (indented ? 20 : 0), y, 360 - (indented ? 20 : 0), 18);
        checkbox.setForeground(MainFrame.textColor);
        checkbox.addItemListener(this);
        add(checkbox);
        return checkbox;
    }

    /**
     * Same scheme as in the item grid, with a different set of five XOR values cycled by index
     * modulo 5.
     */
    private static String xorDecode(char in[]) {
        for (int i = 0; i < in.length; i++)
            in[i] = (char) (in[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 72 : 120 : 76 : 67 : 90));

        return (new String(in)).intern();
    }

    /**
     * A one-character string gets an extra XOR on its only character. An empty string would throw
     * on out[0].
     */
    private static char[] toXorChars(String str) {
        char out[] = str.toCharArray();
        if (out.length < 2)
            out[0] ^= 0x48;
        return out;
    }
}
