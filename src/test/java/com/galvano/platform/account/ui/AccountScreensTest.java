/*
 * Robolectric tests that run each Joyple.Auth screen job through to its normal end: provider
 * login, guest login behind the policy dialog, linking and deleting on the settings screen,
 * guest-to-email linking, the Facebook restriction link, the Korean ad-push notice, the
 * customer-service page and the Chinese real-name dialog. Each test calls the Auth method with a
 * callback, opens or reads the screen or dialog it shows, clicks and types by resource-id name,
 * then checks the callback result. The outcome is also checked in client state through Joyple.Auth
 * and in the server-side record in AccountRoutes.users. When a test edits that record directly,
 * refreshProfile must run before the next UI call so that the client sees the edit.
 */
package com.galvano.platform.account.ui;

import static com.galvano.platform.account.AccountTestSupport.googleAccount;
import static com.galvano.platform.account.AccountTestSupport.guestLogin;
import static com.galvano.platform.account.ui.ScreenTestSupport.click;
import static com.galvano.platform.account.ui.ScreenTestSupport.dialog;
import static com.galvano.platform.account.ui.ScreenTestSupport.open;
import static com.galvano.platform.account.ui.ScreenTestSupport.provider;
import static com.galvano.platform.account.ui.ScreenTestSupport.signIn;
import static com.galvano.platform.account.ui.ScreenTestSupport.text;
import static com.galvano.platform.account.ui.ScreenTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountRoutes;
import support.TestSupport;

