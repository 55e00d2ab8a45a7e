/*
 * Gathers the four vital lists into one object whose field names are the body's keys.
 */
package jp.co.rallaza.jpokusuri.DataLayer.Repository.GatewayRepository;

import java.util.List;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalBloodPressureParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalGlucoseParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalPedometerParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalWeightParam;

/**
 * Body of health/putHealthRecord: the rows of each vital kind, under the same names as in the
 * PutVital* params.
 */
public class PutHealthRecordRequest {
    public List<PutVitalWeightParam.VitalWeight> weight_setting;
    public List<PutVitalPedometerParam.VitalPedometer> pedometer_setting;
    public List<PutVitalBloodPressureParam.VitalBloodPressure> blood_pressure_setting;
    public List<PutVitalGlucoseParam.VitalGlucose> glucose_setting;

    public PutHealthRecordRequest(PutVitalWeightParam weight, PutVitalPedometerParam pedometer,
                                  PutVitalBloodPressureParam bloodPressure, PutVitalGlucoseParam glucose) {
        // The lists are taken by reference, not copied, so later changes to a param's list show in
        // this request; all four params must be non-null.
        weight_setting = weight.weight_setting;
        pedometer_setting = pedometer.pedometer_setting;
        blood_pressure_setting = bloodPressure.blood_pressure_setting;
        glucose_setting = glucose.glucose_setting;
    }
}
