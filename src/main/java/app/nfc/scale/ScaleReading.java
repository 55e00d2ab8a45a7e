/*
 * Holds one scale measurement and makes it Parcelable: a Calendar timestamp, weight, fat, muscle,
 * bone and a flags int. writeToParcel flattens the timestamp into six ints and appends the five
 * ints. The parcel constructor reads them back in that order to rebuild the object. Subclasses
 * extend both ends by appending their own fields after these.
 */
package app.nfc.scale;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class ScaleReading
  implements Parcelable
{
  public static final Parcelable.Creator<ScaleReading> CREATOR = new Parcelable.Creator()
  {
    public ScaleReading createFromParcel(Parcel parcel)
    {
      return new ScaleReading(parcel);
    }
    
    public ScaleReading[] newArray(int size)
    {
      return new ScaleReading[size];
    }
  };
  private int bone;
  private int fat;
  private int flags;
  private int muscle;
  private Calendar timestamp;
  private int weight;
  
  /**
   * The timestamp is rebuilt from the six ints alone. clear() first zeroes every Calendar field,
   * so milliseconds and any other field not written come back as 0: a reading at 10:15:30.500
   * returns as 10:15:30.000.
   */
  protected ScaleReading(Parcel parcel)
  {
    flags = 0;
    int year = parcel.readInt();
    int month = parcel.readInt();
    int day = parcel.readInt();
    int hour = parcel.readInt();
    int minute = parcel.readInt();
    int second = parcel.readInt();
    timestamp = Calendar.getInstance();
    timestamp.clear();
    // MONTH is written as Calendar's zero-based value and passed straight back to set, so no
    // off-by-one adjustment is needed here.
    timestamp.set(year, month, day, hour, minute, second);
    weight = parcel.readInt();
    fat = parcel.readInt();
    muscle = parcel.readInt();
    bone = parcel.readInt();
    flags = parcel.readInt();
  }
  
  protected ScaleReading(Calendar timestamp, int weight, int fat, int muscle, int bone)
  {
    flags = 0;
    this.timestamp = timestamp;
    this.weight = weight;
    this.fat = fat;
    this.muscle = muscle;
    this.bone = bone;
  }
  
  protected ScaleReading(Calendar timestamp, int weight, int fat, int muscle, int bone, int flags)
  {
    this(timestamp, weight, fat, muscle, bone);
    this.flags = flags;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public Calendar getTimestamp()
  {
    return timestamp;
  }
  
  public int getWeight()
  {
    return weight;
  }
  
  public void writeToParcel(Parcel parcel, int parcelFlags)
  {
    // Calendar fields: year, month, day of month, hour of day, minute, second
    parcel.writeInt(timestamp.get(Calendar.YEAR));
    parcel.writeInt(timestamp.get(Calendar.MONTH));
    parcel.writeInt(timestamp.get(Calendar.DAY_OF_MONTH));
    parcel.writeInt(timestamp.get(Calendar.HOUR_OF_DAY));
    parcel.writeInt(timestamp.get(Calendar.MINUTE));
    parcel.writeInt(timestamp.get(Calendar.SECOND));
    parcel.writeInt(weight);
    parcel.writeInt(fat);
    parcel.writeInt(muscle);
    parcel.writeInt(bone);
    parcel.writeInt(flags);
  }
}
