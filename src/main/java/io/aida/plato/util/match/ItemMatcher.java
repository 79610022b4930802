/*
 * It has one abstract method, so a lambda can implement it.
 */
package io.aida.plato.util.match;

/** Tells whether two list items stand for the same thing. */
public interface ItemMatcher<T> {
    boolean matches(T item, T other);
}
