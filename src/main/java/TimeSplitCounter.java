//main counter (stores absolute value)
class TimeSplitCounter
{
   //split counters
   private JitterCounter lowPart,middlePart,highPart;
   private long value;
   
   protected TimeSplitCounter(long initial)
      {
      lowPart = new JitterCounter();
      middlePart = new JitterCounter();
      highPart = new JitterCounter();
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
      return joinValue();
      }

   private final static long period1 = 1102109;
   private final static long period2 = 991073;
   
   /**
    * Splits v into mixed-radix digits: 2300000 gives low 95782, middle 2 and high 0.
    */
   private void splitValue(long v)
      {
      long low = v % period1;
      long middle = v / period1 % period2;
      long high = v / period1 / period2;
      lowPart.setValue((int)low);
      middlePart.setValue((int)middle);
      highPart.setValue((int)high);
      }
   
   private long joinValue()
      {
      long low = lowPart.getValue(), middle = middlePart.getValue(), high = highPart.getValue();
      // Reverses splitValue: 1102109 * 2 + 95782 = 2300000.
      return period1 * period2 * high + period1 * middle + low;
      }
}
