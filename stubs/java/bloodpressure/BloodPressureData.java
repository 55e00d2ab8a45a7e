package bloodpressure;

import com.sony.nfc.e_2;

import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): a blood pressure monitor found on a tag; read takes the
 * readings it holds.
 */
public class BloodPressureData extends e_2 {
    public static final String DEVICE_ID = "BPM-01";

    private BloodPressureReading[] readings;

    public BloodPressureData(e_2 tag) {
        super(tag);
    }

    public void read() throws OperationException {
        readings = readRecords(BloodPressureReading.class);
    }

    public Object[] getReadings() {
        return readings;
    }
}
