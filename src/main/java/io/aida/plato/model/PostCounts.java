/*
 * Implemented by posts to report their like and comment counts as boxed integers.
 */
package io.aida.plato.model;

public interface PostCounts {
    Integer likeCount();

    Integer commentCount();
}
