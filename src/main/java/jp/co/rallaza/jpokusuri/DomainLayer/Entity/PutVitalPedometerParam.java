/*
 * Holds the step rows of one upload; Gson writes each public field under its own name, so a fresh
 * instance prints as an object whose pedometer_setting is an empty list.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Pedometer days for the page and the server. The field names are the JSON names; the text is the JSON
 * of the fields.
 */
public class PutVitalPedometerParam {
    /**
     * Starts empty and is never null; callers append one row per step reading.
     */
    public List<VitalPedometer> pedometer_setting = new ArrayList<>();

    public static class VitalPedometer {
        public String health_device_id;
        public int sequenceNum;
        /** Epoch milliseconds. */
        public long recordDate;
        public int step;
        public int modintMin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
