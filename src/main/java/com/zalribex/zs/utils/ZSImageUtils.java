package com.zalribex.zs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers: images are sent to the server as Base64 text of their compressed bytes.
 */
public class ZSImageUtils {

    /**
     * The image file at path, as Base64 of a JPEG at the given quality (0-100); null when the
     * file can't be decoded.
     */
    public static String encodeToBase64(String path, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : encodeToBase64(bitmap, quality);
    }

    public static String encodeToBase64(Bitmap bitmap, int quality) {
        return encodeToBase64(bitmap, quality, Bitmap.CompressFormat.JPEG);
    }

    public static String encodeToBase64(Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Scales the bitmap down, keeping its proportions, until it fits in maxWidth by maxHeight. A
     * bitmap that already fits comes back as it is.
     */
    public static Bitmap adjustToSize(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
