/*
 * Loads video thumbnails without blocking the UI thread: a frame is taken with Importer.thumb on a
 * background thread and set on the ImageView back on the UI thread. A file with no frame leaves
 * the view as it was.
 */
package com.dranonor.look;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class Thumbs {
    /** Portrait poster for the reels player. */
    public static void load(String path, ImageView iv) { get(path, iv, 360, 640); }

    /** 16:9 frame for the YouTube cards. */
    public static void loadBig(String path, ImageView iv) { get(path, iv, 640, 360); }

    private static void get(final String path, final ImageView iv, final int w, final int h) {
        new Thread(new Runnable() { public void run() {
            final Bitmap b = Importer.thumb(path, w, h);
            if (b != null) iv.post(new Runnable() { public void run() { iv.setImageBitmap(b); } });
        } }).start();
    }
}
