package simpledetector;

import com.sony.nfc.e_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;

import glucose.GlucoseData;
import logging.Logger;
import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): detects a blood glucose meter by its device id and
 * reads it. A failed read is logged and the meter is returned without readings.
 */
public class SimpleTagDetector extends f_2 {
    protected g_2 b(g_2 candidate) {
        e_2 tag = (e_2) super.b(candidate);
        if (tag == null || !f_2.e(tag, GlucoseData.DEVICE_ID)) {
            return tag;
        }
        GlucoseData data = new GlucoseData(tag);
        a(data);
        try {
            data.read();
        } catch (OperationException e) {
            Logger.log("SimpleTagDetector", "Error:" + e);
        }
        return data;
    }

    protected Class c() {
        return GlucoseData.class;
    }
}
