import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class ExplosionEffect extends Effect
{
   private static final String[] encodedStrings = new String[]
      {
      decode(toChars("v \001~")),
      decode(toChars("z:\007y")),
      };

   private JitterCounter sparks, glow;
   private int phase, centerX, centerY, n;
   private BufferedImage buffer;

   public ExplosionEffect(GameContext context, GameView ui, Stage stage, JitterCounter jitter)
      {
      super(context,ui,stage);
      int sp = 1, gl = 1;
      if (jitter != null)
         {
         sp = Math.max(jitter.getValue() / 50, 1);
         gl = Math.max(jitter.getValue() / 750, 1);
         }
      this.sparks = new JitterCounter(sp);
      this.glow = new JitterCounter(gl);
      phase = 0;
      if (TargetEffect.skipFlag != 0) GameContext.debugMode=!GameContext.debugMode;
      }

   public boolean isActive()
      {
      return phase == 1 || phase == 2;
      }

   public boolean start(int x, int y)
      {
      if (x < 0 || y < 0) return false;
      if (super.start())
         {
         phase = 1;
         centerX = x; centerY = y;
         n = 0;
         return true;
         }
      return false;
      }

   public boolean update()
      {
      int skip = TargetEffect.skipFlag;
      if (phase == 1)
         {
         n++;
         if (n < 100) return true;
         //start explosion
         ui.playSound(encodedStrings[1]);
         phase = 2;
         n = 0;
         if (skip == 0) return true;
         }
      if (phase == 2)
         {
         n++;
         //add sparkles
         int active = (int)(20.0 + Math.random()*865.0/2.0);
         stage.addSparkles(9,centerX,centerY,active,sparks.getValue());
         //add explosion
         if (n > 20 && n < 160 && Math.random() < 0.1)
            stage.addExplosion(centerX,centerY,64);
         //switch to next phase
         if (n >= 200) { phase = 3; n = 0; }
         if (skip == 0) return true;
         }
      if (phase == 3)
         {
         n++;
         double factor = 1.0 - 1.0 * n / 5000.0;
         double g = glow.getValue() * factor;
         if (g >= 1.0)
            stage.addScatteredSparkles(9,
               Math.max((int)(g / 2.0 + 0.5),1),
               (int)g);
         if ((g < 1.0 || skip != 0) && Math.random() < g)
            stage.addScatteredSparkles(9,1,1);
         if (n >= 5000) //stop explosion
            return false;
         }
      return true;
      }

   public void paint(BufferedImage buffer, Graphics2D g2, int arrowX, int arrowY)
      {
      int skip = TargetEffect.skipFlag;
      if (isShown())
         {
         paintRing(buffer,g2,arrowX,arrowY);
         if (skip == 0) return;
         }
      if (phase == 1)
         {
         paintFlash(g2);
         if (skip == 0) return;
         }
      if (phase == 2)
         {
         paintBlackout(g2);
         if (skip == 0) return;
         }
      if (phase == 3)
         paintFade(g2);
      }

   private void paintRing(BufferedImage buffer, Graphics2D g2, int arrowX, int arrowY)
      {
      int skip = TargetEffect.skipFlag;
      int addR = 256;
      paintTint(buffer,g2,addR,Color.GREEN);
      if (arrowX < 0 || arrowY < 0) return;
      int range = 64;
      for (int i=0; i < range; i++)
         {
         g2.setColor(new Color(0,255,0,255-i*4));
         g2.drawOval(7+arrowX-75-i,7+arrowY-75-i,150+i*2,150+i*2);
         if (skip != 0) break;
         }
      }

   private void paintFlash(Graphics2D g2)
      {
      //paint image shrinking to zero
      double factor = 1.0 * n / 100.0;
      int size = (int)(432.5 * (1.0-Math.sqrt(Math.sqrt(factor)) * 0.98));
      Image image = context.images.get(encodedStrings[0]);
      if (context.settings.fullscreen)
         {
         //rotate the image
         BufferedImage misc = new BufferedImage(43,43,BufferedImage.TYPE_INT_ARGB);
         Graphics2D g2m = misc.createGraphics();
         AffineTransform at = new AffineTransform();
         at.translate(21.5,21.5);
         at.rotate(factor*10.0);
         at.translate(-16.5,-16.5);
         g2m.drawImage(image,at,null);
         g2m.dispose();
         image = misc;
         }
      g2.drawImage(image,7+centerX-size/2,7+centerY-size/2,size,size,null);
      }

   private void paintBlackout(Graphics2D g2)
      {
      int skip = TargetEffect.skipFlag;
      if (context.settings.fullscreen)
         {
         if (n < 20)
            {
            double f = 1.0 * n / 20.0;
            stage.addGlow(
               7+centerX,7+centerY,
               (int)(10.0 + f*865.0),1.0,f,
               255,255,255);
            if (skip == 0) return;
            }
         //fading white overlay
         ensureBuffer();
         int alpha = (int)(255.0*(1.0-1.0*(n-20.0)/180.0)+0.5);
         buffer.setRGB(0,0,alpha*256*256*256+0xFFFFFF);
         g2.drawImage(buffer,0,0,455,410,null);
         if (skip == 0) return;
         }
      g2.setColor(Color.WHITE);
      g2.fillRect(0,0,455,410);
      }

   private void paintFade(Graphics2D g2)
      {
      ensureBuffer();
      double alpha;
      if (n < 100)
         {
         alpha = n / 100.0;
         if (TargetEffect.skipFlag != 0)
            alpha = 1.0 - 1.0 * (n-100) / 4900.0;
         }
      else
         alpha = 1.0 - 1.0 * (n-100) / 4900.0;
      buffer.setRGB(0,0,(int)(64.0*alpha+0.5)*256*256*256+0x88FF00);
      g2.drawImage(buffer,0,0,455,410,null);
      }

   private void ensureBuffer()
      {
      if (buffer == null)
         buffer = new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
      }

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
      return new String(cs).intern();
      }

}
