/*
 * Marks a goo splat at a board point. A narrow splat is jittered up to about 6 px from the given
 * point with radius 10; a wide one is centered on it with radius 20. drawScribble draws it as
 * short random lines seeded from its position, so every repaint shows the same shape, and a faint
 * layer of longer lines goes first when hints are shown. falloff gives the splat's strength at a
 * point, 1 at the center and falling linearly to 0 at the radius.
 */
import com.playray.tools.Tools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Random;

/**
 * A goo splatter on the board: it slows the enemies that walk through it
 */

class Splatter {
    private GameContext context;
    private int x,y;
    private int radius;
    
    protected Splatter(GameContext context, double x, double y, boolean wide) {
        
        this.context=context;
        if (!wide) {
            // Math.random()*13-6 is an offset in [-6,7), rounded by adding .5 before truncation.
            this.x=(int)(x+Math.random()*13-6+.5);
            this.y=(int)(y+Math.random()*13-6+.5);
            radius=10;
            // With Stage.stopFlag nonzero, the narrow case falls through and is replaced by the
            // centered radius-20 settings.
            if (Stage.stopFlag==0) return;
        }
        this.x=(int)(x+.5);
        this.y=(int)(y+.5);
        radius=20;
    }
    
    protected void drawScribble(Graphics2D g) {
        int flag=Stage.stopFlag;
        // Seeded from the position, so each repaint draws the same lines. Points such as (2,3) and
        // (3,2) both give seed 11 and draw the same shape.
        Random rnd=new Random(x*y+(x+y));
        // ratio is 1 for a narrow splat and 2 for a wide one, and it scales both the line count
        // and the line length.
        double ratio=radius/10.0;
        int n;
        int start=0;
        scribble: {
            if (this.context.settings.showHints) {
                g.setColor(new Color(0,0,0,64));
                // The outer layer has (int)(5r + [0,4r)) lines: 5 to 8 for narrow splats and 10 to
                // 17 for wide ones.
                n=(int)(5*ratio+rnd.nextDouble()*4*ratio);
                for (int i=0; i<n; i++) {
                    int d1=(int)(rnd.nextDouble()*5*ratio);
                    int d2=(int)(rnd.nextDouble()*5*ratio);
                    int d3=(int)(rnd.nextDouble()*5*ratio);
                    int d4=(int)(rnd.nextDouble()*5*ratio);
                    boolean flip=rnd.nextBoolean();
                    if (flag!=0) {
                        start=flip?1:0;
                        break scribble;
                    }
                    if (flip) {
                        d1=-d1;
                        d3=-d3;
                    }
                    g.drawLine(7+x-d1,7+y-d2,7+x+d3,7+y+d4);
                    if (flag!=0) break;
                }
                g.setColor(new Color(0,0,0,128));
                if (flag!=0) g.setColor(Color.BLACK);
            } else {
                g.setColor(Color.BLACK);
            }
            // The dark core draws a fresh count of lines from the same random stream, so its shape
            // depends on whether the hint layer ran first.
            n=(int)(5*ratio+rnd.nextDouble()*4*ratio);
        }
        for (int i=start; i<n; i++) {
            // Core lines reach at most 3*ratio px from the center, shorter than the outer layer's
            // 5*ratio.
            int d1=(int)(rnd.nextDouble()*3*ratio);
            int d2=(int)(rnd.nextDouble()*3*ratio);
            int d3=(int)(rnd.nextDouble()*3*ratio);
            int d4=(int)(rnd.nextDouble()*3*ratio);
            if (rnd.nextBoolean()) {
                d1=-d1;
                d3=-d3;
            }
            g.drawLine(7+x-d1,7+y-d2,7+x+d3,7+y+d4);
            if (flag!=0) break;
        }
    }
    
    protected double falloff(double x, double y) {
        double distance=Tools.getDistance(this.x,this.y,x,y);
        // Points at or beyond the radius get 0. Inside, strength falls linearly: a point 5 px from
        // a radius-20 center gives 0.75.
        if (distance>=radius) return 0.0;
        return 1-distance/radius;
    }
}
