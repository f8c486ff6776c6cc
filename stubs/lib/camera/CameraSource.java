package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the device camera, which can't be had here: each frame is the picture in the image
 * file named by the system property "camera.image" (read first) or, failing that, by the app
 * preference "camera.image". No setting, or a file that can't be read, gives no frame.
 * (Under Robolectric, bitmaps carry real pixels only in the NATIVE graphics mode.)
 */
public final class CameraSource {

    public static final String SETTING = "camera.image";

    private final Context context;

    public CameraSource(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The picture the camera sees now, or null. */
    public Bitmap grabFrame() {
        String path = System.getProperty(SETTING);
        if (path == null) {
            path = PreferenceManager.getDefaultSharedPreferences(context).getString(SETTING, null);
        }
        if (path == null) {
            return null;
        }
        try {
            byte[] picture = Files.readAllBytes(new File(path).toPath());
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (IOException e) {
            return null;
        }
    }
}
