/*
 * Turns the emoticon JSON string into a map from category position to that category's emoji, then
 * hands the map to the AsyncTask result callback.
 */
package com.android.inputmethod.keyboard.emoji.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the emoticon asset, a JSON array of categories {"name": .., "emoji": [..]}, into one
 * list of emoji per category index, off the main thread.
 */
public class FillEmojiCategoriesTask extends AsyncTask<Void, Void, SparseArray<List<String>>> {
    private static final String TAG = FillEmojiCategoriesTask.class.getSimpleName();

    private final String mJson;

    public FillEmojiCategoriesTask(String json) {
        mJson = json;
    }

    @Override
    protected SparseArray<List<String>> doInBackground(Void... voids) {
        final SparseArray<List<String>> categories = new SparseArray<>();
        try {
            final JSONArray array = new JSONArray(mJson);
            for (int i = 0; i < array.length(); ++i) {
                // Only the "emoji" key is read. The key used below is the array position, so
                // categories are numbered 0 to n-1 in file order.
                final JSONArray emoji = array.getJSONObject(i).getJSONArray("emoji");
                final List<String> list = new ArrayList<>(emoji.length());
                for (int j = 0; j < emoji.length(); ++j) {
                    list.add(emoji.getString(j));
                }
                categories.put(i, list);
            }
        } catch (JSONException e) {
            // The map built up to the failing category is still returned, so the result is never
            // null, though it may be partial or empty.
            Log.e(TAG, "doInBackground", e);
        }
        return categories;
    }
}
