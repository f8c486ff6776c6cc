/*
 * Filename filter that accepts a name when the first pattern match captures the given order number
 * in group 1, with the order number fixed at construction instead of read from a fragment.
 */
package app.upload;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class OrderNumberFileFilter implements FilenameFilter {
    public final Pattern pattern;
    public final String orderNumber;

    public OrderNumberFileFilter(Pattern pattern, String orderNumber) {
        this.pattern = pattern;
        this.orderNumber = orderNumber;
    }

    public final boolean accept(File file, String name) {
        Pattern pattern = this.pattern;
        String orderNumber = this.orderNumber;
        Intrinsics.checkNotNullParameter(orderNumber, "$orderNumber");
        Matcher matcher = pattern.matcher(name);
        // Example: if group 1 captures 123, order number 123 accepts the name, 124 rejects it, and
        // a name with no match is rejected before the comparison.
        if (!matcher.find()) return false;
        return Intrinsics.areEqual(matcher.group(1), orderNumber);
    }
}
