/*
 * Groups the view and presenter types. A presenter keeps a plain, strong reference to one view, so
 * detachView has to be called when the view goes away; otherwise the presenter keeps it alive and
 * may call into a screen that is gone.
 */
package com.app.resource.viewer.audioandvideo;

/**
 * View and presenter bases for the player screen. A presenter holds its view between attachView
 * and detachView; getView() is null outside that window, so callers check it first.
 */
public interface MvpContract {

    /**
     * A view interface that a BasePresenter can drive; it closes its open popup on request.
     */
    interface MvpView {
        void dismissPopup();
    }

    abstract class BasePresenter<V extends MvpView> {
        private V view;

        public void attachView(V view) {
            // Replaces any view held before.
            this.view = view;
        }

        public void detachView() {
            this.view = null;
        }

        public V getView() {
            return view;
        }

        /**
         * Called once the view is attached. The base presenter has nothing to load.
         */
        public void start() {
        }
    }
}
