// Stands for the crash reporter's static "report this exception" call; here it only logs.
package l.d;

public final class b_2 {
    public static void a(Throwable error) {
        android.util.Log.e("plato", "reported error", error);
    }
}
