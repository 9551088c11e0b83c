/*
 * Process-wide static switches and lists, shared by the whole utility module.
 */
package com.google.android.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared switches and lists of the utility module.
 */
public class MyConstants {

    /**
     * Enables the content that depends on the remote api, such as the full ad on close.
     */
    public static boolean enableApi = false;

    private static List<String> suggestionList;

    /**
     * Search suggestions of this run; the search box adds each query it collapses with.
     */
    public static List<String> getSuggestionList() {
        // Created on first use; every caller then gets and changes this same list for the rest of
        // the process.
        if (suggestionList == null) {
            suggestionList = new ArrayList<>();
        }
        return suggestionList;
    }
}
