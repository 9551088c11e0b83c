/*
 * Supplies the introduction pages, creating one IntroductionSDCardFragment per position.
 */
package com.app.resource.activities.main.introduction;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class IntroductionPagerAdapter extends FragmentStatePagerAdapter {
    public IntroductionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroductionSDCardFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Three pages, matching the three-entry arrays in IntroductionSDCardFragment and the
        // last-page index 2 checked in IntroductionSDCardView.
        return 3;
    }
}
