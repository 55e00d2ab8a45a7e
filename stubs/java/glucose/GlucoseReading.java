package glucose;

import java.util.Date;

/**
 * Stand-in for the Sony NFC SDK (not available): one blood glucose measurement a meter holds. glucose is
 * in thousandths of mmol/L (5400 = 5.4); mealPrePrandial is 1 for a measurement before a meal, else 0.
 */
public class GlucoseReading {
    private final int sequenceNumber;
    private final Date date;
    private final float glucose;
    private final int mealPrePrandial;

    public GlucoseReading(int sequenceNumber, Date date, float glucose, int mealPrePrandial) {
        this.sequenceNumber = sequenceNumber;
        this.date = date;
        this.glucose = glucose;
        this.mealPrePrandial = mealPrePrandial;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public Date getDate() {
        return date;
    }

    public float getGlucose() {
        return glucose;
    }

    public int getMealPrePrandial() {
        return mealPrePrandial;
    }
}
