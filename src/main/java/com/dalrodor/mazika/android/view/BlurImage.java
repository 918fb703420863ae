package com.dalrodor.mazika.android.view;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java, so it can run on any thread (the image loader calls it from its
 * worker threads). The source bitmap is never changed; a blurred copy of the same size is
 * returned, or null when the copy cannot be made.
 */
public class BlurImage {

    /**
     * Two rounds of a horizontal and a vertical box blur of the given radius in pixels, which
     * together come close to a gaussian blur. The context is not needed by this implementation.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int round = 0; round < 2; round++) {
            // Each pass blurs along the rows and writes the result transposed, so the second
            // pass blurs the columns and turns the image back.
            blurRows(pixels, transposed, w, h, radius);
            blurRows(transposed, pixels, h, w, radius);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages every pixel of each row with the radius pixels on both sides, repeating the edge
     * pixels beyond the row ends, and writes the result transposed into out.
     */
    private static void blurRows(int[] in, int[] out, int w, int h, int radius) {
        int div = radius * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[row + Math.min(x + radius + 1, w - 1)];
                int pOut = in[row + Math.max(x - radius, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
