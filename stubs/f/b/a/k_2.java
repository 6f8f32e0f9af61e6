/*
 * Replacement for the runtime-permission helper (that library is not served here): tells whether
 * permissions are granted, answers a request from their state, and opens the system page that
 * grants one. MANAGE_EXTERNAL_STORAGE is all-files access on Android 11 and later, and reading
 * storage before that.
 */
package f.b.a;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private k_2(Activity activity) {
        this.activity = activity;
    }

    public static k_2 m(Activity activity) {
        return new k_2(activity);
    }

    public k_2 g(String permission) {
        permissions.add(permission);
        return this;
    }

    /** Answers with the granted ones when none is denied, else with the denied ones. */
    public void h(e_2 callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (d(activity, permission) ? granted : denied).add(permission);
        }
        // Answers only from the current grant state and never shows the system prompt a runtime
        // request brings; never is always false here.
        if (denied.isEmpty()) {
            callback.a(granted, true);
        } else {
            callback.b(denied, false);
        }
    }

    public static boolean d(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the system page where the user grants the permission to this app. */
    public static void l(Context context, String permission) {
        boolean allFiles = Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        Intent intent = new Intent(allFiles ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
