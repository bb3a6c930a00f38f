import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * InfoPanel (handles information panel)
 */

public class InfoPanel extends SPanel implements ActionListener {
    private GameContext context;
    private PlaybackController controller;
    private GameView board;
    private Stage stats;
    
    private IconButton hintButton;
    private IconButton closeButton;
    
    private JitterCounter roundTimer;
    private JitterCounter gameTimer;
    
    private boolean firstPaint;
    private int ticks;
    
    public InfoPanel(GameContext context, PlaybackController controller, GameView board, Stage stats) {
        this.context=context;
        this.controller=controller;
        this.board=board;
        this.stats=stats;
        setSize(454,45);
        initButtons();
        roundTimer=new JitterCounter();
        gameTimer=new JitterCounter();
        firstPaint=true;
        if (PlaybackController.loopFlag) GameContext.debugMode=!GameContext.debugMode;
    }
    
    public void paintContent(Graphics2D offscreen) {
        
        int intx=1;
        boolean flag=PlaybackController.loopFlag;
        
        if (firstPaint) {
            MainApplet.applyRenderingHints(offscreen);
            firstPaint=false;
        }
        
        if (controller.getState()==0) return;
        
        offscreen.setColor(GameView.white);
        
        int typeCode=controller.getCount();
        int type=Enemy.getTypeId(typeCode);
        int size=Enemy.getBaseHealth(typeCode);
        
        String text=this.context.texts.get(strings[7]+type+strings[2]);
        String text2;
        
        if (size>1) text2=this.context.texts.get(strings[5],size);
        else text2=this.context.texts.get(strings[3],"1");
        
        if (size>1) {
            int armor=Enemy.getTierModifier(typeCode);
            if (armor!=0) {
                String s2=this.context.texts.get(strings[7]+(armor<0?strings[0]:strings[8]));
                text2+=strings[6]+s2;
            }
        }
        
        offscreen.setFont(MainApplet.tinyFont);
        StringDraw.drawString(offscreen,text+strings[4]+text2+")",10,18,-1);
        
        int rm=size-ticks;
        
        if (rm>0) {
            Image[][] r=this.context.images.separateImages(strings[1],5,12);
            int step=Math.min(17,270/size);
            for (int j=0; j<rm; j++) {
                offscreen.drawImage(r[type][0],10+step*j,25,15,15,this);
                if (flag) return;
            }
        }
        
        if (roundTimer.getValue()>0) {
            offscreen.setFont(MainApplet.titleFont);
            StringDraw.drawString(offscreen,this.context.texts.getTime(roundTimer.getValue()),394,30,intx);
        }
        
    }
    
    public void actionPerformed(ActionEvent e) {
        if (!stats.isActive()) return;
        Object o=e.getSource();
        
        if (o==hintButton) {
            if (controller.getState()!=1) return;
            int time=roundTimer.getValue();
            if (time>=1) {
                int score=(time-1)*30+(30-gameTimer.getValue());
                stats.endRound(score);
                hintButton.setVisible(false);
                closeButton.setVisible(true);
            }
            if (!PlaybackController.loopFlag) return;
        }
        
        if (o==closeButton) stats.endRound(150);
    }
    
    protected boolean checkRound() {
        if (controller.getState()!=1) return false;
        if (gameTimer.increment()<30) return false;
        
        int time=roundTimer.decrement();
        
        repaint();
        
        if (time==3) board.playSound(strings[9]);
        
        if (time<=0) {
            roundTimer.setValue(0);
            hintButton.setVisible(false);
            closeButton.setVisible(true);
            return true;
        }
        
        gameTimer.setValue(0);
        
        return false;
    }
    
    protected void onTick() {
        ticks++;
        repaint();
    }
    
    protected void hideButtons() {
        hintButton.setVisible(false);
        closeButton.setVisible(false);
    }
    
    protected void reset() {
        roundTimer.setValueFromString(strings[10]);
        gameTimer.setValueFromString("0");
        ticks=0;
        
        closeButton.setVisible(false);
        hintButton.setVisible(true);
        repaint();
    }
    
    private void initButtons() {
        
        hintButton=new IconButton(context,context.images.get(strings[13]));
        hintButton.setToolTipText(context.texts.get(strings[14]));
        hintButton.setLocation(404,2);
        hintButton.setActionListener(this);
        hintButton.setVisible(false);
        add(hintButton);
        
        closeButton=new IconButton(context,context.images.get(strings[12]));
        closeButton.setToolTipText(context.texts.get(strings[11]));
        closeButton.setLocation(404,2);
        closeButton.setActionListener(this);
        closeButton.setVisible(false);
        add(closeButton);
        
    }
    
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
    
    private static char[] decodeChars(String s) {
        char[] chars=s.toCharArray();
        if (chars.length>=2) return chars;
        chars[0]^=110;
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++)
            chars[i]^=((i%5)==0?37:((i%5)==1?99:((i%5)==2?10:((i%5)==3?105:110))));
        return new String(chars).intern();
    }
    
}
