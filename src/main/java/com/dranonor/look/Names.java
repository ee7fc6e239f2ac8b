package com.dranonor.look;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Names {
    public static boolean isJunk(String n) {
        if (n == null) return true;
        n = n.trim();
        if (n.isEmpty()) return true;
        if (n.matches("[0-9]+")) return true;
        // Junk examples: "12345", "vid_7", "Clip 12" (case-insensitive prefix, optional -, _ or
        // space, then digits only), or anything starting with six or more digits like
        // "1234567abc".
        if (n.matches("(?i)(vid|video|mov|img|clip|file)[-_ ]?[0-9]+")) return true;
        if (n.matches("[0-9]{6,}.*")) return true;
        return false;
    }

    public static String base(Store.Video v) {
        return "reels".equals(v.cat) ? "ريل" : "فيديو";
    }

    public static String display(Store.Video v) {
        if (!isJunk(v.name)) return v.name.trim();
        String b = base(v);
        // added is treated as epoch milliseconds and formatted as day plus month name in Arabic; 0
        // or negative falls back to the no-name label.
        if (v.added > 0) {
            String d = new SimpleDateFormat("d MMMM", new Locale("ar")).format(new Date(v.added));
            return b + " · " + d;
        }
        return b + " بدون اسم";
    }

    /**
     * Real names are kept trimmed; junk ones become the base word followed by the caller's index,
     * e.g. index 3 gives the base word plus " 3".
     */
    public static String freshName(Store.Video v, int index) {
        if (!isJunk(v.name)) return v.name.trim();
        return base(v) + " " + index;
    }
}
