/*
 * Adapts a platform LocaleList to LocaleListInterface, forwarding get, hashCode and toString to
 * it.
 */
package locale;

import android.os.LocaleList;

import java.util.Locale;

final class LocaleListCompatWrapper
  implements LocaleListInterface
{
  private final LocaleList mLocaleList;
  
  LocaleListCompatWrapper(android.os.LocaleList localeList)
  {
    mLocaleList = localeList;
  }
  
  public Object getLocaleList()
  {
    return mLocaleList;
  }
  
  public boolean equals(Object other)
  {
    // Compares against the other side's getLocaleList. The argument must implement
    // LocaleListInterface, or the cast throws.
    return mLocaleList.equals(((LocaleListInterface)other).getLocaleList());
  }
  
  public Locale get(int index)
  {
    return mLocaleList.get(index);
  }
  
  public int hashCode()
  {
    return mLocaleList.hashCode();
  }
  
  public String toString()
  {
    return mLocaleList.toString();
  }
}
