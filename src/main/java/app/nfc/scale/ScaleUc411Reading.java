/*
 * Talks to a UC-411 scale through an NFC tag. The constructor stores the settings, read writes
 * them to the scale and then pulls the stored records, and applyLevel writes one setting on its
 * own. ScaleWtB100Reading.toReadings turns the records into readings, so both scales share one
 * record layout and the same since filter.
 */
package app.nfc.scale;

import com.sony.nfc.e_2;

import java.util.Calendar;

import nfcerror.OperationException;

import scale.ScaleData;

/**
 * The UC-411 scale on a tag. Keeps the settings ScaleUc411Detector checked; read sends them and reads the
 * measurements, applyLevel sends the level, both through the tag. The records are laid out as for the
 * WT-B100 (see ScaleWtB100Reading). Readings are ExtendedScaleReading[].
 */
public class ScaleUc411Reading
  extends ScaleData
{
  public static final String DEVICE_ID = "UC-411";
  private int code;
  private boolean enabled;
  private int offset;
  private int percentLimit;
  private Calendar since;
  private int weightLimit;
  
  /**
   * The level is not kept: applyLevel sends it.
   */
  public ScaleUc411Reading(e_2 tag, int level, int weightLimit, int percentLimit, boolean enabled, int offset, int code, Calendar since)
  {
    super(tag);
    this.weightLimit = weightLimit;
    this.percentLimit = percentLimit;
    this.enabled = enabled;
    this.offset = offset;
    this.code = code;
    this.since = since;
  }
  
  public void applyLevel(int level)
    throws OperationException
  {
    writeSetting("level", level);
  }
  
  /**
   * Sends enabled and offset, and the weight limit, percent limit and code unless they are -1; then
   * reads the measurements taken at or after since (all when since is null).
   */
  public void read()
    throws OperationException
  {
    writeSetting("enabled", enabled);
    writeSetting("offset", offset);
    // -1 means the setting is not written and the scale keeps its current value; enabled and
    // offset have no such value and are always written.
    if (weightLimit != -1) {
      writeSetting("weight_limit", weightLimit);
    }
    if (percentLimit != -1) {
      writeSetting("percent_limit", percentLimit);
    }
    if (code != -1) {
      writeSetting("code", code);
    }
    // Each writeSetting returns or throws before the next step, so a failed write throws
    // OperationException and no records are read.
    readings = ScaleWtB100Reading.toReadings(readRecords(int[].class), since);
  }
}
