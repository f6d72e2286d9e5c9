/*
 * Serves the app's bundled assets to other apps through read-only content URIs. The URI path,
 * minus its leading slash, is used as the asset path. openAssetFile and openTypedAssetFile return
 * a descriptor for that asset. query reports its name, size and type, and getType always answers
 * JPEG. insert, update and delete change nothing, and assetManager is set in onCreate before any
 * of these calls use it.
 */
package com.mivorio.dev542273.app638084;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Provides access to asset files.
 */
public class FileAssetProvider extends ContentProvider {

    /**
     * Set once in onCreate; the open and query methods depend on it already being set.
     */
    private AssetManager assetManager;

    /**
     * Fills the URI into a string resource to form the FileNotFoundException message, using the
     * application-wide context rather than the provider's own.
     */
    private static String buildOpenErrorMessage(Uri uri) {
        return MivorioApplication.getAppContext().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every asset is assumed to be a JPEG.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, so a URI path "/dir/a.jpg" becomes the asset path "dir/a.jpg";
        // a null or empty path gives null and goes straight to the exception.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                // openFd only works for assets stored uncompressed in the package; any IOException
                // falls through to the single FileNotFoundException below.
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                // Fall through
            }
        }
        throw new FileNotFoundException(buildOpenErrorMessage(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Same path mapping as openAssetFile; the MIME filter and options are not consulted.
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                // Fall through
            }
        }
        throw new FileNotFoundException(buildOpenErrorMessage(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long fileLength;
        String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
        if (assetPath != null) {
            // Stays 0 if the asset cannot be opened, and a 0 here later removes the SIZE column.
            fileLength = 0;
            try {
                AssetFileDescriptor fd = assetManager.openFd(assetPath);
                if (fd != null) {
                    fileLength = fd.getLength();
                    // The descriptor is opened only to read its length and is closed at once.
                    fd.close();
                }
            } catch (IOException e) {
                // Fall through
            }
        } else {
            fileLength = 0;
        }
        String columns[];
        // A zero length (empty path or failed open) leaves SIZE out of the cursor entirely instead
        // of reporting 0.
        if (fileLength == 0) {
            columns = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        } else {
            columns = new String[] {
                    OpenableColumns.DISPLAY_NAME,
                    OpenableColumns.SIZE,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };
        }
        // One-row cursor; projection, selection and sort order are ignored. DISPLAY_NAME and DATA
        // both hold the last path segment, e.g. "a.jpg" for ".../dir/a.jpg".
        MatrixCursor mc = new MatrixCursor(columns);
        // Every asset is assumed to be a JPEG.
        if (fileLength == 0) {
            mc.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            mc.addRow(new Object[] {uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment()});
        }
        return mc;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
