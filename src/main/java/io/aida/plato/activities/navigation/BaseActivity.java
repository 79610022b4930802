/*
 * Drives each screen's setup through a fixed sequence of overridable hooks. onCreate stores the
 * extras and the level and sets the layout. onPostCreate then runs setupScreen once, after the
 * subclass's own onCreate. Returning from the background runs onRefresh and then refresh. Many
 * public methods are aliases that forward along chains, such as the title chain ending in
 * screenTitle and the close chain ending in finish(). Overriding one link therefore changes every
 * caller above it. Translator and ThemeHelper are built lazily from the level held at first use.
 */
package io.aida.plato.activities.navigation;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import in.imagesgroup.mrf.R;
import io.aida.plato.Level;
import io.aida.plato.ui.common.ThemeHelper;
import io.aida.plato.ui.common.Translator;
import io.aida.plato.util.BitmapLoader;

/**
 * Base of the app's screens: the level from the "level" extra, the content view from
 * getLayoutResId(), and an action bar in the theme's colours with the screen title, an optional
 * action icon (getActionItemId(), a tap runs setupMuteToggle()) and a submit item for screens
 * that override onSubmit(). The screen is set up once, when the subclass asks or after onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * These are menu ids; the action icon is added with order 0, before the submit item with order
     * 1.
     */
    private static final int SUBMIT_ITEM = 1;
    private static final int ACTION_ITEM = 2;

    private Level level;
    private Bundle extras;
    private Translator translator;
    private ThemeHelper themeHelper;
    private ImageView iconView;
    /**
     * Set once setupScreen has started, so later calls do nothing.
     */
    private boolean screenReady;
    /**
     * True from a submit tap until resetSubmitState is called; while it is true, the submit item
     * is disabled.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read first, so the level is set before the layout and before every hook.
        applyExtras(getIntent().getExtras());
        // A layout id of 0, the default, means no content view is set.
        if (getLayoutResId() != 0) setContentView(getLayoutResId());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so any views the subclass set up already exist when
        // the hooks run.
        setupScreen();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRefresh runs first, then refresh; both do nothing unless overridden.
        onRefresh();
        refresh();
    }

    public void applyExtras(Bundle extras) {
        // A null bundle becomes an empty one, so after onCreate getExtras never returns null.
        this.extras = extras == null ? new Bundle() : extras;
        Level level = this.extras.getParcelable("level");
        // A bundle without a level keeps the previous level; setExtras follows the same rule.
        if (level != null) this.level = level;
    }

    public void setExtras(Bundle extras) { applyExtras(extras); }

    public Bundle getExtras() { return extras; }

    public Bundle getArgs() { return extras; }

    public Level getLevel() { return level; }

    public Level appContext() { return level; }

    public Translator getTranslator() {
        // The translator is built on the first call with the level held at that moment; a later
        // change of level keeps the old translator.
        if (translator == null) translator = new Translator(this, level);
        return translator;
    }

    public Translator localizer() { return getTranslator(); }

    public Translator getStrings() { return getTranslator(); }

    public ThemeHelper appTheme() {
        if (themeHelper == null) themeHelper = new ThemeHelper(this, level);
        return themeHelper;
    }

    public ThemeHelper getThemeManager() { return appTheme(); }

    public ImageView getIconView() { return iconView; }

    protected int getLayoutResId() { return getLayoutId(); }

    public int getLayoutId() { return 0; }

    protected String getActionKey() { return ""; }

    /**
     * Overriding any link in this chain sets the title; if none is overridden, the title is the
     * empty string from getActionKey.
     */
    public String getScreenTitle() { return getActionKey(); }

    public String getToolbarTitle() { return getScreenTitle(); }

    public String screenTitle() { return getToolbarTitle(); }

    /** Sets up the action bar and the views once: bindViews, initViews, applyTheme, setListeners. */
    public void setupScreen() {
        if (screenReady) return;
        // The flag is set before the hooks run, so a hook that calls setupScreen or one of its
        // aliases returns at once instead of recursing.
        screenReady = true;
        onPreload();
        onStartLoading();
        reset();
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setBackgroundDrawable(new ColorDrawable(appTheme().primaryColor()));
        bindViews();
        initViews();
        applyTheme();
        setListeners();
        // The title is read after bindViews, so getScreenTitle may depend on state that bindViews
        // sets.
        refreshToolbar();
        reload();
        onStopLoading();
        onLoadFinished();
    }

    public void setUpScreen() { setupScreen(); }

    public void setup() { setupScreen(); }

    public void setupToolbar() { setupScreen(); }

    public void initViews() { setupViews(); }

    /**
     * By default the up arrow is shown; tapping it leads to closeScreen through
     * onSupportNavigateUp.
     */
    protected void setupViews() { setUpNavigation(); }

    public void setUpNavigation() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
    }

    /** Shows the current title and action icon. */
    public void refreshToolbar() {
        setTitle(screenTitle());
        int action = getActionItemId();
        // -1 means no action icon. Until the menu has created iconView, only the title is set.
        if (iconView != null && action != -1) {
            iconView.setImageBitmap(BitmapLoader.load(this, action, appTheme().getTintColor()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getActionItemId() != -1) {
            // The icon view is made once and reused whenever the menu is rebuilt, so it keeps its
            // click listener.
            if (iconView == null) {
                iconView = new ImageView(this);
                iconView.setOnClickListener(v -> setupMuteToggle());
            }
            menu.add(0, ACTION_ITEM, 0, "").setActionView(iconView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Draws the icon into the view that was just attached.
            refreshToolbar();
        }
        if (submits()) {
            // The item is disabled while a submit is in flight, so the rebuild that follows a tap
            // greys it out.
            menu.add(0, SUBMIT_ITEM, 1, R.string.submit).setEnabled(!submitting)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    private boolean submits() {
        try {
            // getMethod finds the public onSubmit whether it is inherited or not; its declaring
            // class differs from BaseActivity only when a subclass overrides it.
            return getClass().getMethod("onSubmit").getDeclaringClass() != BaseActivity.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SUBMIT_ITEM) {
            // The flag is set and the menu rebuilt before onSubmit runs. The item is therefore
            // already disabled and cannot fire again until the subclass calls resetSubmitState.
            submitting = true;
            invalidateOptionsMenu();
            onSubmit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        closeScreen();
        return true;
    }

    /** Makes the submit item usable again after a submit. */
    public void resetSubmitState() {
        submitting = false;
        invalidateOptionsMenu();
    }

    public void closeScreen() { closeModal(); }

    public void closeModal() { closeWithTransition(); }

    public void closeWithTransition() { finishWithAnimation(); }

    protected void finishWithAnimation() { finish(); }

    public void openProfile(String profileId) {}

    public int getActionItemId() { return -1; }

    // Hooks, each overridden by the screens that use it.
    public void setupMuteToggle() {}
    public void onSubmit() {}
    public void bindViews() {}
    public void applyTheme() {}
    public void setListeners() {}
    public void onPreload() {}
    public void onLoadFinished() {}
    public void onLoadFailed() {}
    public void onStartLoading() {}
    public void onStopLoading() {}
    public void onRefresh() {}
    public void refresh() {}
    public void reset() {}
    public void reload() {}
}
