/*
 * Binds three optional ViewGroup containers (adView, nadView, madView) into an
 * LBaseSupportActivity and nulls them on unbind. The one-argument constructor uses the window's
 * decor view as the source. Unbind works only once, because it clears its target reference before
 * it clears the fields.
 */
package com.google.android.utils.base;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.utils.R;

public class LBaseSupportActivity_ViewBinding implements Unbinder {
    private LBaseSupportActivity target;

    public LBaseSupportActivity_ViewBinding(LBaseSupportActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public LBaseSupportActivity_ViewBinding(LBaseSupportActivity target, View source) {
        this.target = target;

        // Optional lookups leave a field null when the layout has no such id, rather than
        // throwing.
        target.adView = Utils.findOptionalViewAsType(source, R.id.adView, "field 'adView'", ViewGroup.class);
        target.nadView = Utils.findOptionalViewAsType(source, R.id.nadView, "field 'nadView'", ViewGroup.class);
        target.madView = Utils.findOptionalViewAsType(source, R.id.madView, "field 'madView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        LBaseSupportActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adView = null;
        target.nadView = null;
        target.madView = null;
    }
}
