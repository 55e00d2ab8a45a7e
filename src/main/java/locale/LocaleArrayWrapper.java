/*
 * Holds a copied Locale array behind LocaleListInterface and answers index lookups; it compares,
 * hashes and prints by the array's contents.
 */
package locale;

import java.util.Arrays;
import java.util.Locale;

/**
 * The backing list before API 24: a plain array of locales.
 */
final class LocaleArrayWrapper
  implements LocaleListInterface
{
  private final Locale[] mList;

  LocaleArrayWrapper(Locale... list)
  {
    // Copied so that a caller changing its own array later leaves this list as it was built.
    mList = list.clone();
  }

  public Object getLocaleList()
  {
    return mList;
  }

  /**
   * Null for an index outside the list.
   */
  public Locale get(int index)
  {
    return index >= 0 && index < mList.length ? mList[index] : null;
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof LocaleListInterface)) {
      return false;
    }
    Object list = ((LocaleListInterface) other).getLocaleList();
    // Equal only to another list whose backing is also a Locale array, with the same locales in
    // the same order.
    return list instanceof Locale[] && Arrays.equals(mList, (Locale[]) list);
  }

  public int hashCode()
  {
    return Arrays.hashCode(mList);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < mList.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      sb.append(mList[i].toLanguageTag());
    }
    return sb.append(']').toString();
  }
}
