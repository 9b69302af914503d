package com.galvano.platform.billing;

/** The currency a request item is priced in: the store's own (the item's currency), or USD. */
public enum eMoneyType {
    LOCAL,
    USD
}
