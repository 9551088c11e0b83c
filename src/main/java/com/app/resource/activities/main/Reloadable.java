package com.app.resource.activities.main;

/**
 * Single reload callback, inherited by FileSelectionCallback and thereby BackHandler.
 */
public interface Reloadable {
    void reload();
}
