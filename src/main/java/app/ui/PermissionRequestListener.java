/*
 * On each click, asks the held activity for its fixed set of runtime permissions, using request
 * code 2 so the activity's result callback can recognise the response.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestListener implements View.OnClickListener {
    public final Activity activity;
    public final String[] permissions;

    public PermissionRequestListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(View view) {
        ActivityCompat.requestPermissions(this.activity, this.permissions, 2);
    }
}
