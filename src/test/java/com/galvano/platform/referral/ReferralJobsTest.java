/*
 * Runs the Joyple.Referral and Joyple.Recommend calls end to end for guest players against the
 * routes in ReferralRoutes, with JoypleHttpRequest's server property cleared after each test. Each
 * player is a guest on a device of its own; signInNewUser records that device under the player's
 * user key so that signIn can return to it, which lets one test switch between inviter and friend.
 * Asynchronous calls are turned into results with AccountTestSupport.await. Calls that open a web
 * page are driven by showPage and openAndClose, which open the page the activity started, close it
 * and return its URL, so load can fetch or post to that URL directly.
 */
package com.galvano.platform.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.recommend.ItemType;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.ReferralRoutes;
import support.TestSupport;

/** The jobs of Joyple.Referral and Joyple.Recommend, for signed-in guests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReferralJobsTest {
    /** Each player's device, by user key. */
    private final Map<String, String> devices = new HashMap<>();
    private Activity activity;

    @Before
    public void init() {
        // AccountTestSupport.start gives the activity that every call below runs against.
        activity = AccountTestSupport.start();
    }

    @After
    public void unset() {
        // Ending the session and clearing the server property keeps one test's sign-in and server
        // setting from reaching the next.
        JoypleSession.expires();
        System.clearProperty(JoypleHttpRequest.SERVER_PROPERTY);
    }

    /** The player signs in again on its device (a guest login). */
    private void signIn(String userKey) {
        // The key must have been recorded by signInNewUser; for an unknown key, null is passed as
        // the device.
        AccountTestSupport.useDevice(activity, devices.get(userKey));
        assertTrue(AccountTestSupport.guestLogin(activity).isSuccess());
    }

    /** A new player: a guest on a device of its own; gives its user key. */
    private String signInNewUser() {
        String device = AccountTestSupport.newDevice(activity);
        assertTrue(AccountTestSupport.guestLogin(activity).isSuccess());
        // The user key is read after the login, so it is the new guest's.
        devices.put(Profile.getLoginUserKey(), device);
        return Profile.getLoginUserKey();
    }

    private String newCode() {
        signInNewUser();
        // Returns the code of the player just created, who is left signed in.
        return AccountTestSupport.<ReferralCode>await(Joyple.Referral::RequestCode).getContent().getCode();
    }

    /** Opens the web view that the activity started, as Android would, and closes it; gives the URL it loaded. */
    private Uri openAndClose() {
        TestSupport.WebPage web = new TestSupport.WebPage(activity);
        // The URL is read before closing, while the view still holds it.
        String loaded = shadowOf(web.view()).getLastLoadedUrl();
        // Clicking the close icon, then answering the proxy's request with RESULT_CANCELED, is the
        // whole close as Android would deliver it.
        web.activity.findViewById(JR.id("webview_close_iv")).performClick();
        shadowOf(web.proxy).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        return Uri.parse(loaded);
    }

    /** Runs a UI call, opens and closes its page; gives the page's URL once the call has been told of the close. */
    private Uri showPage(Consumer<IJoypleResultCallback<Void>> ui) {
        AtomicReference<JoypleResult<Void>> closed = new AtomicReference<>();
        // closed is read only after openAndClose, so the call must report success by the time its
        // page is closed.
        ui.accept(closed::set);
        Uri page = openAndClose();
        assertTrue(closed.get().isSuccess());
        return page;
    }

    /** What the web view gets from the page: with fields, what its form posts back to the page. */
    private static String load(Uri page, String fields) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        // With fields, the connection sends them as the request body, which turns
        // HttpURLConnection's default GET into a POST; an empty string still posts.
        if (fields != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole body as UTF-8; an error status makes getInputStream throw IOException.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void friendRegistersTheCodeAndBothGetCredit() {
        String inviter = signInNewUser();
        String code = AccountTestSupport.<ReferralCode>await(Joyple.Referral::RequestCode).getContent().getCode();
        String friend = signInNewUser();
        RegisterCodeInfo registered = AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, code, cb)).getContent();
        // The friend's registration grants REGISTER_CREDIT; the friend's info then shows the code
        // it registered.
        assertEquals(ReferralRoutes.REGISTER_CREDIT, registered.getCredit());
        assertEquals(code, AccountTestSupport.<ReferralUserInfo>await(Joyple.Referral::RequestUserInfo).getContent().getRegisteredCode());

        // Back on the inviter's device: one friend, INVITE_CREDIT, and an invite entry in a
        // history of page 1 with 10 per page.
        signIn(inviter);
        ReferralUserInfo info = AccountTestSupport.<ReferralUserInfo>await(Joyple.Referral::RequestUserInfo).getContent();
        assertEquals(code, info.getCode());
        assertEquals(1, info.getFriendCount());
        assertEquals(friend, AccountTestSupport.<List<FriendsInfo>>await(Joyple.Referral::RequestFriends).getContent().get(0).getUserKey());
        assertEquals(ReferralRoutes.INVITE_CREDIT, AccountTestSupport.<CreditInfo>await(Joyple.Referral::RequestCredit).getContent().getCredit());
        CreditHistory history = AccountTestSupport.<CreditHistory>await(cb -> Joyple.Referral.RequestCreditHistory(1, 10, cb)).getContent();
        assertEquals("invite", history.getCredits().get(0).getReason());
    }

    @Test
    public void unknownOwnAndSecondCodesAreRefused() {
        // Three players each make a code; the last, whose code is own, stays signed in and tries
        // them.
        String other = newCode();
        String third = newCode();
        String own = newCode();
        // An unknown code gives -301 and one's own code gives -302.
        assertEquals(-301, AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, "NO-SUCH-CODE", cb)).getErrorCode());
        assertEquals(-302, AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, own, cb)).getErrorCode());
        assertTrue(AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, other, cb)).isSuccess());
        // After one valid code has been registered, a second gives -303.
        assertEquals(-303, AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, third, cb)).getErrorCode());
    }

    @Test
    public void creditHistoryPagesNewestFirstAndEndsEmpty() {
        String first = newCode();
        // middle registers first's code and then has its own code registered by a third player, so
        // its history gets a register entry and then a newer invite entry.
        String middle = signInNewUser();
        String code = AccountTestSupport.<ReferralCode>await(Joyple.Referral::RequestCode).getContent().getCode();
        AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, first, cb));
        signInNewUser();
        AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, code, cb));
        signIn(middle);

        // With one entry per page, page 1 is the newest entry (invite) and page 2 the older one
        // (register).
        assertEquals("invite", AccountTestSupport.<CreditHistory>await(cb -> Joyple.Referral.RequestCreditHistory(1, 1, cb)).getContent().getCredits().get(0).getReason());
        assertEquals("register", AccountTestSupport.<CreditHistory>await(cb -> Joyple.Referral.RequestCreditHistory(2, 1, cb)).getContent().getCredits().get(0).getReason());
        // Page 2 with two per page starts past both entries: the list is empty, but the total
        // count still says 2.
        CreditHistory past = AccountTestSupport.<CreditHistory>await(cb -> Joyple.Referral.RequestCreditHistory(2, 2, cb)).getContent();
        assertTrue(past.getCredits().isEmpty());
        assertEquals(2, past.getTotalCount());
    }

    @Test
    public void inviteSharesOrShowsTheLinkAndThePopupGivesTheRegistrationOnClose() throws Exception {
        signInNewUser();
        ReferralCode own = AccountTestSupport.<ReferralCode>await(Joyple.Referral::RequestCode).getContent();
        AtomicReference<JoypleResult<Void>> shared = new AtomicReference<>();
        // With true, InviteFriend opens a share chooser from the proxy activity; the invite URL is
        // the EXTRA_TEXT of the intent wrapped inside the chooser.
        Joyple.Referral.InviteFriend(activity, true, shared::set);
        JoypleProxyActivity proxy = TestSupport.proxy(activity);
        Intent chooser = shadowOf(proxy).getNextStartedActivity();
        assertEquals(own.getInviteUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(proxy).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(shared.get().isSuccess());
        // With false, the same link opens in the web view instead, and the page shows the code.
        Uri invite = showPage(cb -> Joyple.Referral.InviteFriend(activity, false, cb));
        assertEquals(own.getInviteUrl(), invite.toString());
        assertTrue(load(invite, null).contains(own.getCode()));

        signInNewUser();
        AtomicReference<JoypleResult<RegisterCodeInfo>> registered = new AtomicReference<>();
        // Registering with true opens a result page and holds the callback until that page is
        // closed.
        Joyple.Referral.RegisterCode(activity, true, own.getCode(), registered::set);
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The page has started, but the callback has not yet run.
        assertNull(registered.get());
        Uri page = openAndClose();
        assertEquals(ReferralRoutes.REGISTER_CREDIT, registered.get().getContent().getCredit());
        assertTrue(load(page, null).contains("registered, " + ReferralRoutes.REGISTER_CREDIT + " credit given"));
    }

    @Test
    public void certifiedUserLinksPaycoExchangesCreditAndWithdrawsConsent() throws Exception {
        String code = newCode();
        signInNewUser();
        AccountTestSupport.<RegisterCodeInfo>await(cb -> Joyple.Referral.RegisterCode(activity, false, code, cb));
        // Posting the agreement form before certification is refused, and no account is linked.
        assertTrue(load(showPage(cb -> Joyple.Referral.ShowPaycoAgreeUI(activity, cb)), "").contains("Certify your identity first"));
        assertTrue(AccountTestSupport.<List<PaycoUserInfo>>await(Joyple.Referral::RequestPaycoUserInfo).getContent().isEmpty());

        // Posting the certification form, then the agreement form, links an account.
        load(showPage(cb -> Joyple.Referral.ShowKRUserCertificationUI(activity, cb)), "");
        load(showPage(cb -> Joyple.Referral.ShowPaycoAgreeUI(activity, cb)), "");
        String account = AccountTestSupport.<List<PaycoUserInfo>>await(Joyple.Referral::RequestPaycoUserInfo).getContent().get(0).getPaycoUserGameCnsltId();
        PaycoPointInfo exchanged = AccountTestSupport.<PaycoPointInfo>await(cb -> Joyple.Referral.RequestExchangePaycoPoint(account, 30, cb)).getContent();
        assertEquals(30, exchanged.getPoint());
        // Exchanging 30 points takes 30 from the REGISTER_CREDIT balance.
        assertEquals(ReferralRoutes.REGISTER_CREDIT - 30, exchanged.getCredit());
        // After the later exchange of 20, the balance is 0, so 20 remain here and 21 is refused
        // with -305.
        assertEquals(-305, AccountTestSupport.<PaycoPointInfo>await(cb -> Joyple.Referral.RequestExchangePaycoPoint(account, 21, cb)).getErrorCode());
        // The exchange page's form posts exchange_point=20, bringing points to 30 + 20 = 50 and
        // credit to 0.
        load(showPage(cb -> Joyple.Referral.ShowExchangePaycoPointUI(activity, cb)), "exchange_point=20");
        assertEquals(50, AccountTestSupport.<List<PaycoUserInfo>>await(Joyple.Referral::RequestPaycoUserInfo).getContent().get(0).getPoint());
        assertEquals(0, AccountTestSupport.<CreditInfo>await(Joyple.Referral::RequestCredit).getContent().getCredit());

        // Withdrawing consent unlinks the account, and a later exchange fails with -304.
        load(showPage(cb -> Joyple.Referral.ShowPaycoAgreeCancelUI(activity, cb)), "");
        assertTrue(AccountTestSupport.<List<PaycoUserInfo>>await(Joyple.Referral::RequestPaycoUserInfo).getContent().isEmpty());
        assertEquals(-304, AccountTestSupport.<PaycoPointInfo>await(cb -> Joyple.Referral.RequestExchangePaycoPoint(account, 1, cb)).getErrorCode());
    }

    @Test
    public void viewedItemsTurnPopularAndLeaveThePersonalList() {
        String user = signInNewUser();
        // The grade check below expects 120 in ReferralRoutes.paid for this user to come out as
        // grade 2.
        ReferralRoutes.paid.put(user, 120d);
        // Prefixing with the user key keeps these product ids distinct from any other player's.
        String a = user + "a", b = user + "b", c = user + "c";
        JoypleRecommendRequestParam param = new JoypleRecommendRequestParam(Arrays.asList(a, b, c));
        assertTrue(AccountTestSupport.done(cb -> Joyple.Recommend.RequestInfo(param, cb)).isSuccess());
        List<JoypleRecommendItem> personal = Joyple.Recommend.GetItems(ItemType.PERSONAL);
        assertEquals(3, personal.size());
        assertEquals(2, Joyple.Recommend.GetUserPurchasePower().getGrade());

        // subList(1, 2) holds only the second item, b.
        assertTrue(AccountTestSupport.done(cb -> Joyple.Recommend.ViewLog(personal.subList(1, 2), cb)).isSuccess());
        // RequestInfo is called again so the lists read by GetItems reflect the view.
        AccountTestSupport.done(cb -> Joyple.Recommend.RequestInfo(param, cb));
        assertEquals(b, Joyple.Recommend.GetItems(ItemType.POPULAR).get(0).getProductId());
        // b leaves the personal list, and a and c remain in their original order.
        assertEquals(Arrays.asList(a, c), Arrays.asList(Joyple.Recommend.GetItems(ItemType.PERSONAL).get(0).getProductId(),
                Joyple.Recommend.GetItems(ItemType.PERSONAL).get(1).getProductId()));
    }

    @Test
    public void nothingIsRecommendedBeforeRequestInfo() {
        signInNewUser();
        // Without RequestInfo, GetItems gives an empty list rather than null, while the purchase
        // power is null.
        assertTrue(Joyple.Recommend.GetItems(ItemType.POPULAR).isEmpty());
        assertNull(Joyple.Recommend.GetUserPurchasePower());
    }
}
