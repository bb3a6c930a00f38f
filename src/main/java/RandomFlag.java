/**
 * Holds a boolean as a random int whose remainder modulo 9 is 4 for true and 5 or 6 for false,
 * sign-flipped half the time; isFlagged reads it from that int alone.
 */
public class RandomFlag 
{
   //flag is set when the state reduced modulo 9 equals 4
   private int state;
   private boolean flagged;
   
   public RandomFlag()
      { this(false); }
   
   public RandomFlag(boolean value)
      { 
      setFlag(value);
      }
   
   public synchronized boolean setFlag(boolean value)
      {
      randomizeState(value);
      flagged = value;
      return value;
      }
   
   public synchronized boolean isFlagged()
      { return isStateMatch(); }
   
   private void randomizeState(boolean value)
      {
      // Base 3 with true gives 31; flipped it becomes -32, and -(-32) - 1 = 31 still leaves
      // remainder 4.
      state = (int)(Math.random() * 82630179) * 9 + (value ? 4 : (Math.random() < 0.5 ? 6 : 5));
      if (Math.random() < 0.5) state = -state - 1;
      }
   
   private boolean isStateMatch()
      {
      if (state >= 0)
         return state % 9 == 4;
      else
         return (-state - 1) % 9 == 4;
      }
}
