package com.app.resource.activities.base;

/**
 * Base of the presenters: holds the view callback between setCallback and clearCallback. The
 * constructor's argument (null or "" in every presenter) is not kept.
 */
public class CallbackHolder<V extends Marker> {

    private V callback;

    public CallbackHolder(String tag) {
    }

    public void setCallback(V callback) {
        this.callback = callback;
    }

    /**
     * Null before setCallback and after clearCallback.
     */
    public V getCallback() {
        return callback;
    }

    public void clearCallback() {
        callback = null;
    }
}
