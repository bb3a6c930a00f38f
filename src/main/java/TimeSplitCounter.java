//main counter (stores absolute value)
class TimeSplitCounter
{
   //split counters
   private JitterCounter c1,c2,c3;
   private long value;
   
   protected TimeSplitCounter(long initial)
      {
      c1 = new JitterCounter();
      c2 = new JitterCounter();
      c3 = new JitterCounter();
      setValue(initial);
      }
   
   protected synchronized long setValue(long v)
      {
      splitValue(v);
      value = v;
      return v;
      }
   
   protected synchronized long getValue()
      {
      long v = joinValue();
      return v;
      }

   private final static long period1 = 1102109;
   private final static long period2 = 991073;
   
   private void splitValue(long v)
      {
      long v1 = v % period1;
      long v2 = v / period1 % period2;
      long v3 = v / period1 / period2;
      c1.setValue((int)v1);
      c2.setValue((int)v2);
      c3.setValue((int)v3);
      }
   
   private long joinValue()
      {
      long v1 = c1.getValue(), v2 = c2.getValue(), v3 = c3.getValue();
      long v = period1 * period2 * v3 + period1 * v2 + v1;
      return v;
      }
}
