package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Fit (not available here): one measurement: its type, time and field values.
 * (The real builder takes a DataSource; this one takes the type.)
 */
public final class DataPoint {
    private final DataType dataType;
    private final long timestampNanos;
    private final Map<Field, Value> values;

    private DataPoint(DataType dataType, long timestampNanos, Map<Field, Value> values) {
        this.dataType = dataType;
        this.timestampNanos = timestampNanos;
        this.values = values;
    }

    public static Builder builder(DataType dataType) {
        return new Builder(dataType);
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getTimestamp(TimeUnit unit) {
        return unit.convert(timestampNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * An unset field gives null here; Google Fit throws IllegalArgumentException for a field
     * outside the point's data type.
     */
    public Value getValue(Field field) {
        return values.get(field);
    }

    public static final class Builder {
        private final DataType dataType;
        private long timestampNanos;
        private final Map<Field, Value> values = new HashMap<>();

        private Builder(DataType dataType) {
            this.dataType = dataType;
        }

        public Builder setTimestamp(long timestamp, TimeUnit unit) {
            timestampNanos = unit.toNanos(timestamp);
            return this;
        }

        public Builder setField(Field field, float value) {
            values.put(field, new Value(value));
            return this;
        }

        public Builder setField(Field field, int value) {
            values.put(field, new Value(value));
            return this;
        }

        public DataPoint build() {
            return new DataPoint(dataType, timestampNanos, values);
        }
    }
}
