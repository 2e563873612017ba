/*
 * Supplies a fixed list of Fragments to a ViewPager, one per page, with optional page titles from
 * a parallel list. The page count and each item come straight from the fragments list, and each
 * title comes from titles at the same index.
 */
package com.renvovik.hui313.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvovik.hui313.utils.StringUtils;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private List<String> titles;

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragments list has to be given through one of the two longer constructors before the
        // pager asks for pages.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are matched by index, so when a titles list is given it should be at least as
        // long as fragments.
        return StringUtils.isEmpty(titles) ? null : titles.get(position);
    }
}
