package com.app.resource.activities.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

/**
 * Assigns MainActivity's drawer, toolbar, progress bar, drawer view and loading overlay from their
 * layout ids, and clears them again on unbind. Every lookup is required, so a layout missing one
 * of these ids fails at binding time rather than later.
 */
public class MainActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        super(mainActivity, view);
        // Kept so unbind knows which activity's fields to clear and whether it has already run.
        this.target = mainActivity;
        mainActivity.mDrawerLayout = Utils.findRequiredViewAsType(view, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        mainActivity.mToolBar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
        mainActivity.progressBarMain = Utils.findRequiredViewAsType(view, R.id.progressbar_main, "field 'progressBarMain'", ProgressBar.class);
        mainActivity.navigationDrawerFragment = Utils.findRequiredView(view, R.id.navigation_drawer, "field 'navigationDrawerFragment'");
        mainActivity.flLoading = Utils.findRequiredViewAsType(view, R.id.progress_loading, "field 'flLoading'", FrameLayout.class);
    }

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
