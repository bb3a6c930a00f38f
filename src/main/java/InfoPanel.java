/*
 * Shows a 454x45 strip with the current wave's enemy type and count, one icon per enemy not yet
 * entered, and the round countdown, plus two buttons at the same spot that send the next wave
 * early. The owner calls reset to load the countdown and show the next-wave button, tickRoundTimer
 * once per tick to run the countdown, and enemyEntered as each enemy enters. Pressing the
 * next-wave button sends a wave with a bonus for unused time and swaps in the rush button; the
 * countdown running out makes the same swap.
 */
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The wave's enemies and the round timer, with the buttons that send the next wave early
 */

public class InfoPanel extends SPanel implements ActionListener {
    private GameContext context;
    private PlaybackController waves;
    private GameView view;
    private Stage stage;
    
    private IconButton nextWaveButton;
    private IconButton rushButton;
    
    /**
     * roundTimer holds whole seconds left; secondTicks counts ticks within the current second, and
     * tickRoundTimer rolls it over at 30.
     */
    private JitterCounter roundTimer;
    private JitterCounter secondTicks;
    
    private boolean firstPaint;
    /**
     * Number of the current wave's enemies that have entered, cleared by reset; it decides how
     * many icons remain drawn.
     */
    private int entered;
    
    public InfoPanel(GameContext context, PlaybackController waves, GameView view, Stage stage) {
        this.context=context;
        this.waves=waves;
        this.view=view;
        this.stage=stage;
        setSize(454,45);
        initButtons();
        roundTimer=new JitterCounter();
        secondTicks=new JitterCounter();
        firstPaint=true;
        // With PlaybackController.loopFlag set, each new panel flips the shared static debugMode.
        if (PlaybackController.loopFlag) GameContext.debugMode=!GameContext.debugMode;
    }
    
    public void paintContent(Graphics2D g) {
        
        int align=1;
        boolean flag=PlaybackController.loopFlag;
        
        if (firstPaint) {
            MainApplet.applyRenderingHints(g);
            firstPaint=false;
        }
        
        // Nothing wave-related is drawn while the playback state is 0.
        if (waves.getState()==0) return;
        
        g.setColor(GameView.white);
        
        int wave=waves.getWave();
        int enemyType=Enemy.getWaveType(wave);
        int enemyCount=Enemy.getWaveSize(wave);
        
        String name=this.context.texts.get(strings[7]+enemyType+strings[2]);
        String countText;
        
        // A multi-enemy count is formatted with the number; a single enemy uses a different key
        // with the literal "1".
        if (enemyCount>1) countText=this.context.texts.get(strings[5],enemyCount);
        else countText=this.context.texts.get(strings[3],"1");
        
        // Only multi-enemy waves get a speed suffix: a negative tier and a positive tier pick
        // different keys, and tier 0 adds nothing.
        if (enemyCount>1) {
            int speedTier=Enemy.getSpeedTier(wave);
            if (speedTier!=0) {
                String speedText=this.context.texts.get(strings[7]+(speedTier<0?strings[0]:strings[8]));
                countText+=strings[6]+speedText;
            }
        }
        
        g.setFont(MainApplet.tinyFont);
        StringDraw.drawString(g,name+strings[4]+countText+")",10,18,-1);
        
        int remaining=enemyCount-entered;
        
        if (remaining>0) {
            // The sheet is split 5 by 12 and indexed first by enemy type; only index 0 of the
            // second dimension is drawn.
            Image[][] icons=this.context.images.separateImages(strings[1],5,12);
            // Icons sit at most 17 px apart and are squeezed so the wave fits in about 270 px: 10
            // enemies give min(17,27)=17, 30 give 9. remaining > 0 with entered starting at 0
            // means enemyCount > 0, so the division is defined.
            int step=Math.min(17,270/enemyCount);
            for (int j=0; j<remaining; j++) {
                g.drawImage(icons[enemyType][0],10+step*j,25,15,15,this);
                if (flag) return;
            }
        }
        
        // The countdown is drawn only while it is positive.
        if (roundTimer.getValue()>0) {
            g.setFont(MainApplet.titleFont);
            StringDraw.drawString(g,this.context.texts.getTime(roundTimer.getValue()),394,30,align);
        }
        
    }
    
