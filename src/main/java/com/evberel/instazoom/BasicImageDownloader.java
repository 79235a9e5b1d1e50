/*
 * Fetches an image from a URL and writes a bitmap to a file, each job on a new background thread.
 * Every outcome is handed back through one static Handler bound to the main Looper, so listener
 * methods always run on the UI thread. A download reports either an optional progress of 100 and
 * then onComplete, or a single onError; a save reports either onBitmapSaved or onBitmapSaveError.
 */
package com.evberel.instazoom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.*;
import java.net.URL;

public class BasicImageDownloader {
    /**
     * Static, so all instances and the static writeToDisk share it; posting through it is what
     * lets listeners touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OnImageLoaderListener listener;

    public BasicImageDownloader(OnImageLoaderListener listener) {
        this.listener = listener;
    }

    public interface OnImageLoaderListener {
        void onError(ImageError error);
        void onProgressChange(int percent);
        void onComplete(Bitmap result);
    }

    public interface OnBitmapSaveListener {
        void onBitmapSaved();
        void onBitmapSaveError(ImageError error);
    }

    public static class ImageError extends Exception {
        ImageError(Exception cause) {
            super(cause);
        }
    }

    public void download(String imageUrl, boolean displayProgress) {
        new Thread(() -> {
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap result = BitmapFactory.decodeStream(in);
                // decodeStream gives null for bytes it cannot decode; turning that into an
                // IOException sends it down the same onError path as network failures.
                if (result == null) {
                    throw new IOException("not an image: " + imageUrl);
                }
                if (displayProgress) {
                    // Progress never takes intermediate values: it jumps straight to 100 once
                    // decoding has finished.
                    mainHandler.post(() -> listener.onProgressChange(100));
                }
                mainHandler.post(() -> listener.onComplete(result));
            } catch (IOException e) {
                mainHandler.post(() -> listener.onError(new ImageError(e)));
            }
        }).start();
    }

    public static void writeToDisk(File imageFile, Bitmap image, OnBitmapSaveListener listener, Bitmap.CompressFormat format,
                                   boolean shouldOverwrite) {
        new Thread(() -> {
            try {
                // An existing file with overwrite off fails before anything on disk is touched.
                if (imageFile.exists() && !shouldOverwrite) {
                    throw new IOException("file exists: " + imageFile);
                }
                // Creates missing parent folders so that opening the output stream does not fail
                // on a fresh path.
                imageFile.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(imageFile)) {
                    // Quality 100 is the highest JPEG or WEBP quality; lossless formats such as
                    // PNG ignore it.
                    image.compress(format, 100, out);
                }
                mainHandler.post(listener::onBitmapSaved);
            } catch (IOException e) {
                mainHandler.post(() -> listener.onBitmapSaveError(new ImageError(e)));
            }
        }).start();
    }
}
