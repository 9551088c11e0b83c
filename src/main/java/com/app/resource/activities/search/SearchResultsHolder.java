/*
 * Keeps the two result lists in one lazily created static instance, between SearchActivity.start
 * and the activity reading them.
 */
package com.app.resource.activities.search;

import com.app.resource.models.actionfile.FileInfo;

import java.util.ArrayList;
import java.util.List;

// Hands the result lists over to SearchActivity without putting them into the intent.
public class SearchResultsHolder {
    private static SearchResultsHolder instance;
    private List<FileInfo> results;
    private List<FileInfo> contentResults;

    public SearchResultsHolder() {
        results = new ArrayList<>();
        contentResults = new ArrayList<>();
    }

    public static SearchResultsHolder getInstance() {
        if (instance == null) {
            instance = new SearchResultsHolder();
        }
        return instance;
    }

    public void setResults(List<FileInfo> results, List<FileInfo> contentResults) {
        // Stores the caller's list references as given, so later changes to those lists show
        // through here.
        this.results = results;
        this.contentResults = contentResults;
    }

    public List<FileInfo> getResults() {
        // After clear, or after null was set, a fresh empty list is created and kept, so callers
        // never receive null.
        if (results == null) {
            results = new ArrayList<>();
        }
        return results;
    }

    public List<FileInfo> getContentResults() {
        if (contentResults == null) {
            contentResults = new ArrayList<>();
        }
        return contentResults;
    }

    public void clear() {
        results = null;
        contentResults = null;
    }
}
