/*
 * Draws the level-selection map: thumbnails at fixed positions joined by lines, a pulsing white
 * frame around each unlocked level not yet won, a lock icon on locked levels, and a bobbing marker
 * and label over the hovered level. Moving over a level passes it to the board's selectLevel.
 * Pressing it starts it through the board, but only if the applet gate is flagged and the level is
 * unlocked. A daemon thread running between startAnimation and stopAnimation advances the tick and
 * pulse counters every 50 ms and repaints.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;
import com.playray.colorgui.GlossyButton;
import com.playray.tools.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * LevelMapPanel (level selection map with animated highlights for playable levels)
 */

public class LevelMapPanel extends SPanel implements ActionListener, MouseListener, MouseMotionListener, Runnable {
    
    /**
     * Top-left offsets of each level's 80x72 box, added to a 47,34 margin. Entry i belongs to
     * level i.
     */
    private static final int[] xs={
        0,110,220,220,330,330,440,550
    };
    
    private static final int[] ys={
        60,60,10,110,10,110,60,60
    };
    
    /**
     * Predecessors of each level: level i unlocks when any listed level is maxed, and null means
     * always unlocked. For example, level 6 opens once level 4 or level 5 is maxed.
     */
    private static final int[][] links={
        null,
        {0},
        {1},
        {1},
        {2},
        {3},
        {4,5},
        {6}
    };
    
    private GameContext context;
    private BoardPanel board;
    
    /**
     * Index of the box under the mouse, or -1 for none.
     */
    private int hoverIndex;
    /**
     * tick drives the marker's bobbing, and pulse drives the frame's growth; paint wraps pulse
     * back to 0 at 48.
     */
    private int tick;
    private int pulse;
    
    private boolean firstPaint;
    
    private GlossyButton quitButton;
    private Thread animThread;
    private boolean animating;
    
    protected LevelMapPanel(GameContext context, BoardPanel board) {
        this.context=context;
        this.board=board;
        setSize(720,275);
        
        hoverIndex=-1;
        initButton();
        
        tick=0;
        pulse=0;
        firstPaint=true;
        addMouseMotionListener(this);
        addMouseListener(this);
    }
    
    public void paintContent(Graphics2D g) {
        
        boolean flag=BoardPanel.debugFlag;
        
        if (firstPaint) {
            MainApplet.applyRenderingHints(g);
            firstPaint=false;
        }
        
        g.setColor(Color.LIGHT_GRAY);
        
        // These lines repeat the links table by hand, joining box centers, so a change to links
        // needs a matching change here.
        drawLink(g,0,1);
        
        drawLink(g,1,2);
        drawLink(g,1,3);
        drawLink(g,2,4);
        drawLink(g,3,5);
        drawLink(g,4,6);
        drawLink(g,5,6);
        drawLink(g,6,7);
        
        int hovered=hoverIndex;
        
        // The position tables have 8 entries, so LevelLayout.levelCount must not exceed 8.
        for (int i=0; i<LevelLayout.levelCount; i++) {
            
            int x=47+xs[i];
            int y=34+ys[i];
            
            boolean unlocked=isUnlocked(i);
            
            if (unlocked) {
                if (!this.context.progress.isWon(i)) {
                    
                    // pulse is kept in 0..47 here, not in run.
                    if (pulse>=48) pulse=0;
                    Stroke oldStroke=g.getStroke();
                    // Five strokes, from 10 px down to 2 px, give a soft glow. The frame grows by
                    // pulse pixels around a fixed center while alpha falls as (48-pulse)/2: 24 at
                    // pulse 0 and 12 at pulse 24.
                    for (int j=5; j>=1; j--) {
                        g.setStroke(new BasicStroke(2.0f*j));
                        g.setColor(new Color(255,255,255,(int)((48-pulse)*1.0/2)));
                        g.drawRoundRect(x+10-pulse/2,y+9-pulse/2,60+pulse-1,54+pulse-1,15,15);
                        if (flag) break;
                    }
                    // Restores the stroke so the thumbnails and later drawing are not outlined
                    // with the wide glow stroke.
                    if (!flag) g.setStroke(oldStroke);
                    
                }
            }
            
            g.drawImage(this.context.applet.getThumbnail(i),x,y,this);
            
            // The lock icon is placed at x+45, y+27 inside the 80x72 box.
            if (!unlocked) g.drawImage(this.context.images.get(strings[3]),x+80-5-30,y+72-5-40,this);
            
            if (i==hovered) {
                int frame=unlocked?0:1;
                // Marker frame 0 marks an unlocked level and frame 1 a locked one. sin(tick/2)
                // bobs it by up to 10 px with a period of about 12.6 ticks, roughly 0.63 s at 50
                // ms per tick.
                g.drawImage(this.context.images.separateImages(strings[2],2)[frame],x+40-10,y-20+(int)(Math.sin(tick/2.0)*10.0+.5),this);
                g.setFont(MainApplet.headingFont);
                g.setColor(BoardPanel.textColor);
                String label=unlocked?this.context.texts.get(strings[0]):this.context.texts.get(strings[1],strings[4]);
                if (flag) label=this.context.texts.get(strings[1],strings[4]);
                // The label goes at one fixed spot under the map, not beside the hovered box.
                StringDraw.drawString(g,label,338,245,0);
            }
            
            if (flag) break;
            
        }
        
    }
    
