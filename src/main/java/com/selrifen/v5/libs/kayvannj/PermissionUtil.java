package com.selrifen.v5.libs.kayvannj;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions and runs a callback on the answer:
 * {@code PermissionUtil.with(activity).request(perms).onAllGranted(r).onAnyDenied(r).ask(code)},
 * then forward the activity's or fragment's onRequestPermissionsResult to the returned object.
 */
public class PermissionUtil {

    public static PermissionRequestObject with(Activity activity) {
        return new PermissionRequestObject(activity);
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private String[] permissions = new String[0];
        private Runnable onAllGranted;
        private Runnable onAnyDenied;
        private int requestCode = -1;

        PermissionRequestObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public PermissionRequestObject onAllGranted(Runnable callback) {
            onAllGranted = callback;
            return this;
        }

        public PermissionRequestObject onAnyDenied(Runnable callback) {
            onAnyDenied = callback;
            return this;
        }

        /** Runs onAllGranted at once when every permission is held, else asks the system. */
        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return this;
                }
            }
            run(onAllGranted);
            return this;
        }

        /** Answers of another request code are ignored. */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) {
                return;
            }
            boolean granted = grantResults != null && grantResults.length > 0;
            if (granted) {
                for (int result : grantResults) {
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                }
            }
            run(granted ? onAllGranted : onAnyDenied);
        }

        private static void run(Runnable callback) {
            if (callback != null) {
                callback.run();
            }
        }
    }
}
