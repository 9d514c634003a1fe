package y4;

import android.os.Build;

import java.io.File;

/**
 * Signs of a rooted device: a build signed with test keys, or an su binary on a usual path.
 */
public final class RootCheck {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

    private RootCheck() {
    }

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
