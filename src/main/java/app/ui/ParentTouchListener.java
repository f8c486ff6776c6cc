package app.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A stateless shared singleton, so the single instance can be attached to any number of views.
 */
public final class ParentTouchListener implements View.OnTouchListener {
    public static final ParentTouchListener instance = new ParentTouchListener();

    // Keeps the parent from intercepting the gesture so the touched view handles it itself.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        SellerFragment.SellerFragmentFactory sellerFragmentFactory = SellerFragment.factory;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the event unconsumed, so the touched view still processes it
        // normally.
        return false;
    }
}
