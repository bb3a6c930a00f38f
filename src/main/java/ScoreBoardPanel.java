/*
 * Paints a high-score table for the selected level: a title and column headers, one row per rank
 * from the loaded scores, then the player's own score line, with floating sprites drawn over it
 * all. Text comes from context.texts lookups whose keys are masked strings, some with the level
 * number or a rank key appended. selectLevel stores the level, asks for a repaint and loads that
 * level's scores; start and stop pass straight to the sprite renderer.
 */
import com.playray.client.PersonalScoreUnit;
import com.playray.client.SPanel;
import com.playray.client.StringDraw;

import java.awt.Color;
import java.awt.Graphics2D;

public class ScoreBoardPanel extends SPanel
{
   /**
    * Text keys kept masked and unmasked once at class load.
    */
   private static final String[] encodedStrings = new String[]
      {
      decode(toChars("yf\f^\fDk\b_\034")),
      decode(toChars("yf\f^\fDy\001M\021~{")),
      decode(toChars("wl\033I\004")),
      decode(toChars("yf\f^\fD}\004X\004~V")),
      decode(toChars("yf\f^\fDg\002B\r")),
      decode(toChars("yf\f^\fDz\016C\032~")),
      decode(toChars("S")),
      decode(toChars("yf\f^\fD~\fZ\r")),
      decode(toChars("yf\f^\fDm\fX\r")),
      decode(toChars("yf\f^\fD{\fB\003D")),
      };

   /**
    * One single-character key per rank, appended to a label key; their count sets rankCount to 4.
    */
   protected static final String[] rankKeys = new String[]
      {
      decode(toChars("B")),
      decode(toChars("A")),
      decode(toChars("@")),
      decode(toChars("G")),
      };
   public static final int rankCount = rankKeys.length;

   private GameContext context;
   /**
    * Renderer for the sprites drawn over the table, started and stopped with the panel.
    */
   private ScoreRowRenderer floatingSprites;
   private int selectedLevel;

   protected ScoreBoardPanel(GameContext context)
      {
      this.context = context;
      setSize(632,232);
      selectLevel(0);
      floatingSprites = new ScoreRowRenderer(context,this);
      }

