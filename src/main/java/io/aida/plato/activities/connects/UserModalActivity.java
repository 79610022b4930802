/*
 * Shows a user profile as a modal screen. onCreate stores the intent extras and builds a
 * UserProfileFragment with the level and the "user" string from them. It puts that fragment in the
 * container, then sets up the screen. onResume forwards to the fragment's onHostResume. Closing
 * fades in the screen below while this one exits top to bottom, and the loading and refresh
 * callbacks do nothing.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import in.imagesgroup.mrf.R;

import io.aida.plato.activities.navigation.BaseActivity;
import io.aida.plato.activities.themables.BaseFragment;

public final class UserModalActivity extends BaseActivity {

    private BaseFragment fragment;

    private BaseFragment createFragment() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", getLevel());
        // Reads the extras stored by setExtras, so this must run after that call in onCreate.
        args.putString("user", getExtras().getString("user"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getActionKey() {
        return getTranslator().translate("profile.action");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        setExtras(extras);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The field is set in onCreate, so onResume can call into the fragment without a null
        // check.
        fragment = createFragment();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commit();

        setUpScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.onHostResume();
    }

    @Override
    protected void setupViews() {
        setUpNavigation();
    }

    @Override
    protected void finishWithAnimation() {
        finish();
        // This is called right after finish so that these animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
  
    @Override
    public void onStartLoading() {
    }

    @Override
    public void onStopLoading() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }
}
