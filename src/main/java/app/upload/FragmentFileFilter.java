/*
 * Filename filter that accepts a name only when the first pattern match's capture group 1 equals
 * the fragment's current order number.
 */
package app.upload;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentFileFilter implements FilenameFilter {
    public final Pattern pattern;
    public final UploadDetailsFragment fragment;

    public FragmentFileFilter(Pattern pattern, UploadDetailsFragment fragment) {
        this.pattern = pattern;
        this.fragment = fragment;
    }

    public final boolean accept(File file, String name) {
        Pattern pattern = this.pattern;
        UploadDetailsFragment fragment = this.fragment;
        UploadDetailsFragment.Companion companion = UploadDetailsFragment.Companion;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Matcher matcher = pattern.matcher(name);
        // find looks for a match anywhere in the name, not a full match; a name with no match is
        // rejected.
        if (!matcher.find())
            return false;
        // The order number is read on each call, so the filter follows the fragment's value at
        // listing time; a null group 1 only equals a null order number.
        return Intrinsics.areEqual(matcher.group(1), fragment.getOrderNumber());
    }
}
