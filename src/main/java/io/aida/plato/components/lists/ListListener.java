/*
 * Callbacks a paged list adapter uses to register with its host, ask for further pages and report
 * that its items changed.
 */
package io.aida.plato.components.lists;

import androidx.recyclerview.widget.RecyclerView;

/** The host of a paged list adapter: it is told of changes and asked for more pages. */
public interface ListListener {
    void attach(RecyclerView.Adapter<?> adapter);

    boolean hasMore();

    void loadMore();

    void onItemsChanged();
}
