package com.galvano.platform.referral.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One page of the user's credit history, newest first, and the number of entries in all pages. */
public class CreditHistory {
    private final int mTotalCount;
    private final List<Credit> mCredits = new ArrayList<>();

    public CreditHistory(JSONObject apiResultData) {
        mTotalCount = apiResultData.optInt("total_count");
        JSONArray history = apiResultData.optJSONArray("history");
        for (int i = 0; history != null && i < history.length(); i++) {
            mCredits.add(new Credit(history.optJSONObject(i)));
        }
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public List<Credit> getCredits() {
        return mCredits;
    }

    /** A credit given (positive amount) or spent (negative), and its reason. */
    public static class Credit {
        private final int mAmount;
        private final String mReason;

        Credit(JSONObject entry) {
            mAmount = entry.optInt("amount");
            mReason = entry.optString("reason");
        }

        public int getAmount() {
            return mAmount;
        }

        public String getReason() {
            return mReason;
        }
    }
}
