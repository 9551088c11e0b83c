/*
 * Adds the required tvSplashInit text view to the base binding of ad containers. Unbind clears
 * that field and then delegates to the base unbind.
 */
package com.google.android.utils.base;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.google.android.utils.R;

public class LSplashActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
    private LSplashActivity target;

    public LSplashActivity_ViewBinding(LSplashActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LSplashActivity_ViewBinding(LSplashActivity target, View source) {
        super(target, source);
        this.target = target;

        // A required lookup throws if the layout lacks tv_splash_init, unlike the optional ad
        // containers bound by the superclass.
        target.tvSplashInit = Utils.findRequiredViewAsType(source, R.id.tv_splash_init, "field 'tvSplashInit'", TextView.class);
    }

    @Override
    public void unbind() {
        LSplashActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSplashInit = null;

        super.unbind();
    }
}
