package com.jalberen.jft.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Holds session entries in memory keyed by the key's string, so all data is lost when the process
 * ends.
 */
public class InMemorySessionStore implements CookieJar {
    private final Map<String, List<Cookie>> sessionsByKey = new HashMap<>();

    public InMemorySessionStore() {
    }

    @Override
    public void saveFromResponse(HttpUrl key, List<Cookie> sessionEntries) {
        String keyString = key.host();
        // put replaces any earlier list anyway, so one key holds at most one list.
        if (this.sessionsByKey.get(keyString) != null) {
            this.sessionsByKey.remove(keyString);
        }

        // The caller's list is stored as given, so later changes to it show up in the store.
        this.sessionsByKey.put(keyString, sessionEntries);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl key) {
        List<Cookie> entries = this.sessionsByKey.get(key.host());
        // An unknown key gives a new empty list that is not stored; a known key gives the stored
        // list itself.
        return entries == null ? new ArrayList<>() : entries;
    }
}
