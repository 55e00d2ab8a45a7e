package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit (not available here): the value of a data point's field.
 */
public final class Value {
    private final Number number;

    Value(Number number) {
        this.number = number;
    }

    /**
     * Any number converts here; Google Fit throws IllegalStateException when the value is not in
     * float format.
     */
    public float asFloat() {
        return number.floatValue();
    }

    public int asInt() {
        return number.intValue();
    }
}
