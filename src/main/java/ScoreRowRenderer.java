/*
 * Keeps the sprites that float over the score board moving on a daemon thread. Every 50 ms it
 * moves each sprite, drops those whose move() returns true, adds a new one with a 3% chance and
 * asks the panel to repaint. paint() draws the sprites under the same lock, and stop() clears the
 * thread field so the loop ends after its current pass.
 */
import com.playray.tools.Tools;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Vector;

//the sprites floating over the score board
class ScoreRowRenderer implements Runnable
{
   private GameContext context;
   private ScoreBoardPanel panel;
   private Vector<FloatingSprite> sprites;
   private Thread thread;

   protected ScoreRowRenderer(GameContext context, ScoreBoardPanel panel)
      {
      this.context = context;
      this.panel = panel;
      sprites = new Vector<FloatingSprite>();
      }

   protected synchronized void paint(Graphics2D g2, ImageObserver observer)
      {
      for (int i=0; i<sprites.size(); i++)
         sprites.elementAt(i).draw(g2,observer);
      }

   protected void start()
      {
      thread = new Thread(this);
      thread.setDaemon(true);
      thread.start();
      }

   protected void stop() { thread = null; }

   public void run()
      {
      Thread self = Thread.currentThread();
      while (thread == self)
         {
         synchronized (this)
            {
            for (int i=sprites.size()-1; i>=0; i--)
               if (sprites.elementAt(i).move()) sprites.removeElementAt(i);
            // At 3% a pass and 50 ms a pass, a new sprite comes on average about every 33 passes,
            // roughly 1.7 seconds.
            if (Math.random() < 0.03) sprites.addElement(new FloatingSprite(context,panel));
            }
         panel.repaint();
         Tools.sleep(50);
         }
      }
}
