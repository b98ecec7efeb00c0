/*
 * Supplies the main screen's tab pages to a view pager. getItem builds a new fragment for each
 * position it is asked for, and getCount reports the tab count passed to the constructor.
 */
package com.velmebex.dentalassistant.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The main screen's tabs: 0 appointments, 1 patients, 2 info.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    private int numberOfTabs;

    public PagerAdapter(FragmentManager fm, int numberOfTabs) {
        super(fm);
        this.numberOfTabs = numberOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Appointments();
            case 1:
                return new Patients();
            // Any position other than 0 or 1, negatives included, yields an Info page.
            default:
                return new Info();
        }
    }

    @Override
    public int getCount() {
        return numberOfTabs;
    }
}
