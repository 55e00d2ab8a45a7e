/*
 * Wraps a list of locales behind LocaleListInterface: the platform LocaleList on Android N and
 * later, and LocaleArrayWrapper before that. get, equals, hashCode and toString all delegate to
 * the wrapped implementation. parseLanguageTag turns a tag into a Locale built from its first
 * three parts.
 */
package locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat
{
  private static final LocaleListCompat EMPTY = create(new Locale[0]);
  private LocaleListInterface mImpl;
  
  private LocaleListCompat(LocaleListInterface impl)
  {
    mImpl = impl;
  }
  
  public static LocaleListCompat create(Locale... locales)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return wrap(new LocaleList(locales));
    }
    return new LocaleListCompat(new LocaleArrayWrapper(locales));
  }
  
  // Accepts both "-" and "_" as separators.
  static Locale parseLanguageTag(String languageTag)
  {
    // A hyphen takes precedence, so in "en-US_x" the underscore stays inside the country part.
    // split with limit -1 keeps trailing empty strings: "en-" gives Locale("en", ""). Parts beyond
    // the third are dropped, as in "zh-Hant-TW-x".
    if (languageTag.contains("-"))
    {
      String[] parts = languageTag.split("-", -1);
      if (parts.length > 2) {
        return new Locale(parts[0], parts[1], parts[2]);
      }
      if (parts.length > 1) {
        return new Locale(parts[0], parts[1]);
      }
      if (parts.length == 1) {
        return new Locale(parts[0]);
      }
    }
    else
    {
      if (!languageTag.contains("_")) {
        return new Locale(languageTag);
      }
      String[] parts = languageTag.split("_", -1);
      if (parts.length > 2) {
        return new Locale(parts[0], parts[1], parts[2]);
      }
      if (parts.length > 1) {
        return new Locale(parts[0], parts[1]);
      }
      if (parts.length == 1) {
        return new Locale(parts[0]);
      }
    }
    throw new IllegalArgumentException("Can not parse language tag: [" + languageTag + "]");
  }
  
  public static LocaleListCompat wrap(LocaleList localeList)
  {
    return new LocaleListCompat(new LocaleListCompatWrapper(localeList));
  }
  
  public Locale get(int index)
  {
    return mImpl.get(index);
  }
  
  public boolean equals(Object other)
  {
    // Two instances are equal only when their implementations compare equal.
    return ((other instanceof LocaleListCompat)) && (mImpl.equals(((LocaleListCompat)other).mImpl));
  }
  
  public int hashCode()
  {
    return mImpl.hashCode();
  }
  
  public String toString()
  {
    return mImpl.toString();
  }
}
