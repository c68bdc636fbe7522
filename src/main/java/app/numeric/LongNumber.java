/*
 * Stores any int, long, float or double as the bit pattern of a double, and derives every other
 * form from doubleValue.
 */
package app.numeric;

public class LongNumber extends AbstractNumber {
  long bits;

  public LongNumber (double value) {
    bits = Double.doubleToLongBits(value);
  }
  /**
   * The long is widened to double first, so values above 2^53 may round, e.g. 2^53+1 is stored as
   * 2^53.
   */
  public LongNumber (long value) {
    bits = Double.doubleToLongBits(value);
  }
  public LongNumber (int value) {
    bits = Double.doubleToLongBits(value);
  }
  public LongNumber (float value) {
    bits = Double.doubleToLongBits(value);
  }
  public int  intValue () {
    return (int)doubleValue();
  }
  public long longValue() {
    return (long)doubleValue();
  }
  public float floatValue() {
    return (float)doubleValue();
  }
  public double doubleValue() {
    return Double.longBitsToDouble(bits);
  }
  public byte byteValue() {
    return (byte)intValue();
  }
  public short shortValue()	{
    return (short)intValue();
  }
  public String toString () {
     return (""+doubleValue());
  }
}
