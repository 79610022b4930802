/*
 * Rejects any adapter that is not a ViewPagerAdapter and, whenever a page is selected, tells that
 * page's fragment through onPageSelected, if the adapter can supply one.
 */
package io.aida.plato.components.fragments

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

open class TabViewPager: ViewPager {

    constructor(context: Context): super(context) {
        initPageListener()
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        initPageListener()
    }

    private fun initPageListener() {

        // Keeps up to 15 pages on each side of the current one alive instead of recreating them.
        setOffscreenPageLimit(15)
        addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A restored pager selects its page before the page is instantiated.
                (adapter as ViewPagerAdapter).getFragment(position)?.onPageSelected()
            }

        });
    }

    override fun setAdapter(adapter: PagerAdapter?) {
        // A null adapter is allowed so the pager can be cleared; any other type fails at once.
        if (adapter == null || adapter is ViewPagerAdapter) {
            super.setAdapter(adapter)
        } else throw RuntimeException("Tab view pager requires a ViewPagerAdapter")
    }
}
