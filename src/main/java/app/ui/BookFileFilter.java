/*
 * Accepts a file name when the pattern's first capture group, found anywhere in the name, equals
 * the order number of the book held by a fragment. Type 0 reads the book from a
 * BookDetailsFragment; any other type reads it from a DirectContactDetailsFragment.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import app.upload.DirectContactDetailsFragment;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.model.Book;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class BookFileFilter implements FilenameFilter {
    // Selects which fragment's book the file names are matched against.
    public final int type;
    public final Pattern pattern;
    public final Fragment fragment;

    public BookFileFilter(Pattern pattern, Fragment fragment, int i) {
        this.type = i;
        this.pattern = pattern;
        this.fragment = fragment;
    }

    @Override
    public final boolean accept(File file, String str) {
        int type = this.type;
        Pattern pattern = this.pattern;
        Fragment fragment = this.fragment;
        boolean matches = false;
        switch (type) {
            case 0:
                Matcher matcher = pattern.matcher(str);
                // find looks for the pattern anywhere in the name, not across the whole name. The
                // pattern needs at least one capture group, or group(1) throws.
                if (matcher.find()) {
                    String group = matcher.group(1);
                    Book book = ((BookDetailsFragment) fragment).book;
                    // When the fragment has no book, the group is compared with null rather than
                    // failing.
                    matches = Intrinsics.areEqual(group, book != null ? book.getOrderNumber() : null);
                }
                return matches;
            default:
                Matcher matcher2 = pattern.matcher(str);
                if (matcher2.find()) {
                    String group2 = matcher2.group(1);
                    Book book2 = ((DirectContactDetailsFragment) fragment).book;
                    // Unlike type 0, a null book here throws through
                    // throwUninitializedPropertyAccessException, so the filter fails instead of
                    // returning false.
                    if (book2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("book");
                        throw null;
                    }
                    matches = Intrinsics.areEqual(group2, book2.getOrderNumber());
                }
                return matches;
        }
    }
}
