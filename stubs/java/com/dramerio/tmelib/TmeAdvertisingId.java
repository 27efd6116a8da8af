// Stand-in for the maker's private ad library com.dramerio.tmelib, which no registry serves:
// the advertising id is a random id made once per install and kept in the app's preferences.
package com.dramerio.tmelib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TmeAdvertisingId {

    public interface Listener {
        void onAdvertisingId(String id);
    }

    private static TmeAdvertisingId sInstance;
    private final String mId;

    private TmeAdvertisingId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tme_advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        mId = id;
    }

    public static synchronized TmeAdvertisingId getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TmeAdvertisingId(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        listener.onAdvertisingId(mId);
    }
}
