/*
 * Tests the reading rules under get_nfc_data without the app's page flow. read registers a device
 * in TagRegistry, runs a_2.j over a FeliCa tag with a detector list ending in the chosen scale
 * detector, and returns the g_2 passed to c. VitalParamMapper.mapToVitalParam then turns that tag
 * into the Put*Param of its kind: all readings when its flag is true, the first when false, with
 * the device id joined from model and serial. Missing readings or an unknown model give null.
 */
package jp.co.rallaza.jpokusuri.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.sony.nfc.TagRegistry;
import com.sony.nfc.a_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;
import com.sony.nfc.h_2;
import com.sony.nfc.i_2;
import com.sony.nfc.j_2;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.nfc.scale.ScaleUc411Detector;
import app.nfc.scale.ScaleWtB100Detector;
import basicdetector.BasicTagDetector;
import bloodpressure.BloodPressureReading;
import configurabledetector.ConfigurableTagDetector;
import glucose.GlucoseReading;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalBloodPressureParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalGlucoseParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalPedometerParam;
import jp.co.rallaza.jpokusuri.DomainLayer.Entity.PutVitalWeightParam;
import jp.co.rallaza.jpokusuri.DomainLayer.UseCase.VitalParamMapper;
import nfcerror.OperationException;
import pedometer.PedometerReading;
import simpledetector.SimpleTagDetector;

/** The rules beneath get_nfc_data: the detector chain over a tag, the scale detectors' modes, VitalParamMapper. */
@RunWith(RobolectricTestRunner.class)
public class VitalRulesTest {
    /**
     * The same id for every tag in this class, so TagRegistry.put and felicaTag refer to one
     * device.
     */
    private static final byte[] ID = {9, 8, 7, 6};
    /**
     * The two dates are 86,400,000 ms, one day, apart.
     */
    private static final Date MAY_1 = new Date(1714521600000L);
    private static final Date MAY_2 = new Date(1714608000000L);

    private Activity activity;

