/*
 * A name that toString prints between angle brackets.
 */
package x3;

/** Stands in for kotlinx.coroutines' internal Symbol (R8 name x3.f_2): a named marker compared by identity. */
public final class f_2 {
    public final String a;
    public final int b;

    public f_2(String symbol, int kind) {
        this.a = symbol;
        this.b = kind;
    }

    @Override
    public String toString() {
        return "<" + a + ">";
    }
}
