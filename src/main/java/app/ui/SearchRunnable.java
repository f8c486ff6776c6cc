/*
 * Wraps a pending call that shows results for the given Search on the MainActivity once run is
 * invoked, always passing the fixed arguments 1 and 0.
 */
package app.ui;

import de.lordenor.buchfreund.MainActivity;
import de.lordenor.buchfreund.model.Search;

public final class SearchRunnable implements Runnable {

    public final MainActivity activity;

    public final Search search;

    public SearchRunnable(MainActivity mainActivity, Search search) {
        this.activity = mainActivity;
        this.search = search;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.showSearchResults(this.search, 1, 0);
    }
}
