/*
 * Tests IabPromotionService's promotion entry points: RegisterPromotion with a listener, the Play
 * Store's PURCHASES_UPDATED broadcast, and GetPromotionItem, which reports a sku, a code and data
 * to a callback. The test first registers with no billing service bound and sends the broadcast.
 * It then binds the billing intent to an in-process store that owns one item and registers again.
 * Each registration is undone with UnregisterPromotion before the next.
 */
package com.galvano.platform.promotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

/** The promotion entry points: the Play Store's broadcast, and taking a redeemed promotion item. */
@RunWith(RobolectricTestRunner.class)
public class IabPromotionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the callback's three arguments as an array, or null if the callback has not run by
     * the time GetPromotionItem returns.
     */
    private Object[] promotionItem() {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        IabPromotionService.GetPromotionItem((sku, code, data) -> answer.set(new Object[] {sku, code, data}));
        return answer.get();
    }

    @Test
    public void broadcastReachesTheListenerAndOnlyAnOwnedItemIsConsumedAndNamed() {
        AtomicInteger events = new AtomicInteger();
        IabPromotionService.RegisterPromotion(app, events::incrementAndGet);
        // TestSupport.idle runs between steps so each step's work is done before the next step is
        // checked.
        TestSupport.idle();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        TestSupport.idle();
        assertEquals(1, events.get());
        // With no store bound, sku and data come back null and the code is 8.
        assertArrayEquals(new Object[] {null, 8, null}, promotionItem());
        IabPromotionService.UnregisterPromotion();

        List<String> consumed = new ArrayList<>();
        // Answers as a billing service that supports billing, owns one item, promo-gem, and
        // records the purchase token of each consume.
        IInAppBillingService.Stub paidStore = new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of("promo-gem")));
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST",
                        new ArrayList<>(List.of("{\"productId\":\"promo-gem\",\"purchaseToken\":\"promo-tok\"}")));
                return bundle;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                consumed.add(purchaseToken);
                return 0;
            }
        };
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // From here on, binding the billing intent reaches this stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), paidStore);
        IabPromotionService.RegisterPromotion(app, events::incrementAndGet);
        TestSupport.idle();
        assertArrayEquals(new Object[] {"promo-gem", 0, null}, promotionItem());
        // Exactly one consume, made with the owned item's token.
        assertEquals(List.of("promo-tok"), consumed);
        IabPromotionService.UnregisterPromotion();
    }
}
