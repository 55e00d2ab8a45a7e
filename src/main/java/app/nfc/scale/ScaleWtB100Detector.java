/*
 * Wraps each tag that f_2.e accepts with ScaleWtB100Reading.DEVICE_ID in a ScaleWtB100Reading.
 * Depending on mode, it then sends the reading settings, a range or a plain read. A start or end
 * value below zero means no range is given. Once a tag is wrapped, every path returns the reading,
 * and an OperationException is logged and swallowed.
 */
package app.nfc.scale;

import com.sony.nfc.e_2;
import com.sony.nfc.f_2;
import com.sony.nfc.g_2;

import java.util.Calendar;

import nfcerror.OperationException;
import logging.Logger;

public class ScaleWtB100Detector
  extends f_2
{
  private int code;
  private Calendar date;
  private int endValue;
  private boolean enabled;
  private int mode;
  private int offset;
  private int startValue;
  
  public ScaleWtB100Detector(int mode)
  {
    this.mode = mode;
    startValue = -1;
    endValue = -1;
    enabled = true;
    offset = 0;
    code = 0;
    date = null;
  }
  
  protected g_2 b(g_2 candidate)
  {
    Logger.log("WScaleWtB100DzDetector", "detect");
    e_2 tag = (e_2)super.b(candidate);
    if (tag == null) {
      return null;
    }
    if (f_2.e(tag, ScaleWtB100Reading.DEVICE_ID))
    {
      ScaleWtB100Reading reading = new ScaleWtB100Reading(tag);
      a(reading);
      if ((mode == 1) || (mode == 2)) {
        try
        {
          // Mode 2 sends settings with no offset, code or date. The seventh argument is true only
          // when no range is given; in that case start and end go as 0 and enabled as true.
          if (mode == 2)
          {
            if ((startValue < 0) || (endValue < 0))
            {
              reading.applySettings(0, 0, null, 0, 0, true, true, false, false, null);
              return reading;
            }
            reading.applySettings(0, 0, null, startValue, endValue, enabled, false, false, false, null);
            return reading;
          }
          // In mode 1 with no date, it either reads or applies the range. With a date, it sends
          // offset, code and date through applySettings, using the same range rule as mode 2.
          if (date == null)
          {
            if ((startValue < 0) || (endValue < 0))
            {
              reading.read(null);
              return reading;
            }
            reading.applyRange(startValue, endValue, enabled, null);
            return reading;
          }
          if ((startValue < 0) || (endValue < 0))
          {
            reading.applySettings(offset, code, date, 0, 0, true, true, false, false, null);
            return reading;
          }
          reading.applySettings(offset, code, date, startValue, endValue, enabled, false, false, false, null);
          return reading;
        }
        catch (OperationException operationException)
        {
          Logger.log("WScaleWtB100DzDetector", "Error:" + operationException);
          return reading;
        }
      }
      return reading;
    }
    return tag;
  }
  
  protected Class c()
  {
    return ScaleWtB100Reading.class;
  }
}
