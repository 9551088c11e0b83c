// Stand-in for the Box Android SDK's BoxIteratorItems: the items of one folder listing.
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BoxIteratorItems implements Iterable<BoxItem> {
    private final List<BoxItem> entries;

    public BoxIteratorItems(List<BoxItem> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public int size() {
        return entries.size();
    }

    public BoxItem get(int index) {
        return entries.get(index);
    }

    /**
     * Counts only the entries held, unlike the SDK, where this is the listing's total_count across
     * all pages.
     */
    public Long fullSize() {
        return (long) entries.size();
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return entries.iterator();
    }
}
