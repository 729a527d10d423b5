/*
 * Turns a picked image into a square bitmap without showing anything. onCreate decodes the URI
 * from the intent through decodeSquare, passes the result to the application object and finishes
 * with a result code. decodeSquare reads the stream twice: first for the size only, then at a
 * power-of-two sample size. It then cuts the centred square and scales it down to maxSide when it
 * is still too big.
 */
package com.brinedor.locker.view.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.locker.LockerApplication;

import java.io.InputStream;

/**
 * No UI: crops the centred square of the picture in getIntent().getData(), hands it to
 * LockerApplication.setBitmap and returns RESULT_OK (RESULT_CANCELED when it cannot be read).
 */
public class SquareImageCropActivity extends Activity {

    private static final int MAX_SIDE = 1080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        // A missing URI goes straight to RESULT_CANCELED without any decode.
        Bitmap square = uri == null ? null : decodeSquare(this, uri, MAX_SIDE);
        if (square != null) {
            ((LockerApplication) getApplication()).setBitmap(square);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The centred square of the picture, at most maxSide pixels a side; null when it cannot be
     * read.
     */
    public static Bitmap decodeSquare(Context context, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            // inJustDecodeBounds fills only outWidth and outHeight, so the first pass costs no
            // pixel memory. The stream is then used up, which is why it is opened again below.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample while the short side would stay at least maxSide. For 4000×3000
            // with maxSide 1080: 3000/2 is 1500, so it becomes 2; 3000/4 is 750, so it stops at 2.
            while (shortSide / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap == null) {
                return null;
            }

            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // With that 2000×1500 decode, side is 1500 and the cut starts at x 250, y 0.
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            // 1500 is over 1080, so the square is scaled to 1080×1080. A smaller picture keeps its
            // own size, because nothing is scaled up.
            if (side > maxSide) {
                Bitmap scaled = Bitmap.createScaledBitmap(square, maxSide, maxSide, true);
                // Bitmaps are recycled only when a call really returned a new object, so the one
                // that is returned is never recycled.
                if (square != scaled) {
                    square.recycle();
                }
                square = scaled;
            }
            // createBitmap can return the source itself when the crop covers all of it, as with an
            // already square picture.
            if (square != bitmap) {
                bitmap.recycle();
            }
            return square;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
