/*
 * An abstract class, not an interface, so callers write anonymous subclasses rather than lambdas.
 */
package io.aida.plato.util.functional;

public abstract class Mapper<I, O> {
    public abstract O map(I input);
}
