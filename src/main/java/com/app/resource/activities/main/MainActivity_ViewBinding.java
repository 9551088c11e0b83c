package com.app.resource.activities.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

/**
 * Fills the MainActivity view fields by id from the layout, and clears them again on unbind.
 */
public class MainActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        super(mainActivity, view);
        this.target = mainActivity;
        mainActivity.mDrawerLayout = butterknife.c.c_2.c(view, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        mainActivity.mToolBar = butterknife.c.c_2.c(view, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
        mainActivity.progressBarMain = butterknife.c.c_2.c(view, R.id.progressbar_main, "field 'progressBarMain'", ProgressBar.class);
        mainActivity.navigationDrawerFragment = butterknife.c.c_2.a(view, R.id.navigation_drawer, "field 'navigationDrawerFragment'");
        mainActivity.flLoading = butterknife.c.c_2.c(view, R.id.progress_loading, "field 'flLoading'", FrameLayout.class);
    }

    /**
     * A second unbind throws IllegalStateException because target is nulled on the first. Fields
     * here are cleared before super.unbind().
     */
    @Override
    public void unbind() {
        MainActivity mainActivity = this.target;
        if (mainActivity != null) {
            this.target = null;
            mainActivity.mDrawerLayout = null;
            mainActivity.mToolBar = null;
            mainActivity.progressBarMain = null;
            mainActivity.navigationDrawerFragment = null;
            mainActivity.flLoading = null;
            super.unbind();
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
