package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit (not available here): a kind of Fit data and the OAuth scope that reads it.
 */
public final class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("https://www.googleapis.com/auth/fitness.body.read");
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("https://www.googleapis.com/auth/fitness.activity.read");

    private final String readScope;

    DataType(String readScope) {
        this.readScope = readScope;
    }

    public String getReadScope() {
        return readScope;
    }
}
