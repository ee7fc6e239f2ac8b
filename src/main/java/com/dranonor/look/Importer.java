/*
 * Imports a picked video into the app's private storage and records it in the store. start asks
 * the activity to pick a video, ask suggests a name and shows a name/folder dialog, and copy works
 * on a background thread. copy streams the bytes, reads the duration, prepends a Store.Video and
 * saves the list, then returns to the UI thread to show a toast and run the after callback. thumb
 * is a separate helper that grabs a scaled frame from a stored file.
 */
package com.dranonor.look;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * إضافة فيديو من الموبايل: يختاره من المعرض، يسألك الاسم، وينسخه جوه التطبيق.
 * بعد كده هو بتاعنا، ممكن يمسح أصله.
 */
public class Importer {

    public static void start(final MainActivity activity, final String section, final Runnable after) {
        activity.pickVideo(new MainActivity.PickCallback() {
            public void onPicked(final Uri uri) {
                // A null uri means nothing was picked, so the flow stops with no dialog and after
                // is never run.
                if (uri == null) return;
                ask(activity, section, uri, after);
            }
        });
    }

    /** يسأل عن اسم الفيديو ومجلده قبل النسخ. */
    private static void ask(final MainActivity activity, final String section, final Uri uri, final Runnable after) {
        // نجيب اسم الملف الأصلي من المحتوى
        String name = null;
        // Any query failure or missing DISPLAY_NAME column leaves name null, and it is then
        // treated as an empty string.
        try {
            Cursor c = activity.getContentResolver().query(uri, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int idx = c.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) name = c.getString(idx);
                }
                c.close();
            }
        } catch (Exception e) { }
        if (name == null) name = "";
        // نشيل الامتداد
        int dot = name.lastIndexOf('.');
        // dot > 0 strips only the last extension and leaves a name that starts with a dot
        // untouched, so "clip.final.mp4" becomes "clip.final".
        if (dot > 0) name = name.substring(0, dot);
        // لو الاسم ترتيبي مفيهوش معنى، نقترح اسم مرقّم حسب القسم
        if (Names.isJunk(name)) {
            // When Names.isJunk rejects the name, suggest one numbered after the videos already in
            // this section. For example, two existing reels give the reel word followed by 3.
            int n = 0;
            for (Store.Video v : activity.store.videos()) if (section.equals(v.cat)) n++;
            name = (section.equals("reels") ? "ريل " : "فيديو ") + (n + 1);
        }

        LinearLayout col = Ui.col(activity);
        int p = Ui.dp(activity, 18);
        col.setPadding(p, p, p, p);
        col.addView(Ui.t(activity, section.equals("reels") ? "ريل جديد" : "فيديو جديد", 14, Ui.TEXT, true));
        col.addView(Ui.space(activity, 10));

        final EditText nameIn = new EditText(activity);
        nameIn.setText(name);
        nameIn.setHint("اسم الفيديو");
        nameIn.setTextColor(Ui.TEXT);
        nameIn.setHintTextColor(Ui.SUB);
        col.addView(nameIn);

        col.addView(Ui.space(activity, 8));
        final EditText folderIn = new EditText(activity);
        folderIn.setHint("مجلد (اختياري)");
        folderIn.setTextColor(Ui.TEXT);
        folderIn.setHintTextColor(Ui.SUB);
        col.addView(folderIn);

        TextView hint = Ui.t(activity, "هيتحفظ جوه التطبيق، لو مسحته من المعرض هيفضل موجود.", 10.5f, Ui.SUB, false);
        hint.setPadding(0, Ui.dp(activity, 10), 0, 0);
        col.addView(hint);

        // A final copy for the listener: an input left blank after trimming falls back to the
        // suggested name.
        final String baseName = name;
        new AlertDialog.Builder(activity)
                .setView(col)
                .setPositiveButton("أضف", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) {
                        String n = nameIn.getText().toString().trim();
                        if (n.isEmpty()) n = baseName;
                        // The folder is passed trimmed and can be an empty string when left blank.
                        copy(activity, section, uri, n, folderIn.getText().toString().trim(), after);
                    }
                })
                .setNegativeButton("إلغاء", null)
                .show();
    }

    private static void copy(final MainActivity activity, final String section, final Uri uri,
                             final String name, final String folder, final Runnable after) {
        activity.toast("بيتحفظ...");
        new Thread(new Runnable() {
            public void run() {
                // Every import lands in filesDir/videos under a fresh Store id with an .mp4
                // extension, whatever the source type.
                File dir = new File(activity.getFilesDir(), "videos");
                if (!dir.exists()) dir.mkdirs();
                String id = Store.newId();
                File dest = new File(dir, id + ".mp4");
                long dur = 0;
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     FileOutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[65536];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                } catch (Exception e) {
                    // A failed copy closes both streams and leaves no partial file behind.
                    dest.delete();
                    activity.runOnUiThread(new Runnable() { public void run() { activity.toast("مقدرتش أضيف الفيديو"); } });
                    return;
                }
                // مدة الفيديو (best effort)
                try {
                    MediaMetadataRetriever mr = new MediaMetadataRetriever();
                    try {
                        mr.setDataSource(dest.getAbsolutePath());
                        String d = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        if (d != null) dur = Long.parseLong(d);
                    } finally { mr.release(); }
                } catch (Exception e) { }

                Store.Video v = new Store.Video();
                v.id = id; v.name = name; v.path = dest.getAbsolutePath();
                v.folder = folder; v.cat = section; v.dur = dur; v.added = System.currentTimeMillis();
                // The new video is inserted at index 0 so the newest comes first, and then the
                // whole list is saved back, one import at a time so none is lost.
                synchronized (Importer.class) {
                    List<Store.Video> vids = activity.store.videos();
                    vids.add(0, v);
                    activity.store.saveVideos(vids);
                }
                // after runs on the UI thread and only on success.
                activity.runOnUiThread(new Runnable() {
                    public void run() { activity.toast("اتضاف"); if (after != null) after.run(); }
                });
            }
        }).start();
    }

    // ===== مساعدات =====

    /** صورة مصغرة من الفيديو. */
    public static Bitmap thumb(String path, int w, int h) {
        // Takes the sync frame nearest to 1,000,000 µs (1 s) and scales it to exactly w×h without
        // keeping the aspect ratio. Returns null on any failure or when no frame is found.
        try {
            MediaMetadataRetriever mr = new MediaMetadataRetriever();
            Bitmap b;
            try {
                mr.setDataSource(path);
                b = mr.getFrameAtTime(1_000_000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            } finally { mr.release(); }
            if (b != null) return Bitmap.createScaledBitmap(b, w, h, true);
        } catch (Exception e) { }
        return null;
    }
}
