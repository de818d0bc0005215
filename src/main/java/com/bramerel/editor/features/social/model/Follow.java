/*
 * Firebase Realtime Database model of a follow record that stores only its write time. toMap sends
 * the ServerValue.TIMESTAMP placeholder so that the server fills in its own clock, and getDateTime
 * wraps the given map under the key "value".
 */
package com.bramerel.editor.features.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Follow implements Serializable {

    public long timestampServer;

    public Follow() {
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("timestampServer", ServerValue.TIMESTAMP);
        return result;
    }

    @Exclude
    public static Map<String, Object> getDateTime(Map<String, String> value) {
        HashMap<String, Object> result = new HashMap<>();
        result.put("value", value);
        return result;
    }
}
