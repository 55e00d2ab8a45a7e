/*
 * Reads a WT-B100 scale through an NFC tag and writes its settings. Every apply method writes
 * first and ends with read, so the readings come from records fetched after the writes. toReadings
 * converts the raw int[] records and is also used for the UC-411.
 */
package app.nfc.scale;

import com.sony.nfc.e_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nfcerror.OperationException;

import scale.ScaleData;

/**
 * The WT-B100 scale on a tag. Reads the measurements the scale holds and sends it settings, both through
 * the tag. The scale keeps each measurement as an int[] record: year, month (1-12), day, hour, minute,
 * second, weight, fat, muscle, bone, pulse, fat percent, water percent, muscle mass. Readings are
 * ExtendedScaleReading[].
 */
public class ScaleWtB100Reading
  extends ScaleData
{
  public static final String DEVICE_ID = "WT-B100";
  
  public ScaleWtB100Reading(e_2 tag)
  {
    super(tag);
  }
  
  /**
   * Reads the measurements taken at or after since; a null since reads all.
   */
  public void read(Calendar since)
    throws OperationException
  {
    readings = toReadings(readRecords(int[].class), since);
  }
  
  /**
   * Sends the range from start to end and whether it is enabled, then reads.
   */
  public void applyRange(int start, int end, boolean enabled, Calendar since)
    throws OperationException
  {
    writeRange(start, end, enabled);
    read(since);
  }
  
  /**
   * Sends offset, code and date only when a date is given, then the range, noRange and the two options
   * as they are, then reads.
   */
  public void applySettings(int offset, int code, Calendar date, int start, int end, boolean enabled, boolean noRange, boolean option1, boolean option2, Calendar since)
    throws OperationException
  {
    // Offset, code and date travel together: with a null date none of the three is written,
    // whatever offset and code hold.
    if (date != null)
    {
      writeSetting("offset", offset);
      writeSetting("code", code);
      writeSetting("date", date);
    }
    writeRange(start, end, enabled);
    writeSetting("no_range", noRange);
    writeSetting("option1", option1);
    writeSetting("option2", option2);
    read(since);
  }
  
  /**
   * Shared by applyRange and applySettings, so both write the range settings the same way.
   */
  private void writeRange(int start, int end, boolean enabled)
    throws OperationException
  {
    writeSetting("range_start", start);
    writeSetting("range_end", end);
    writeSetting("range_enabled", enabled);
  }
  
  /**
   * Turns the scale's records into readings in stored order, dropping those taken before since.
   */
  static ExtendedScaleReading[] toReadings(int[][] records, Calendar since)
  {
    List<ExtendedScaleReading> readings = new ArrayList<>();
    for (int[] record : records)
    {
      Calendar timestamp = Calendar.getInstance();
      // clear() zeroes the milliseconds and every unset field, so the timestamp holds only the
      // record's fields and a reading stamped exactly at since compares equal and is kept.
      timestamp.clear();
      // The record's month is 1-12 and Calendar's is 0-based, so month 12 becomes 11 (December);
      // the fields are read in the default time zone.
      timestamp.set(record[0], record[1] - 1, record[2], record[3], record[4], record[5]);
      if ((since == null) || !timestamp.before(since)) {
        // The argument order differs from the record order: pulse (index 10) goes first, then the
        // timestamp, then weight, fat, muscle and bone (6-9), then the two percents and muscle
        // mass (11-13).
        readings.add(new ExtendedScaleReading(record[10], timestamp, record[6], record[7], record[8], record[9], record[11], record[12], record[13]));
      }
    }
    return readings.toArray(new ExtendedScaleReading[0]);
  }
}
