/*
 * Turns a search answer's JSON array into JoypleUser objects in array order. A null array gives an
 * empty list.
 */
package com.galvano.platform.account.model;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Users found by a search. */
public class JoypleUsers {
    private final List<JoypleUser> mUsers = new ArrayList<>();

    public JoypleUsers(JSONArray users) {
        for (int i = 0; users != null && i < users.length(); i++) {
            mUsers.add(new JoypleUser(users.optJSONObject(i)));
        }
    }

    public List<JoypleUser> getUsers() {
        return mUsers;
    }
}
