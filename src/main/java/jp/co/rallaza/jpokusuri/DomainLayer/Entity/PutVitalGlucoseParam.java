/*
 * One list of readings that callers fill and toString writes out as JSON.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Blood glucose readings for the page and the server. The field names are the JSON names; the text is
 * the JSON of the fields.
 */
public class PutVitalGlucoseParam {
    public List<VitalGlucose> glucose_setting = new ArrayList<>();

    public static class VitalGlucose {
        public String health_device_id;
        public int sequenceNum;
        /** Epoch milliseconds. */
        public long recordDateTime;
        /** mmol/L. */
        public float bloodGlucose;
        /** 1 before a meal, else 0. */
        public int mealPrePrandial;
    }

    @Override
    public String toString() {
        // Gson leaves out null fields; an empty list gives {"glucose_setting":[]}, and
        // bloodGlucose is written as a JSON number such as 5.5.
        return new Gson().toJson(this);
    }
}
