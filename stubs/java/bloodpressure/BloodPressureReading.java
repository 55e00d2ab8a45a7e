package bloodpressure;

import java.util.Date;

/**
 * Stand-in for the Sony NFC SDK (not available): one blood pressure measurement a monitor holds
 * (pressures in mmHg, pulse per minute).
 */
public class BloodPressureReading {
    private final int sequenceNumber;
    private final Date date;
    private final int systolicPressure;
    private final int diastolicPressure;
    private final int pulseRate;

    public BloodPressureReading(int sequenceNumber, Date date, int systolicPressure, int diastolicPressure, int pulseRate) {
        this.sequenceNumber = sequenceNumber;
        this.date = date;
        this.systolicPressure = systolicPressure;
        this.diastolicPressure = diastolicPressure;
        this.pulseRate = pulseRate;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public Date getDate() {
        return date;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public int getPulseRate() {
        return pulseRate;
    }
}
