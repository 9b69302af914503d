package com.galvano.platform.iaa.model;

/** What a watched rewarded ad gives: an item (or the network's reward name) and a count. */
public class JoypleRewardItem {
    private final String mItemId;
    private final int mCount;

    public JoypleRewardItem(String itemId, int count) {
        mItemId = itemId;
        mCount = count;
    }

    public String getItemId() {
        return mItemId;
    }

    public int getCount() {
        return mCount;
    }

    @Override
    public String toString() {
        return "JoypleRewardItem{" + mItemId + " x" + mCount + "}";
    }
}
