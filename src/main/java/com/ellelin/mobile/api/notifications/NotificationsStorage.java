package com.ellelin.mobile.api.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The scheduled local notifications by uid, kept in a preferences file of their own so that an
 * alarm set by an earlier run can still be found, queried and cancelled. Every instance reads the
 * same process-wide preferences, so a change made through one (the dismissed receiver's) is seen
 * by all. Changes are visible at once; commit() waits until they are on disk.
 */
public final class NotificationsStorage {
    private static final String FILE_SUFFIX = ".notifications";

    private final SharedPreferences preferences;

    public NotificationsStorage(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + FILE_SUFFIX, Context.MODE_PRIVATE);
    }

    /**
     * Replaces a stored notification with the same uid.
     */
    public void putNotification(AndroidNotification notification) {
        preferences.edit().putString(String.valueOf(notification.getUid()), toJson(notification)).apply();
    }

    /**
     * Null for an unknown uid.
     */
    public AndroidNotification getNotification(int uid) {
        return fromJson(preferences.getString(String.valueOf(uid), null));
    }

    /**
     * Returns the notification removed, or null when none had this uid.
     */
    public AndroidNotification removeNotification(int uid) {
        AndroidNotification notification = getNotification(uid);
        if (notification != null) {
            preferences.edit().remove(String.valueOf(uid)).apply();
        }
        return notification;
    }

    public List<AndroidNotification> getNotifications() {
        List<AndroidNotification> notifications = new ArrayList<>();
        for (Object value : preferences.getAll().values()) {
            AndroidNotification notification = fromJson((String) value);
            if (notification != null) {
                notifications.add(notification);
            }
        }
        return notifications;
    }

    public void commit() {
        preferences.edit().commit();
    }

    private static String toJson(AndroidNotification notification) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", notification.getUid());
            json.put("time", notification.getTime());
            json.putOpt("title", notification.getTitle());
            json.putOpt("message", notification.getMessage());
            json.putOpt("icon", notification.getIcon());
            if (notification.getUserInfo() != null) {
                json.put("userInfo", new JSONObject(notification.getUserInfo()));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static AndroidNotification fromJson(String value) {
        if (value == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            JSONObject userInfo = json.optJSONObject("userInfo");
            return new AndroidNotification(json.getInt("uid"), json.getLong("time"),
                    json.isNull("title") ? null : json.getString("title"),
                    json.isNull("message") ? null : json.getString("message"),
                    json.isNull("icon") ? null : json.getString("icon"),
                    userInfo == null ? null : toMap(userInfo));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A JSON object of strings (a notification's user info) as a map; a null value stays null.
     */
    static Map<String, String> toMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? null : json.getString(key));
        }
        return map;
    }
}
