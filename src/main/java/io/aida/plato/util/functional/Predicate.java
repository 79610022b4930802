/*
 * An abstract class, so a lambda cannot stand for it; Functional.select tests items with it.
 */
package io.aida.plato.util.functional;

public abstract class Predicate<T> {
    public abstract boolean test(T input);
}
