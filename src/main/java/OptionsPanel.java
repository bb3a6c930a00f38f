import com.playray.client.SPanel;
import com.playray.colorgui.ColorCheckbox;
import com.playray.colorgui.GlossyButton;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OptionsPanel extends SPanel implements ItemListener, ActionListener {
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
    private GameContext app;
    private MainFrame window;
    private ColorCheckbox soundCheckbox;
    private ColorCheckbox musicCheckbox;
    private ColorCheckbox hintCheckbox;
    private ColorCheckbox gridCheckbox;
    private ColorCheckbox shadowCheckbox;
    private ColorCheckbox fullscreenCheckbox;
    private ColorCheckbox trailCheckbox;
    private ColorCheckbox pauseCheckbox;
    private ColorCheckbox debugCheckbox;
    private GlossyButton closeButton;

    protected OptionsPanel(GameContext app, MainFrame window) {
        super(false);
        this.app = app;
        this.window = window;
        this.setSize(400, 360);
        setBackground(MainApplet.blackColor);
        setForeground(MainFrame.backgroundColor);
        this.app = app;
        setBackground(app.images.get(textKeys[10]));
        createControls();
    }

    public Dimension getPreferredSize() {
        Dimension d = getMinimumSize();
        return d;
    }

    public Dimension getMinimumSize() {
        return new Dimension(400, 360);
    }

    public void itemStateChanged(ItemEvent itemevent) {
        app.settings.autoSave = musicCheckbox.getState();
        app.settings.sfxEnabled = soundCheckbox.getState();
        app.settings.showHints = hintCheckbox.getState();
        app.settings.showGrid = gridCheckbox.getState();
        app.settings.tutorialDone = shadowCheckbox.getState();
        app.settings.fullscreen = fullscreenCheckbox.getState();
        app.settings.hardMode = trailCheckbox.getState();
        app.settings.paused = pauseCheckbox.getState();
        app.settings.debugMode = debugCheckbox.getState();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == closeButton)
            window.windowClosing(null);
    }

    protected void loadSettings() {
        soundCheckbox.setState(app.settings.sfxEnabled);
        musicCheckbox.setState(app.settings.autoSave);
        hintCheckbox.setState(app.settings.showHints);
        gridCheckbox.setState(app.settings.showGrid);
        shadowCheckbox.setState(app.settings.tutorialDone);
        fullscreenCheckbox.setState(app.settings.fullscreen);
        trailCheckbox.setState(app.settings.hardMode);
        pauseCheckbox.setState(app.settings.paused);
        debugCheckbox.setState(app.settings.debugMode);
    }

    private void createControls() {
        int i = 25;
        int j = 25;
        soundCheckbox = addCheckbox(textKeys[3], i, false);
        musicCheckbox = addCheckbox(textKeys[1], i + j, false);
        hintCheckbox = addCheckbox(textKeys[0], i + j * 2 + 10, false);
        gridCheckbox = addCheckbox(textKeys[9], i + j * 3 + 20, false);
        shadowCheckbox = addCheckbox(textKeys[6], i + j * 4 + 20, false);
        fullscreenCheckbox = addCheckbox(textKeys[8], i + j * 5 + 20, true);
        trailCheckbox = addCheckbox(textKeys[4], i + j * 6 + 30, false);
        pauseCheckbox = addCheckbox(textKeys[7], i + j * 7 + 30, false);
        debugCheckbox = addCheckbox(textKeys[2], i + j * 8 + 40, false);
        closeButton = new GlossyButton(app.texts.get(textKeys[5]), 1);
        closeButton.setBounds(305, 322, 75, 23);
        closeButton.addActionListener(this);
        add(closeButton);
    }

    private ColorCheckbox addCheckbox(String s, int i, boolean flag) {
        ColorCheckbox colorcheckbox = new ColorCheckbox(app.texts.get(textKeys[11] + s));
        colorcheckbox.setBounds(25 + (flag ? 20 : 0), i, 360 - (flag ? 20 : 0), 18);
        colorcheckbox.setForeground(MainFrame.backgroundColor);
        colorcheckbox.addItemListener(this);
        add(colorcheckbox);
        return colorcheckbox;
    }

    private static String xorDecode(char in[]) {
        for (int i = 0; i < in.length; i++)
            in[i] = (char) (in[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 72 : 120 : 76 : 67 : 90));

        return (new String(in)).intern();
    }

    private static char[] toXorChars(String str) {
        char out[] = str.toCharArray();
        if (out.length < 2)
            out[0] ^= 0x48;
        return out;
    }
}
