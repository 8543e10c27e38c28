/*
 * Supplies a fixed three-page tab set in the order ManualFragment, MapFragment, ActivityFragment.
 * Each fragment is created once in the constructor and returned by position. getItemClassName
 * gives the class names in the same order, and page titles come from the caller's array.
 */
package com.norvevan.hrmonitor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvevan.hrmonitor.fragments.ActivityFragment;
import com.norvevan.hrmonitor.fragments.ManualFragment;
import com.norvevan.hrmonitor.fragments.MapFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabsAdapter extends BaseTabsAdapter {
    private Context context;
    int[] pageIcons;
    String[] titles;

    List<Fragment> fragments = new ArrayList<Fragment>();

    public MainTabsAdapter(Context ctx, FragmentManager fm, int[] pageIcons, String[] titles) {
        super(fm);
        fragments.add(new ManualFragment());
        fragments.add(new MapFragment());
        fragments.add(new ActivityFragment());
        this.context = ctx;
        this.pageIcons = pageIcons;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    protected String getItemClassName(int position) {
        // Must keep the constructor's order, or a position would name a different class than the
        // one getItem returns.
        List<String> fragmentsName = new ArrayList<String>();
        fragmentsName.add(ManualFragment.class.getName());
        fragmentsName.add(MapFragment.class.getName());
        fragmentsName.add(ActivityFragment.class.getName());
        return fragmentsName.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles array yields an empty title for every position.
        return titles !=null ? titles[position] : "";
    }
}
