/*
 * Installs a vertical DividerItemDecoration built from the list's own context.
 */
package io.aida.plato.util.views;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/** Separates the rows of a vertical list with dividers (once, however often it is set up). */
public final class RecyclerViewHelper {
    private RecyclerViewHelper() {
    }

    public static void setUp(RecyclerView list) {
        // The guard counts every decoration, so a list that already has any other decoration gets
        // no divider.
        if (list.getItemDecorationCount() == 0) list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));
    }
}
