/*
 * Gathers cookies with add, then build freezes a copy into an OkHttp CookieJar, so later add calls
 * don't reach a jar already built. The jar replaces a cookie when the server sets one with the
 * same name, domain and path, and sends every stored cookie whose domain and path match the
 * request.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Collects cookies copied from the WebView and hands them to OkHttp as a CookieJar, which sends
 * each cookie with the requests under the URL it was added for and keeps the ones the server sets.
 */
public class CookieStore {

    private final List<Cookie> cookies = new ArrayList<>();

    public void add(String url, String name, String value) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // A URL that OkHttp can't parse adds nothing and raises no error.
        if (httpUrl == null) {
            return;
        }
        cookies.add(new Cookie.Builder()
                .domain(httpUrl.host())
                .path(httpUrl.encodedPath())
                .name(name.trim())
                .value(value.trim())
                .build());
    }

    public CookieJar build() {
        final List<Cookie> jar = new ArrayList<>(cookies);
        return new CookieJar() {
            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
                for (Cookie cookie : received) {
                    // Without the removal, a cookie the server renews would be sent with both its
                    // old and its new value.
                    jar.removeIf(old -> old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path()));
                    jar.add(cookie);
                }
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> matching = new ArrayList<>();
                for (Cookie cookie : jar) {
                    if (cookie.matches(url)) {
                        matching.add(cookie);
                    }
                }
                return matching;
            }
        };
    }
}
