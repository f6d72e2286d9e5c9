/*
 * Stand-in for the host: an empty class of SDK 36 that Robolectric 4.18.1's WallpaperManager
 * shadow names. The SDK 35 runtime that hosts the tests lacks it, so without this class any
 * WallpaperManager use fails with NoClassDefFoundError. Test class path only.
 */
package android.app.wallpaper;

/**
 * Declares no members, unlike the SDK 36 class, so only naming the type resolves; calling any of
 * its methods fails.
 */
public final class WallpaperDescription {
}
