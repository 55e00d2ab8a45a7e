package glucose;

import com.sony.nfc.e_2;

import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): a blood glucose meter found on a tag; read takes the
 * readings it holds.
 */
public class GlucoseData extends e_2 {
    public static final String DEVICE_ID = "GLM-01";

    private GlucoseReading[] readings;

    public GlucoseData(e_2 tag) {
        super(tag);
    }

    public void read() throws OperationException {
        readings = readRecords(GlucoseReading.class);
    }

    public Object[] getReadings() {
        return readings;
    }
}
