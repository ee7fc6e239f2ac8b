/*
 * Keeps every saved list and setting in one SharedPreferences file: the videos, notes, events and
 * alarms as JSON arrays of their public fields, and the PIN, toggles and section locks as plain
 * values. Each list call reads a fresh mutable copy in saved order, and each save writes the whole
 * list back, so a new Store on the same context (a receiver's, or Importer's thread) sees the same
 * data.
 */
package com.dranonor.look;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Store {
    public static class Video { public String id, name, path, folder, cat; public long dur, added; public boolean locked; }
    public static class Note { public String id, title, body; public long created; public boolean pinned; }
    /** date is yyyy-MM-dd and time HH:mm. */
    public static class Event { public String id, title, date, time; public boolean alarm; }
    public static class Alarm { public String id, label; public int hour, minute, days; public boolean enabled; public long oneShotAt; }

    private final SharedPreferences p;

    public Store(Context ctx) { p = ctx.getSharedPreferences("look", Context.MODE_PRIVATE); }

    public static String newId() { return UUID.randomUUID().toString(); }

    public List<Video> videos() { return load("videos", Video.class); }
    public List<Note> notes() { return load("notes", Note.class); }
    public List<Event> events() { return load("events", Event.class); }
    public List<Alarm> alarms() { return load("alarms", Alarm.class); }
    public void saveVideos(List<Video> l) { save("videos", l); }
    public void saveNotes(List<Note> l) { save("notes", l); }
    public void saveEvents(List<Event> l) { save("events", l); }
    public void saveAlarms(List<Alarm> l) { save("alarms", l); }

    /** "" until a PIN is set. */
    public String pin() { return p.getString("pin", ""); }
    public void setPin(String v) { p.edit().putString("pin", v).apply(); }
    public boolean bio() { return p.getBoolean("bio", false); }
    public void setBio(boolean v) { p.edit().putBoolean("bio", v).apply(); }
    public boolean dark() { return p.getBoolean("dark", true); }
    public void setDark(boolean v) { p.edit().putBoolean("dark", v).apply(); }
    public boolean notif() { return p.getBoolean("notif", true); }
    public void setNotif(boolean v) { p.edit().putBoolean("notif", v).apply(); }
    public boolean lock(String section) { return p.getBoolean("lock_" + section, false); }
    public void setLock(String section, boolean v) { p.edit().putBoolean("lock_" + section, v).apply(); }

    /** A field missing from the saved object keeps its default, so a null string stays null. */
    private <T> List<T> load(String key, Class<T> type) {
        List<T> out = new ArrayList<T>();
        try {
            JSONArray arr = new JSONArray(p.getString(key, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                T item = type.newInstance();
                for (Field f : type.getFields()) {
                    if (!o.has(f.getName())) continue;
                    if (f.getType() == long.class) f.setLong(item, o.getLong(f.getName()));
                    else if (f.getType() == int.class) f.setInt(item, o.getInt(f.getName()));
                    else f.set(item, o.get(f.getName()));
                }
                out.add(item);
            }
        } catch (Exception e) { throw new IllegalStateException(e); }
        return out;
    }

    private synchronized <T> void save(String key, List<T> list) {
        JSONArray arr = new JSONArray();
        try {
            for (T item : list) {
                JSONObject o = new JSONObject();
                for (Field f : item.getClass().getFields()) o.put(f.getName(), f.get(item));
                arr.put(o);
            }
        } catch (Exception e) { throw new IllegalStateException(e); }
        p.edit().putString(key, arr.toString()).apply();
    }
}
