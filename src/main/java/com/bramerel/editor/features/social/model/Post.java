/*
 * Firebase Realtime Database model of a feed post. toMap builds the map used to write a new post:
 * it always sends the server timestamp placeholder, the default hide flag and a comment count of
 * zero. Fields marked @Exclude hold client-only state such as the author object, the like and
 * not-funny flags for the current user, and whether a GIF has loaded. likedList and notFunnyList
 * are keyed by user, and each notFunnyList value is a map that carries a timestampServer entry.
 */
package com.bramerel.editor.features.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import util.HideFlags;
import util.MapValueReader;
import util.TimestampFormatter;

import user.PostAuthor;

@IgnoreExtraProperties
public class Post implements Serializable {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GIF = 1;

    public String authorId;
    public String imagePath;
    public String postId;
    public String caption;
    public long timestampServer;
    public String imageStorageName;
    public long commentTotal;
    public boolean hide;
    public int imageType;
    public HashMap<String, Object> likedList = new HashMap<>();
    /**
     * Keeps insertion order, so getNotFunnyValue sees the entries in the order they were added.
     */
    public Map<String, Object> notFunnyList = new LinkedHashMap<>();

    @Exclude
    public PostAuthor author;

    //show category of hide
    @Exclude
    public boolean hideCategory;

    @Exclude
    public boolean likedByCurrentUser;

    //0 = not checked yet, 1 = marked not funny by the user, 2 = not marked
    @Exclude
    public int notFunnyState;

    //check loaded gif
    @Exclude
    public boolean loadedGif;

    @Exclude
    public static final String DATETIME_VALUE = "timestampServer";
    @Exclude
    public static final String LIKE_LIST_PROPERTY = "likedList";
    @Exclude
    public static final String NOT_FUNNY_VALUE = "notFunnyList";
    @Exclude
    public static final String COMMENT_TOTAL_PROPERTY = "commentTotal";
    @Exclude
    public static final String HIDE_PROPERTY_NAME = "hide";

    public Post() {
    }

    public Post(String postId, String authorId, String caption, String imagePath, long timestampServer, String imageStorageName, int imageType) {
        this.postId = postId;
        this.caption = caption;
        this.authorId = authorId;
        this.imagePath = imagePath;
        this.timestampServer = timestampServer;
        this.imageStorageName = imageStorageName;
        this.imageType = imageType;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("authorId", authorId);
        result.put("imagePath", imagePath);
        result.put("postId", postId);
        result.put("caption", caption);
        result.put("timestampServer", ServerValue.TIMESTAMP);
        result.put("imageStorageName", imageStorageName);
        // These values ignore the object's own hide and commentTotal fields, and likedList and
        // notFunnyList are not written at all.
        result.put("hide", HideFlags.DEFAULT);
        result.put("imageType", imageType);
        result.put("commentTotal", 0);
        return result;
    }

    @Exclude
    public int getNotFunnyCount() {
        // Counts the users who marked the post, which is the same as the map's size.
        return notFunnyList.values().size();
    }

    @Exclude
    public String getNotFunnyValue() {
        // Returns the formatted time of the last entry that has a positive timestamp, or an empty
        // string if there is none. Each value must be a HashMap, or the cast throws.
        String result = "";
        for (Object object : notFunnyList.values()) {
            HashMap dateTimes = (HashMap) object;
            long dateTimeValue = MapValueReader.getLong(dateTimes, DATETIME_VALUE);
            if (dateTimeValue > 0) {
                result = TimestampFormatter.format(dateTimeValue);
            }
        }
        return result;
    }

    @Exclude
    public boolean isLiked() {
        return likedByCurrentUser;
    }

    @Exclude
    public void setLikedByCurrentUser(boolean likedByCurrentUser) {
        this.likedByCurrentUser = likedByCurrentUser;
    }

    @Exclude
    public boolean isIsLoadedGif() {
        return loadedGif;
    }

    @Exclude
    public void setIsLoadedGif(boolean isLoadedGif) {
        this.loadedGif = isLoadedGif;
    }

    @Exclude
    public boolean isHideCategory() {
        return hideCategory;
    }

    @Exclude
    public void setHideCategory(boolean hideCategory) {
        this.hideCategory = hideCategory;
    }

    @Exclude
    public void setNotFunnyByCurrentUser(boolean notFunnyByCurrentUser) {
        // Sets the cached state to 1 or 2 so that isNotFunnyByCurrentUser skips its scan.
        this.notFunnyState = notFunnyByCurrentUser ? 1 : 2;
    }

    @Exclude
    public boolean isNotFunnyByCurrentUser(String userId) {
        // The result is cached after the first call: a scan of the keys stores 1 if userId is
        // among them and 2 otherwise. Later calls return the cached state whatever userId is
        // passed, so a check for user A followed by user B gives A's answer both times.
        if (this.notFunnyState == 0) {
            for (Map.Entry<String, Object> entry : notFunnyList.entrySet()) {
                if (entry.getKey().equals(userId)) {
                    this.notFunnyState = 1;
                    return true;
                }
            }
            this.notFunnyState = 2;
            return false;
        }
        return this.notFunnyState == 1;
    }
}
