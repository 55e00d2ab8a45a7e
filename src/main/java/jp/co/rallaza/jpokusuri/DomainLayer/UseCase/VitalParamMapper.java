/*
 * Converts one set of device readings from g_2 data into the matching upload parameter object for
 * blood pressure, glucose, pedometer or weight. The runtime class of vitalData picks the branch,
 * and that branch copies the readings array row by row into the param's list. The device id on
 * each row joins the prefix and suffix taken from the data object. vitalDataBatchUseFlag decides
 * whether every reading or only the first becomes a row. The caller receives an Object it must
 * inspect by type, or null.
 */
package jp.co.rallaza.jpokusuri.DomainLayer.UseCase;

import com.sony.nfc.g_2;

import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalBloodPressureParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalGlucoseParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalPedometerParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalWeightParam;

import bloodpressure.BloodPressureData;
import bloodpressure.BloodPressureReading;

import glucose.GlucoseData;
import glucose.GlucoseReading;

import pedometer.PedometerData;
import pedometer.PedometerReading;

import app.nfc.scale.ExtendedScaleReading;
import scale.ScaleData;

public class VitalParamMapper {
  /**
   * vitalData must not be null, since getClass() is called on it.
   */
  public static Object mapToVitalParam(g_2 vitalData, boolean vitalDataBatchUseFlag) {
    // isAssignableFrom also accepts subclasses. The checks run in this order and the first match
    // wins.
    if (BloodPressureData.class.isAssignableFrom(vitalData.getClass())) {
      final BloodPressureData bpData = (BloodPressureData) vitalData;
      // The readings array is cast to this branch's reading type, so the data object must return
      // an array of exactly that type.
      final BloodPressureReading[] readings = (BloodPressureReading[]) bpData.getReadings();
      if (readings != null && readings.length > 0) {
        final PutVitalBloodPressureParam param = new PutVitalBloodPressureParam();

        // With the flag on, three readings give three rows; with it off, only readings[0] is sent.
        if (vitalDataBatchUseFlag) {
          for (BloodPressureReading reading : readings) {
            PutVitalBloodPressureParam.VitalBloodPressure row = new PutVitalBloodPressureParam.VitalBloodPressure();
            // Every row in one call gets the same device id, taken from the data object rather
            // than from the reading.
            row.health_device_id = bpData.getDeviceIdPrefix() + bpData.getDeviceIdSuffix();
            row.sequenceNum = reading.getSequenceNumber();
            row.recordDateTime = reading.getDate().getTime();
            row.systolicPressure = reading.getSystolicPressure();
            row.diastolicPressure = reading.getDiastolicPressure();
            row.pulseRate = reading.getPulseRate();
            param.blood_pressure_setting.add(row);
          }
        } else {
          // 一括登録しない場合は先頭のデータのみ
          BloodPressureReading reading = readings[0];
          PutVitalBloodPressureParam.VitalBloodPressure row = new PutVitalBloodPressureParam.VitalBloodPressure();
          row.health_device_id = bpData.getDeviceIdPrefix() + bpData.getDeviceIdSuffix();
          row.sequenceNum = reading.getSequenceNumber();
          row.recordDateTime = reading.getDate().getTime();
          row.systolicPressure = reading.getSystolicPressure();
          row.diastolicPressure = reading.getDiastolicPressure();
          row.pulseRate = reading.getPulseRate();
          param.blood_pressure_setting.add(row);
        }

        return param;
      }
    } else if (GlucoseData.class.isAssignableFrom(vitalData.getClass())) {
      final GlucoseData glucoseData = (GlucoseData) vitalData;
      final GlucoseReading[] readings = (GlucoseReading[]) glucoseData.getReadings();
      if (readings != null && readings.length > 0) {
          final PutVitalGlucoseParam param = new PutVitalGlucoseParam();

          if (vitalDataBatchUseFlag) {
            for (GlucoseReading reading : readings) {
              PutVitalGlucoseParam.VitalGlucose row = new PutVitalGlucoseParam.VitalGlucose();
              row.health_device_id = glucoseData.getDeviceIdPrefix() + glucoseData.getDeviceIdSuffix();
              row.sequenceNum = reading.getSequenceNumber();
              row.recordDateTime = reading.getDate().getTime();
              // The device value is divided by 1000 before upload, so 120000 becomes 120. With
              // integer types, any remainder is dropped.
              row.bloodGlucose = reading.getGlucose() / 1000;
              row.mealPrePrandial = reading.getMealPrePrandial();
              param.glucose_setting.add(row);
            }
          } else {
            // Fills the same fields as the batch loop, from the first reading only.
            GlucoseReading reading = readings[0];
            PutVitalGlucoseParam.VitalGlucose row = new PutVitalGlucoseParam.VitalGlucose();
            row.health_device_id = glucoseData.getDeviceIdPrefix() + glucoseData.getDeviceIdSuffix();
            row.sequenceNum = reading.getSequenceNumber();
            row.recordDateTime = reading.getDate().getTime();
            row.bloodGlucose = reading.getGlucose() / 1000;
            row.mealPrePrandial = reading.getMealPrePrandial();
            param.glucose_setting.add(row);
          }

        return param;
      }
    } else if (PedometerData.class.isAssignableFrom(vitalData.getClass())) {
      final PedometerData pedometerData = (PedometerData) vitalData;
      final PedometerReading[] readings = (PedometerReading[]) pedometerData.getReadings();
      if (readings != null && readings.length > 0) {
          final PutVitalPedometerParam param = new PutVitalPedometerParam();

          if (vitalDataBatchUseFlag) {
            for (PedometerReading reading : readings) {
              PutVitalPedometerParam.VitalPedometer row = new PutVitalPedometerParam.VitalPedometer();
              row.health_device_id = pedometerData.getDeviceIdPrefix() + pedometerData.getDeviceIdSuffix();
              // Pedometer rows carry sequence number 0 instead of one from the reading. Their date
              // goes in recordDate rather than recordDateTime.
              row.sequenceNum = 0;
              row.recordDate = reading.getDate().getTime();
              row.step = reading.getStep();
              row.modintMin = reading.getModintMin();
              param.pedometer_setting.add(row);
            }
          } else {
            PedometerReading reading = readings[0];
            PutVitalPedometerParam.VitalPedometer row = new PutVitalPedometerParam.VitalPedometer();
            row.health_device_id = pedometerData.getDeviceIdPrefix() + pedometerData.getDeviceIdSuffix();
            row.recordDate = reading.getDate().getTime();
            row.step = reading.getStep();
            row.modintMin = reading.getModintMin();
            param.pedometer_setting.add(row);
          }

        return param;
      }
    } else if (ScaleData.class.isAssignableFrom(vitalData.getClass())) {
      final ScaleData scaleData = (ScaleData) vitalData;
      // Scale readings are read as ExtendedScaleReading and dated by getTimestamp instead of
      // getDate.
      final ExtendedScaleReading[] readings = (ExtendedScaleReading[]) scaleData.getReadings();
      if (readings != null && readings.length > 0) {
          final PutVitalWeightParam param = new PutVitalWeightParam();

          if (vitalDataBatchUseFlag) {
            for (ExtendedScaleReading reading : readings) {
              PutVitalWeightParam.VitalWeight row = new PutVitalWeightParam.VitalWeight();
              row.health_device_id = scaleData.getDeviceIdPrefix() + scaleData.getDeviceIdSuffix();
              // Weight rows also use sequence number 0.
              row.sequenceNum = 0;
              row.recordDateTime = reading.getTimestamp().getTime();
              row.weight = reading.getWeight();
              param.weight_setting.add(row);
            }
          } else {
            ExtendedScaleReading reading = readings[0];
            PutVitalWeightParam.VitalWeight row = new PutVitalWeightParam.VitalWeight();
            row.health_device_id = scaleData.getDeviceIdPrefix() + scaleData.getDeviceIdSuffix();
            row.sequenceNum = 0;
            row.recordDateTime = reading.getTimestamp().getTime();
            row.weight = reading.getWeight();
            param.weight_setting.add(row);
          }

        return param;
      }
    }
    // Reached when the type matches no branch, or when a matched branch has null or empty
    // readings.
    return null;
  }
}
