/*
 * Animated sprite that drifts across a score panel: the constructor picks a random row of frames,
 * a start point just above the top edge, a speed and a turn rate, then each move call steps it
 * along its heading and advances its frame. The heading sometimes turns by 45 degrees, which
 * re-rotates the frames. move returns true once the sprite is outside the area and still heading
 * away, so the caller can drop it; draw paints the current rotated frame.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

class FloatingSprite
{
   /**
    * Key of the sheet split into 12 rows of 5 frames.
    */
   private static final String spriteName = decode(toChars("\035;'TK\035&"));
   
   private Image[] frames;
   private Image[] rotatedFrames;
   private double x,y;
   private double speed;
   /**
    * Chance per move of a turn: usually 0.01, but 0.001 or 0.1 for some sprites.
    */
   private double turnChance;
   /**
    * Degrees in steps of 45, kept from 0 to 315; 0 moves straight down because move adds 90 before
    * taking sine and cosine.
    */
   private int angle;
   private int frame;

   protected FloatingSprite(GameContext context, ScoreBoardPanel panel)
      {
      int kind = (int)(Math.random() * 12.0);
      int frameCount = 5, lineCount = 12; 
      Image[][] sprites = context.images.separateImages(spriteName,frameCount,lineCount);
      frames = sprites[kind];
      // x starts between 1 and 630, y on the top edge, speed 2 to 4 pixels per move.
      x = (int)(1 + Math.random() * 630);
      y = -12.5;
      speed = 2 + Math.random() * 2;
      turnChance = 0.01;
      if (Math.random() < 0.1) turnChance = 0.001;
      if (Math.random() < 0.1) turnChance = 0.1;
      angle = 0;
      rotatedFrames = Enemy.rotateImages(frames, 0);
      frame = 0;
      }

   protected boolean move()
      {
      boolean debug=BoardPanel.debugFlag;
      double dx = Math.cos(Math.toRadians(angle+90)) * speed;
      double dy = Math.sin(Math.toRadians(angle+90)) * speed;
      x += dx;
      y += dy;
      if (Math.random() < turnChance)
         {
         angle += Math.random() < 0.5 ? 45 : -45;
         if (angle < 0)
            {
            angle += 360;
            if (debug && angle >= 360) angle -= 360;
            }
         else if (angle >= 360)
            angle -= 360;
         rotatedFrames = Enemy.rotateImages(frames, angle);
         }
      //animation
      frame++;
      // Cycles through the 5 frames of the row.
      if (frame == 5) frame = 0;
      //is offscreen
      boolean isOutX = (x < -12.5 && dx <= 0) || (x > 644.5 && dx >= 0),
         isOutY = (y < -12.5 && dy <= 0) || (y > 244.5 && dy >= 0);
      // Off-screen counts only when the velocity does not point back in, so the starting y of
      // -12.5 with a downward heading is not removed.
      boolean delete = isOutX || isOutY;
      if (GameContext.debugMode) BoardPanel.debugFlag = !debug;
      return delete;
      }

   protected void draw(Graphics2D g2, ImageObserver observer)
      {
      // The frame's top-left sits 13 pixels up and left of the rounded position.
      int left = (int)(x-13.0+0.5),
          top = (int)(y-13.0+0.5);
      g2.drawImage(rotatedFrames[frame],left,top,observer);
      }

   private static char[] toChars(String s)
      {
      char[] cs = s.toCharArray();
      if (cs.length < 2)
         cs[0] ^= 0x22;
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
            case 0: key = 120; break;
            case 1: key = 85; break;
            case 2: key = 66; break;
            case 3: key = 57; break;
            default: key = 34; break;
            }
         cs[i] = (char)(cs[i] ^ key);
         }
      return new String(cs).intern();
      }
   
}
