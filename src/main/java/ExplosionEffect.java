/*
 * Runs a timed blast at a chosen point in three phases, advanced by repeated update calls: a
 * 100-tick countdown after start, a 200-tick burst that sprays sparkles and random explosions, and
 * a 5000-tick fallout of fading scattered sparkles, after which update returns false. paint reads
 * the same phase field to draw an aiming ring, a shrinking bomb image, a white flash and a
 * green-tinted overlay. Sparkle damage and fallout strength are fixed once in the constructor from
 * the power counter. Before a successful start, update only returns true.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class ExplosionEffect extends Effect
{
   /**
    * Strings kept masked and unmasked once at class load; index 0 is the image key for the bomb
    * and index 1 the key passed to playSound when the burst begins.
    */
   private static final String[] encodedStrings = new String[]
      {
      decode(toChars("v \001~")),
      decode(toChars("z:\007y")),
      };

   /**
    * Damage per burst sparkle and the starting fallout rate, both fixed by the constructor.
    */
   private JitterCounter sparkDamage, falloutDamage;
   /**
    * phase is 0 before start, 1 for the countdown, 2 for the burst and 3 for fallout; ticks
    * restarts at 0 at each phase change.
    */
   private int phase, centerX, centerY, ticks;
   /**
    * One-pixel image created lazily and stretched over the view to lay a translucent tint.
    */
   private BufferedImage overlay;

   /**
    * Each damage value is at least 1: a power of 1600 gives 32 per sparkle and 2 for fallout, any
    * power below 750 leaves fallout at 1, and a null power leaves both at 1.
    */
   public ExplosionEffect(GameContext context, GameView view, Stage stage, JitterCounter power)
      {
      super(context,view,stage);
      int sparkDamage = 1, falloutDamage = 1;
      if (power != null)
         {
         sparkDamage = Math.max(power.getValue() / 50, 1);
         falloutDamage = Math.max(power.getValue() / 750, 1);
         }
      this.sparkDamage = new JitterCounter(sparkDamage);
      this.falloutDamage = new JitterCounter(falloutDamage);
      phase = 0;
      if (TargetEffect.skipFlag != 0) GameContext.debugMode=!GameContext.debugMode;
      }

   /**
    * True only during countdown and burst; fallout does not count as active.
    */
   public boolean isActive()
      {
      return phase == 1 || phase == 2;
      }

   /**
    * Negative coordinates are refused before super.start is tried, so a refused point leaves the
    * phase unchanged.
    */
   public boolean start(int x, int y)
      {
      if (x < 0 || y < 0) return false;
      if (super.start())
         {
         phase = 1;
         centerX = x; centerY = y;
         ticks = 0;
         return true;
         }
      return false;
      }

   /**
    * When TargetEffect.skipFlag is nonzero, a phase that has just changed falls into the next
    * phase's block within the same call instead of waiting for the next tick.
    */
   public boolean update()
      {
      int skip = TargetEffect.skipFlag;
      if (phase == 1)
         {
         ticks++;
         // The first 99 calls only count; the 100th ends the countdown.
         if (ticks < 100) return true;
         //start explosion
         view.playSound(encodedStrings[1]);
         phase = 2;
         ticks = 0;
         if (skip == 0) return true;
         }
      if (phase == 2)
         {
         ticks++;
         //add sparkles
         int radius = (int)(20.0 + Math.random()*865.0/2.0);
         // Each burst tick emits sparkles at a radius between 20 and 452.5 pixels (a draw of 0.5
         // gives 236); from tick 21 to 159 there is also a one-in-ten chance per tick of a size-64
         // explosion, and tick 200 hands over to fallout.
         stage.addSparkles(9,centerX,centerY,radius,sparkDamage.getValue());
         //add explosion
         if (ticks > 20 && ticks < 160 && Math.random() < 0.1)
            stage.addExplosion(centerX,centerY,64);
         //switch to next phase
         if (ticks >= 200) { phase = 3; ticks = 0; }
         if (skip == 0) return true;
         }
      if (phase == 3)
         {
         ticks++;
         // Fallout weakens linearly over 5000 ticks: with fallout damage 2, tick 2500 gives factor
         // 0.5 and fallout 1.0, which scatters one sparkle of strength 1 since (int)(0.5 + 0.5) is
         // 1.
         double factor = 1.0 - 1.0 * ticks / 5000.0;
         double fallout = falloutDamage.getValue() * factor;
         if (fallout >= 1.0)
            stage.addScatteredSparkles(9,
               Math.max((int)(fallout / 2.0 + 0.5),1),
               (int)fallout);
         // Below 1.0 fallout becomes a probability, so a value of 0.3 adds one sparkle on about
         // 30% of ticks.
         if ((fallout < 1.0 || skip != 0) && Math.random() < fallout)
            stage.addScatteredSparkles(9,1,1);
         if (ticks >= 5000) //stop explosion
            return false;
         }
      return true;
      }

   /**
    * The aiming ring is checked before the phase, so it wins while aiming.
    */
   public void paint(BufferedImage buffer, Graphics2D g2, int aimX, int aimY)
      {
      int skip = TargetEffect.skipFlag;
      if (isAiming())
         {
         paintRing(buffer,g2,aimX,aimY);
         if (skip == 0) return;
         }
      if (phase == 1)
         {
         paintBomb(g2);
         if (skip == 0) return;
         }
      if (phase == 2)
         {
         paintWhiteout(g2);
         if (skip == 0) return;
         }
      if (phase == 3)
         paintFallout(g2);
      }

   /**
    * Tints the buffer green, then, if the aim point is on the board, draws 64 rings growing 2
    * pixels per step from a 150-pixel circle, with alpha falling by 4 per ring from 255 to 3.
    */
   private void paintRing(BufferedImage buffer, Graphics2D g2, int aimX, int aimY)
      {
      int skip = TargetEffect.skipFlag;
      int greenUnit = 256;
      paintTint(buffer,g2,greenUnit,Color.GREEN);
      if (aimX < 0 || aimY < 0) return;
      int rings = 64;
      for (int i=0; i < rings; i++)
         {
         g2.setColor(new Color(0,255,0,255-i*4));
         g2.drawOval(7+aimX-75-i,7+aimY-75-i,150+i*2,150+i*2);
         if (skip != 0) break;
         }
      }

   private void paintBomb(Graphics2D g2)
      {
      //paint image shrinking to zero
      double factor = 1.0 * ticks / 100.0;
      // Size follows a fourth-root curve from 432 at tick 0 to 8 at tick 100; at tick 16 the
      // factor 0.16 has fourth root about 0.632, giving (int)(432.5 * 0.380) = 164.
      int size = (int)(432.5 * (1.0-Math.sqrt(Math.sqrt(factor)) * 0.98));
      Image image = context.images.get(encodedStrings[0]);
      // With extra effects on, the image is copied into a fresh 43-pixel square turned factor*10
      // radians about its centre, so it spins ten radians over the countdown.
      if (context.settings.extraEffects)
         {
         //rotate the image
         BufferedImage rotated = new BufferedImage(43,43,BufferedImage.TYPE_INT_ARGB);
         Graphics2D rotatedG = rotated.createGraphics();
         AffineTransform transform = new AffineTransform();
         transform.translate(21.5,21.5);
         transform.rotate(factor*10.0);
         transform.translate(-16.5,-16.5);
         rotatedG.drawImage(image,transform,null);
         rotatedG.dispose();
         image = rotated;
         }
      g2.drawImage(image,7+centerX-size/2,7+centerY-size/2,size,size,null);
      }

   private void paintWhiteout(Graphics2D g2)
      {
      int skip = TargetEffect.skipFlag;
      // With extra effects, the first 20 burst ticks add a white glow whose radius grows from 10
      // with f; afterwards a white overlay fades out, and without extra effects the whole area is
      // filled solid white instead.
      if (context.settings.extraEffects)
         {
         if (ticks < 20)
            {
            double f = 1.0 * ticks / 20.0;
            stage.addGlow(
               7+centerX,7+centerY,
               (int)(10.0 + f*865.0),1.0,f,
               255,255,255);
            if (skip == 0) return;
            }
         //fading white overlay
         ensureOverlay();
         // Alpha falls from 255 at tick 20 to 0 at tick 200; tick 110 gives 127.5 + 0.5, so 128.
         int alpha = (int)(255.0*(1.0-1.0*(ticks-20.0)/180.0)+0.5);
         // Alpha goes into the top byte of the ARGB pixel above the white colour bits.
         overlay.setRGB(0,0,alpha*256*256*256+0xFFFFFF);
         g2.drawImage(overlay,0,0,455,410,null);
         if (skip == 0) return;
         }
      g2.setColor(Color.WHITE);
      g2.fillRect(0,0,455,410);
      }

   /**
    * Green overlay alpha ramps up over the first 100 fallout ticks, then falls linearly to 0 at
    * tick 5000; tick 2550 gives 0.5, so a top byte of 32.
    */
   private void paintFallout(Graphics2D g2)
      {
      ensureOverlay();
      double alpha;
      if (ticks < 100)
         {
         alpha = ticks / 100.0;
         if (TargetEffect.skipFlag != 0)
            alpha = 1.0 - 1.0 * (ticks-100) / 4900.0;
         }
      else
         alpha = 1.0 - 1.0 * (ticks-100) / 4900.0;
      overlay.setRGB(0,0,(int)(64.0*alpha+0.5)*256*256*256+0x88FF00);
      g2.drawImage(overlay,0,0,455,410,null);
      }

   /**
    * Shared by whiteout and fallout painting, which reuse the one pixel.
    */
   private void ensureOverlay()
      {
      if (overlay == null)
         overlay = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
      }

   /**
    * A single-character string is flipped with its own mask before decode; longer ones pass
    * unchanged.
    */
   private static char[] toChars(String s)
      {
      char[] cs = s.toCharArray();
      if (cs.length < 2)
         cs[0] ^= 0xe;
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
            case 0: key = 20; break;
            case 1: key = 79; break;
            case 2: key = 108; break;
            case 3: key = 28; break;
            default: key = 14; break;
            }
         cs[i] = (char)(cs[i] ^ key);
         }
      // Interning makes equal decoded strings share one instance.
      return new String(cs).intern();
      }

}
