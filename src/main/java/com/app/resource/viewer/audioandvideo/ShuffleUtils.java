package com.app.resource.viewer.audioandvideo;

import java.util.Collections;
import java.util.List;

public class ShuffleUtils {

    /**
     * Shuffle the list and place the element at specified position to the first, unless if the index is below zero.
     * If index is below zero, just call {@link Collections#shuffle}
     * @param <T> The class of the list
     * @param runnables  The list to shuffle
     * @param index Index of the element to be place at first
     */
    public static <T> void shuffleAndPlaceFirst(List<T> runnables, int index) {
        // An empty list returns untouched.
        if (runnables.isEmpty()) {
            return;
        }
        // index must be below size, or remove throws. For [a,b,c] with index 2, c ends up first
        // and a,b are shuffled after it.
        if (index >= 0) {
            // if index is equal to or more than 0, remove the element at that index
            T removed = runnables.remove(index);
            Collections.shuffle(runnables);
            runnables.add(0, removed);
        } else {
            // else shuffle as usual
            Collections.shuffle(runnables);
        }
    }
}
