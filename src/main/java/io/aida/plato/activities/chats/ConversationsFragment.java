/*
 * Shows the conversations of the level passed in the fragment arguments. onCreate builds a loader,
 * a store and a session from that level. setUpViews first binds an empty list, then onLoadData
 * fetches the list. A successful load replaces the list and rebuilds the adapter; a failure shows
 * a toast and a retry overlay whose button loads again. While the view exists, the fragment is
 * registered on EventBus, and each ConversationSelectEvent re-reads one conversation from the
 * store and updates it in the adapter. All views are found through a cache that is emptied when
 * the view is destroyed.
 */
package io.aida.plato.activities.chats;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import in.imagesgroup.mrf.R;

import io.aida.plato.Level;
import io.aida.plato.activities.themables.BaseFragment;
import io.aida.plato.feature.AppSession;
import io.aida.plato.feature.Callback;
import io.aida.plato.feature.ConversationLoader;
import io.aida.plato.feature.ConversationManager;
import io.aida.plato.util.Toaster;
import io.aida.plato.util.views.RecyclerViewHelper;
import io.aida.plato.model.Conversation;
import io.aida.plato.model.ConversationList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public final class ConversationsFragment extends BaseFragment {

    /**
     * Starts empty so initList can bind an adapter before the first load finishes.
     */
    private ConversationList conversations = new ConversationList();
    private ConversationsAdapter adapter;

    private ConversationLoader loader;
    private ConversationManager store;

    /**
     * The retry overlay is hidden before the loading overlay is shown, so a retry tap replaces the
     * previous error state with the spinner.
     */
    private void loadConversation() {
        findCachedViewById(R.id.retry_overlay).setVisibility(View.GONE);
        findCachedViewById(R.id.loading_overlay).setVisibility(View.VISIBLE);

        ((ProgressWheel) findCachedViewById(R.id.progress_wheel)).spin();
        loader.load(new Callback<ConversationList>() {

            @Override
            public void onFailure() {
                // The callback can arrive after the fragment has been detached; without this check
                // getActivity and the cached views could be missing.
                if (isAttached()) {
                    Toaster.show(getActivity(), getTranslator().translate("connect_message.message.load_error"));
                    findCachedViewById(R.id.loading_overlay).setVisibility(View.GONE);
                    findCachedViewById(R.id.retry_overlay).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ConversationList data) {
                if (isAttached()) {
                    // The whole list is replaced and a new adapter is built, instead of the
                    // existing adapter being updated in place.
                    conversations = data;
                    initList();
                    findCachedViewById(R.id.loading_overlay).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds a fresh adapter over the current conversations each time. It runs once with the empty
     * list from setUpViews and again after every successful load.
     */
    private void initList() {
        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        adapter = new ConversationsAdapter(Objects.requireNonNull(getActivity()), conversations, getLevel());

        ((RecyclerView) findCachedViewById(R.id.list)).setLayoutManager(linearLayoutManager);
        ((RecyclerView) findCachedViewById(R.id.list)).setHasFixedSize(true);
        ((RecyclerView) findCachedViewById(R.id.list)).setAdapter(wrapAdapter(adapter));
        RecyclerViewHelper.setUp((RecyclerView) findCachedViewById(R.id.list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be created with arguments holding a parcelable under "level"; if there
        // are no arguments, args is null and this call throws.
        Level level = args.getParcelable("level");
        loader = new ConversationLoader(Objects.requireNonNull(getActivity()), level);
        store = new ConversationManager(Objects.requireNonNull(getActivity()), level);
        setSession(new AppSession(Objects.requireNonNull(getActivity()), level));
    }

    @Override
    public void onDestroyView() {
        // Unregistering here mirrors the registration in onViewCreated, so no event is handled
        // after the view hierarchy is gone.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
        // The cache is cleared after super so that views from the destroyed hierarchy are not
        // returned once a new view is created.
        clearViewCache();
    }

    public void onEvent(final ConversationSelectEvent event) {
        // Adapter updates have to run on the main thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {

            @Override
            public final void run() {
                // The lookup and the adapter check both run when the runnable executes. An unknown
                // id, or an adapter not yet built, leaves the list unchanged.
                Conversation conversation = store.getConversation(event.getConversationId());
                if (conversation != null && adapter != null)
                    adapter.updateConversation(conversation);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration starts here, not in onCreate, so events only reach the fragment while its
        // views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setUpViews() {
        // Binding the empty list first means the RecyclerView already has an adapter before
        // onLoadData returns data.
        initList();
        onViewsSetUp();
    }

    @Override
    protected void onLoadData() {
        loadConversation();
    }

    @Override
    public void bindListeners() {
        ((Button) findCachedViewById(R.id.retry)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                loadConversation();
            }
        });
    }

    @Override
    public void hideOverlays() {
        findCachedViewById(R.id.loading_overlay).setVisibility(View.GONE);
        findCachedViewById(R.id.retry_overlay).setVisibility(View.GONE);
    }

    @Override
    public void applyTheme() {
        // This must run while the fragment has a view; otherwise requireNonNull throws.
        getThemeHelper().applyBackground(Objects.requireNonNull(getView()));
        getThemeHelper().applyOverlayTheme((LinearLayout) findCachedViewById(R.id.retry_container),
                Arrays.asList(Objects.requireNonNull((TextView) findCachedViewById(R.id.retry_text))), new ArrayList<Button>());
        getThemeHelper().applyOverlayTheme((LinearLayout) findCachedViewById(R.id.loading_container),
                Arrays.asList(Objects.requireNonNull((TextView) findCachedViewById(R.id.loading_text))), new ArrayList<Button>());
        ((ProgressWheel) findCachedViewById(R.id.progress_wheel)).setBarColor(getThemeHelper().getPrimaryColor());
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.conversations;
    }

    /**
     * Raw map from a boxed view id to the view found in the current hierarchy.
     */
    private HashMap viewCache;

    // Looks up a view of this fragment by id, caching it until clearViewCache() is called.
    public View findCachedViewById(int i) {
        // The map is created lazily on the first lookup. For example, the first call for R.id.list
        // stores the RecyclerView, and later calls return that same instance without searching
        // again.
        if (this.viewCache == null)
            this.viewCache = new HashMap();
        View viewInCache = (View) this.viewCache.get(i);
        if (viewInCache == null) {
            View view = this.getView();
            // Without a view the method returns null and caches nothing, so a later call after the
            // view exists still finds the real view.
            if (view != null) {
                viewInCache = view.findViewById(i);
                this.viewCache.put(i, viewInCache);
                return viewInCache;
            }
            return null;
        } else {
            return viewInCache;
        }
    }

    @Override
    public void clearViewCache() {
        // The map may still be null if no lookup has happened yet.
        if (this.viewCache != null)
            this.viewCache.clear();
    }
}
