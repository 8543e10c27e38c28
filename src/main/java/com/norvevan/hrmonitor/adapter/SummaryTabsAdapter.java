/*
 * Supplies a fixed three-page tab set of HistoryChartFragment, HeartRateFragment and
 * DetailsFragment. Each is created once in the constructor and returned by position.
 * getItemClassName lists the class names in the same order, and page titles come from the caller's
 * array.
 */
package com.norvevan.hrmonitor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.norvevan.hrmonitor.fragments.DetailsFragment;
import com.norvevan.hrmonitor.fragments.HeartRateFragment;
import com.norvevan.hrmonitor.fragments.HistoryChartFragment;

import java.util.ArrayList;
import java.util.List;

public class SummaryTabsAdapter extends BaseTabsAdapter {
    private Context context;
    int[] pageIcons;
    String[] titles;

    List<Fragment> fragments = new ArrayList<Fragment>();

    public SummaryTabsAdapter(Context ctx, FragmentManager fm, int[] pageIcons, String[] titles) {
        super(fm);
        fragments.add(new HistoryChartFragment());
        fragments.add(new HeartRateFragment());
        fragments.add(new DetailsFragment());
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
        // Must match the constructor's order, or a position would name a different class than the
        // one getItem returns.
        List<String> fragmentsName = new ArrayList<String>();
        fragmentsName.add(HistoryChartFragment.class.getName());
        fragmentsName.add(HeartRateFragment.class.getName());
        fragmentsName.add(DetailsFragment.class.getName());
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
