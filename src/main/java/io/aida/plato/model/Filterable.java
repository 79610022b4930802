/*
 * Implemented by models that decide whether they match a search filter string.
 */
package io.aida.plato.model;

public interface Filterable {
    boolean matches(String filter);
}
