/*
 * Fills an AvatarView for the avatar library: it sets the name as the content description, then
 * shows either the default profile image or a URL loaded through Picasso.
 */
package io.aida.plato.util.avatar;

import com.squareup.picasso.Picasso;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;
import in.imagesgroup.mrf.R;
import io.aida.plato.util.StringUtils;

/** Loads a user's avatar from its URL with Picasso; the default profile image when there is none. */
public class AvatarLoader implements IImageLoader {

    @Override
    public void loadImage(AvatarView avatarView, String avatarUrl, String name) {
        avatarView.setContentDescription(name);
        // Null, empty or whitespace-only URLs skip Picasso.
        if (StringUtils.isBlank(avatarUrl)) {
            avatarView.setImageResource(R.drawable.profile_default);
        } else {
            // The default image shows while loading and stays if the download fails; Picasso.get()
            // needs its provider registered, as AppTest does.
            Picasso.get().load(avatarUrl).placeholder(R.drawable.profile_default)
                    .error(R.drawable.profile_default).into(avatarView);
        }
    }

    public void load(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }
}
