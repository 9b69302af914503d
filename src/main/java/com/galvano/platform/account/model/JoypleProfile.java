package com.galvano.platform.account.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's profile: the user, the linked outside accounts and the ad-information policy. */
public class JoypleProfile {
    private final JoypleUser mUser;
    private final List<JoypleService> mServices;
    private final JoypleAdInformaionPolicy mAdInformaionPolicy;

    /** The profile answer: user, services[] and, when the user agreed to ad information, ad_information_policy. */
    public JoypleProfile(JSONObject json) {
        mUser = new JoypleUser(json.optJSONObject("user") == null ? new JSONObject() : json.optJSONObject("user"));
        mServices = new ArrayList<>();
        JSONArray services = json.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            mServices.add(new JoypleService(services.optJSONObject(i)));
        }
        JSONObject policy = json.optJSONObject("ad_information_policy");
        mAdInformaionPolicy = policy == null ? null : new JoypleAdInformaionPolicy(policy);
    }

    public JoypleUser getUser() {
        return mUser;
    }

    /** The outside accounts (Google, Facebook, ...) linked to the user. */
    public List<JoypleService> getServices() {
        return mServices;
    }

    /** Null when the user has not agreed to receive ad information. */
    public JoypleAdInformaionPolicy getAdInformaionPolicy() {
        return mAdInformaionPolicy;
    }
}
