/*
 * Drives MyCardIabActivity in Robolectric. open builds it with payment extras, and finishPage
 * delivers a URL through the web view client's page-start and page-finish callbacks, the way a
 * redirect arrives. The tests check which URL the view loads next, and the result code and extras
 * the activity sets as it finishes.
 */
package com.galvano.platform.billing.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvano.platform.billing.R;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.Market;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The MyCard payment page: it opens the web page for the payment and answers what it redirects to. */
@RunWith(RobolectricTestRunner.class)
public class MyCardIabActivityTest {

    private MyCardIabActivity open() {
        Intent intent = new Intent().putExtra("webUrl", "http://mycard.test/pay").putExtra("price", "30")
                .putExtra("productId", "gem").putExtra("itemName", "Gem").putExtra("paymentKey", "P7").putExtra("userKey", "U1");
        ActivityController<MyCardIabActivity> controller = Robolectric.buildActivity(MyCardIabActivity.class, intent).setup();
        // Game info is set up after the activity exists and uses it as its context, with game code
        // 77 and Market.MYCARD.
        JoypleGameInfoManager.GetInstance().initialize(controller.get(), "secret", 77, Market.MYCARD);
        return controller.get();
    }

    private static void finishPage(MyCardIabActivity activity, String url) {
        WebView view = activity.findViewById(R.id.joyple_wv);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Started then finished, in the same order a web view calls them.
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
    }

    @Test
    public void paidResultPageAnswersTheAuthAndPaymentData() throws Exception {
        MyCardIabActivity activity = open();
        WebView view = activity.findViewById(R.id.joyple_wv);
        // The payment URL is webUrl with the extras appended in a fixed order: paymentKey,
        // itemName, productId, price, userKey.
        assertEquals("http://mycard.test/pay?paymentKey=P7&itemName=Gem&productId=gem&price=30&userKey=U1", shadowOf(view).getLastLoadedUrl());

        String auth = "joypleconnect://mycardauth?authCode=A1&loginUrl=http%3A%2F%2Fmycard.test%2Flogin&tradeSeq=T9";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, auth);
        finishPage(activity, auth);
        // The auth redirect leads to the decoded loginUrl, with authCode passed along as Authcode.
        assertEquals("http://mycard.test/login?Authcode=A1", shadowOf(view).getLastLoadedUrl());

        finishPage(activity, "joypleconnect://mycardresult?msgNo=1&authCode=A1&oneTimePassword=OTP&factorySeq=F5");
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JSONObject result = new JSONObject(shadow.getResultIntent().getStringExtra("Result"));
        // With msgNo=1 the result is RESULT_OK. paymentKey comes from factorySeq, and tradeSeq is
        // T9 from the earlier auth URL, so the activity keeps it between pages.
        assertEquals("F5", result.getString("paymentKey"));
        assertEquals("T9", result.getString("tradeSeq"));
        assertEquals(0, shadow.getResultIntent().getIntExtra("errorCode", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedOrLeftPageAnswersAnErrorOrCancelled() {
        MyCardIabActivity failed = open();
        finishPage(failed, "joypleconnect://mycardresult?msgNo=-15");
        // msgNo -15 finishes with errorCode 12.
        assertEquals(12, shadowOf(failed).getResultIntent().getIntExtra("errorCode", -1));
        MyCardIabActivity declined = open();
        finishPage(declined, "joypleconnect://mycardresult?msgNo=-802&msg=declined");
        // msgNo -802 passes the page's msg through as errorMsg.
        assertEquals("declined", shadowOf(declined).getResultIntent().getStringExtra("errorMsg"));

        MyCardIabActivity left = open();
        left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Pressing back before any result finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
    }
}
