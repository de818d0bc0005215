/*
 * Stand-in for Firebase Realtime Database's ServerValue (not served on Maven Central): TIMESTAMP is
 * the placeholder a model puts in its map where the database server is to write its own time.
 * There is no server here, so the placeholder stays as it is.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap("server", "timestamp");
}
