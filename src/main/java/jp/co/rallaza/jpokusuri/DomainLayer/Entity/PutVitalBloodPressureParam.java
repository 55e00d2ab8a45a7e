/*
 * One list of readings, filled by callers and turned into JSON by toString.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Blood pressure readings for the page and the server. The field names are the JSON names; the text is
 * the JSON of the fields.
 */
public class PutVitalBloodPressureParam {
    public List<VitalBloodPressure> blood_pressure_setting = new ArrayList<>();

    public static class VitalBloodPressure {
        public String health_device_id;
        public int sequenceNum;
        /** Epoch milliseconds. */
        public long recordDateTime;
        public int systolicPressure;
        public int diastolicPressure;
        public int pulseRate;
    }

    @Override
    public String toString() {
        // A new Gson is made on each call. Gson skips null fields, so a reading without
        // health_device_id has no such key, and an empty list gives {"blood_pressure_setting":[]}.
        return new Gson().toJson(this);
    }
}
