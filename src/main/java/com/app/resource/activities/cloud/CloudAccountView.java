package com.app.resource.activities.cloud;

import com.app.resource.activities.base.Marker;

/**
 * Joins Marker with the account callbacks in one view type.
 */
public interface CloudAccountView extends Marker, CloudAccountCallback {
}
