package com.app.resource.activities.main;

import com.app.resource.activities.base.Marker;
import com.app.resource.activities.main.home.HomePresenter;

/**
 * Screen contract that receives HomePresenter category counts for the home selection.
 */
public interface MainView extends Marker {
    void onHomeSelection(HomePresenter.CategoryCount categoryCount);
}
