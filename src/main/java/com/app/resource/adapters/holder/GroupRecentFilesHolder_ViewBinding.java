/*
 * Looks up GroupRecentFilesHolder's two text views in the header layout and clears them on unbind.
 * A missing id or the wrong widget type fails at bind time. unbind works only once and throws
 * IllegalStateException on a second call.
 */
package com.app.resource.adapters.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class GroupRecentFilesHolder_ViewBinding implements Unbinder {
  private GroupRecentFilesHolder target;

  public GroupRecentFilesHolder_ViewBinding(GroupRecentFilesHolder target, View source) {
    this.target = target;

    target.tvDayOrHourGroup = Utils.findRequiredViewAsType(source, R.id.tv_day_group, "field 'tvDayOrHourGroup'", TextView.class);
    target.tvTotalFileGroup = Utils.findRequiredViewAsType(source, R.id.tv_total_file_group, "field 'tvTotalFileGroup'", TextView.class);
  }

  @Override
  public void unbind() {
    GroupRecentFilesHolder target = this.target;
    // Needed because the target is nulled just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDayOrHourGroup = null;
    target.tvTotalFileGroup = null;
  }
}
