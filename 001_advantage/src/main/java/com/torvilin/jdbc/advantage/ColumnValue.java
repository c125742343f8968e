/*
 * Carries one primitive value in the field that matches its type. Values are built only through
 * the of factories, because the typed constructors are private, and each factory sets just one
 * field while the rest keep their defaults of zero or false. A reader must therefore read the
 * field that matches the factory used. The no-argument constructor always throws an internal-error
 * ADSException.
 */
package com.torvilin.jdbc.advantage;

/**
 * Wraps the value of a column.
 */
class ColumnValue  {
    public byte byteValue;
    public short shortValue;
    public int intValue;
    public long longValue;
    public float floatValue;
    public double doubleValue;
    public boolean booleanValue;


    private ColumnValue(byte byteValue) {
        this.byteValue = byteValue;
    }
    private ColumnValue(short value) {
        this.shortValue = value;
    }
    private ColumnValue(int value) {
        this.intValue = value;
    }
    private ColumnValue(long value) {
        this.longValue = value;
    }

    private ColumnValue(float value) {
        this.floatValue = value;
    }

    private ColumnValue(double value) {
        this.doubleValue = value;
    }
    private ColumnValue(boolean value) {
        this.booleanValue = value;
    }

    /**
     * Overload resolution picks the matching private constructor, so of((byte)5) sets only
     * byteValue.
     */
    public static ColumnValue of(byte value) {
            return new ColumnValue(value);
    }
    public static ColumnValue of(short value) {
            return new ColumnValue(value);
    }

    public static ColumnValue of(int value) {
            return new ColumnValue(value);
    }
    public static ColumnValue of(long value) {
            return new ColumnValue(value);
    }
    public static ColumnValue of(float value) {
            return new ColumnValue(value);
    }
    public static ColumnValue of(double value) {
            return new ColumnValue(value);
    }
    public static ColumnValue of(boolean value) {
            return new ColumnValue(value);
    }

    /**
     * Always throws, so no instance can be made without a factory.
     */
    ColumnValue() throws ADSException {
        throw new ADSException("", null, ADSException.AE_INTERNAL_ERROR);
    }
}
