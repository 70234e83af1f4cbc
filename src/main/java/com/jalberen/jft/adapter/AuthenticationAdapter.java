/*
 * Pager adapter whose pages are the given fragments; page count and page order come straight from
 * the list passed to the constructor.
 */
package com.jalberen.jft.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 描述：认证页面的Adapter
 */

public class AuthenticationAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    public AuthenticationAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The page position is used directly as the list index.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
