package app.numeric;

public class LongNumber extends AbstractNumber {
  long bits;

  public LongNumber (double value) {
    bits = Double.doubleToLongBits(value);
  }
  public LongNumber (long value) {
    bits = value;
  }
  public LongNumber (int value) {
    bits = (long)value;
  }
  public LongNumber (float value) {
    bits = Float.floatToIntBits(value);
  }
  public int  intValue () {
    return (int)bits;
  }
  public long longValue() {
    return bits;
  }
  public float floatValue() {
    return Float.intBitsToFloat((int)bits);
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
