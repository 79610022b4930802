// Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-commons) MenuSheetView.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

/** A sheet listing a menu's visible items under a title; a tap goes to the listener. */
public class MenuSheetView extends FrameLayout {
    public enum MenuType { LIST, GRID }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final Menu menu;
    private final CharSequence title;
    private final OnMenuItemClickListener listener;
    private final LinearLayout rows;

    /**
     * menuType is ignored and rows show titles only, unlike the library, which draws item icons
     * and lays GRID menus out in a grid.
     */
    public MenuSheetView(Context context, MenuType menuType, CharSequence title, OnMenuItemClickListener listener) {
        super(context);
        this.menu = new MenuBuilder(context);
        this.title = title;
        this.listener = listener;
        this.rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        addView(rows);
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    /** Builds the rows from the menu as it is when the sheet is shown. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        rows.removeAllViews();
        if (!TextUtils.isEmpty(title)) rows.addView(row(title));
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView row = row(item.getTitle());
            row.setOnClickListener(v -> listener.onMenuItemClick(item));
            rows.addView(row);
        }
    }

    private TextView row(CharSequence text) {
        TextView view = new TextView(getContext());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        return view;
    }
}
