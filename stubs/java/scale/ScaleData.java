package scale;

import com.sony.nfc.e_2;

/**
 * Stand-in for the Sony NFC SDK (not available): a scale found on a tag. The scale's own class reads it
 * and sets readings.
 */
public abstract class ScaleData extends e_2 {
    protected Object[] readings;

    protected ScaleData(e_2 tag) {
        super(tag);
    }

    public Object[] getReadings() {
        return readings;
    }
}
