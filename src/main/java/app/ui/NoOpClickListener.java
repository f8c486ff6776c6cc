/*
 * Click listener that ignores every click, shared through one static instance.
 */
package app.ui;

import android.view.View;

public final /* synthetic */ class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener instance = new NoOpClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Intentionally does nothing.
    }
}
