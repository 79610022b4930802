package io.aida.plato.model;

public interface Likable2 {
    Integer likeCount();

    Integer commentCount();
}
