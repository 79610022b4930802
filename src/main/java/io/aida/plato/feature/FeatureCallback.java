/*
 * An empty abstract base that implements Callback and inherits all of its default methods.
 */
package io.aida.plato.feature;

public abstract class FeatureCallback<T> implements Callback<T> {
}
