/*
 * Device helpers: a bitmask of installed packages, a files directory with a fallback, free space,
 * and turning off keep-alive on pre-Froyo Android.
 */
package com.telritec.ott.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

public class Utils {

    /** A mask with bit i set when the i-th of {@code packages} is installed. */
    public static long checkApp(Context context, String... packages) {
        long mask = 0;
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < packages.length; i++) {
            try {
                pm.getPackageInfo(packages[i], 0);
                // Bit i stands for packages[i], so with three packages and only the second
                // installed the mask is 2; an index of 64 would wrap to bit 0.
                mask |= 1L << i;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return mask;
    }

    /** Connection reuse was broken before Froyo. */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // This sets the property for the whole process, not only for one connection.
            System.setProperty("http.keepAlive", "false");
        }
    }

    public static File getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Uses internal storage when external storage is unavailable.
        return dir != null ? dir : context.getFilesDir();
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }
}
