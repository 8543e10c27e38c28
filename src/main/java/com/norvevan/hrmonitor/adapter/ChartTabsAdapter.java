/*
 * Supplies the three pages of a tabbed pager: a chart page picked by the SHOW_CHART preference,
 * then HeartRateFragment and SettingsFragment. The fragments are created once in the constructor
 * and returned by position. getItemClassName rebuilds the matching class names from the preference
 * on every call, and page titles come from the caller's array.
 */
package com.norvevan.hrmonitor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvevan.hrmonitor.fragments.ChartFragment;
import com.norvevan.hrmonitor.fragments.HeartbeatFragment;
import com.norvevan.hrmonitor.fragments.HeartRateFragment;
import com.norvevan.hrmonitor.fragments.SettingsFragment;
import com.norvevan.hrmonitor.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class ChartTabsAdapter extends BaseTabsAdapter {
    private Context context;
    int[] pageIcons;
    String[] titles;

    List<Fragment> fragments = new ArrayList<Fragment>();

    public ChartTabsAdapter(Context ctx, FragmentManager fm, int[] pageIcons, String[] titles) {
        super(fm);
        // An unset preference falls back to "bars". Only the exact value "no_show" picks
        // HeartbeatFragment; any other string, including the default, picks ChartFragment.
        String optVal = AppPrefs.getString("SHOW_CHART", "bars");
        if(optVal.equals("no_show")){
            fragments.add(new HeartbeatFragment());
        }else {
            fragments.add(new ChartFragment());
        }
        fragments.add(new HeartRateFragment());
        fragments.add(new SettingsFragment());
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
        // Re-reads the preference on each call and lists names in the same order as the
        // constructor, so position 0 reflects the preference at the moment of the call.
        List<String> fragmentsName = new ArrayList<String>();
        String optVal = AppPrefs.getString("SHOW_CHART", "bars");
        if(optVal.equals("no_show")){
            fragmentsName.add(HeartbeatFragment.class.getName());
        }else {
            fragmentsName.add(ChartFragment.class.getName());
        }
        fragmentsName.add(HeartRateFragment.class.getName());
        fragmentsName.add(SettingsFragment.class.getName());
        return fragmentsName.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With a null array every position gets an empty title; otherwise position must be below
        // titles.length.
        return titles !=null ? titles[position] : "";
    }
}
