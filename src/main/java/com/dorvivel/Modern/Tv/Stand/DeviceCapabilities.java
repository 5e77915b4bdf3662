package com.dorvivel.Modern.Tv.Stand;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * What this device allows. Read while a screen is being constructed, so it uses the application
 * context kept from the app's start.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /**
     * True where this device cannot set a wallpaper, or is not allowed to.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(InterstitialHelperBase.appContext);
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed());
    }
}
