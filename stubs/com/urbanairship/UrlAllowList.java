/*
 * Stand-in for Urban Airship's com.urbanairship.UrlAllowList, which no registry serves. The entries
 * are kept in memory.
 */
package com.urbanairship;

import java.util.ArrayList;
import java.util.List;

public class UrlAllowList {

    public static final int SCOPE_OPEN_URL = 2;

    private final List<String> patterns = new ArrayList<>();
    private final List<Integer> scopes = new ArrayList<>();

    /**
     * Accepts any pattern and returns true; the real list returns false for a pattern it cannot
     * parse.
     */
    public synchronized boolean addEntry(String pattern, int scope) {
        patterns.add(pattern);
        scopes.add(scope);
        return true;
    }
}
