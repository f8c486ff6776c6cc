package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A stateless shared singleton; the same instance may be set as touch listener on many views.
 */
public final class ParentTouchDisallowListener implements View.OnTouchListener {
    public static final ParentTouchDisallowListener instance = new ParentTouchDisallowListener();

    // Keeps the parent from intercepting the gesture so the touched view handles it itself.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SellerFragment.SellerFragmentFactory sellerFragmentFactory = SellerFragment.factory;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false does not consume the event, so the view's own touch processing still
        // runs.
        return false;
    }
}
