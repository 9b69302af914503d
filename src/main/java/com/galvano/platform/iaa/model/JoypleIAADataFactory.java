/*
 * Turns one ad-unit response body into the list of ad data to try: a single Joyple house ad when
 * ad_type marks it as one, and otherwise one mediation entry for each object in ad_networks.
 */
package com.galvano.platform.iaa.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoypleIAADataFactory {
    public  static List<JoypleIAAData> create(String joypleAdUnitId, JSONObject body) {
        List<JoypleIAAData> result = new ArrayList<>();

        try {
            // The unit id is written into the caller's own body so that every data object built
            // from it sees the id; a failed put is ignored.
            body.put("joyple_ad_unit_id", joypleAdUnitId);
        } catch (Exception e) {
        }

        // A missing ad_type reads as 0 and goes through the JOYPLE check like any other value;
        // when ad_networks is missing, the result is an empty list.
        int ad_type = body.optInt("ad_type", 0);
        if (ad_type == JoypleIAAData.ShowAdType.JOYPLE.getTypeValue()) {
            result.add(new JoypleIAAJoypleData(body));
        } else {
            JSONArray ad_networks = body.optJSONArray("ad_networks");
            if (ad_networks != null) {
                for(int i  = 0; i < ad_networks.length(); i++) {
                    JSONObject ad_network_obj = ad_networks.optJSONObject(i);
                    // An entry that is not an object names no network and is left out.
                    if (ad_network_obj != null) {
                        result.add(new JoypleIAAMediationData(body, ad_network_obj));
                    }
                }
            }
        }

        return result;
    }
}
