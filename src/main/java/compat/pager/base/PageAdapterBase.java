package compat.pager.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.aida.plato.components.fragments.ViewPagerAdapter;

/** Pager adapter with getPageCount() pages, each made by createPage(position). */
public abstract class PageAdapterBase extends ViewPagerAdapter {
    public PageAdapterBase(FragmentManager fm) {
        super(fm);
    }

    public abstract int getPageCount();

    public abstract PageFragment createPage(int position);

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public Fragment getItem(int position) {
        return createPage(position);
    }
}
