/*
 * Adds no methods to ViewPager.OnPageChangeListener; it only gives page-change listeners their own
 * type.
 */
package com.app.resource.activities.customview;

import androidx.viewpager.widget.ViewPager;

public interface CustomPageListener extends ViewPager.OnPageChangeListener {
}
