package com.telriria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UuidUtil {

    /** The device's id: made on the first call and kept in the app's preferences. */
    public static synchronized String getUuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("dmcenter", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes before returning, so the id is stored before anyone gets it.
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
