/*
 * Fades a panel's color from a start color to an end color on a daemon thread that the constructor
 * starts at once. run sets the start color, then every 50 ms moves it a tenth of the way and
 * repaints the panel, which reads the color back through getCurrentColor. If Stage.stopFlag is
 * nonzero when run begins, the fade stops after its first step.
 */
import com.playray.client.SPanel;
import com.playray.tools.Tools;

import java.awt.Color;

/**
 * ColorFlash (fades a panel color from start to end in ten steps on a background thread)
 */

public class ColorFlash implements Runnable {
    private SPanel panel;
    private Color startColor;
    private Color endColor;
    private Color currentColor;
    
    public ColorFlash(SPanel panel, Color startColor, Color endColor) {
        
        this.panel = panel;
        this.startColor = startColor;
        this.endColor = endColor;
        
        Thread thread=new Thread(this);
        thread.setDaemon(true);
        thread.start();
        
    }
    
    public void run() {
        int flag=Stage.stopFlag;
        currentColor=startColor;
        panel.repaint();
        
        int r1=startColor.getRed();
        int g1=startColor.getGreen();
        int b1=startColor.getBlue();
        
        int r2=endColor.getRed();
        int g2=endColor.getGreen();
        int b2=endColor.getBlue();
        
        int rd=r2-r1;
        int gd=g2-g1;
        int bd=b2-b1;
        
        for (int i=1; i<=10; i++) {
            Tools.sleep(50);
            // Step i adds i tenths of each channel difference, truncated toward zero. For example,
            // red going from 0 to 255 gives 25 at i=1 and exactly 255 at i=10, so the last color
            // equals endColor.
            currentColor=new Color(
                    r1+(int)(rd*i/10.0),
                    g1+(int)(gd*i/10.0),
                    b1+(int)(bd*i/10.0)
            );
            panel.repaint();
            if (flag!=0) break;
        }
    }
    
    public Color getCurrentColor() {
        return currentColor;
    }
}
