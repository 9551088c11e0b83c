package com.app.resource.filemanager;

/**
 * Listeners shared between screens. The screen that shows the file list sets viewModeListener, and
 * BaseActivity calls it after the grid/list mode is saved.
 */
public class ListenerHolder {

    public static ViewModeListener viewModeListener;

    public interface ViewModeListener {
        void onViewModeChanged();
    }
}
