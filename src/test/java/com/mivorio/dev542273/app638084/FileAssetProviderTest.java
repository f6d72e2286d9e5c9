/*
 * Checks the content provider through a ContentResolver, the way another app would. For an
 * existing asset photo, both open calls, getType and the query row must agree with the raw asset
 * bytes and file name. For a missing photo, both open calls throw FileNotFoundException with the
 * app's unable_to_open_file message. The query still returns a row for it, with a display name but
 * no size column.
 */
package com.mivorio.dev542273.app638084;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Other apps read a shared photo through FileAssetProvider, as the share actions hand it on.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    /**
     * A path relative to the assets folder; its last segment is what the provider must report as
     * the display name.
     */
    private static final String PHOTO = "Gallery95952/gallery_638084_542273_95952/cross_2.jpg";

    private static Uri uri(String assetPath) {
        // The authority is the package name followed by .provider.FileAssetProvider, and the asset
        // path follows unchanged as the URI path.
        return Uri.parse("content://" + TestSupport.PACKAGE + ".provider.FileAssetProvider/" + assetPath);
    }

    @Test
    public void servesAPhotosBytesNameSizeAndType() throws Exception {
        ContentResolver resolver = TestSupport.app().getContentResolver();
        byte[] bytes = TestSupport.assetBytes(PHOTO);
        // try-with-resources closes each descriptor even when an assertion fails.
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri(PHOTO), "r")) {
            assertArrayEquals(bytes, TestSupport.readAll(fd.createInputStream()));
        }
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(uri(PHOTO), "image/*", null)) {
            assertArrayEquals(bytes, TestSupport.readAll(fd.createInputStream()));
        }
        assertEquals("image/jpeg", resolver.getType(uri(PHOTO)));
        try (Cursor row = resolver.query(uri(PHOTO), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("cross_2.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            // SIZE must equal the asset's byte length exactly.
            assertEquals(bytes.length, row.getLong(row.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            // The DATA column holds the bare file name, not a filesystem path.
            assertEquals("cross_2.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
        }
    }

    @Test
    public void aMissingPhotoIsNotFoundAndItsRowHasNoSize() {
        ContentResolver resolver = TestSupport.app().getContentResolver();
        Uri missing = uri("Gallery95952/gallery_638084_542273_95952/missing.jpg");
        // The message is formatted with the Uri itself as its argument, so the provider's message
        // must contain the full content URI.
        String message = TestSupport.app().getString(R.string.unable_to_open_file, missing);
        assertEquals(message, assertThrows(FileNotFoundException.class,
                () -> resolver.openAssetFileDescriptor(missing, "r")).getMessage());
        assertEquals(message, assertThrows(FileNotFoundException.class,
                () -> resolver.openTypedAssetFileDescriptor(missing, "image/*", null)).getMessage());
        try (Cursor row = resolver.query(missing, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            // getColumnIndex returns -1 for an absent column, so the missing photo's row has no
            // SIZE column at all rather than a size of zero.
            assertEquals(-1, row.getColumnIndex(OpenableColumns.SIZE));
            assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
    }
}
