/*
 * Moves bytes between assets, files, content URIs, bitmaps and the public Pictures/applock folder.
 * Every copy goes through writeStream, which creates missing parent folders, writes in 8 KB chunks
 * and closes only its output. Each caller opens its own input and closes it in a finally with
 * closeQuietly. Gallery saves use a millisecond time-stamped name, and saveToGallery also sends a
 * media-scanner broadcast.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.brinedor.locker.LockerApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File, asset and gallery utilities. Every method returns null/false on error.
 */
public class FileUtils {

    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            // decodeStream returns null for data that is not an image, and that reaches the caller
            // the same way as a missing asset.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static Bitmap loadBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file, halving its size for as long as it stays at least minWidth wide (full size
     * when minWidth is 0 or less).
     */
    public static Bitmap loadBitmap(String path, int minWidth) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the image size without allocating pixels. For an unreadable
        // file outWidth is -1, so the loop never runs.
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For example, a 4000-pixel-wide image with minWidth 900 accepts 2000 and 1000 but stops
        // before 500. That ends at inSampleSize 4 and a 1000-pixel-wide bitmap.
        while (minWidth > 0 && bounds.outWidth / (options.inSampleSize * 2) >= minWidth) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean copyAsset(Context context, String assetPath, String dstPath) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return writeStream(in, dstPath);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean copyFile(File src, String dstPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStream(in, dstPath);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Copies the content behind the URI; also false when it cannot be opened or read at all.
     */
    public static boolean copyUri(Context context, Uri uri, String dstPath) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return writeStream(in, dstPath);
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Saves the bitmap as a JPEG with a time-stamped name in the gallery folder.
     */
    public static File saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getGalleryDir(), newImageName());
        // The bitmap is written at quality 100, and null is returned when compression or writing
        // fails.
        return saveBitmap(bitmap, file, 100) ? file : null;
    }

    /**
     * Writes the bitmap to file as a JPEG of the given quality, creating the folder if needed.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, int quality) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG is built in memory first, so no file is created when compress fails. The bitmap
        // must not be null here; only the one-argument overload checks that.
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg)
                && writeStream(new ByteArrayInputStream(jpeg.toByteArray()), file.getAbsolutePath());
    }

    public static void scanMediaFile(String path, Context context) {
        // This sends a scan request for the single file path so media providers index it. The
        // broadcast returns before the scan is done.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Copies the file into the gallery folder and asks the media scanner to index it.
     */
    public static boolean saveToGallery(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File dst = new File(getGalleryDir(), newImageName());
        // The copy gets a new name, so the source file stays where it is.
        if (!copyFile(file, dst.getAbsolutePath())) {
            return false;
        }
        scanMediaFile(dst.getAbsolutePath(), LockerApplication.getAppContext());
        return true;
    }

    private static File getGalleryDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, "applock");
    }

    private static String newImageName() {
        return "applock_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    private static boolean writeStream(InputStream in, String dstPath) {
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        // When the folder cannot be created the method returns false before opening any file. An
        // existing folder is used as it is.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Only the output is closed here, because the input stream is closed by the method
            // that opened it.
            closeQuietly(out);
        }
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // A read into a non-empty buffer returns at least one byte or -1, so stopping at n > 0
            // ends the loop only at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // The text is decoded only after all bytes are collected, so a multi-byte UTF-8
            // character split across two reads still decodes correctly.
            return bytes.toString("UTF-8");
        } finally {
            // The stream is closed even when a read throws, and that IOException still reaches the
            // caller.
            in.close();
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the method's own result or an exception
     * already being thrown.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
