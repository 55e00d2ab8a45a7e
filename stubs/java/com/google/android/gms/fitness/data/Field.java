package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit (not available here): a field of a data point. Weight in kg (float), steps
 * (int).
 */
public final class Field {
    public static final Field FIELD_WEIGHT = new Field();
    public static final Field FIELD_STEPS = new Field();

    Field() {
    }
}
