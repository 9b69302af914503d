/*
 * Robolectric tests that drive Joyple.Common's maintenance, policy, notice, web view and coupon
 * calls against server routes whose answers each test seeds through the static collections of
 * CommonScreenRoutes (maintenance, notices, coupons, redeemed). Before each test the Init rule's
 * activity gets LIVE service URLs and fresh tokens, and afterwards the maintenance entry is
 * cleared so it cannot leak into the next test. Each call answers through a callback stored in an
 * AtomicReference, which TestSupport.await polls until it is filled. Screens are answered as a
 * user would: by clicking dialog buttons, by ticking policy rows, or by feeding messages and
 * results to TestSupport.WebPage and the proxy activity.
 */
package com.galvano.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.notice.JoypleNoticeInfos;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;
import com.galvano.platform.common.notice.maintenance.MaintenanceType;
import com.galvano.platform.common.policy.JoypleCheckUserPolicyResult;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;
import com.galvano.platform.common.policy.model.JoypleUserPolicyInfo;
import com.galvano.platform.common.policy.model.PolicyType;
import com.galvano.platform.common.server.Server;
import com.galvano.platform.user.JoypleGameCharacter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.CommonScreenRoutes;
import support.TestSupport;

/** The screen jobs of Joyple.Common (maintenance, policy, notices, web view, coupon). */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    /**
     * Gives the activity every test starts from and the base address that the expected policy and
     * web page URLs are built on.
     */
    @Rule
    public final TestSupport.Init init = new TestSupport.Init();

    @Before
    public void serviceUrlsAndTokens() {
        TestSupport.serviceUrls(Server.LIVE);
        // The access token carries System.nanoTime, so each test run stores a different value; the
        // web view test reads it back to compare with the URL's access_token.
        JoypleSharedPreferenceManager.setTokens(init.activity, "token-" + System.nanoTime(), "refresh");
    }

    @After
    public void noMaintenance() {
        // The maintenance collection is static and shared by all tests, so a seeded entry would
        // otherwise still answer in later tests.
        CommonScreenRoutes.maintenance.clear();
    }

    @Test
    public void maintenanceOnAndOffWithBypassUserKeys() throws Exception {
        AtomicReference<JoypleResult<MaintenanceInfo>> off = new AtomicReference<>();
        Joyple.Common.RequestMaintenanceInfo(off::set);
        // With nothing seeded, the request still succeeds; "no maintenance" is a success with null
        // content, not an error.
        assertTrue(await(off).isSuccess());
        assertNull(off.get().getContent());

        // The bypass keys come as one comma list with a space after the comma. The assertions
        // below show that " u22" still matches "u22", and that "u2" is not matched merely because
        // it is a prefix of "u22".
        CommonScreenRoutes.maintain(77, 1, "u1, u22", "Server check", "Back soon", "https://example.com/check", 1700000000L, 1700003600L);
        AtomicReference<JoypleResult<MaintenanceInfo>> on = new AtomicReference<>();
        Joyple.Common.RequestMaintenanceInfo(on::set);
        MaintenanceInfo info = await(on).getContent();
        assertEquals(MaintenanceType.JoypleMaintenance, info.getMaintenanceType());
        assertTrue(info.isBypassUser("u1") && info.isBypassUser("u22"));
        assertFalse(info.isBypassUser("u2"));
        // GetMaintenanceInfo reads the info kept from the last request and makes no request of its
        // own.
        assertEquals("Server check", Joyple.Common.GetMaintenanceInfo().getTitle());

        AtomicReference<JoypleResult<Void>> shown = new AtomicReference<>();
        Joyple.Common.ShowMaintenanceInfoByUi(init.activity, shown::set);
        // The dialog is already showing when ShowMaintenanceInfoByUi returns, so the latest dialog
        // can be read without waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Server check", ((TextView) dialog.findViewById(JR.id("joyple_dialog_title_txt"))).getText().toString());
        // The callback stays empty while the dialog is open; it answers only on the button click.
        assertNull(shown.get());
        dialog.findViewById(JR.id("joyple_dialog_confirm_2_btn")).performClick();
        assertTrue(shown.get().isSuccess());
        assertFalse(dialog.isShowing());

        CommonScreenRoutes.maintenance.clear();
        AtomicReference<JoypleResult<MaintenanceInfo>> offAgain = new AtomicReference<>();
        Joyple.Common.RequestMaintenanceInfo(offAgain::set);
        // After the entry is cleared, a new request also resets the kept info to null, so a game
        // reading GetMaintenanceInfo no longer sees the old window.
        await(offAgain);
        assertNull(Joyple.Common.GetMaintenanceInfo());
    }

    @Test
    public void dialogKeepsOpenOnBackOnlyWhenBackIsNotAllowed() {
        // With back press disallowed, onBackPressed leaves the dialog showing; the builder's
        // default, tried next, closes it.
        JoypleDialog kept = new JoypleDialog.Builder(init.activity).setAllowBackPress(false).setTitle("t").create();
        kept.show();
        kept.onBackPressed();
        assertTrue(kept.isShowing());
        JoypleDialog closed = new JoypleDialog.Builder(init.activity).setTitle("t").create();
        closed.show();
        closed.onBackPressed();
        assertFalse(closed.isShowing());

        AtomicReference<Integer> negative = new AtomicReference<>();
        // When only a negative button is set, it is drawn as the confirm_1 button, and its
        // listener gets which = 0.
        JoypleDialog onlyNegative = new JoypleDialog.Builder(init.activity).setCancelable(false).setTitle("t")
                .setNegativeButton((d, which) -> { negative.set(which); d.dismiss(); }).create();
        onlyNegative.show();
        onlyNegative.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertEquals(Integer.valueOf(0), negative.get());
        assertFalse(onlyNegative.isShowing());
    }

    @Test
    public void policyNotAgreedUntilTheUserAgreesAndKeptForTheUserKey() {
        // Starts on a new device with nobody signed in; the guest login gives the user key that
        // policy agreements are stored under.
        Activity activity = AccountTestSupport.start();
        AccountTestSupport.guestLogin(activity);
        AtomicReference<JoypleResult<List<JoyplePolicyInfo>>> policies = new AtomicReference<>();
        Joyple.Common.RequestPolicyInfo(activity, policies::set);
        assertEquals(PolicyType.SERVICE, await(policies).getContent().get(0).getType());
        assertEquals(init.base + "/policy/page?type=SERVICE", policies.get().getContent().get(0).getUrl());

        // The local flag is set to true first, so the following assertion shows that
        // CheckUserPolicy overwrites it with the server's answer (false).
        JoypleSharedPreferenceManager.setAgreementStatus(activity, true);
        AtomicReference<JoypleResult<JoypleCheckUserPolicyResult>> before = new AtomicReference<>();
        Joyple.Common.CheckUserPolicy(activity, before::set);
        assertFalse(await(before).getContent().isAgreedRequirePolicy());
        assertFalse(JoypleSharedPreferenceManager.getAgreementStatus(activity));

        AtomicReference<JoypleResult<Void>> updated = new AtomicReference<>();
        // SERVICE is agreed and AD declined; the check below returns the entries in this order, so
        // index 1 is AD.
        Joyple.Common.UpdateUserPolicy(activity, Arrays.asList(new JoypleUserPolicyInfo(PolicyType.SERVICE, true),
                new JoypleUserPolicyInfo(PolicyType.AD, false)), updated::set);
        assertTrue(await(updated).isSuccess());
        // A second guest login on the same device returns the same user, whose agreement the
        // server kept under that user key.
        AccountTestSupport.guestLogin(activity);
        AtomicReference<JoypleResult<JoypleCheckUserPolicyResult>> after = new AtomicReference<>();
        Joyple.Common.CheckUserPolicy(activity, after::set);
        assertTrue(await(after).getContent().isAgreedRequirePolicy());
        assertTrue(JoypleSharedPreferenceManager.getAgreementStatus(activity));
        JoypleUserPolicyInfo ad = after.get().getContent().getJoypleUserPolicyInfoList().get(1);
        assertEquals(PolicyType.AD, ad.getType());
        assertFalse(ad.isAgreePolicy());

        // An unknown token makes the check fail with -401, and the local agreement flag keeps its
        // last value (true) instead of being reset.
        JoypleSharedPreferenceManager.setTokens(activity, "made-up", "refresh");
        AtomicReference<JoypleResult<JoypleCheckUserPolicyResult>> madeUp = new AtomicReference<>();
        Joyple.Common.CheckUserPolicy(activity, madeUp::set);
        assertEquals(-401, await(madeUp).getErrorCode());
        assertTrue(JoypleSharedPreferenceManager.getAgreementStatus(activity));
    }

    @Test
    public void policyScreenOpensEachPageAndGivesTheTickedAnswersAndCancelFails() {
        AtomicReference<JoypleResult<List<JoypleUserPolicyInfo>>> answers = new AtomicReference<>();
        Joyple.Common.ShowPolicyUI(init.activity, answers::set);
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Each policy row holds a CheckBox as child 0 and, as child 1, a view that opens that
        // policy's page.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) TestSupport.policyRow(dialog, 0).getChildAt(0)).setChecked(true);
        ((CheckBox) TestSupport.policyRow(dialog, 1).getChildAt(0)).setChecked(true);
        TestSupport.policyRow(dialog, 0).getChildAt(1).performClick();
        assertEquals(init.base + "/policy/page?type=SERVICE", new TestSupport.WebPage(init.activity).intent.getStringExtra("joyple_webview_url"));

        // The positive button answers one entry per row in row order; rows 0 and 1 were ticked and
        // row 2 was not, so the third entry is false.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        List<JoypleUserPolicyInfo> given = answers.get().getContent();
        assertEquals(PolicyType.SERVICE, given.get(0).getType());
        assertTrue(given.get(0).isAgreePolicy() && given.get(1).isAgreePolicy());
        assertFalse(given.get(2).isAgreePolicy());

        AtomicReference<JoypleResult<List<JoypleUserPolicyInfo>>> canceled = new AtomicReference<>();
        Joyple.Common.ShowPolicyUI(init.activity, canceled::set);
        // The latest dialog still points at the first one until the new dialog shows, so the wait
        // compares against it.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // Cancelling the policy screen fails with -501 instead of returning an empty list.
        assertEquals(-501, canceled.get().getErrorCode());
    }

    @Test
    public void noticeListHoldsEachKindAndPagesForTheUser() throws Exception {
        // Notices are keyed by "77" and seed one of each list kind; only the first common notice
        // has game servers, written "1, 2".
        CommonScreenRoutes.notices.put("77", new JSONObject()
                .put("noticeList", new JSONArray().put(new JSONObject().put("idx", 1).put("title", "Patch").put("gserver", "1, 2"))
                        .put(new JSONObject().put("idx", 2).put("title", "Event")))
                .put("imageNoticeList", new JSONArray().put(new JSONObject().put("idx", 3).put("image_path", "https://cdn/a.png").put("is_top", 1)))
                .put("bannerNoticeList", new JSONArray().put(new JSONObject().put("idx", 4).put("banner_path", "https://cdn/b.png")))
                .put("webviewNoticeList", new JSONArray().put(new JSONObject().put("idx", 5).put("promotionType", 2))));
        AtomicReference<JoypleResult<JoypleNoticeInfos>> all = new AtomicReference<>();
        Joyple.Common.RequestNoticeInfos(init.activity, all::set);
        JoypleNoticeInfos notices = await(all).getContent();
        assertEquals(2, notices.getCommonNoticeInfos().size());
        // The game server list is split on commas but not trimmed, so the second entry keeps its
        // leading space (" 2"), unlike the bypass key match above.
        assertEquals(Arrays.asList("1", " 2"), notices.getCommonNoticeInfos().get(0).getGameServers());
        assertEquals(1, notices.getImageNoticeInfos().get(0).getIsTop());
        assertEquals("https://cdn/b.png", notices.getBannerNoticeInfos().get(0).getBannerPath());
        assertEquals(2, notices.getWebviewNoticeInfos().get(0).getPromotionType());

        AtomicReference<JoypleResult<JoypleNoticeInfos>> page = new AtomicReference<>();
        // With the arguments 1 and 2 the answer holds only the second common notice, "Event", and
        // no image notices.
        Joyple.Common.RequestNoticeInfosWithUserData(init.activity, 1, 2, page::set);
        assertEquals("Event", await(page).getContent().getCommonNoticeInfos().get(0).getTitle());
        assertEquals(1, page.get().getContent().getCommonNoticeInfos().size());
        assertTrue(page.get().getContent().getImageNoticeInfos().isEmpty());
    }

    @Test
    public void webViewTakesPageActionsAndReportsItsClose() throws Exception {
        AtomicReference<JoypleResult<Void>> closed = new AtomicReference<>();
        // Passing true appends the stored access token to the page URL as access_token; the second
        // page, opened with false, has none.
        Joyple.Common.ShowWebview(init.activity, true, init.base + "/policy/page?type=AD", closed::set);
        TestSupport.WebPage web = new TestSupport.WebPage(init.activity);
        Uri loaded = Uri.parse(shadowOf(web.view()).getLastLoadedUrl());
        assertEquals("AD", loaded.getQueryParameter("type"));
        assertEquals(JoypleSharedPreferenceManager.getAccessToken(init.activity), loaded.getQueryParameter("access_token"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.view().getSettings().getMixedContentMode());
        // A picked file that comes back without a data URI answers the page's chooser as cancelled.
        List<Uri[]> picked = new ArrayList<>();
        shadowOf(web.view()).getWebChromeClient().onShowFileChooser(null, picked::add, null);
        shadowOf(web.activity).receiveResult(shadowOf(web.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The chooser callback runs exactly once, with null.
        assertEquals(1, picked.size());
        assertNull(picked.get(0));

        // Page messages are JSON under "joyple" with an action and an optional param; the test
        // expects auth_type 5 to store GOOGLE as the login type.
        web.answers("{\"joyple\":{\"action\":\"change_auth_type\",\"param\":{\"auth_type\":5}}}");
        assertEquals(AuthType.GOOGLE.name(), JoypleSharedPreferenceManager.getLoginType(init.activity));
        // An unknown action is ignored and the page stays open.
        web.answers("{\"joyple\":{\"action\":\"no_such_action\"}}");
        assertFalse(web.activity.isFinishing());
        web.answers("{\"joyple\":{\"action\":\"webview_close\"}}");
        assertTrue(web.activity.isFinishing());
        // webview_close finishes the page, but the game's callback waits until the proxy activity
        // receives the page's result.
        assertNull(closed.get());
        // Even a cancelled result reports the closed web view as a success.
        shadowOf(web.proxy).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        assertTrue(closed.get().isSuccess());

        // A null callback is accepted; the close icon still finishes the page.
        Joyple.Common.ShowWebview(init.activity, false, init.base + "/policy/page?type=SERVICE", null);
        TestSupport.WebPage second = new TestSupport.WebPage(init.activity);
        assertNull(Uri.parse(second.intent.getStringExtra("joyple_webview_url")).getQueryParameter("access_token"));
        second.activity.findViewById(JR.id("webview_close_iv")).performClick();
        assertTrue(second.activity.isFinishing());
    }

    @Test
    public void couponIsRedeemedOnceAndAnUnknownOneIsRefused() throws Exception {
        // The current character's id goes into the redemption body, and its name into the coupon
        // page URL below.
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(new JoypleGameCharacter("c-9", "Hero One"));
        AtomicReference<JoypleResult<Void>> unknown = new AtomicReference<>();
        Joyple.Common.RegisterCoupon("NO-SUCH", unknown::set);
        // A code the server does not know fails with -1101.
        assertEquals(-1101, await(unknown).getErrorCode());

        // Redeemable coupons are keyed as "77:" plus the code.
        CommonScreenRoutes.coupons.add("77:SPRING");
        AtomicReference<JoypleResult<Void>> first = new AtomicReference<>();
        Joyple.Common.RegisterCoupon("SPRING", first::set);
        assertTrue(await(first).isSuccess());
        // The last body the redeem route recorded, which holds the signed-in user key and the
        // character id.
        JSONObject redeemed = CommonScreenRoutes.redeemed.get(CommonScreenRoutes.redeemed.size() - 1);
        assertEquals(Profile.getLoginUserKey(), redeemed.getString("user_key"));
        assertEquals("c-9", redeemed.getString("game_character_id"));
        AtomicReference<JoypleResult<Void>> again = new AtomicReference<>();
        Joyple.Common.RegisterCoupon("SPRING", again::set);
        // Redeeming the same code a second time fails with -1102.
        assertEquals(-1102, await(again).getErrorCode());

        AtomicReference<JoypleResult<Void>> pageClosed = new AtomicReference<>();
        Joyple.Common.ShowCouponByUI(init.activity, pageClosed::set);
        // The coupon screen opens as a web page at /coupon/event, carrying the character name and
        // a non-empty uid in its query.
        Uri coupon = Uri.parse(new TestSupport.WebPage(init.activity).intent.getStringExtra("joyple_webview_url"));
        assertEquals("/coupon/event", coupon.getPath());
        assertEquals("Hero One", coupon.getQueryParameter("game_character_name"));
        assertFalse(coupon.getQueryParameter("uid").isEmpty());
    }
}
