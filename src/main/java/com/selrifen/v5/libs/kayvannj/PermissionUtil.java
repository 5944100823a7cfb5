package com.selrifen.v5.libs.kayvannj;

/** The pending permission request that LoginFragment hands its onRequestPermissionsResult to. */
public class PermissionUtil {

    public static class PermissionRequestObject {

        /** Nothing in the SDK asks through it, so an answer has no callback to run. */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }
    }
}
