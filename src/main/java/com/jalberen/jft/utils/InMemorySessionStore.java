/*
 * Keeps OkHttp cookies in memory for as long as this object lives, with one list per host name.
 * saveFromResponse merges each response's cookies into the host's list, and loadForRequest returns
 * that list for the next request to the same host.
 */
package com.jalberen.jft.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class InMemorySessionStore implements CookieJar {
    private final Map<String, List<Cookie>> sessionsByKey = new HashMap<>();

    public InMemorySessionStore() {
    }

    @Override
    public void saveFromResponse(HttpUrl key, List<Cookie> sessionEntries) {
        // Cookies are keyed by host name alone, so port and scheme are ignored and one host's
        // cookies are not shared with its subdomains or parent domain.
        String keyString = key.host();
        List<Cookie> merged = new ArrayList<>(sessionEntries);
        List<Cookie> earlier = this.sessionsByKey.get(keyString);
        if (earlier != null) {
            for (Cookie cookie : earlier) {
                boolean replaced = false;
                for (Cookie entry : sessionEntries) {
                    // A stored cookie counts as replaced when any new cookie has the same name,
                    // domain and path; for example, a new "sid" drops the old "sid" but keeps an
                    // old "lang".
                    replaced |= entry.name().equals(cookie.name()) && entry.domain().equals(cookie.domain())
                            && entry.path().equals(cookie.path());
                }
                if (!replaced) {
                    merged.add(cookie);
                }
            }
            this.sessionsByKey.remove(keyString);
        }

        // A new list is stored, holding the given entries and the earlier ones they do not replace.
        this.sessionsByKey.put(keyString, merged);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl key) {
        List<Cookie> entries = this.sessionsByKey.get(key.host());
        // Expiry is not checked here; an unknown host gets a fresh empty list, and a known host
        // gets the stored list object itself.
        return entries == null ? new ArrayList<>() : entries;
    }
}
