/*
 * Immutable bus event: both fields are final and are set once in the constructor.
 */
package com.google.android.utils.bus;

/**
 * Bus payload: a text (such as a search query) and the object that posted it.
 */
public class MessageEvent {
    public final String text;
    public final Object sender;

    public MessageEvent(String text, Object sender) {
        this.text = text;
        this.sender = sender;
    }
}
