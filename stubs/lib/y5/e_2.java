package y5;

import android.os.Handler;

/** Stands in for Play's in-app review manager (R8 name y5.e_2): b is the handler its results arrive on. */
public class e_2 {
    public final Handler b;

    public e_2(Handler handler) {
        this.b = handler;
    }
}
