/*
 * Holds the panel for one selected Piece: three tab buttons that switch among an item panel, the
 * upgrade GridPanel and a toolbar panel, plus a close button. setSelected highlights the chosen
 * piece, enables tabs through updateTabs from its phase and type, and reopens the tab last picked.
 * updateUI then swaps the matching sub-panel in. Each updateProgress call reruns updateTabs only
 * when the phase has changed and mirrors upgrade progress onto the upgrade tab button.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.GlossyButton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The targeting tab is gated by targetingTabPerType, indexed by piece type over ten entries, so
 * updateTabs needs types 0 to 9.
 */
public class TabPanel extends SPanel implements ActionListener {

    // not available on type 4
    private static final boolean[]targetingTabPerType={
        true,
        true,
        true,
        true,
        false,
        true,
        true,
        true,
        true,
        true,
    };

    private GameContext context;
    private GameView view;
    private Stage stage;
    /**
     * Selected piece or null; GridPanel reads it through getSelected.
     */
    private Piece selected;
    /**
     * Phase seen by the previous updateProgress, or -1 so that the next call treats the phase as
     * new.
     */
    private int lastPhase;
    /**
     * Visible tab: 0 none, 1 itemPanel, 2 gridPanel, 3 toolbarPanel.
     */
    private int mode;
    /**
     * Last tab the user opened or updateTabs forced; setSelected tries to reopen it for the next
     * piece.
     */
    private int lastMode;
    private GlossyButton infoButton;
    private GlossyButton upgradeButton;
    private GlossyButton targetButton;
    private GlossyButton closeButton;
    private ItemPanel itemPanel;
    private GridPanel gridPanel;
    private ToolbarPanel toolbarPanel;

    public static boolean bypassFlag;
    /**
     * Sound name at index 0, then the text keys for the hint and for the three tab labels.
     */
    private static final String[] encodedStrings={
        decodeString(toKeyedChars("`;G")),
        decodeString(toKeyedChars("`;G+\000}4Q")),
        decodeString(toKeyedChars("`;G+\001z<J")),
        decodeString(toKeyedChars("`;G+\035d=W\025\fq")),
        decodeString(toKeyedChars("`;G+\034u(B\021\034"))
    };

    /**
     * Fixed size of 269 by 169; starts with no tab shown and no remembered tab.
     */
    public TabPanel(GameContext context, GameView view, PurchaseQueue purchaseQueue, Stage stage, PlaybackController waves) {
        this.context=context;
        this.view=view;
        this.stage=stage;
        int w=269;
        int h=169;
        setSize(w, h);
        lastMode=0;
        mode=0;
        initComponents(purchaseQueue, waves);
    }

    public void updateUI(final Object data) {
        final boolean bypass=bypassFlag;
        // Rebuilt from scratch each time. With mode 0 the panel stays empty apart from the hint
        // that paintContent draws.
        removeAll();
        if (mode!=0) {
            // The active tab's label glows and the other two do not.
            infoButton.setTextGlow(mode==1);
            upgradeButton.setTextGlow(mode==2);
            targetButton.setTextGlow(mode==3);
            add(infoButton);
            add(upgradeButton);
            add(targetButton);
            add(closeButton);
            if (mode==1) {
                // Overlays on the item panel are cleared each time it is shown.
                itemPanel.clearOverlays();
                add(itemPanel);
                if(!bypass){
                    repaint();
                    return;
                }
            }
            if (mode==2) {
                add(gridPanel);
                if(!bypass){
                    repaint();
                    return;
                }
            }
            if (mode==3) {
                add(toolbarPanel);
            }
        }
        repaint();
    }

    public void paintContent(Graphics2D g) {
        // The hint appears only when no tab is open and the stage asks for it. x 134 is about the
        // middle of the 269-pixel panel, and the text wraps at 229.
        boolean showHint=(mode==0)&&stage.showsSelectionHint();
        if(showHint){
            g.setFont(MainApplet.smallFont);
            g.setColor(GameView.lavender);
            StringDraw.drawStringWithMaxWidth(g,context.texts.get(encodedStrings[1]),134,80,0,229);
        }
    }

    public void actionPerformed(ActionEvent evt) {
        final boolean bypass=bypassFlag;
        if (!stage.isActive()) {
            return;
        }
        Object source=evt.getSource();
        // A tab that is already open is ignored, so no sound plays and nothing rebuilds.
        if (source==infoButton) {
            if (mode==1) {
                return;
            }
            view.playSound(encodedStrings[0]);
            // Both fields change, so the choice survives selecting another piece.
            lastMode=1;
            mode=1;
            callUpdateUI(null);
            if(!bypass)return;
        }
        if (source==upgradeButton) {
            if (mode==2) {
                return;
            }
            view.playSound(encodedStrings[0]);
            lastMode=2;
            mode=2;
            callUpdateUI(null);
            if(!bypass)return;
        }
        if (source==targetButton) {
            if (mode==3) {
                return;
            }
            view.playSound(encodedStrings[0]);
            lastMode=3;
            mode=3;
            callUpdateUI(null);
            if(!bypass)return;
        }
        // Closing a piece still in phase 0 also cancels its placement before deselecting. The
        // close button is only added while mode is nonzero, which needs a selected piece.
        if (source==closeButton) {
            view.playClickSound();
            if(selected.getPhase()==0)
                stage.cancelPlacement();
            setSelected(null);
        }
    }

