package com.app.resource.activities.base;

/**
 * Marks a view interface that a CallbackHolder can hold.
 */
public interface Marker {
}
