package io.aida.plato.components.lists;

/** The host of a paged list: the ListListener a list adapter reports to. */
public interface AdapterListener extends ListListener {
}
