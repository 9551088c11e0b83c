/*
 * Binds the three views of SetupPatternFragment by id when built with the fragment and its root
 * view, and nulls them on unbind; findRequiredViewAsType throws if a view is absent or of another
 * type.
 */
package com.app.resource.passcode.setup.pattern;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tohsoft.lock.themes.custom.pattern.PatternView;
import com.tohsoft.lock.themes.custom.view.ScaledImageView;
import com.topdev.filemanager.R;

public class SetupPatternFragment_ViewBinding implements Unbinder {
    private SetupPatternFragment target;

    public SetupPatternFragment_ViewBinding(SetupPatternFragment target, View source) {
        this.target = target;

        target.mPatternView = Utils.findRequiredViewAsType(source, R.id.pv_setup_pattern, "field 'mPatternView'", PatternView.class);
        target.mTvState = Utils.findRequiredViewAsType(source, R.id.tv_state_setup_pattern, "field 'mTvState'", TextView.class);
        target.mImgDefaultIcon = Utils.findRequiredViewAsType(source, R.id.img_setup_pattern_default_icon, "field 'mImgDefaultIcon'", ScaledImageView.class);
    }

    @Override
    public void unbind() {
        SetupPatternFragment target = this.target;
        // A second unbind throws, because the first call sets target to null and that null is how
        // a repeat is detected.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPatternView = null;
        target.mTvState = null;
        target.mImgDefaultIcon = null;
    }
}
