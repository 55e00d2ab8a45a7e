package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Fit (not available here): the account's Fit history is the store a test or a run
 * fills with insert; readData gives the stored points of a type from startTime (inclusive) to endTime
 * (exclusive), in stored order. (The real client takes a DataReadRequest.)
 */
public class HistoryClient {
    /**
     * One static store serves every client and account and outlives a test until clear; Google Fit
     * keeps history per account.
     */
    private static final List<DataPoint> STORE = new CopyOnWriteArrayList<>();

    HistoryClient() {
    }

    public static void insert(DataPoint... points) {
        STORE.addAll(Arrays.asList(points));
    }

    public static void clear() {
        STORE.clear();
    }

    public Task<List<DataPoint>> readData(DataType dataType, long startTime, long endTime, TimeUnit unit) {
        List<DataPoint> points = new ArrayList<>();
        for (DataPoint point : STORE) {
            long time = point.getTimestamp(unit);
            if (point.getDataType() == dataType && time >= startTime && time < endTime) {
                points.add(point);
            }
        }
        return Tasks.forResult(points);
    }
}
