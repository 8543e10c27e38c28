/*
 * Holds a string id, an int title value and an optional share type, and maps that type to an icon
 * drawable.
 */
package com.norvevan.hrmonitor.utils.helpers;

import com.norvevan.hrmonitor.R;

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

    public int getTitle() {
        return name;
    }

    public int getImageResource() {
        // When type is left null by the two-argument constructor, this switch throws
        // NullPointerException; EMAIL and any other type fall through to the email icon.
        switch (type) {
            case GOOGLE_PLAY:
                return R.drawable.ic_review_google_play;
            case TWITTER:
                return R.drawable.ic_review_twitter;
            case GOOGLE_PLUS:
                return R.drawable.ic_review_google_plus;
            default:
                return R.drawable.ic_review_email;
        }
    }
}
