package com.dorvivel.Modern.Tv.Stand;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The ways this device offers to set a wallpaper besides WallpaperManager itself.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * Whether the set-as (ATTACH_DATA) chooser is used on this Android version.
     */
    public static boolean supportsSetAsChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Whether the system wallpaper picker can be opened on this device.
     */
    public static boolean hasWallpaperPicker() {
        return pickerIntent().resolveActivity(InterstitialHelperBase.appContext.getPackageManager()) != null;
    }

    public static void openWallpaperPicker(Activity activity) {
        activity.startActivity(pickerIntent());
    }

    private static Intent pickerIntent() {
        return new Intent(Intent.ACTION_SET_WALLPAPER);
    }
}
