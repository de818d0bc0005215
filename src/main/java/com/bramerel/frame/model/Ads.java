package com.bramerel.frame.model;

import android.text.TextUtils;

import g1.c_2;

import java.io.Serializable;

public class Ads implements Serializable {
    @c_2("icon")
    private String iconLink;
    @c_2("cover")
    private String coverLink;
    @c_2("appName")
    private String appName;
    @c_2("description")
    private String description;
    @c_2("package")
    private String packageName;
    @c_2("link")
    private String link;

    @c_2("actionText")
    private String actionText;

    @c_2("type")
    private String type;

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
