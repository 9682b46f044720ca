package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures. Android 15 (the SDK the tests run on) lacks it, and without it the shadow, and
 * so WallpaperManager, cannot load. Nothing calls it.
 */
public final class WallpaperDescription {
}
