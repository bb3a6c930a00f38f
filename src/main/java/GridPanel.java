/*
 * Shows and handles the upgrade choices for the piece selected in TabPanel. TabPanel calls refresh
 * with the piece and its phase, and updateUI lays out the panel from them. In phase 3 it shows a
 * progress bar and a cancel button; otherwise it shows one IconButton for each slot whose value is
 * 0. Hovering over a slot button records the slot, and paintContent draws its name, time and price
 * from static tables indexed by piece type and slot. Clicking a slot in phase 2 charges the price
 * through GameView and starts the upgrade, and the cancel button in phase 3 credits back what
 * cancelUpgrade returns.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.ProgressBar;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class GridPanel extends SPanel implements MouseListener, ActionListener {

    /**
     * Eight slot names. Their count sets slotCount, and paintContent appends one to
     * encodedStrings[1] to form the text key for a slot heading.
     */
    private static final String[] upgradeNames={
        decodeString(toKeyedChars("I|x\001[")),
        decodeString(toKeyedChars("X~b\013")),
        decodeString(toKeyedChars("Jcj\001M")),
        decodeString(toKeyedChars("Kra\003L")),
        decodeString(toKeyedChars("Z\u007f`\021M")),
        decodeString(toKeyedChars("^\u007fz\001")),
        decodeString(toKeyedChars("[|b\006")),
        decodeString(toKeyedChars("Mdf\n")),
    };

    /**
     * Upgrade prices as decimal strings, with one row per piece type (ten rows) and one column per
     * slot (eight). Every check, charge and display of a price reads the entry with
     * Integer.parseInt. So a piece type used as the row index must be below 10, and any entry that
     * gets read must parse as an integer or a NumberFormatException is thrown.
     */
    public static final String[][] upgradeCosts={
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\r#")),
            decodeString(toKeyedChars("\n#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\017#")),
            decodeString(toKeyedChars("\f#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\001#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\017#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars("\f#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\r#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\n#")),
            decodeString(toKeyedChars("\017#")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\016#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\f#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b#?")),
            decodeString(toKeyedChars("\001#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars("\b!?")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b#?")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b#?")),
            decodeString(toKeyedChars("\001#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\017#")),
            decodeString(toKeyedChars("\f#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
    };

    /**
     * Upgrade durations in the same type-by-slot layout as upgradeCosts. paintContent parses the
     * entry for the hovered slot and formats it through context.texts.getTime. Two entries are
     * plain literals; the rest go through decodeString like the other tables.
     */
    public static final String[][] upgradeTimes={
        {
            "0",
            decodeString(toKeyedChars(" ")),
            "8",
            decodeString(toKeyedChars("&")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b!")),
            decodeString(toKeyedChars("\b#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b%")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b!")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars("\b#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("(")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("&")),
            decodeString(toKeyedChars("\b!")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b'")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\013#")),
            decodeString(toKeyedChars("\b%")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars("\013'")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\013#")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\013#")),
            decodeString(toKeyedChars("\b%")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
        {
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars("\b!")),
            decodeString(toKeyedChars("\b#")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
            decodeString(toKeyedChars(" ")),
        },
    };

    /**
     * Every per-slot loop and the split of the image sheet use this count, so each of the ten
     * table rows above needs a column for every slot below it.
     */
    public static final int slotCount=upgradeNames.length;
    private GameContext context;
    private GameView view;
    private Stage stage;
    private TabPanel tabPanel;
    private int panelWidth;
    private int panelHeight;
    private IconButton[]upgradeButtons;
    private ProgressBar progressBar;
    private IconButton cancelButton;
    /**
     * Slot under the mouse, or -1 for none; it drives the slot details in paintContent. Only
     * setHoveredSlot writes it, so the piece flag and the repaint stay in step with it.
     */
    private int hoveredSlot;
    /**
     * Refund text drawn at the bottom in phase 3 while the cancel button is hovered; null hides
     * it.
     */
    private String hoverText;
    /**
     * Created on the first unaffordable click and kept from then on. While it is set, paintContent
     * takes the colour of any unaffordable price from it instead of plain gold.
     */
    private ColorFlash priceFlash;

    /**
     * Keys used by position. 0 is the time line, 1 the prefix for slot names, 2 the price line, 3
     * the phase-3 caption, 4 the fully upgraded message and 5 the header. 6 is the slot image
     * sheet, 7 the cancel icon and 8 the refund line.
     */
    private static final String[]encodedStrings={
        decodeString(toKeyedChars("^af\000vMzb\001")),
        decodeString(toKeyedChars("^af\000vLcP")),
        decodeString(toKeyedChars("^af\000vZ||\020")),
        decodeString(toKeyedChars("^af\000v[f|\035")),
        decodeString(toKeyedChars("^af\000vTrw\001M")),
        decodeString(toKeyedChars("^af\000vMz{\bL")),
        decodeString(toKeyedChars("Lch\026H]v|")),
        decodeString(toKeyedChars("Z\u007f`\027L")),
        decodeString(toKeyedChars("^af\000vZra\007LU")),
    };

    /**
     * Builds every control once. updateUI later only re-adds these same instances, and the bar and
     * cancel positions come from w at this point.
     */
    protected GridPanel(GameContext context, GameView view, Stage stage, TabPanel tabPanel, int w, int h) {
        this.context=context;
        this.view=view;
        this.stage=stage;
        this.tabPanel=tabPanel;
        panelWidth=w;
        panelHeight=h;
        setSize(w,h);
        buildControls();
    }

    /**
     * Expects data as Object[]{Piece, Integer phase}, the shape refresh builds; any other shape
     * throws ClassCastException.
     */
    public void updateUI(Object data) {
        final boolean bypass=TabPanel.bypassFlag;
        Object[]args=(Object[])data;
        Piece piece=(Piece)args[0];
        int phase=((Integer)args[1]).intValue();
        // Starts from an empty panel each time, so buttons from a previous piece or phase do not
        // linger.
        removeAll();
        // Phase 3 shows only the progress bar and the cancel button, without the slot buttons, and
        // clears any hover.
        if (phase==3) {
            add(progressBar);
            add(cancelButton);
            if(!bypass){
                setHoveredSlot(-1);
                return;
            }
        }
        // column counts slots whose value is 0 or more, so a slot with a positive value keeps its
        // gap while a negative one takes no space. Example: values 0, 1, -1, 0 put slot 0 at x 2,
        // leave the second position empty, skip slot 2 and put slot 3 at x 92.
        int column=0;
        for (int i=0; i<slotCount; i++) {
            int value=piece.getSlotValue(i);
            if(bypass)return;
            if (value>=0) {
                if (value==0) {
                    upgradeButtons[i].setLocation(2+45*column,20);
                    add(upgradeButtons[i]);
                }
                column++;
            }
        }
        // Images are picked after the layout, so each visible button shows whether its price is
        // affordable right now.
        refreshSlotImages(piece);
        // Clears any hover left over from before, which also repaints.
        setHoveredSlot(-1);
    }

    public void paintContent(Graphics2D g) {
        final boolean bypass=TabPanel.bypassFlag;
        // Draws nothing when no piece is selected.
        Piece piece=tabPanel.getSelected();
        if(piece==null)
            return;
        int phase=piece.getPhase();
        g.setFont(MainApplet.smallFont);
        g.setColor(GameView.white);
        // In phase 3 the slot in progress is named, followed by a caption. While the cancel button
        // is hovered, the refund text is also drawn near the bottom edge.
        if(phase==3){
            int pending=piece.getUpgradingSlot();
            if(pending!=-1){
                g.setFont(MainApplet.headingFont);
                g.drawString(context.texts.get(encodedStrings[1]+upgradeNames[pending]),1,25);
                g.setFont(MainApplet.smallFont);
                g.drawString(context.texts.get(encodedStrings[3]),1,50);
                if(hoverText!=null)
                    g.drawString(hoverText,1,panelHeight-5);
            }
            if(!bypass)return;
        }
        // A fully upgraded piece gets a wrapped message fitted into panelWidth - 2 in place of any
        // slot details.
        if(piece.isFullyUpgraded()){
            StringDraw.drawStringWithMaxWidth(g,context.texts.get(encodedStrings[4]),1,35,-1,panelWidth-2);
            if(!bypass)return;
        }
        g.drawString(context.texts.get(encodedStrings[5]),1,12);
        // Details appear only while a slot button is hovered. The name is drawn at y 82, the price
        // 17 pixels above the bottom and the time 2 pixels above it; both values are looked up by
        // piece type, then slot.
        int slot=hoveredSlot;
        if(slot>=0){
            g.setFont(MainApplet.headingFont);
            g.drawString(context.texts.get(encodedStrings[1]+upgradeNames[slot]),1,82);
            g.setFont(MainApplet.tinyFont);
            g.drawString(context.texts.get(encodedStrings[0],context.texts.getTime(Integer.parseInt(upgradeTimes[piece.getType()][slot]))),2,panelHeight-2);
            // Affordable prices stay white. Unaffordable ones are gold, or take the flash colour
            // once priceFlash exists.
            if(!view.hasEnough(Integer.parseInt(upgradeCosts[piece.getType()][slot]))){
                if(priceFlash!=null){
                    g.setColor(priceFlash.getCurrentColor());
                    if(bypass)g.setColor(GameView.gold);
                }
                else{
                    g.setColor(GameView.gold);
                }
            }
            g.drawString(context.texts.get(encodedStrings[2],upgradeCosts[piece.getType()][slot]),2,panelHeight-17);
        }
    }

    public void mouseEntered(MouseEvent evt) {
        final boolean bypass=TabPanel.bypassFlag;
        // Upgrade buttons are checked first; a match sets the hovered slot and ends the handler.
        Object source=evt.getSource();
        Object target=cancelButton;
        for(int i=0;i<slotCount;i++){
            if(bypass){
                target=upgradeButtons[i];
                break;
            }
            if(source==upgradeButtons[i]){
                setHoveredSlot(i);
                return;
            }
        }
        // target is the cancel button here, so hovering it shows the pending refund without
        // changing hoveredSlot.
        if (source==target) {
            Piece piece=tabPanel.getSelected();
            if (piece!=null) {
                hoverText=context.texts.get(encodedStrings[8],piece.getPendingRefund());
                repaint();
            }
        }
    }

    /**
     * Leaving any button, slot or cancel, clears both kinds of hover feedback.
     */
    public void mouseExited(MouseEvent evt) {
        hoverText=null;
        setHoveredSlot(-1);
    }

    public void mousePressed(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
    }

    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * Acts only while the stage is active and a piece is selected. Slot buttons count in phase 2
     * and the cancel button counts in phase 3.
     */
    public void actionPerformed(ActionEvent evt) {
        final boolean bypass=TabPanel.bypassFlag;
        if (!stage.isActive()) {
            return;
        }
        Piece piece=tabPanel.getSelected();
        if (piece==null) {
            return;
        }
        Object source=evt.getSource();
        int phase=piece.getPhase();
        if (phase==2) {
            for (int i=0; i<slotCount; i++) {
                if (source==upgradeButtons[i]) {
                    // The price comes from the row of the piece type and the column of the clicked
                    // slot.
                    int price=Integer.parseInt(upgradeCosts[piece.getType()][i]);
                    // An unaffordable click plays the illegal sound and starts a red-to-gold flash
                    // that paintContent uses for the price.
                    if (!view.hasEnough(price)) {
                        view.playIllegalSound();
                        priceFlash=new ColorFlash(this,Color.RED,GameView.gold);
                        if(!bypass)return;
                    }
                    // tryBuy has the final say on payment. The upgrade starts only when it reports
                    // success, so a failed charge leaves the piece unchanged.
                    if(view.tryBuy(Integer.parseInt(upgradeCosts[piece.getType()][i]))){
                        view.playClickSound();
                        piece.startUpgrade(i);
                    }
                    return;
                }
                if(bypass)break;
            }
            if(!bypass)return;
        }
        if(phase==3){
            if(source==cancelButton){
                view.playClickSound();
                // cancelUpgrade returns the amount to give back; zero or less credits nothing.
                int refund=piece.cancelUpgrade();
                if(refund>0)
                    view.addMoney(refund);
            }
        }
    }

    /**
     * Runs from updateUI and through TabPanel.refreshGrid. It splits the slot image sheet into two
     * rows of slotCount images: row 0 when the price is affordable, row 1 when not. Only buttons
     * for slots with value 0, the ones updateUI shows, are changed.
     */
    protected void refreshSlotImages(Piece piece) {
        final boolean bypass=TabPanel.bypassFlag;
        Image[][]images=context.images.separateImages(encodedStrings[6],slotCount,2);
        for(int i=0;i<slotCount;i++){
            if(piece.getSlotValue(i)==0)
                upgradeButtons[i].setImage(images[view.hasEnough(Integer.parseInt(upgradeCosts[piece.getType()][i]))?0:1][i]);
            if(bypass)return;
        }
    }

    /**
     * Returns the fill pushed to the bar in phase 3 and -1 otherwise. TabPanel.updateProgress
     * treats a negative result as no upgrade running.
     */
    protected double updateProgress(Piece piece) {
        if(piece.getPhase()==3){
            double p=piece.getFill();
            progressBar.setProgress(p);
            return p;
        }
        return -1;
    }

    /**
     * Packs the piece and phase into the Object[] layout that updateUI unpacks, and passes it to
     * callUpdateUI.
     */
    protected void refresh(Piece piece, int phase) {
        callUpdateUI(new Object[]{piece,new Integer(phase)});
    }

    /**
     * Buttons start with row 0 images, and refreshSlotImages swaps them later. The panel listens
     * to every button for both hover and clicks.
     */
    private void buildControls() {
        final boolean bypass=TabPanel.bypassFlag;
        Image[][]images=context.images.separateImages(encodedStrings[6],slotCount,2);
        upgradeButtons=new IconButton[slotCount];
        for(int i=0;i<slotCount;i++){
            upgradeButtons[i]=new IconButton(context,images[0][i]);
            upgradeButtons[i].addMouseListener(this);
            upgradeButtons[i].setActionListener(this);
            if(bypass)return;
            if(bypass)break;
        }
        // With the 249-pixel width TabPanel passes, the bar spans x 0 to 199 at y 60, and the
        // cancel button sits to its right at x 209, y 40.
        progressBar=createBar(2,0,60,panelWidth-40-10,20);
        cancelButton=new IconButton(context,context.images.get(encodedStrings[7]));
        cancelButton.setLocation(panelWidth-40,40);
        cancelButton.addMouseListener(this);
        cancelButton.setActionListener(this);
    }

    /**
     * style goes straight to the ProgressBar constructor. The bar gets a white border, a black
     * background and GameView's pale blue fill.
     */
    private ProgressBar createBar(int style, int x, int y, int w, int h) {
        ProgressBar bar=new ProgressBar(style);
        bar.setBounds(x,y,w,h);
        bar.setBorderColor(Color.WHITE);
        bar.setBackgroundColor(Color.BLACK);
        bar.setBarColor(GameView.paleBlue);
        return bar;
    }

    /**
     * Besides storing the slot, tells the selected piece whether slot 3 is the hovered one and
     * repaints so the details follow the mouse.
     */
    private void setHoveredSlot(int slot) {
        hoveredSlot=slot;
        Piece piece=tabPanel.getSelected();
        if(piece!=null)
            piece.setRangeUpgradeHovered(hoveredSlot==3);
        repaint();
    }

    // helpers that decode the obfuscated string table
    private static char[] toKeyedChars(String str) {
        char[] chars=str.toCharArray();
        // A one-character string has its first char XORed with 41 here before decodeString applies
        // its own key, so such entries get two XORs. An empty string would throw
        // ArrayIndexOutOfBoundsException.
        if (chars.length<2) {
            chars[0]^=41;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5 from a cycle of five keys.
     * It then interns the result, so equal entries share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, n=chars.length; i<n; ++i) {
            int key;
            switch (i%5) {
                case 0:
                    key=57;
                    break;
                case 1:
                    key=19;
                    break;
                case 2:
                    key=15;
                    break;
                case 3:
                    key=100;
                    break;
                default:
                    key=41;
                    break;
            }
            chars[i]^=key;
        }
        return (new String(chars)).intern();
    }
}
