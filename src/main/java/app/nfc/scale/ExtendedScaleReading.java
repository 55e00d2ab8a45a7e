/*
 * Adds pulse, fat percentage, water percentage and muscle mass to a ScaleReading and carries all
 * of them through an Android Parcel. The superclass writes its fields first and the four extra
 * ints follow. The parcel constructor must read them in the same order: base fields first, then
 * pulse, fatPercent, waterPercent and muscleMass.
 */
package app.nfc.scale;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class ExtendedScaleReading
  extends ScaleReading
{
  public static final Parcelable.Creator<ExtendedScaleReading> CREATOR = new Parcelable.Creator()
  {
    public ExtendedScaleReading createFromParcel(Parcel parcel)
    {
      return new ExtendedScaleReading(parcel);
    }
    
    public ExtendedScaleReading[] newArray(int size)
    {
      return new ExtendedScaleReading[size];
    }
  };
  private int fatPercent;
  private int muscleMass;
  private int pulse;
  private int waterPercent;
  
  protected ExtendedScaleReading(int pulse, Calendar timestamp, int weight, int fat, int muscle, int bone, int fatPercent, int waterPercent, int muscleMass)
  {
    super(timestamp, weight, fat, muscle, bone);
    this.pulse = pulse;
    this.fatPercent = fatPercent;
    this.waterPercent = waterPercent;
    this.muscleMass = muscleMass;
  }
  
  /**
   * Reads back exactly what writeToParcel writes, and in the same order. Reordering either side
   * would shift each extra value into the wrong field.
   */
  protected ExtendedScaleReading(Parcel parcel)
  {
    super(parcel);
    pulse = parcel.readInt();
    fatPercent = parcel.readInt();
    waterPercent = parcel.readInt();
    muscleMass = parcel.readInt();
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public int getPulse()
  {
    return pulse;
  }
  
  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeInt(pulse);
    parcel.writeInt(fatPercent);
    parcel.writeInt(waterPercent);
    parcel.writeInt(muscleMass);
  }
}
