package configurabledetector;

import com.sony.nfc.e_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;

import logging.Logger;
import nfcerror.OperationException;
import pedometer.PedometerData;

/**
 * Stand-in for the Sony NFC SDK (not available): detects a pedometer by its device id. Mode 1 reads it;
 * mode 2 first sends it the setting value; any other mode only detects. A failed read is logged and
 * the pedometer is returned as it is.
 */
public class ConfigurableTagDetector extends f_2 {
    private final int mode;
    private final int setting;

    public ConfigurableTagDetector(int mode, int setting) {
        this.mode = mode;
        this.setting = setting;
    }

    protected g_2 b(g_2 candidate) {
        e_2 tag = (e_2) super.b(candidate);
        if (tag == null || !f_2.e(tag, PedometerData.DEVICE_ID)) {
            return tag;
        }
        PedometerData data = new PedometerData(tag);
        a(data);
        try {
            if (mode == 2) {
                data.writeSetting("setting", setting);
            }
            if (mode == 1 || mode == 2) {
                data.read();
            }
        } catch (OperationException e) {
            Logger.log("ConfigurableTagDetector", "Error:" + e);
        }
        return data;
    }

    protected Class c() {
        return PedometerData.class;
    }
}