    public void actionPerformed(ActionEvent e) {
        // Presses are ignored while the stage is not active.
        if (!stage.isActive()) return;
        Object source=e.getSource();
        
        if (source==nextWaveButton) {
            // Only playback state 1 accepts an early wave.
            if (waves.getState()!=1) return;
            int secondsLeft=roundTimer.getValue();
            if (secondsLeft>=1) {
                // The bonus is the unused time in ticks at 30 per second. For example, 5 seconds
                // left and 10 ticks into the current second give 4*30+20=140.
                int bonus=(secondsLeft-1)*30+(30-secondTicks.getValue());
                stage.sendNextWave(bonus);
                nextWaveButton.setVisible(false);
                rushButton.setVisible(true);
            }
            // Without loopFlag the press ends here; with it, control falls through to the rush
            // check, which does not match this source.
            if (!PlaybackController.loopFlag) return;
        }
        
        // The rush button sends a fixed bonus of 150, the tick count of five seconds.
        if (source==rushButton) stage.sendNextWave(150);
    }
    
    /**
     * Called once per tick; nothing changes outside state 1. Every 30th tick takes a second off
     * roundTimer and repaints, and the method returns true once the countdown has run out.
     */
    protected boolean tickRoundTimer() {
        if (waves.getState()!=1) return false;
        if (secondTicks.increment()<30) return false;
        
        int secondsLeft=roundTimer.decrement();
        
        repaint();
        
        // A warning sound plays when three seconds remain.
        if (secondsLeft==3) view.playSound(strings[9]);
        
        // The countdown is clamped at zero and the buttons swap. secondTicks is not cleared on
        // this path.
        if (secondsLeft<=0) {
            roundTimer.setValue(0);
            nextWaveButton.setVisible(false);
            rushButton.setVisible(true);
            return true;
        }
        
        // Starts counting the next second.
        secondTicks.setValue(0);
        
        return false;
    }
    
    protected void enemyEntered() {
        entered++;
        repaint();
    }
    
    protected void hideButtons() {
        nextWaveButton.setVisible(false);
        rushButton.setVisible(false);
    }
    
    /**
     * Reloads the countdown from a fixed string constant and clears the tick and entered counts,
     * then shows the next-wave button again for the new round.
     */
    protected void reset() {
        roundTimer.setValueFromString(strings[10]);
        secondTicks.setValueFromString("0");
        entered=0;
        
        rushButton.setVisible(false);
        nextWaveButton.setVisible(true);
        repaint();
    }
    
    /**
     * Both buttons share location 404,2, so only one is shown at a time through the swaps. Both
     * start hidden until reset shows the next-wave button.
     */
    private void initButtons() {
        
        nextWaveButton=new IconButton(context,context.images.get(strings[13]));
        nextWaveButton.setToolTipText(context.texts.get(strings[14]));
        nextWaveButton.setLocation(404,2);
        nextWaveButton.setActionListener(this);
        nextWaveButton.setVisible(false);
        add(nextWaveButton);
        
        rushButton=new IconButton(context,context.images.get(strings[12]));
        rushButton.setToolTipText(context.texts.get(strings[11]));
        rushButton.setLocation(404,2);
        rushButton.setActionListener(this);
        rushButton.setVisible(false);
        add(rushButton);
        
    }
    
    /**
     * Text, image and sound keys for this panel, stored encoded and decoded once at class load by
     * the two helpers below.
     */
    private static final String[] strings={
        decodeString(decodeChars("V\017e\036")),
        decodeString(decodeChars("@\ro\004\007@\020")),
        decodeString(decodeChars("z\rk\004\013")),
        decodeString(decodeChars("R\002|\f1G\fy\032")),
        decodeString(decodeChars("\005K")),
        decodeString(decodeChars("R\002|\f1F\f\u007f\007\032")),
        decodeString(decodeChars("\tC")),
        decodeString(decodeChars("@\ro\004\027z")),
        decodeString(decodeChars("C\002y\035")),
        decodeString(decodeChars("F\f\u007f\007\032A\f}\007")),
        decodeString(decodeChars("\026S")),
        decodeString(decodeChars("R\002|\f1K\006r\035")),
        decodeString(decodeChars("F\002f\005")),
        decodeString(decodeChars("K\006r\035")),
        decodeString(decodeChars("R\002|\f1K\006r\0351G\fd\034\035"))
    };
    
    /**
     * Requires a non-empty string, because index 0 is read unconditionally. Strings of two or more
     * characters are returned unchanged; a single character gets an extra XOR first.
     */
    private static char[] decodeChars(String s) {
        char[] chars=s.toCharArray();
        if (chars.length>=2) return chars;
        chars[0]^=110;
        return chars;
    }
    
    /**
     * XORs each character with one of five key values chosen by its position modulo 5, then
     * interns the result so equal keys share one String.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++)
            chars[i]^=((i%5)==0?37:((i%5)==1?99:((i%5)==2?10:((i%5)==3?105:110))));
        return new String(chars).intern();
    }
    
}
