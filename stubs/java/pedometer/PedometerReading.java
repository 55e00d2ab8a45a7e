package pedometer;

import java.util.Date;

/**
 * Stand-in for the Sony NFC SDK (not available): one day a pedometer holds: its steps and its minutes of
 * moderate-intensity activity.
 */
public class PedometerReading {
    private final Date date;
    private final int step;
    private final int modintMin;

    public PedometerReading(Date date, int step, int modintMin) {
        this.date = date;
        this.step = step;
        this.modintMin = modintMin;
    }

    public Date getDate() {
        return date;
    }

    public int getStep() {
        return step;
    }

    public int getModintMin() {
        return modintMin;
    }
}
