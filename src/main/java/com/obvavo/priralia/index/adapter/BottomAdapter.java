/*
 * A pager adapter over a list the caller fills with addFragment, so positions follow insertion
 * order.
 */
package com.obvavo.priralia.index.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab pages. The fragments hear setUserVisibleHint as their page shows and hides
 * (BaseFragment.onVisible).
 */
public class BottomAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragments = new ArrayList<>();

    public BottomAdapter(FragmentManager fm) {
        // addFragment does not call notifyDataSetChanged, so fragments must be added before the
        // pager first reads the count.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
