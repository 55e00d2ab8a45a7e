package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit (not available here): the health data types.
 */
public final class HealthDataTypes {
    public static final DataType TYPE_BLOOD_PRESSURE = new DataType("https://www.googleapis.com/auth/fitness.blood_pressure.read");
    public static final DataType TYPE_BLOOD_GLUCOSE = new DataType("https://www.googleapis.com/auth/fitness.blood_glucose.read");
}
