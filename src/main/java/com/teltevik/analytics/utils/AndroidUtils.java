/*
 * Two stateless helpers over a Context: one checks a permission, the other measures the display
 * through the window service.
 */
package com.teltevik.analytics.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.view.WindowManager;

public class AndroidUtils {

    public static boolean permissionGranted(Context context, String permission) {
        // checkCallingOrSelfPermission passes when either the process of an incoming IPC caller or
        // this app itself holds the permission.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The full screen size in pixels, system bars included, or null without a window manager.
     */
    public static Point getScreenDimentions(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return null;
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }
}
