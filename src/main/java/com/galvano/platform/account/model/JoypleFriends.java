package com.galvano.platform.account.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The user's friends and friend requests, each with its status. */
public class JoypleFriends {
    /** An accepted friend; a request waiting for an answer has status 0, a refused one 2. */
    public static final int STATUS_FRIEND = 1;

    public static class Friend {
        private final JoypleUser mUser;
        private final int mStatus;

        Friend(JSONObject json) {
            mUser = new JoypleUser(json);
            mStatus = json.optInt("status");
        }

        public JoypleUser getUser() {
            return mUser;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    private final List<Friend> mFriends = new ArrayList<>();

    public JoypleFriends(JSONArray friends) {
        for (int i = 0; friends != null && i < friends.length(); i++) {
            mFriends.add(new Friend(friends.optJSONObject(i)));
        }
    }

    public List<Friend> getFriends() {
        return mFriends;
    }
}
