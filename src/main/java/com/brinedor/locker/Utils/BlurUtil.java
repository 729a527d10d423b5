/*
 * Blurs a bitmap in pure Java. blur copies the pixels into an int array and runs three
 * horizontal-then-vertical boxBlur passes that alternate between that array and a scratch array.
 * It then copies the result into a new bitmap, and the source is never modified.
 */
package com.brinedor.locker.Utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Plain Java blur: three passes of a separable box blur (close to a Gaussian).
 */
public class BlurUtil {

    /**
     * Returns a new blurred ARGB_8888 bitmap of the same size, or null for null input or on error.
     */
    public static Bitmap blur(Context context, Bitmap src, int radius) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            int[] pixels = new int[w * h];
            src.getPixels(pixels, 0, w, 0, 0, w, h);
            // A radius of 0 or less skips blurring and returns an unblurred copy. For example,
            // radius 9 gives r = 3, a 7-pixel window per pass, while radius 1 or 2 still gives r =
            // 1.
            if (radius > 0) {
                // Three box passes of radius r give roughly a Gaussian of the requested radius.
                int r = Math.max(1, radius / 3);
                int[] tmp = new int[w * h];
                for (int pass = 0; pass < 3; pass++) {
                    boxBlur(pixels, tmp, w, h, r, true);
                    // The horizontal pass writes into tmp and the vertical pass writes back into
                    // pixels, so after each iteration, and at the end, the result is in pixels.
                    boxBlur(tmp, pixels, w, h, r, false);
                }
            }
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            out.setPixels(pixels, 0, w, 0, 0, w, h);
            return out;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * One box pass along rows (horizontal) or columns, with clamped edges, using running sums.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // lines, len and step let one loop serve both directions. A row starts at line*w and steps
        // by 1; a column starts at its column index and steps by w.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            // This fills the window sums for the first pixel of the line. Clamped indices repeat
            // the edge pixel, so with r = 2 at pixel 0 the sum holds p0 three times plus p1 and
            // p2.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                // Each channel is the truncated integer average of the window, and alpha is
                // averaged too, so transparent edges fade as well.
                out[base + i * step] = (int) ((sa / window) << 24 | (sr / window) << 16
                        | (sg / window) << 8 | (sb / window));
                // The window slides by dropping the pixel at i-r and adding the one at i+r+1, so
                // each output pixel costs the same work whatever r is.
                int pOut = in[base + clamp(i - r, len) * step];
                int pIn = in[base + clamp(i + r + 1, len) * step];
                sa += (pIn >>> 24) - (pOut >>> 24);
                sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sb += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * Indices below 0 map to the first pixel and indices past the end map to the last.
     */
    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
