package com.evberel.instazoom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BasicImageDownloader {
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
            super(cause.getMessage(), cause);
        }
    }

    public void download(String imageUrl, boolean displayProgress) {
        new Thread(() -> {
            try {
                URLConnection connection = new URL(imageUrl).openConnection();
                int length = connection.getContentLength();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, read);
                        if (displayProgress) {
                            int percent = bytes.size() * 100 / Math.max(length, bytes.size());
                            mainHandler.post(() -> listener.onProgressChange(percent));
                        }
                    }
                }
                Bitmap result = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                if (result == null) {
                    throw new IOException("not an image: " + imageUrl);
                }
                mainHandler.post(() -> listener.onComplete(result));
            } catch (IOException e) {
                mainHandler.post(() -> listener.onError(new ImageError(e)));
            }
        }).start();
    }

    public static void writeToDisk(File imageFile, Bitmap image, OnBitmapSaveListener listener,
                                   Bitmap.CompressFormat format, boolean shouldOverwrite) {
        new Thread(() -> {
            try {
                if (imageFile.exists() && !shouldOverwrite) {
                    throw new IOException("file exists: " + imageFile);
                }
                imageFile.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(imageFile)) {
                    image.compress(format, 100, out);
                }
                mainHandler.post(listener::onBitmapSaved);
            } catch (IOException e) {
                mainHandler.post(() -> listener.onBitmapSaveError(new ImageError(e)));
            }
        }).start();
    }
}
