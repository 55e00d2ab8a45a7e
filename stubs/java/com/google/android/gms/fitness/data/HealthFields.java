package com.google.android.gms.fitness.data;

/**
 * Stand-in for Google Fit (not available here): the health fields. Pressures in mmHg (float), glucose in
 * mmol/L (float), relation to meal (int, e.g. FIELD_TEMPORAL_RELATION_TO_MEAL_BEFORE_MEAL).
 */
public final class HealthFields {
    public static final Field FIELD_BLOOD_PRESSURE_SYSTOLIC = new Field();
    public static final Field FIELD_BLOOD_PRESSURE_DIASTOLIC = new Field();
    public static final Field FIELD_BLOOD_GLUCOSE_LEVEL = new Field();
    public static final Field FIELD_TEMPORAL_RELATION_TO_MEAL = new Field();
    public static final int FIELD_TEMPORAL_RELATION_TO_MEAL_BEFORE_MEAL = 3;
}
