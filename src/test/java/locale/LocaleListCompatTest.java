/*
 * Checks that LocaleListCompat.create keeps its locales in order and compares by contents, and
 * that parseLanguageTag takes both hyphen and underscore.
 */
package locale;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleListCompatTest {

    @Test
    public void createGetAndParseBothSeparators() {
        LocaleListCompat list = LocaleListCompat.create(LocaleListCompat.parseLanguageTag("ja-JP"),
                LocaleListCompat.parseLanguageTag("en_US"));
        assertEquals(Locale.JAPAN, list.get(0));
        assertEquals(Locale.US, list.get(1));
        assertEquals(LocaleListCompat.create(Locale.JAPAN, Locale.US), list);
        // Subtags fill country and variant by position and a fourth is dropped, so the script sits
        // where the country would.
        assertEquals(new Locale("zh", "Hant", "TW"), LocaleListCompat.parseLanguageTag("zh-Hant-TW-x"));
    }
}
