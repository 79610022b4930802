package io.aida.plato.model;

import io.aida.plato.components.lists.ComponentItem;

/** A timeline item shown on its own post screen. */
public interface PostItem extends ComponentItem {
}
