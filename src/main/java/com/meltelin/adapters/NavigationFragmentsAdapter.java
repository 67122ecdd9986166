/*
 * Fragments go into a plain list that getItem reads by position and getCount sizes; addFragment
 * notifies no one, so tabs are added before the adapter reaches a pager.
 */
package com.meltelin.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the bottom navigation, one fragment per tab in the order they are added.
 */
public class NavigationFragmentsAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public NavigationFragmentsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * A position at or past the number added throws IndexOutOfBoundsException from the list.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
