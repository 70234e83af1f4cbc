package com.jalberen.jft.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds session entries in memory keyed by the key's string, so all data is lost when the process
 * ends.
 */
public class InMemorySessionStore implements SessionModels.SessionRepository {
    private final Map<String, List<SessionModels.SessionEntry>> sessionsByKey = new HashMap<>();

    public InMemorySessionStore() {
    }

    @Override
    public void saveSessionEntries(SessionModels.SessionKey key, List<SessionModels.SessionEntry> sessionEntries) {
        String keyString = key.getKey();
        // put replaces any earlier list anyway, so one key holds at most one list.
        if (this.sessionsByKey.get(keyString) != null) {
            this.sessionsByKey.remove(keyString);
        }

        // The caller's list is stored as given, so later changes to it show up in the store.
        this.sessionsByKey.put(keyString, sessionEntries);
    }

    @Override
    public List<SessionModels.SessionEntry> loadSessionEntries(SessionModels.SessionKey key) {
        List<SessionModels.SessionEntry> entries = this.sessionsByKey.get(key.getKey());
        // An unknown key gives a new empty list that is not stored; a known key gives the stored
        // list itself.
        return entries == null ? new ArrayList<>() : entries;
    }
}
