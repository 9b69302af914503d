package com.galvano.platform.recommend;

import java.util.Locale;

/** The lists of recommended items: picked for this user, or the most viewed by all users. */
public enum ItemType {
    PERSONAL,
    POPULAR;

    /** The name of the list in the server's answer. */
    public String getKey() {
        return name().toLowerCase(Locale.US);
    }
}
