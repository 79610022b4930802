/*
 * Base for the app's fragments. It builds the per-level translator, theme helper and session
 * lazily on first use, inflates the subclass's layout id, and drives a fixed chain of empty hooks
 * once the view exists. A stale flag set in onStop lets refresh() and onHostResume() rerun the
 * load chain only after a stop. Subclasses override only the hooks they need.
 */
package io.aida.plato.activities.themables;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.feature.AppSession;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.ui.common.Translator;

/**
 * Base of the app's fragments. The level comes from the "level" argument. Once the view is
 * created the hooks run in this order: view lookups (findViews, bindViews, onViewsBound,
 * setUpViews, which ends in onViewsSetUp), then overlays, theme, listeners, and the load
 * (onLoad, refreshViews, updateLoggedOutState, onEnterScreen). refresh() runs the load again once the
 * fragment was stopped (the user left the screen and came back).
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Cached from the arguments on first read. It stays null while there are no arguments, so
     * later calls try again.
     */
    private Level level;
    private Translator translator;
    private ThemeHelper themeHelper;
    private AppSession session;
    /**
     * True from onStop until the next load; refresh() runs the load only while it is set.
     */
    private boolean stale;

    public Level getLevel() {
        if (level == null && getArguments() != null) level = getArguments().getParcelable("level");
        return level;
    }

    public Translator getTranslator() {
        // Created on first use with requireContext, so calling this before the fragment is
        // attached throws. A translator given through setTranslator or addLoader is kept instead.
        if (translator == null) translator = new Translator(requireContext(), getLevel());
        return translator;
    }

    public Translator translator() { return getTranslator(); }

    public void setTranslator(Translator translator) { this.translator = translator; }

    public void addLoader(Translator translator) { setTranslator(translator); }

    public ThemeHelper getThemeHelper() {
        // Same lazy pattern as the translator: the helper is built once from the context and
        // level, and is cached after that.
        if (themeHelper == null) themeHelper = new ThemeHelper(requireContext(), getLevel());
        return themeHelper;
    }

    public ThemeHelper themeHelper() { return getThemeHelper(); }

    public AppSession getSessionProvider() {
        // Built lazily like the other helpers. setSession can supply a session ahead of time or
        // replace the cached one.
        if (session == null) session = new AppSession(requireContext(), getLevel());
        return session;
    }

    public AppSession profileStore() { return getSessionProvider(); }

    public void setSession(AppSession session) { this.session = session; }

    /** The adapter a list shows; lists get the adapter itself. */
    public <A extends RecyclerView.Adapter<?>> A wrapAdapter(A adapter) { return adapter; }

    /**
     * createAdapter goes through wrapAdapter, so a subclass that overrides wrapAdapter changes
     * both.
     */
    public <A extends RecyclerView.Adapter<?>> A createAdapter(A adapter) { return wrapAdapter(adapter); }

    public boolean isAttached() { return isAdded() && getActivity() != null; }

    /**
     * The view check comes after the attachment check, so a detached fragment reports false
     * without looking at its view.
     */
    public boolean isViewAttached() { return isAttached() && getView() != null; }

    /**
     * The layout id passes through getLayoutRes to getLayoutId, which gives 0 unless a subclass
     * overrides some link of that chain.
     */
    protected int getLayoutResId() { return getLayoutRes(); }

    public int getLayoutRes() { return getLayoutId(); }

    public int getLayoutId() { return 0; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, as fragments must; the container only supplies layout
        // parameters. A subclass has to provide a real layout id through one of the layout
        // methods.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned the inflated view, so the lookup hooks can use
        // getView().
        findViews();
        bindViews();
        onViewsBound();
        setUpViews();
    }

    protected void setUpViews() { onViewsSetUp(); }

    /** Views are bound: style them, wire them and load. */
    public void onViewsSetUp() {
        hideOverlays();
        applyTheme();
        initListeners();
        setListeners();
        setClickListeners();
        bindListeners();
        onBindComplete();
        // load() runs last, after theme and listeners, so data arrives into views that are already
        // styled and wired.
        load();
    }

    private void load() {
        // stale is cleared first, so any refresh() before the next onStop does nothing.
        stale = false;
        onLoad();
        // By default refreshViews runs loadData, which calls the four data hooks in order.
        refreshViews();
        updateLoggedOutState();
        onEnterScreen();
    }

    /** Loads again when the fragment comes back after being stopped. */
    public void refresh() {
        // Needs both a view and an earlier stop. For example, after returning from another screen,
        // onStop has set stale, onHostResume calls refresh, the load runs once, and stale is
        // cleared again.
        if (getView() != null && stale) load();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set on every stop, including when the app goes to the background.
        stale = true;
    }

    public void onHostResume() {
        // onBecomeVisible runs every time, even when refresh finds nothing stale.
        onBecomeVisible();
        refresh();
    }

    /** Runs the data hooks. */
    public void loadData() {
        onPrepareData();
        onLoadData();
        loadAssignBadgeState();
        fetchData();
    }

    public void startLoading() { loadData(); }

    public void refreshViews() { loadData(); }

    public void onEnterScreen() { afterEnterScreen(); }

    /**
     * By default, entering the screen ends in the camera permission hook, which does nothing
     * unless a subclass overrides it.
     */
    public void afterEnterScreen() { requestCameraPermission(); }

    // Hooks, each overridden by the fragments that use it.
    public void findViews() {}
    public void bindViews() {}
    public void onViewsBound() {}
    public void hideOverlays() {}
    public void applyTheme() {}
    public void initListeners() {}
    public void setListeners() {}
    public void setClickListeners() {}
    public void bindListeners() {}
    public void onBindComplete() {}
    public void onLoad() {}
    public void updateLoggedOutState() {}
    public void onPrepareData() {}
    protected void onLoadData() {}
    public void loadAssignBadgeState() {}
    public void fetchData() {}
    public void onBecomeVisible() {}
    public void requestCameraPermission() {}
    public void clearViewCache() {}
    public void clearCache() {}
}
