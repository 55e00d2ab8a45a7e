package pedometer;

import com.sony.nfc.e_2;

import nfcerror.OperationException;

/**
 * Stand-in for the Sony NFC SDK (not available): a pedometer found on a tag; read takes the days it
 * holds.
 */
public class PedometerData extends e_2 {
    public static final String DEVICE_ID = "PDM-01";

    private PedometerReading[] readings;

    public PedometerData(e_2 tag) {
        super(tag);
    }

    public void read() throws OperationException {
        readings = readRecords(PedometerReading.class);
    }

    public Object[] getReadings() {
        return readings;
    }
}
