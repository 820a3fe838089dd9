/*
 * Builds the entry list from a JSON array of objects, each contributing its name and url fields.
 */
package com.ellelin.mobile.api.advertising.playable;

import com.ellelin.model.annotations.ModelIgnore;
import com.ellelin.model.annotations.ModelNotNullable;
import com.ellelin.model.annotations.ModelTypeName;

import java.util.ArrayList;
import java.util.List;

import org.json2.JSONArray;

@ModelTypeName(property = "type", value = "PlayableAdsList")
public final class PlayableAdsList {
    @ModelNotNullable
    public List<PlayableAdsEntry> entries = new ArrayList<PlayableAdsEntry>();

    /**
     * Throws when the text is not a JSON array or an element is not an object. Entries keep the
     * array's order, and an empty array yields an empty list.
     */
    @ModelIgnore
    public static PlayableAdsList read(String values) throws Exception {
        PlayableAdsList entry = new PlayableAdsList();

        JSONArray jsonArray = new JSONArray(values);
        for (int i = 0; i < jsonArray.length(); i++) {
            PlayableAdsEntry newEntry = new PlayableAdsEntry();
            newEntry.name = jsonArray.getJSONObject(i).optString("name");
            newEntry.url = jsonArray.getJSONObject(i).optString("url");

            entry.entries.add(newEntry);
        }

        return entry;
    }
}
