/*
 * Base for numeric wrappers; byteValue and shortValue narrow intValue by keeping its low bits, so
 * 300 gives byte 44.
 */
package app.numeric;

public abstract class AbstractNumber {

    private static final long serialVersionUID = -8742448824652078965L;

    public abstract int intValue();

    public abstract long longValue();

    public abstract float floatValue();

    public abstract double doubleValue();

    public byte byteValue() {
	return (byte)intValue();
    }

    public short shortValue() {
	return (short)intValue();
    }
}
