/*
 * Serves a fixed list of InformationListFragment pages to a FragmentPagerAdapter. The page count
 * comes from the fragment list, and each tab title comes from the same index in the titles list.
 */
package com.renvovik.hui313.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvovik.hui313.view.information.InformationListFragment;

import java.util.List;

/**
 * 资讯Fragment的适配器
 */

public class InformationFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<InformationListFragment> fragments;

    private List<String> titles;

    public InformationFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public InformationFragmentPagerAdapter(FragmentManager fm, List<InformationListFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public InformationFragmentPagerAdapter(FragmentManager fm, List<InformationListFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Needs the titles list from the three-argument constructor, with one entry per fragment
        // index. If titles is absent or shorter than the fragment list, this lookup throws.
        return titles.get(position);
    }
}
