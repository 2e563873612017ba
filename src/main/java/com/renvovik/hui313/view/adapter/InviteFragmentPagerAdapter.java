/*
 * Serves a fixed list of InviteCodeListFragment pages to a FragmentPagerAdapter. The page count
 * comes from that list, and each page title comes from the matching entry of an optional titles
 * list.
 */
package com.renvovik.hui313.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.home.invite.InviteCodeListFragment;

import java.util.List;

/**
 * 邀请注册Fragment的适配器
 */

public class InviteFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<InviteCodeListFragment> fragments;

    private List<String> titles;  //标题

    public InviteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public InviteFragmentPagerAdapter(FragmentManager fm, List<InviteCodeListFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public InviteFragmentPagerAdapter(FragmentManager fm, List<InviteCodeListFragment> fragments, List<String> titles) {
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
        // When StringUtils.isEmpty treats titles as empty, the page gets a null title. Otherwise
        // the entry at the same index is used, so a non-empty list needs an entry for each page.
        return StringUtils.isEmpty(titles) ? null : titles.get(position);
    }
}
