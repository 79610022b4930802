/*
 * Gives list rows five empty styling hooks. The base calls none of them, so an override runs only
 * where its own holder calls it.
 */
package io.aida.plato.ui.common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the app's lists. The hooks are called by the holders themselves once their
 * views are bound; each holder overrides the ones it uses.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public void initViews() {
    }

    public void applyTheme() {
    }

    public void styleViews() {
    }

    public void setupCard() {
    }

    public void applyBubbleStyle() {
    }
}
