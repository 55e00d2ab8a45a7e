/*
 * Lets code read a locale by index or take the raw backing list.
 */
package locale;

import java.util.Locale;

/**
 * What LocaleListCompat needs of its backing list, whichever form the SDK level gives it.
 */
interface LocaleListInterface {
  Locale get(int index);

  Object getLocaleList();
}