/** The account screens' jobs, each from the service that Joyple.Auth forwards to, clicked through. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The host activity for every Auth call, made new for each test by init.
     */
    private Activity activity;

    @Before
    public void init() {
        activity = ScreenTestSupport.start();
    }

    /**
     * Lists the service names in the server record of the logged-in user, looked up by
     * Profile.getLoginUserKey, so it needs a login first.
     */
    private static List<String> serverServices() {
        return new ArrayList<>(AccountRoutes.users.get(Profile.getLoginUserKey()).services.keySet());
    }

    private void refreshProfile() {
        // Blocks until RequestProfile answers, so direct edits to AccountRoutes, such as a removed
        // service or an ad-policy object, reach the client profile before a screen reads it.
        AccountTestSupport.await((IJoypleResultCallback<JoypleProfile> cb) -> Joyple.User.RequestProfile(activity, cb));
    }

    @Test
    public void loginByUILogsInWithAnEnabledProvider() {
        // Only Google is enabled, so the sign-in screen shows a Google button to click.
        Joyple.Common.SetAuthProviders(provider(AuthType.GOOGLE));
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.Auth.LoginByUI(activity, JoypleUIType.LOGIN_UI, result::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        assertEquals("Sign in", screen.text("joyple_main_title_text"));

        screen.click("joyple_login_google_btn");
        // signIn answers the Google activity with RESULT_OK and account g-11; the login then
        // finishes and the current auth type becomes GOOGLE.
        signIn(screen.activity, Activity.RESULT_OK, googleAccount("g-11"));
        screen.closed();
        assertTrue(result.get().isSuccess());
        assertEquals(AuthType.GOOGLE, Joyple.Auth.GetCurrentAuthType());
    }

    @Test
    public void guestLoginGoesOnOnlyOnceTheRequiredPolicyIsTicked() {
        // Turning off the ignore flag makes guest login show the policy dialog before it goes on.
        Joyple.Common.SetIgnoreEura(false);
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.Auth.LoginWithType(activity, AuthType.GUEST, result::set);
        AlertDialog terms = (AlertDialog) dialog();
        Button confirm = terms.getButton(AlertDialog.BUTTON_POSITIVE);
        // Ticking row 1 alone leaves confirm disabled and the callback unset, which shows that row
        // 1 is not the required one.
        TestSupport.policyRow(terms, 1).getChildAt(0).performClick();
        assertFalse(confirm.isEnabled());
        assertNull(result.get());

        TestSupport.policyRow(terms, 0).getChildAt(0).performClick();
        // checkedPerformClick throws if the button is not enabled and shown, so this also proves
        // that ticking row 0 enabled it.
        shadowOf(confirm).checkedPerformClick();
        // TestSupport.await(result) waits for the callback and returns its result.
        assertTrue(TestSupport.await(result).isSuccess());
        assertTrue(Joyple.Auth.IsLoggedIn());
    }

    @Test
    public void profileScreenLinksAndDeletesTheAccount() {
        Joyple.Common.SetAuthProviders(provider(AuthType.GOOGLE));
        guestLogin(activity);
        String userKey = Profile.getLoginUserKey();
        AtomicReference<JoypleResult<JProfileUIState>> result = new AtomicReference<>();
        Joyple.Auth.ShowProfileByUI(activity, result::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        assertEquals("Account settings", screen.text("joyple_main_title_text"));
        // The services line lists linked service names, joined by a comma and a space.
        assertEquals("guest", screen.text("joyple_account_services_text"));
        assertTrue(screen.text("joyple_account_user_text").contains(userKey));

        screen.click("joyple_account_link_google_btn");
        signIn(screen.activity, Activity.RESULT_OK, googleAccount("g-21"));
        // Linking finishes after the sign-in result comes back, so the test waits for the services
        // line to read guest, google before checking that the Google link button is gone.
        TestSupport.await(() -> screen.text("joyple_account_services_text").equals("guest, google"));
        assertEquals(View.GONE, screen.view("joyple_account_link_google_btn").getVisibility());

        screen.click("joyple_account_delete_btn");
        assertEquals("Delete account", screen.text("joyple_main_title_text"));
        screen.click("joyple_delete_account_btn");
        screen.closed();
        // Deleting ends the settings screen with WITHDRAW, removes the server record and logs the
        // client out.
        assertEquals(JProfileUIState.UIStateType.WITHDRAW, result.get().getContent().getUiStateType());
        assertFalse(AccountRoutes.users.containsKey(userKey));
        assertFalse(Joyple.Auth.IsLoggedIn());
    }

    @Test
    public void guestLinksAnEmailOnItsScreenAndOthersAreRefused() {
        guestLogin(activity);
        AtomicReference<JoypleResult<JProfileUIState>> result = new AtomicReference<>();
        Joyple.Auth.LinkServiceWithGuestByUI(activity, result::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);

        screen.click("joyple_account_link_email_btn");
        // The email link button opens the sign-up form inside the same screen.
        assertEquals("Sign up", screen.text("joyple_main_title_text"));
        screen.type("joyple_register_email_edit", "han@example.com");
        screen.type("joyple_register_password_edit", "pw-7");
        screen.click("joyple_register_confirm_btn");
        // Waits until the settings view exists again after registering, then checks that it lists
        // email beside guest.
        TestSupport.await(() -> screen.view("joyple_account_services_text") != null);
        assertEquals("guest, email", screen.text("joyple_account_services_text"));
        assertEquals("Account settings", screen.text("joyple_main_title_text"));

        screen.click("joyple_main_close_btn");
        screen.closed();
        assertEquals(JProfileUIState.UIStateType.CLOSED, result.get().getContent().getUiStateType());
        // The account is no longer a guest once email is linked, so a second call answers -400 at
        // once, without a screen; that is why the result can be checked right after the call.
        assertFalse(Joyple.Auth.IsGuestUser(activity));
        result.set(null);
        Joyple.Auth.LinkServiceWithGuestByUI(activity, result::set);
        assertEquals(-400, result.get().getErrorCode());
    }

    @Test
    public void facebookRestrictionLinksAnotherSignIn() throws Exception {
        Joyple.Common.SetAuthProviders(provider(AuthType.GOOGLE));
        guestLogin(activity);
        AccountTestSupport.done(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, "fb-5", cb));
        // Removing guest leaves Facebook as the only service, which the restriction notice is
        // shown for; refreshProfile passes that to the client.
        AccountRoutes.users.get(Profile.getLoginUserKey()).services.remove("guest");
        refreshProfile();

        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        Joyple.Auth.ShowFacebookRestrictionUI(activity, result::set);
        Dialog notice = dialog();
        assertEquals("Notice", text(notice, "joyple_dialog_title_txt"));
        click(notice, "joyple_dialog_confirm_1_btn");
        // Confirming the notice starts the link screen from the host activity.
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        assertEquals("Link your account", screen.text("joyple_main_title_text"));
        // Apple is not enabled, so its link row is hidden; only Google was set as a provider.
        assertEquals(View.GONE, screen.view("joyple_account_add_apple_layout").getVisibility());

        screen.click("joyple_account_add_google_layout");
        signIn(screen.activity, Activity.RESULT_OK, googleAccount("g-5"));
        Dialog complete = dialog();
        assertEquals("Link complete", text(complete, "joyple_dialog_title_txt"));
        click(complete, "joyple_dialog_confirm_1_btn");
        screen.closed();
        assertTrue(result.get().isSuccess());
        // The server record now holds Facebook and the newly linked Google.
        assertEquals(List.of("facebook", "google"), serverServices());
    }

    @Test
    public void krAdPushNoticeAnswersOnceOnBack() throws Exception {
        guestLogin(activity);
        // The ad-policy object supplies the game name that the notice text must contain, along
        // with an agreement time and where to withdraw.
        AccountRoutes.users.get(Profile.getLoginUserKey()).adInformationPolicy = new JSONObject()
                .put("game_name", "God").put("agree_date", 1700000000L).put("withdrawal_position", "Settings");
        refreshProfile();

        List<JoypleResult<Void>> answers = new ArrayList<>();
        Joyple.Auth.ShowKRAgreeAdPushUI(activity, answers::add);
        Dialog notice = dialog();
        assertTrue(text(notice, "joyple_dialog_main_content_txt").contains("God"));
        // Back is sent as a key down then a key up, as a device would send it, to reach the
        // dialog's key handling.
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestSupport.idle();
        // Exactly one answer, a success, with the dialog dismissed.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).isSuccess());
        assertFalse(notice.isShowing());

        // Once answered, the notice is not shown again until the next login.
        Joyple.Auth.ShowKRAgreeAdPushUI(activity, answers::add);
        // The list grows to two right after the call with no dialog shown, so the second answer is
        // synchronous.
        assertEquals(2, answers.size());
    }

    @Test
    public void customerServicePageCarriesTheGamesFields() throws Exception {
        guestLogin(activity);
        AtomicReference<JoypleResult<Void>> result = new AtomicReference<>();
        // Nickname, server and a JSON details string are passed in; the page URL carries the
        // nickname as a query parameter.
        Joyple.Auth.ShowCustomerServiceByUI(activity, "kim", "s1", "{\"level\":3}", result::set);
        ScreenTestSupport.Screen<JoypleCustomerServiceActivity> page = open(activity, JoypleCustomerServiceActivity.class);
        String url = shadowOf((WebView) page.view("joyple_webview_content")).getLastLoadedUrl();
        assertEquals("kim", Uri.parse(url).getQueryParameter("nickname"));
        String html;
        // Fetching the loaded URL returns the page HTML, which shows the user key, the server and
        // the details with their quotes HTML-escaped.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("User: " + Profile.getLoginUserKey()) && html.contains("Server: s1")
                && html.contains("Details: {&quot;level&quot;:3}"));
        // A picked file that comes back without a data URI answers the page's chooser as cancelled.
        List<Uri[]> picked = new ArrayList<>();
        // The page's file chooser is opened with picked::add as its value callback, which starts a
        // picker activity.
        shadowOf((WebView) page.view("joyple_webview_content")).getWebChromeClient().onShowFileChooser(null, picked::add, null);
        // The picker returns RESULT_OK with an empty Intent, so there is no data URI, and the
        // chooser callback gets a single null.
        shadowOf(page.activity).receiveResult(shadowOf(page.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
        // The close icon ends the page, and the callback gets success.
        page.click("webview_close_iv");
        page.closed();
        assertTrue(result.get().isSuccess());

        // The help entry of the profile screen's menu sends what SetCustomerServiceInfo set.
        Joyple.Auth.SetCustomerServiceInfo("lee", "s2", "{}");
        Joyple.Auth.ShowProfileByUI(activity, r -> { });
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        screen.click("joyple_menu_btn");
        screen.click("joyple_menu_help_btn");
        // The help page is started from the settings activity, so it is opened from
        // screen.activity.
        page = open(screen.activity, JoypleCustomerServiceActivity.class);
        Uri help = Uri.parse(shadowOf((WebView) page.view("joyple_webview_content")).getLastLoadedUrl());
        assertEquals("lee", help.getQueryParameter("nickname"));
        assertEquals("s2", help.getQueryParameter("server"));
    }

    @Test
    public void chineseRealNameIsAskedUntilTheServerTakesIt() {
        guestLogin(activity);
        AtomicReference<JoypleResult<JoypleChineseRealNameInfo>> result = new AtomicReference<>();
        Joyple.Auth.ShowChineseRealNameAuthByUI(activity, result::set);
        Dialog input = dialog();
        type(input, "joyple_china_real_name_edit", "Wang");
        // A too-short ID number is refused: a toast carries -110, the callback stays unset and the
        // dialog stays open for another try.
        type(input, "joyple_china_id_number_edit", "123");
        click(input, "joyple_china_confirm_btn");
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-110"));
        assertNull(result.get());

        // Only the ID field is retyped; the name Wang typed earlier is still there when confirm is
        // clicked again.
        type(input, "joyple_china_id_number_edit", "44010119850505123X");
        click(input, "joyple_china_confirm_btn");
        TestSupport.await(() -> result.get() != null);
        // Once the server accepts the ID, the callback reports a record that exists and is adult,
        // and the dialog is dismissed.
        assertTrue(result.get().getContent().isExist() && result.get().getContent().isAdult());
        assertFalse(input.isShowing());
    }
}