    /**
     * Moves the highlight to the new piece, then updateTabs enables tabs for its phase. Example:
     * if the upgrade tab was last picked but the new piece is in phase 0, that tab is disabled and
     * the item tab opens instead.
     */
    public void setSelected(Piece piece) {
        final boolean bypass=bypassFlag;
        if (selected!=null) {
            selected.setHighlighted(false);
        }
        selected=piece;
        if (selected!=null) {
            selected.setHighlighted(true);
            // For a phase-4 piece, updateTabs itself resets lastMode to 1, so the checks below
            // fall through to the item tab.
            updateTabs(selected.getPhase());
            if ((lastMode==2)&&upgradeButton.isEnabled()) {
                mode=2;
                if(!bypass){
                    callUpdateUI(null);
                    return;
                }
            }
            if((lastMode==3)&&targetButton.isEnabled()){
                mode=3;
                if(!bypass){
                    callUpdateUI(null);
                    return;
                }
            }
            mode=1;
            if(bypass)mode=0;
        }
        else mode=0;
        callUpdateUI(null);
    }

    protected Piece getSelected() {
        return selected;
    }

    /**
     * Re-picks the affordable or unaffordable slot images for the selected piece; does nothing
     * without one.
     */
    public void refreshGrid() {
        if(selected==null)return;
        gridPanel.refreshSlotImages(selected);
    }

    public void updateProgress() {
        if(selected==null){
            lastPhase=-1;
            return;
        }
        int phase=selected.getPhase();
        // Tabs are recomputed only on a phase change, because updateTabs also refreshes the
        // sub-panels.
        boolean phaseChanged=(phase!=lastPhase);
        if (phaseChanged) {
            updateTabs(phase);
        }
        itemPanel.updateBars(selected,phase);
        // A non-negative fill means an upgrade is running, drawn as a half-transparent green bar
        // inside the upgrade tab button; otherwise the bar is removed.
        double fill=gridPanel.updateProgress(selected);
        if(fill>=0){
            upgradeButton.setCombinedProgressBar(true,new Color(0,255,0,128),fill);
            if(bypassFlag)
                upgradeButton.setCombinedProgressBar(false,null,-1);
        }
        else{
            upgradeButton.setCombinedProgressBar(false,null,-1);
        }
        lastPhase=phase;
    }

    /**
     * Forgets the last phase, so the next updateProgress reruns updateTabs even if the phase is
     * unchanged.
     */
    protected void resetState() {
        lastPhase=-1;
    }

    /**
     * Tabs are 69 pixels wide with 5-pixel gaps, at x 10, 84 and 158. The three sub-panels share
     * the area at (10, 45) of 249 by 114, and updateUI adds only one of them at a time.
     */
    private void initComponents(PurchaseQueue purchaseQueue, PlaybackController waves) {
        final int BUTTON_W=69;
        infoButton=new GlossyButton(context.texts.get(encodedStrings[2]),3);
        infoButton.setBounds(10,10,BUTTON_W,25);
        infoButton.addActionListener(this);
        upgradeButton=new GlossyButton(context.texts.get(encodedStrings[3]),3);
        upgradeButton.setBounds(10+BUTTON_W+5,10,BUTTON_W,25);
        upgradeButton.addActionListener(this);
        targetButton=new GlossyButton(context.texts.get(encodedStrings[4]),3);
        targetButton.setBounds(10+BUTTON_W+5+BUTTON_W+5,10,BUTTON_W,25);
        targetButton.addActionListener(this);
        closeButton=new GlossyButton("X",0);
        closeButton.setBounds(236,11,23,23);
        closeButton.addActionListener(this);
        int x=10;
        int y=45;
        int w=269-10-10;
        int h=169-45-10;
        itemPanel=new ItemPanel(context, purchaseQueue, view, stage, this, w, h);
        itemPanel.setLocation(x, y);
        gridPanel=new GridPanel(context, view, stage, this, w, h);
        gridPanel.setLocation(x, y);
        toolbarPanel=new ToolbarPanel(context, view, stage, this, w, h);
        toolbarPanel.setLocation(x, y);
    }

    private void updateTabs(int phase){
        final boolean bypass=bypassFlag;
        // Phase 4 disables the upgrade and targeting tabs, forces the item tab and rebuilds at
        // once.
        if (phase==4) {
            upgradeButton.setEnabled(false);
            targetButton.setEnabled(false);
            itemPanel.showItem(selected,phase);
            lastMode=1;
            mode=1;
            callUpdateUI(null);
            return;
        }
        // Phase 0 disables both tabs but still refreshes the item and grid panels.
        if (phase==0) {
            upgradeButton.setEnabled(false);
            targetButton.setEnabled(false);
            if(!bypass){
                itemPanel.showItem(selected,phase);
                gridPanel.refresh(selected,phase);
                return;
            }
        }
        // Otherwise the upgrade tab is enabled in every phase but 1.
        upgradeButton.setEnabled(phase!=1);
        // The toolbar panel is refreshed before its tab is enabled, so it matches the piece when
        // opened.
        if(targetingTabPerType[selected.getType()]){
            toolbarPanel.refresh(selected);
            targetButton.setEnabled(true);
            if(bypass)targetButton.setEnabled(false);
        }
        else{
            targetButton.setEnabled(false);
        }
        itemPanel.showItem(selected,phase);
        gridPanel.refresh(selected,phase);
    }

    // helpers that decode the obfuscated string table
    private static char[] toKeyedChars(String str) {
        char[] chars=str.toCharArray();
        // Same scheme as in GridPanel: a one-character string gets an extra XOR with 104 on its
        // first char, and an empty one would throw.
        if (chars.length<2) {
            chars[0]^=104;
        }
        return chars;
    }

    /**
     * Same in-place XOR cycle as in GridPanel, with its own five keys, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, n=chars.length; i<n; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key=20;
                    break;
                case 1:
                    key=90;
                    break;
                case 2:
                    key=37;
                    break;
                case 3:
                    key=116;
                    break;
                default:
                    key=104;
                    break;
            }
            chars[i]^=key;
        }
        return (new String(chars)).intern();
    }
}
