package io.aida.plato.model;

/** What a tap on a meeting slot does; the slot lists here only show slots. */
public class SessionClickHandler {
}
