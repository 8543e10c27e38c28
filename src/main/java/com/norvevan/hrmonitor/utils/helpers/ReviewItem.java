package com.norvevan.hrmonitor.utils.helpers;

public class ReviewItem {
    String id;
    int name;
    ShareHelper.ShareType type = null;

    public ReviewItem(String id, int name) {
        this.id = id;
        this.name = name;
    }

    public ReviewItem(String id, int name, ShareHelper.ShareType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public int getId() {
        return name;
    }

    public String getName() {
        return id;
    }

    public ShareHelper.ShareType getType() {
        return type;
    }
}
