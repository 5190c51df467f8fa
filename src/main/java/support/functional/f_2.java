/*
 * Two generic static methods that pass their arguments straight to g_2.a and g_2.b and return the
 * result.
 */
package support.functional;

public final class f_2 extends h_2 {
    public static final <T> d_2<T> a(i_2 lazyThreadSafetyMode, e.x.c.a_2<? extends T> function0) {
        return g_2.a(lazyThreadSafetyMode, function0);
    }

    public static final <T> d_2<T> b(e.x.c.a_2<? extends T> function0) {
        return g_2.b(function0);
    }
}
