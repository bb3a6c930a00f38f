/*
 * Targeting effect: while aiming, update keeps picking the enemy under the pointer and paint draws
 * a red tint, a box around that enemy and a health label joined to it by a line. After start, the
 * target stops moving and each update turns on target music, sprays sparkles around it and hits it
 * for a fixed damage per tick until it dies, which adds an explosion and ends the effect.
 * Meanwhile paint draws a beam from the target to a random height on the far edge.
 */
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class TargetEffect extends Effect //targetting effect
{
   private static final String[] encodedStrings = new String[]
      {
      decode(toChars("H;7z1")),
      decode(toChars("P;6x&P\005,z\"H.,")),
      };

   /**
    * Also read by ExplosionEffect; when nonzero, branching paint and update code falls through
    * instead of returning early.
    */
   public static int skipFlag;

   private MusicController music;
   private Enemy target;
   /**
    * Beam end height, chosen once per start.
    */
   private int endY;
   /**
    * Phase of the beam width oscillation, raised 0.1 per firing update.
    */
   private double pulse;
   /**
    * Created on the first firing update from the target's health at that moment, then kept.
    */
   private JitterCounter damage;

   public TargetEffect(GameContext context, GameView view, Stage stage, MusicController music)
      {
      super(context,view,stage);
      this.music = music;
      }

   public boolean hasStarted()
      { return !isAiming(); }

   @Override
   public boolean start()
      {
      // Needs a target picked during aiming.
      if (target == null) return false;
      if (super.start())
         {
         view.playSound(encodedStrings[0]);
         target.stopMoving();
         // endY lies between 41 and 369; a draw of 0.5 gives 41 + 164 = 205.
         endY = (int)(41.0 + Math.random() * 410.0 * 8.0 / 10.0 + 0.5);
         return true;
         }
      return false;
      }

   public boolean update()
      {
      if (isAiming())
         {
         // The pick is refreshed each aiming tick, so start uses the latest one.
         target = stage.enemyAtPointer(100);
         return true;
         }
      music.setTargetMusicPlaying(true);
      pulse += 0.1;
      if (damage == null)
         {
         // A sixtieth of the health at first fire, at least 1; 600 health gives 10.
         int perTick = Math.max(target.getHealth() / 60, 1); 
         damage = new JitterCounter(perTick);
         }
      double[] center = target.getPosition();
      stage.addSparklesAround(9,
         center[0], center[1],
         30.0, damage.getValue() / 3);
      target.takeHit(9,damage.getValue());
      if (target.isDead())
         {
         double[] end = target.getPosition();
         stage.addExplosion(end[0],end[1],true);
         return false;
         }
      return true;
      }

   public void paint(BufferedImage buffer, Graphics2D g2)
      {
      if (isAiming())
         {
         paintTarget(buffer,g2);
         if (skipFlag == 0) return;
         }
      paintBeam(g2);
      }

   private void paintTarget(BufferedImage buffer, Graphics2D g2)
      {
      int skip = skipFlag;
      paintTint(buffer,g2,65536,Color.RED);
      if (target == null) return;
      //calculate target rects
      double[] center = target.getPosition();
      // Box is 40 wide and 42 tall around the rounded centre, offset by 7 like other stage
      // drawing.
      int cx = (int)(center[0] + 0.5), cy = (int)(center[1] + 0.5);
      int x1 = 7 + cx - 20, y1 = 7 + cy - 20,
          x2 = x1 + 40, y2 = y1 + 42;
      //draw target rect
      g2.setColor(Color.RED);
      g2.drawRect(x1,y1,x2-x1,y2-y1);
      //draw text
      g2.setFont(MainApplet.smallFont);
      // The label goes to the side opposite the target: targets left of 227 get x 341, else 113;
      // targets above 205 get y 307, else 102.
      int directionX = (cx < 227 ? 1 : -1);
      int directionY = (cy < 205 ? 1 : -1);
      int labelX = directionX == 1 ? 341 : 113,
          labelY = directionY == 1 ? 307 : 102;
      int hp = (int)(target.getHealthRatio() * 100.0 + 0.5);
      // A tiny remaining ratio reads 1 rather than 0.
      if (hp == 0) hp = 1;
      int width = StringDraw.drawString(g2,context.texts.get(encodedStrings[1],hp),labelX,labelY + 5,0);
      //draw text rect
      int x3 = labelX - width / 2 - 4,
          y3 = labelY - 8,
          x4 = x3 + width + 4 + 4,
          y4 = y3 + 16;
      // Label box pads the measured text by 4 on each side and spans 16 pixels around labelY.
      g2.drawRect(x3,y3,x4-x3,y4-y3);
      //draw match lines
      if (directionX == -1 && directionY == -1)
         {
         // The line joins the target box corner nearest the label to the facing label-box corner.
         g2.drawLine(x1,y1,x4,y4);
         if (skip == 0) return;
         }
      if (directionX == 1 && directionY == -1)
         {
         g2.drawLine(x2,y1,x3,y4);
         if (skip == 0) return;
         }
      if (directionX == -1 && directionY == 1)
         {
         g2.drawLine(x1,y2,x4,y3);
         if (skip == 0) return;
         }
      if (directionX == 1 && directionY == 1)
         g2.drawLine(x2,y2,x3,y3);
      }

   private void paintBeam(Graphics2D g2)
      {
      int skip = skipFlag;
      double[] center = target.getPosition();
      int cx = (int)(center[0] + 0.5), cy = (int)(center[1] + 0.5);
      // Beam leaves toward the side away from the target: x 456 for targets left of 227, else -1.
      int endX = (cx < 227 ? 456 : -1);
      //draw line
      g2.setColor(Color.RED);
      g2.drawLine(7+cx,7+cy,endX,endY);
      if (context.settings.extraEffects)
         {
         //translucent beam widening with the pulse
         int beamWidth = (int)(30.0 + 7.5 * (Math.sin(pulse) + 1.0));
         // Overlapping low-alpha triangles spanning endY minus i to endY plus i build up colour
         // toward the centre line; the width swings from 30 to 45 with the pulse.
         int[] xp = new int[] {7+cx,endX,endX};
         int[] yp = new int[] {7+cy,0,0};
         g2.setColor(new Color(255,0,0,16));
         for (int i=1; i<beamWidth; i++)
            {
            yp[1] = endY - i;
            yp[2] = endY + i;
            g2.fillPolygon(xp,yp,3);
            if (skip != 0) return;
            }
         stage.addGlow(
            7+cx,7+cy,
            100,1.0,0.0,
            255,0,0);
         }
      }

   private static char[] toChars(String s)
      {
      char[] cs = s.toCharArray();
      if (cs.length < 2)
         cs[0] ^= 0x43;
      return cs;
      }

   //XOR with a repeating five-value key
   private static String decode(char[] cs)
      {
      for (int i=0; i<cs.length; i++)
         {
         int key;
         switch (i % 5)
            {
            case 0: key = 36; break;
            case 1: key = 90; break;
            case 2: key = 68; break;
            case 3: key = 31; break;
            default: key = 67; break;
            }
         cs[i] = (char)(cs[i] ^ key);
         }
      // Interning makes equal decoded strings share one instance.
      return new String(cs).intern();
      }

}
