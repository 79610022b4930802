package app.ui.res;

/** R.id under the name the Java row adapters use (a Java import cannot rename a class). */
public final class ViewIds extends in.imagesgroup.mrf.R.id {
}
