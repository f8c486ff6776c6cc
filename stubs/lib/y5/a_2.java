package y5;

import android.app.PendingIntent;

/** Stands in for Play's ReviewInfo (R8 name y5.a_2): a() the review flow's intent, b() whether it is a no-op. */
public class a_2 {
    private final PendingIntent pendingIntent;
    private final boolean isNoOp;

    public a_2(PendingIntent pendingIntent, boolean isNoOp) {
        this.pendingIntent = pendingIntent;
        this.isNoOp = isNoOp;
    }

    public PendingIntent a() {
        return pendingIntent;
    }

    public boolean b() {
        return isNoOp;
    }
}
