/*
 * A callback with no arguments and no result, run through execute().
 */
package io.aida.plato.helper;

public interface Action {
    void execute();
}
