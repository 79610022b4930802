/*
 * Base RecyclerView adapter that holds its items in a list and reports that list's size as the row
 * count, so subclasses only create and bind rows.
 */
package io.aida.plato.components.lists;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list adapter over a list of items it shows in order. */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final List<T> items;

    public BaseAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