    /**
     * A fresh reset for each test, and a plain set-up Activity for a_2's constructor.
     */
    @Before
    public void setUp() {
        NfcTestSupport.reset(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts the device on the tag and runs the reader's detector chain (with the given scale detector) over it. */
    private g_2 read(h_2 scaleDetector, String model, Object... records) throws OperationException {
        // Registers under the fixed ID with serial 0007, which is why every device id below ends
        // in 0007.
        TagRegistry.put(ID, model, "0007", records);
        h_2[] chain = i_2.a(new h_2[] {new BasicTagDetector(), new SimpleTagDetector(),
                new ConfigurableTagDetector(1, 90), scaleDetector}, i_2.b(), new h_2[] {new f_2()});
        // A one-element array so the anonymous callback can store the tag; it stays null unless c
        // is called, and the a and b callbacks fail the test.
        g_2[] found = new g_2[1];
        new a_2(activity).j(NfcTestSupport.felicaTag(ID), chain, new j_2() {
            public void a(g_2 tag) { fail("not a FeliCa tag"); }
            public void b(OperationException e) { fail(e.toString()); }
            public void c(g_2 tag) { found[0] = tag; }
        });
        return found[0];
    }

    private g_2 read(String model, Object... records) throws OperationException {
        // Mode 1 of ScaleWtB100Detector is the default here, and scaleFirstReadingIsMapped shows
        // that it yields readings.
        return read(new ScaleWtB100Detector(1), model, records);
    }

    @Test
    public void bloodPressureBatchOrFirstReading() throws Exception {
        g_2 tag = read("BPM-01", new BloodPressureReading(11, MAY_1, 128, 82, 66), new BloodPressureReading(12, MAY_2, 118, 76, 61));
        // true maps both readings in order; the second keeps its sequence 12, its date and its
        // values, under BPM-010007, model BPM-01 plus serial 0007.
        PutVitalBloodPressureParam all = (PutVitalBloodPressureParam) VitalParamMapper.mapToVitalParam(tag, true);
        assertEquals(2, all.blood_pressure_setting.size());
        PutVitalBloodPressureParam.VitalBloodPressure second = all.blood_pressure_setting.get(1);
        assertEquals("BPM-010007", second.health_device_id);
        assertEquals(12, second.sequenceNum);
        assertEquals(MAY_2.getTime(), second.recordDateTime);
        assertEquals(118, second.systolicPressure);
        assertEquals(76, second.diastolicPressure);
        assertEquals(61, second.pulseRate);
        // false keeps only the first reading, sequence 11.
        PutVitalBloodPressureParam first = (PutVitalBloodPressureParam) VitalParamMapper.mapToVitalParam(tag, false);
        assertEquals(1, first.blood_pressure_setting.size());
        assertEquals(11, first.blood_pressure_setting.get(0).sequenceNum);
    }

    @Test
    public void glucoseIsSentInMmolPerLitre() throws Exception {
        g_2 tag = read("GLM-01", new GlucoseReading(3, MAY_1, 5400, 1), new GlucoseReading(4, MAY_2, 7100, 0));
        PutVitalGlucoseParam first = (PutVitalGlucoseParam) VitalParamMapper.mapToVitalParam(tag, false);
        assertEquals(1, first.glucose_setting.size());
        PutVitalGlucoseParam.VitalGlucose row = first.glucose_setting.get(0);
        // The reading's 5400 becomes 5.4 and 7100 becomes 7.1, a division by 1000.
        assertEquals(5.4f, row.bloodGlucose, 0.0001f);
        // The meal value 1 passes through as mealPrePrandial 1.
        assertEquals(1, row.mealPrePrandial);
        assertEquals("GLM-010007", row.health_device_id);
        assertEquals(MAY_1.getTime(), row.recordDateTime);
        PutVitalGlucoseParam all = (PutVitalGlucoseParam) VitalParamMapper.mapToVitalParam(tag, true);
        assertEquals(7.1f, all.glucose_setting.get(1).bloodGlucose, 0.0001f);
    }

    @Test
    public void pedometerDaysAreMapped() throws Exception {
        g_2 tag = read("PDM-01", new PedometerReading(MAY_1, 9000, 35), new PedometerReading(MAY_2, 4000, 10));
        PutVitalPedometerParam all = (PutVitalPedometerParam) VitalParamMapper.mapToVitalParam(tag, true);
        assertEquals(2, all.pedometer_setting.size());
        PutVitalPedometerParam.VitalPedometer row = all.pedometer_setting.get(0);
        assertEquals("PDM-010007", row.health_device_id);
        assertEquals(MAY_1.getTime(), row.recordDate);
        assertEquals(9000, row.step);
        assertEquals(35, row.modintMin);
        // PedometerReading takes no sequence argument, and the row's sequenceNum is 0.
        assertEquals(0, row.sequenceNum);
        assertEquals(1, ((PutVitalPedometerParam) VitalParamMapper.mapToVitalParam(tag, false)).pedometer_setting.size());
    }

    @Test
    public void scaleFirstReadingIsMapped() throws Exception {
        g_2 tag = read("WT-B100", NfcTestSupport.scaleRecord(1, 655, 70), NfcTestSupport.scaleRecord(2, 650, 72));
        PutVitalWeightParam first = (PutVitalWeightParam) VitalParamMapper.mapToVitalParam(tag, false);
        assertEquals(1, first.weight_setting.size());
        PutVitalWeightParam.VitalWeight row = first.weight_setting.get(0);
        assertEquals("WT-B1000007", row.health_device_id);
        assertEquals(655, row.weight);
        assertEquals(0, row.sequenceNum);
        // The deprecated Date constructor counts years from 1900 and months from 0, so 124, 4, 1,
        // 7, 30, 0 is 2024-05-01 07:30:00 local time, the time stamped by scaleRecord(1, ...).
        assertEquals(new Date(124, 4, 1, 7, 30, 0), row.recordDateTime);
    }

    @Test
    public void noReadingsOrNoKnownDeviceGiveNothing() throws Exception {
        // BPM-01 registered with no readings, and an unknown model, both map to null.
        assertNull(VitalParamMapper.mapToVitalParam(read("BPM-01"), true));
        assertNull(VitalParamMapper.mapToVitalParam(read("UNKNOWN-9"), false));
    }

    @Test
    public void scaleWtB100ModeTwoReadsOtherModesOnlyDetect() throws Exception {
        // Mode 2 yields the 700 reading, while mode 3 yields a tag that maps to null.
        g_2 tag = read(new ScaleWtB100Detector(2), "WT-B100", NfcTestSupport.scaleRecord(1, 700, 60));
        assertEquals(700, ((PutVitalWeightParam) VitalParamMapper.mapToVitalParam(tag, true)).weight_setting.get(0).weight);

        assertNull(VitalParamMapper.mapToVitalParam(read(new ScaleWtB100Detector(3), "WT-B100", NfcTestSupport.scaleRecord(1, 700, 60)), true));
    }

    @Test
    public void scaleUc411ModeTwoReadsModeZeroOnlyDetects() throws Exception {
        // Only the first and third arguments differ between the two reads: 2 and 1500 give the 612
        // reading under UC-4110007, while 0 and -1 give a tag that maps to null.
        g_2 tag = read(new ScaleUc411Detector(2, 3, 1500, -1, true), "UC-411", NfcTestSupport.scaleRecord(4, 612, 58));
        PutVitalWeightParam param = (PutVitalWeightParam) VitalParamMapper.mapToVitalParam(tag, true);
        assertEquals("UC-4110007", param.weight_setting.get(0).health_device_id);
        assertEquals(612, param.weight_setting.get(0).weight);

        assertNull(VitalParamMapper.mapToVitalParam(read(new ScaleUc411Detector(0, 3, -1, -1, true), "UC-411", NfcTestSupport.scaleRecord(4, 612, 58)), true));
    }
}
