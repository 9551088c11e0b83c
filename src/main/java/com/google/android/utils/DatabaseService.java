/*
 * Factory for rows of the utility module's lists.
 */
package com.google.android.utils;

import com.google.android.utils.base.ItemAD;

/**
 * Makes the list rows of the utility module.
 */
public class DatabaseService {

    /**
     * An ad row; the key is its id, so rows with the same key stand for the same slot.
     */
    public static ItemAD createItemAD(String key) {
        // Only the key is set; the other constructor argument is always null here.
        return new ItemAD(key, null);
    }
}
