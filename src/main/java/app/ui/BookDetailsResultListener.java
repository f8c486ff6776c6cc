/*
 * Receives activity results for the book details fragment. Type 0 takes the camera permission
 * answer: it takes a photo when permission is granted and otherwise shows a short snackbar. Any
 * other type takes a crop result. On success the cropped file's path goes to a BookCoverProcessor
 * on a background thread; on failure or cancel the raw photo at photoPath is deleted.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.material.snackbar.Snackbar;
import com.yalantis.ucrop.UCrop;

import app.concurrent.BackgroundThread;
import app.databinding.BookDetailsBinding;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;

import java.io.File;

public final class BookDetailsResultListener implements ActivityResultCallback<Object> {
    // Selects which of the result handlers below this instance runs.
    public final int type;
    public final BookDetailsFragment fragment;

    public BookDetailsResultListener(BookDetailsFragment bookDetailsFragment, int i) {
        this.type = i;
        this.fragment = bookDetailsFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int type = this.type;
        BookDetailsFragment bookDetailsFragment = this.fragment;
        switch (type) {
            case 0:
                // The result arrives as Object, so this cast assumes the instance was registered
                // with a permission launcher, whose result is a Boolean.
                Boolean isGranted = (Boolean) obj;
                if (isGranted.booleanValue()) {
                    bookDetailsFragment.takePhoto();
                    return;
                }
                BookDetailsBinding bookDetailsBinding = bookDetailsFragment.binding;
                Snackbar.make(bookDetailsBinding.root, R.string.camera_permission_denied, Snackbar.LENGTH_SHORT).show();
                return;
            default:
                ActivityResult result = (ActivityResult) obj;
                int resultCode = result.getResultCode();
                Intent intent = result.getData();
                // RESULT_OK with null data skips processing and only clears photoPath below.
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        Uri output = UCrop.getOutput(intent);
                        // A missing output uri or path returns early, before the final line, so
                        // photoPath stays set in these two cases.
                        if (output == null) {
                            return;
                        }
                        String path = output.getPath();
                        if (path == null) {
                            return;
                        }
                        BookCoverProcessor bookCoverProcessor = new BookCoverProcessor(path, bookDetailsFragment);
                        // The cover processing runs off the main thread. The processor receives
                        // the fragment so it can report back to it.
                        new BackgroundThread(bookCoverProcessor).start();
                    }
                } else {
                    // The crop's error is only printed.
                    if (resultCode == UCrop.RESULT_ERROR && intent != null) {
                        Throwable error = UCrop.getError(intent);
                        if (error != null) {
                            error.printStackTrace();
                        }
                    }
                    // Every result other than OK, including a cancel, deletes the raw photo file;
                    // the boolean that delete returns is ignored.
                    String str = bookDetailsFragment.photoPath;
                    if (str != null) {
                        new File(str).delete();
                    }
                }
                // From here on the fragment no longer refers to the photo file, whether the file
                // was cropped or deleted.
                bookDetailsFragment.photoPath = null;
                return;
        }
    }
}