   public void paintContent(Graphics2D g2)
      {
      boolean showDebugNames = BoardPanel.debugFlag;
      int boardX = 180, boardY = 76;
      // Columns are placed from boardX: rank label 30 to its left, nickname at it, wave 170, score
      // 240 and time 280 to its right.
      int rankX = boardX-30,
          nickX = boardX,
          waveX = boardX+170,
          scoreX = boardX+240,
          timeX = boardX+280;
      //draw title
      g2.setColor(BoardPanel.textColor);
      g2.setFont(MainApplet.titleFont);
      StringDraw.drawString(g2,context.texts.get(encodedStrings[3]+selectedLevel),316,boardY-33,0);
      //draw header
      g2.setFont(MainApplet.smallBoldFont);
      StringDraw.drawString(g2,context.texts.get(encodedStrings[1]),nickX,boardY+4,-1);
      StringDraw.drawString(g2,context.texts.get(encodedStrings[7]),waveX,boardY+4,1);
      StringDraw.drawString(g2,context.texts.get(encodedStrings[5]),scoreX,boardY+4,1);
      StringDraw.drawString(g2,context.texts.get(encodedStrings[8]),timeX,boardY+4,-1);
      //draw scores
      g2.setFont(MainApplet.smallFont);
      int blackR=MainApplet.blackColor.getRed(),
         blackG=MainApplet.blackColor.getGreen(),
         blackB=MainApplet.blackColor.getBlue();
      int textR=BoardPanel.textColor.getRed(),
         textG=BoardPanel.textColor.getGreen(),
         textB=BoardPanel.textColor.getBlue();
      int accentR=BoardPanel.accentColor.getRed(),
         accentG=BoardPanel.accentColor.getGreen(),
         accentB=BoardPanel.accentColor.getBlue();
      for (int i=0; i<rankCount; i++)
         {
         // Label colour steps from textColor toward accentColor by i quarters of the gap; red 0
         // and 200 give 0, 50, 100 and 150.
         g2.setColor(new Color(
            textR+i*(accentR-textR)/rankCount,
            textG+i*(accentG-textG)/rankCount,
            textB+i*(accentB-textB)/rankCount));
         // Rows are 22 pixels apart, starting 35 below boardY.
         StringDraw.drawString(g2,context.texts.get(encodedStrings[9]+rankKeys[i]),rankX,boardY+35+i*22,1);
         if (showDebugNames) break;
         // Entry 0 goes in the nickname column, 1 in wave, 2 in score and 4 in time; empty number
         // fields are drawn as they are, others are formatted.
         String[] row = context.scores.getRow(selectedLevel,i);
         if (row != null)
            {
            StringDraw.drawString(g2,row[0],nickX,boardY+35+i*22,-1);
            String s = row[1];
            if (!s.equals(""))
               s = context.texts.getNumber(Integer.parseInt(s));
            StringDraw.drawString(g2,s,waveX,boardY+35+i*22,1);
            s = row[2];
            if (!s.equals(""))
               s = context.texts.getNumber(Integer.parseInt(s));
            StringDraw.drawString(g2,s,scoreX,boardY+35+i*22,1);
            s = row[4];
            if (!s.equals(""))
               {
               long time = Long.parseLong(row[4]);
               // Every rank but the last shows a date relative to today; the last shows only the
               // clock time.
               if (i < rankCount-1)
                  {
                  s = context.texts.getDateWithTodayYesterday(time);
                  if (showDebugNames)
                     {
                     GameContext.debugMode = !GameContext.debugMode;
                     s = context.texts.getClock(time,true);
                     }
                  }
               else
                  s = context.texts.getClock(time,true);
               }
            StringDraw.drawString(g2,s,timeX,boardY+35+i*22,-1);
            }
         else
            {
            // A missing row is greyed halfway between black and the text colour and shows
            // placeholder text.
            g2.setColor(new Color((blackR+textR)/2,(blackG+textG)/2,(blackB+textB)/2));
            StringDraw.drawString(g2,context.texts.get(encodedStrings[4]),nickX,boardY+35+i*22,-1);
            }
         }
      //draw personal score
      PersonalScoreUnit personalScore = context.client.getPersonalScore(encodedStrings[2]+selectedLevel);
      String nick, wave, score, date;
      // Any exception here, such as a null personal score or data without two commas, blanks all
      // four fields instead of stopping the paint.
      try {
         nick = context.client.getNick();
         String s = personalScore.getClientData();
         // Client data is split on its first two commas, so "12,3400,x" gives wave 12 and score
         // 3400.
         int comma1 = s.indexOf(','), comma2 = s.indexOf(',',comma1+1);
         wave = s.substring(0,comma1);
         score = context.texts.getNumber(Integer.parseInt(s.substring(comma1+1,comma2)));
         long time = personalScore.getTimeStamp();
         date = context.texts.getDateWithTodayYesterday(time) +
            encodedStrings[6] +
            context.texts.getClock(time,true);
         }
      catch (Exception e)
         {
         date = "";
         score = "";
         wave = "";
         nick = "";
         }
      g2.setColor(BoardPanel.textColor);
      // The personal line sits below all ranks; with 4 ranks that is boardY + 130.
      StringDraw.drawString(g2,context.texts.get(encodedStrings[0]),
         boardX-30,boardY+40+rankCount*22+2,1);
      StringDraw.drawString(g2,nick,nickX,boardY+40+rankCount*22+2,-1);
      StringDraw.drawString(g2,wave,waveX,boardY+40+rankCount*22+2,1);
      StringDraw.drawString(g2,score,scoreX,boardY+40+rankCount*22+2,1);
      StringDraw.drawString(g2,date,timeX,boardY+40+rankCount*22+2,-1);
      // Painted last so the sprites float above the text.
      floatingSprites.paint(g2,this);
      }

   /**
    * Repaint is requested before the scores load.
    */
   protected void selectLevel(int level)
      { 
      selectedLevel = level; 
      repaint();
      context.scores.load(level);
      }

   protected void start() { floatingSprites.start(); }
   protected void stop() { floatingSprites.stop(); }

   private static char[] toChars(String s)
      {
      char[] cs = s.toCharArray();
      if (cs.length < 2)
         cs[0] ^= 0x68;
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
            case 0: key = 27; break;
            case 1: key = 9; break;
            case 2: key = 109; break;
            case 3: key = 44; break;
            default: key = 104; break;
            }
         cs[i] = (char)(cs[i] ^ key);
         }
      // Interning makes equal decoded strings share one instance.
      return new String(cs).intern();
      }
}
