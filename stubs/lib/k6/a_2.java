package k6;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Crashlytics' AnalyticsDeferredProxy (R8 name k6.a_2): a is the analytics logger,
 * b the breadcrumb source (the disabled one until analytics arrives), c the breadcrumb handlers
 * registered meanwhile.
 */
public class a_2 {
    public volatile m6.a_2 a;
    public volatile BreadcrumbSource b;
    public final List<BreadcrumbHandler> c = new ArrayList<>();

    public a_2(m6.a_2 analyticsEventLogger, BreadcrumbSource breadcrumbSource) {
        this.a = analyticsEventLogger;
        this.b = breadcrumbSource;
    }
}
