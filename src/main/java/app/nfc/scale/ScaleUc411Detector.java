/*
 * Checks its limits once at construction. When f_2.e accepts a tag together with
 * ScaleUc411Reading.DEVICE_ID, it wraps the tag in a ScaleUc411Reading and may set its level and
 * read it. The mode picks the steps: 2 applies the level and then reads, 1 only reads, and any
 * other value returns the reading untouched. A failure in either step is logged and the reading is
 * still returned.
 */
package app.nfc.scale;

import com.sony.nfc.e_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;

import nfcerror.OperationException;
import logging.Logger;

public class ScaleUc411Detector
  extends f_2
{
  private int code;
  private int level;
  private int mode;
  private int offset;
  private boolean enabled;
  private int percentLimit;
  private int weightLimit;
  
  public ScaleUc411Detector(int mode, int level, int weightLimit, int percentLimit, boolean enabled)
    throws IllegalArgumentException
  {
    // Uses offset 0 and code -1.
    this(mode, level, weightLimit, percentLimit, enabled, 0, -1);
  }
  
  public ScaleUc411Detector(int mode, int level, int weightLimit, int percentLimit, boolean enabled, int offset, int code)
    throws IllegalArgumentException
  {
    this.mode = 1;
    this.offset = 0;
    this.code = -1;
    this.level = 0;
    // -1 leaves the weight and percent limits and the code unset
    if ((level < 0) || (level > 5) || ((weightLimit != -1) && ((weightLimit < 900) || (weightLimit > 2200))) || ((percentLimit != -1) && ((percentLimit < 10) || (percentLimit > 80))) || (offset < 0) || (offset > 255) || ((code < 9745) || (code > 9999)) && (code != -1)) {
      throw new IllegalArgumentException();
    }
    this.level = level;
    this.mode = mode;
    this.weightLimit = weightLimit;
    this.percentLimit = percentLimit;
    this.enabled = enabled;
    this.offset = offset;
    this.code = code;
  }
  
  protected g_2 b(g_2 candidate)
  {
    Logger.log("WScaleUc411NfcDetector", "detect");
    e_2 tag = (e_2)super.b(candidate);
    if (tag == null) {
      return null;
    }
    if (f_2.e(tag, ScaleUc411Reading.DEVICE_ID))
    {
      ScaleUc411Reading reading = new ScaleUc411Reading(tag, level, weightLimit, percentLimit, enabled, offset, code, null);
      a(reading);
      if (mode == 2) {
        try
        {
          reading.applyLevel(level);
        }
        catch (OperationException levelException)
        {
          Logger.log("WScaleUc411NfcDetector", "Error:" + levelException);
        }
      }
      if ((mode == 1) || (mode == 2)) {
        try
        {
          reading.read();
        }
        catch (OperationException readException)
        {
          Logger.log("WScaleUc411NfcDetector", "Error:" + readException);
        }
      }
      return reading;
    }
    // Tags rejected by the check are returned unchanged.
    return tag;
  }
  
  protected Class c()
  {
    return ScaleUc411Reading.class;
  }
}
