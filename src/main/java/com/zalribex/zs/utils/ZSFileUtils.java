/*
 * Writes a bitmap to a new temporary JPEG and downloads a URL to a file, both in the app's cache
 * folder. The download runs its HTTP call and file write on a new thread and posts the result
 * through a main-looper handler, so the listener runs on the main thread.
 */
package com.zalribex.zs.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalribex.zs.application.ZSApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * File helpers: temporary images and downloads, kept in the app's cache folder.
 */
public class ZSFileUtils {

    public interface FileUtilsListener {
        /**
         * Called on the main thread with the downloaded file, or null when the download failed.
         */
        void downloadComplete(File file);
    }

    /**
     * Writes the bitmap as a JPEG into a new file of the cache folder.
     */
    public static File saveTempBitmap(Bitmap bitmap) throws IOException {
        // createTempFile adds a unique part between prefix and suffix, so repeated calls don't
        // overwrite each other; nothing here deletes these files.
        File file = File.createTempFile("ismygym_image_", ".jpeg", ZSApplication.getContext().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Downloads url, sending the headers, into the cache folder under fileName, off the main
     * thread.
     */
    public static void downloadRemoteFile(final String url, final String fileName, final Map<String, String> headers, final FileUtilsListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The name is fixed by the caller, so a second download with the same fileName
                // overwrites the first.
                File file = new File(ZSApplication.getContext().getCacheDir(), fileName);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            if (header.getValue() != null) connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    // Only 200 counts as success; any other status, such as 404 or 206, is thrown
                    // as an IOException and ends in the catch path.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                    }
                    connection.disconnect();
                } catch (Exception ex) {
                    Log.d(ZSApplication.getZSInstance().getTagDebug(), "Download failed: " + url, ex);
                    // Removes any partly written file, so the listener gets null rather than an
                    // incomplete download; delete simply returns false when no file was written.
                    file.delete();
                    file = null;
                }
                final File result = file;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called once per download, with the file or null.
                        listener.downloadComplete(result);
                    }
                });
            }
        }).start();
    }
}
