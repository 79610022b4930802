package io.aida.plato.model;

import java.util.List;

/**
 * Implemented by items that expose an identity, their likers and a like count.
 */
public interface Likable {
    String getIdentity();

    List<User> getLikers();

    int getLikesCount();
}
