/*
 * Checks the two parsers of app scheme links: parseQuery percent-decodes every pair, gives a bare
 * key an empty value and returns an empty map when there is no query, while parseParams lets the
 * url value keep its own query and ampersands.
 */
package jp.co.rallaza.jpokusuri.launch;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import helpers.SchemeParamParser;

public class SchemeParamParserTest {

    @Test
    public void queryIsDecodedAndUrlCarryingActionsKeepTheirUrlWhole() {
        Map<String, String> q = SchemeParamParser.parseQuery("medapp://app.example/get_local_storage?key=a%20b&flag&v=%E3%81%82");
        assertEquals("a b", q.get("key"));
        assertEquals("", q.get("flag"));
        assertEquals("あ", q.get("v"));
        assertEquals(0, SchemeParamParser.parseQuery("medapp://app.example/reboot").size());

        Map<String, String> p = SchemeParamParser.parseParams(
                "medapp://app.example/another_web_view?url=https://chat.example/x?a=1&b=2&title=%E3%83%81&cookie=c1,c2&session_id=S");
        // The url value runs on through a=1&b=2 and stops where title begins.
        assertEquals("https://chat.example/x?a=1&b=2", p.get("url"));
        assertEquals("チ", p.get("title"));
        assertEquals("c1,c2", p.get("cookie"));
        assertEquals("S", p.get("session_id"));
    }
}
