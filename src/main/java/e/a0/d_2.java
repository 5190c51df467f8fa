/*
 * Static methods that pass their arguments unchanged to m and n and return those results, adding
 * no logic of their own.
 */
package e.a0;

public final class d_2 extends p {
    public static final String a(String str) {
        return m.a(str);
    }

    public static int e(CharSequence charSequence, char c, int i, boolean z, int i2, Object obj) {
        return n.e(charSequence, c, i, z, i2, obj);
    }

    public static String k(String str, char c, String str2, int i, Object obj) {
        return n.k(str, c, str2, i, obj);
    }
}