    public void actionPerformed(ActionEvent e) {
        if (e.getSource()==quitButton) this.context.lobby.leaveGame();
    }
    
    /**
     * selectLevel runs on every move over a box, even when the hover is unchanged. hoverIndex is
     * not repainted here; the change shows on the next repaint, for example from the animation
     * thread.
     */
    public void mouseMoved(MouseEvent e) {
        int index=levelAt(e.getX(),e.getY());
        if (index>=0) board.selectLevel(index);
        if (index==hoverIndex) return;
        hoverIndex=index;
    }
    
    public void mousePressed(MouseEvent e) {
        int index=levelAt(e.getX(),e.getY());
        if (index>=0) startLevel(index);
    }
    public void mouseReleased(MouseEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    
    public void mouseDragged(MouseEvent e) {}
    
    /**
     * Repaints every 50 ms and advances both counters. It checks animating only after a step, so
     * it runs at least once and ends within about 50 ms of stopAnimation.
     */
    public void run() {
        while (true) {
            repaint();
            Tools.sleep(50);
            tick++;
            pulse++;
            if (animating) continue;
            break;
        }
    }
    
    /**
     * Clears the hover so no marker shows until the mouse moves again.
     */
    protected void startAnimation() {
        hoverIndex=-1;
        animating=true;
        animThread=new Thread(this);
        animThread.setDaemon(true);
        animThread.start();
    }
    
    /**
     * Only clears the flag; the running thread exits after its current step.
     */
    protected void stopAnimation() {
        animating=false;
    }
    
    private void initButton() {
        quitButton=new GlossyButton(this.context.texts.get(strings[5]),2);
        quitButton.setBounds(613,248,100,20);
        quitButton.addActionListener(this);
        add(quitButton);
    }
    
    // returns the index of the level box under the point, or -1
    private int levelAt(int x, int y) {
        // Boxes are 80x72 from 47+xs, 34+ys. They do not overlap, since same-row boxes are 110 px
        // apart and same-column boxes 100 px apart, so at most one matches.
        boolean flag=BoardPanel.debugFlag;
        for (int i=0; i<LevelLayout.levelCount; i++) {
            int minX=47+xs[i];
            int minY=34+ys[i];
            if (flag) return x;
            if ((x>= minX) && (x<minX+80) && (y>=minY) && (y<minY+72)) return i;
            if (flag) break;
        }
        return-1;
    }
    
    private void drawLink(Graphics2D g, int from, int to) {
        // Offsets +40,+36 are half of 80x72, so the lines join box centers.
        g.drawLine(47+xs[from]+40,34+ys[from]+36,47+xs[to]+40,34+ys[to]+36);
    }
    
    /**
     * Returns true if the level has no predecessors or any predecessor is maxed in progress;
     * otherwise false.
     */
    private boolean isUnlocked(int index) {
        
        boolean flag=BoardPanel.debugFlag;
        
        int[] earlier=links[index];
        
        if (earlier==null) return true;
        
        for (int i=0; i<earlier.length; i++) {
            if (this.context.progress.isMaxed(earlier[i])) return true;
            if (flag) return false;
        }
        
        return false;
        
    }
    
    private void startLevel(int index) {
        // The applet gate is checked before the unlock rule, and nothing happens if it is not
        // flagged.
        if (!this.context.applet.gate.isFlagged()) return;
        if (!isUnlocked(index)) return;
        board.startLevel(index);
    }
    
    /**
     * Text and image keys for the map, decoded once at class load by the helpers below.
     */
    private static final String[] strings={
        decodeString(decodeChars("i,;\005{h,2")),
        decodeString(decodeChars("i,;\005gk. ?o")),
        decodeString(decodeChars("i,;;yv\"<")),
        decodeString(decodeChars("h\"(1")),
        decodeString(decodeChars(">")),
        decodeString(decodeChars("i,;\005zq$?"))
    };
    
    /**
     * Requires a non-empty string, because index 0 is read unconditionally. Only single-character
     * strings get the extra XOR.
     */
    private static char[] decodeChars(String s) {
        char[] chars=s.toCharArray();
        if (chars.length>=2) return chars;
        chars[0]^=11;
        return chars;
    }
    
    /**
     * XORs each character with one of five values chosen by its position modulo 5, then interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++)
            chars[i]^=((i%5)==0?4:((i%5)==1?77:((i%5)==2?75:((i%5)==3?90:11))));
        return new String(chars).intern();
    }
    
}
