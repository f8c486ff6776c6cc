/*
 * Stands in for uCrop's UCrop (com.github.yalantis:ucrop, not served here): only the members the app
 * calls. It builds the Intent for UCropActivity (this replacement's crop screen) from a source and a
 * destination uri plus options, and reads the crop result back.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final String EXTRA_OUTPUT_IMAGE_WIDTH = EXTRA_PREFIX + ".ImageWidth";
    public static final String EXTRA_OUTPUT_IMAGE_HEIGHT = EXTRA_PREFIX + ".ImageHeight";

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptionsBundle = new Bundle();

    /** A crop of source, written as JPEG to destination (which may be the source itself). */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    /** The Intent that opens the crop screen; its result carries getOutput or getError. */
    public Intent getIntent(Context context) {
        cropIntent.setClass(context, UCropActivity.class);
        cropIntent.putExtras(cropOptionsBundle);
        return cropIntent;
    }

    /** The uri of the cropped image in a RESULT_OK result, or null. */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /** The error of a RESULT_ERROR result, or null. */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        public static final String EXTRA_MAX_BITMAP_SIZE = EXTRA_PREFIX + ".MaxBitmapSize";
        public static final String EXTRA_FREE_STYLE_CROP = EXTRA_PREFIX + ".FreeStyleCrop";

        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        /** Longest edge the source is decoded at; larger images are sampled down. */
        public void setMaxBitmapSize(int maxBitmapSize) {
            optionBundle.putInt(EXTRA_MAX_BITMAP_SIZE, maxBitmapSize);
        }

        /** Lets the user drag the crop frame to any aspect ratio (otherwise the image's own). */
        public void setFreeStyleCropEnabled(boolean enabled) {
            optionBundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled);
        }
    }
}
