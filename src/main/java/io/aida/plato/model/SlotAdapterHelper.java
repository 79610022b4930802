package io.aida.plato.model;

/** Options of a meeting slot list; the slot lists here take the defaults. */
public class SlotAdapterHelper {
}
