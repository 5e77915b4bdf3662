package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its method signatures,
 * and Android 15 (SDK 35) has no such class, so WallpaperManager fails to load without it. Nothing
 * on SDK 35 calls those methods; this empty class only lets the shadow load.
 */
public final class WallpaperDescription {
}
