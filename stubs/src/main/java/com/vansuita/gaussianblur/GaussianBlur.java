// Stand-in for the gaussianblur library class GaussianBlur: scales the picture down and blurs it with three box-blur
// passes (close to a Gaussian), using only Bitmap pixel access.
package com.vansuita.gaussianblur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GaussianBlur {

    private static final int MAX_SIZE = 200;
    private static final int RADIUS = 6;

    private final Context context;

    private GaussianBlur(Context context) {
        this.context = context;
    }

    public static GaussianBlur with(Context context) {
        return new GaussianBlur(context);
    }

    public Bitmap render(int resId) {
        return render(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    public Bitmap render(Bitmap source) {
        if (source == null) return null;
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(source.getWidth(), source.getHeight()));
        int w = Math.max(1, Math.round(source.getWidth() * scale)), h = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h], buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, 1, w);
            boxBlur(buffer, pixels, h, w, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs each line of `count` pixels (step between pixels `step`, between lines `lineStep`) from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int count, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(count - 1, i + RADIUS); k++, n++) {
                    int p = src[base + k * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                }
                dst[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
