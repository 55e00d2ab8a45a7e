/*
 * Holds the weight rows of one upload; toString hands the whole object to Gson, which writes every
 * public field under its name, with the rows nested as a list.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.Entity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scale readings for the page and the server. The field names are the JSON names; the text is the JSON
 * of the fields.
 */
public class PutVitalWeightParam {
    /**
     * Starts empty and callers append rows, so an upload with no readings sends an empty list.
     */
    public List<VitalWeight> weight_setting = new ArrayList<>();

    public static class VitalWeight {
        public String health_device_id;
        public int sequenceNum;
        /** VitalParamMapper fills it from Calendar.getTime(), so it is a Date in Gson's date text. */
        public Date recordDateTime;
        /** In the scale's unit, 0.1 kg. */
        public int weight;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
