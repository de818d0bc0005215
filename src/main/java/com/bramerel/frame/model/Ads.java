/*
 * Holds one advertised app entry that Gson parses from the JSON keys named in @SerializedName,
 * exposed through read-only getters; the all-argument constructor builds the same object in code.
 */
package com.bramerel.frame.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ads implements Serializable {
    @SerializedName("icon")
    private String iconLink;
    @SerializedName("cover")
    private String coverLink;
    @SerializedName("appName")
    private String appName;
    @SerializedName("description")
    private String description;
    @SerializedName("package")
    private String packageName;
    @SerializedName("link")
    private String link;

    @SerializedName("actionText")
    private String actionText;

    @SerializedName("type")
    private String type;

    /**
     * Gson uses this no-argument constructor when it is present, so any field whose key is missing
     * from the JSON stays null.
     */
    public Ads() {
    }

    public String getActionText() {
        return actionText;
    }

    public String getAppName() {
        return appName;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Falls back to the cover link when the icon link is null or empty, so callers still get an
     * image when only a cover is set. For example, icon "" with cover "c.png" returns "c.png". If
     * both are unset, the null or empty cover value comes back.
     */
    public String getIconLink() {
        if(TextUtils.isEmpty(iconLink))
            return coverLink;
        return iconLink;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getType() {
        return type;
    }

    public Ads(String iconLink, String coverLink, String appName, String description, String packageName, String link, String actionText, String type) {
        this.iconLink = iconLink;
        this.coverLink = coverLink;
        this.appName = appName;
        this.description = description;
        this.packageName = packageName;
        this.link = link;
        this.actionText = actionText;
        this.type = type;
    }
}
