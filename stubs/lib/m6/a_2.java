package m6;

import android.os.Bundle;

/** Stands in for Crashlytics' analytics event logger (R8 name m6.a_2): logs one event's parameters. */
public interface a_2 {
    void e(Bundle params);
}
