/*
 * Base for pager adapters whose pages are PageFragment instances, so a caller can fetch the
 * fragment shown at any position through getFragment.
 */
package io.aida.plato.components.fragments;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import compat.pager.base.PageFragment;

/** Pager of fragments that TabViewPager tells when their page is selected. */
public abstract class ViewPagerAdapter extends FragmentPagerAdapter {
    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract PageFragment getFragment(int position);
}
