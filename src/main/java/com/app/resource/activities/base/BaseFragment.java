/*
 * Abstract base fragment that joins LBaseFragment with the MainView and BackHandler contracts and
 * adds no code of its own.
 */
package com.app.resource.activities.base;

import com.app.resource.activities.main.BackHandler;
import com.app.resource.activities.main.MainView;
import com.google.android.utils.base.LBaseFragment;

public abstract class BaseFragment extends LBaseFragment implements MainView, BackHandler { }
