package com.norvevan.hrmonitor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/*
 * Pager adapter that can hand out the fragment really shown for a page: after a restart the
 * FragmentManager holds restored fragments, not the ones getItem creates.
 */
public abstract class BaseTabsAdapter extends FragmentPagerAdapter {

    private final FragmentManager fragmentManager;

    public BaseTabsAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    protected abstract String getItemClassName(int position);

    public Fragment getFragment(int position) {
        String className = getItemClassName(position);
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getClass().getName().equals(className)) {
                return fragment;
            }
        }
        return getItem(position);
    }
}
