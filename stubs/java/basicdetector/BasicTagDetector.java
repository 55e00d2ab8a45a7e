package basicdetector;

import com.sony.nfc.e_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;

import bloodpressure.BloodPressureData;
import logging.Logger;
import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): detects a blood pressure monitor by its device id and
 * reads it. A failed read is logged and the monitor is returned without readings.
 */
public class BasicTagDetector extends f_2 {
    protected g_2 b(g_2 candidate) {
        e_2 tag = (e_2) super.b(candidate);
        if (tag == null || !f_2.e(tag, BloodPressureData.DEVICE_ID)) {
            return tag;
        }
        BloodPressureData data = new BloodPressureData(tag);
        a(data);
        try {
            data.read();
        } catch (OperationException e) {
            Logger.log("BasicTagDetector", "Error:" + e);
        }
        return data;
    }

    protected Class c() {
        return BloodPressureData.class;
    }
}
