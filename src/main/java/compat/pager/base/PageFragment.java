/*
 * Base for pager pages; onPageSelected does nothing unless a subclass overrides it.
 */
package compat.pager.base;

import androidx.fragment.app.Fragment;

/** A page of a pager; told when its page is selected. */
public abstract class PageFragment extends Fragment {
    public void onPageSelected() {
    }
}
