/*
 * Robolectric tests that drive Joyple.Auth's screen entry points to their less common ends: Back,
 * an unset result, providers that are not enabled, a Facebook-only account under the restriction
 * screen, and a provider account that another user holds. Each test first calls an Auth method
 * with a callback that stores its answer in an AtomicReference. It then calls open on that
 * screen's activity class, works the views by their resource-id names, waits for the screen to
 * close, and checks the stored result. AccountRoutes.users holds the server-side user records,
 * which tests edit directly to build an account and read back afterwards.
 */
package com.galvano.platform.account.ui;

import static com.galvano.platform.account.AccountTestSupport.done;
import static com.galvano.platform.account.AccountTestSupport.googleAccount;
import static com.galvano.platform.account.AccountTestSupport.guestLogin;
import static com.galvano.platform.account.ui.ScreenTestSupport.click;
import static com.galvano.platform.account.ui.ScreenTestSupport.dialog;
import static com.galvano.platform.account.ui.ScreenTestSupport.facebookAccount;
import static com.galvano.platform.account.ui.ScreenTestSupport.open;
import static com.galvano.platform.account.ui.ScreenTestSupport.provider;
import static com.galvano.platform.account.ui.ScreenTestSupport.signIn;
import static com.galvano.platform.account.ui.ScreenTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.JProfileUIState;
import com.galvano.platform.account.core.JoypleUIType;
import com.galvano.platform.account.core.china.JoypleChineseRealNameInfo;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.webview.JoypleWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountRoutes;
import support.TestSupport;

/** Back on each screen, providers that are not enabled, a restricted Facebook account, an account held by another user. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenPathsTest {
    /**
     * The host activity that every Auth call launches its screens from, made new for each test by
     * init.
     */
    private Activity activity;

    @Before
    public void init() {
        activity = ScreenTestSupport.start();
    }

    @Test
    public void backOnEachScreen() {
        // Login: Back on the register screen goes back to the login, Back there is a cancel.
        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        // The reference stays null until the login screen answers, so a later read shows only what
        // the screen reported.
        Joyple.Auth.LoginByUI(activity, JoypleUIType.LOGIN_UI, login::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        // Register changes the same activity's content rather than starting another one, so the
        // title and the back arrow are read from the same screen object.
        screen.click("joyple_login_register_btn");
        assertEquals("Sign up", screen.text("joyple_main_title_text"));
        assertEquals(View.VISIBLE, screen.view("joyple_main_pre_btn").getVisibility());
        screen.activity.onBackPressed();
        // Lets posted UI work run, so the title is read after the login view is back in place.
        TestSupport.idle();
        assertEquals("Sign in", screen.text("joyple_main_title_text"));
        assertEquals(View.INVISIBLE, screen.view("joyple_main_pre_btn").getVisibility());
        assertEquals(View.VISIBLE, screen.view("joyple_login_email_btn").getVisibility());
        screen.activity.onBackPressed();
        screen.closed();
        assertEquals(-501, login.get().getErrorCode());

        // Account settings: Back on the delete screen goes back to them, Back there closes them.
        guestLogin(activity);
        AtomicReference<JoypleResult<JProfileUIState>> profile = new AtomicReference<>();
        Joyple.Auth.ShowProfileByUI(activity, profile::set);
        screen = open(activity, JoypleMainActivity.class);
        screen.click("joyple_account_delete_btn");
        screen.activity.onBackPressed();
        TestSupport.idle();
        assertEquals("Account settings", screen.text("joyple_main_title_text"));
        screen.activity.onBackPressed();
        screen.closed();
        // Closing the settings screen is reported as a successful result whose content carries
        // CLOSED, not as an error code.
        assertEquals(JProfileUIState.UIStateType.CLOSED, profile.get().getContent().getUiStateType());

        // The customer-service page closes; the real-name dialog is left without a name.
        AtomicReference<JoypleResult<Void>> service = new AtomicReference<>();
        // Empty nickname, server and details still open the page, and Back on it answers with
        // success.
        Joyple.Auth.ShowCustomerServiceByUI(activity, "", "", "", service::set);
        ScreenTestSupport.Screen<JoypleCustomerServiceActivity> page = open(activity, JoypleCustomerServiceActivity.class);
        page.activity.onBackPressed();
        page.closed();
        assertTrue(service.get().isSuccess());

        AtomicReference<JoypleResult<JoypleChineseRealNameInfo>> realName = new AtomicReference<>();
        Joyple.Auth.ShowChineseRealNameAuthByUI(activity, realName::set);
        // dialog() is the real-name dialog that the call just showed; Back without confirming
        // answers -501.
        dialog().onBackPressed();
        TestSupport.idle();
        assertEquals(-501, realName.get().getErrorCode());
    }

    @Test
    public void aScreenThatEndsWithoutAResultIsACancel() {
        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        Joyple.Auth.LoginByUI(activity, JoypleUIType.LOGIN_UI, login::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        // Calling finish directly, with no Back and no set result, must still answer the callback
        // with -501.
        screen.activity.finish();
        screen.closed();
        assertEquals(-501, login.get().getErrorCode());
    }

    @Test
    public void providersNotEnabledHaveNoButtons() {
        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        // No SetAuthProviders call is made in this test, so the switch-account screen shows none
        // of the five provider buttons.
        Joyple.Auth.LoginByUI(activity, JoypleUIType.SWITCH_ACCOUNT_UI, login::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        assertEquals("Switch account", screen.text("joyple_main_title_text"));
        for (String provider : new String[] {"guest", "facebook", "google", "apple", "vtc"}) {
            // The provider name is the assertion message, so a failure names the button that was
            // shown.
            assertEquals(provider, View.GONE, screen.view("joyple_login_" + provider + "_btn").getVisibility());
        }
        // Email is always there; a refused sign-in keeps the screen and says why.
        screen.type("joyple_login_email_edit", "nobody@example.com");
        screen.type("joyple_login_password_edit", "pw");
        screen.click("joyple_login_email_btn");
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        // The refused sign-in is reported only as a toast that carries -100, and the activity is
        // not finishing.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-100"));
        assertFalse(screen.activity.isFinishing());
        screen.click("joyple_main_close_btn");
        screen.closed();
        assertEquals(-501, login.get().getErrorCode());

        guestLogin(activity);
        // The empty callback is enough, since only the link buttons of the settings screen are
        // checked here.
        Joyple.Auth.ShowProfileByUI(activity, result -> { });
        screen = open(activity, JoypleMainActivity.class);
        for (String provider : new String[] {"google", "apple", "vtc"}) {
            assertEquals(provider, View.GONE, screen.view("joyple_account_link_" + provider + "_btn").getVisibility());
        }
        assertEquals(View.VISIBLE, screen.view("joyple_account_link_email_btn").getVisibility());
    }

    @Test
    public void theSettingsMenuOpensTheTermsOfService() {
        guestLogin(activity);
        Joyple.Auth.ShowProfileByUI(activity, result -> { });
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        screen.click("joyple_menu_btn");
        screen.click("joyple_menu_clauses_btn");
        // The terms page is started from the settings activity, so open looks for it from
        // screen.activity, not from the host.
        ScreenTestSupport.Screen<JoypleWebViewActivity> page = open(screen.activity, JoypleWebViewActivity.class);
        // The page URL is passed in the joyple_webview_url extra and ends with the SERVICE policy
        // type.
        assertTrue(page.activity.getIntent().getStringExtra("joyple_webview_url").endsWith("/policy/page?type=SERVICE"));
    }

    @Test
    public void aRestrictedFacebookAccountLinksAnotherSignInFromTheLoginScreen() {
        // Restriction UI on, with Facebook and Google enabled so that both the Facebook login
        // button and the Google link row exist.
        Joyple.Common.SetEnableFBRestrictionUI(true);
        Joyple.Common.SetAuthProviders(provider(AuthType.FACEBOOK), provider(AuthType.GOOGLE));
        guestLogin(activity);
        // The first device links g-8 to its guest, so Google account g-8 belongs to another user
        // later in the test.
        done(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, "g-8", cb));
        AccountTestSupport.newDevice(activity);
        guestLogin(activity);
        done(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.FACEBOOK, "fb-8", cb));
        String userKey = Profile.getLoginUserKey();
        // Removing guest leaves the second user with Facebook as its only service, the case the
        // restriction screen is for; Logout then makes LoginByUI start at the sign-in screen.
        AccountRoutes.users.get(userKey).services.remove("guest");
        done(cb -> Joyple.Auth.Logout(activity, cb));

        AtomicReference<JoypleResult<Void>> login = new AtomicReference<>();
        Joyple.Auth.LoginByUI(activity, JoypleUIType.LOGIN_UI, login::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        screen.click("joyple_login_facebook_btn");
        // Under the restriction, the Facebook button opens this notice screen instead of signing
        // in.
        assertEquals("Facebook sign-in ends", screen.text("joyple_main_title_text"));

        // A Facebook account that no user has: the screen stays.
        screen.click("joyple_login_facebook_layout");
        // signIn answers the Facebook activity with RESULT_OK and an account that no user holds.
        signIn(screen.activity, Activity.RESULT_OK, facebookAccount("fb-none"));
        Dialog notLinked = dialog();
        assertEquals("Not linked", text(notLinked, "joyple_dialog_title_txt"));
        click(notLinked, "joyple_dialog_confirm_1_btn");

        screen.click("joyple_login_facebook_layout");
        signIn(screen.activity, Activity.RESULT_OK, facebookAccount("fb-8"));
        TestSupport.await(() -> screen.text("joyple_main_title_text").equals("Link your account"));
        // With the close button hidden and Back ignored, the user can leave the link screen only
        // by linking another sign-in.
        assertEquals(View.INVISIBLE, screen.view("joyple_main_close_btn").getVisibility());
        screen.activity.onBackPressed();
        TestSupport.idle();
        assertFalse(screen.activity.isFinishing());

        // A Google account of another user cannot be linked; an email can.
        screen.click("joyple_account_add_google_layout");
        // g-8 belongs to the first device's user, so the link is refused with the Already linked
        // dialog and the screen stays.
        signIn(screen.activity, Activity.RESULT_OK, googleAccount("g-8"));
        Dialog elsewhere = dialog();
        assertEquals("Already linked", text(elsewhere, "joyple_dialog_title_txt"));
        click(elsewhere, "joyple_dialog_confirm_1_btn");
        screen.click("joyple_account_add_email_layout");
        screen.type("joyple_register_email_edit", "fb8@example.com");
        screen.type("joyple_register_password_edit", "pw-8");
        screen.click("joyple_register_confirm_btn");
        // Registering the email links it to the Facebook user and ends the login screen with
        // success.
        screen.closed();
        assertTrue(login.get().isSuccess());
        // The server record now lists facebook then email: guest was removed and Google was
        // refused.
        assertEquals(List.of("facebook", "email"), new ArrayList<>(AccountRoutes.users.get(userKey).services.keySet()));
    }

    @Test
    public void aProviderAccountOfAnotherUserEndsTheProfileScreenNamingThatUser() {
        Joyple.Common.SetAuthProviders(provider(AuthType.GOOGLE));
        guestLogin(activity);
        // The first device's user key, which the profile result must later name as the holder of
        // g-31.
        String holder = Profile.getLoginUserKey();
        done(cb -> Joyple.Auth.LinkServiceWithAuthType(activity, AuthType.GOOGLE, "g-31", cb));
        AccountTestSupport.newDevice(activity);
        guestLogin(activity);

        AtomicReference<JoypleResult<JProfileUIState>> result = new AtomicReference<>();
        Joyple.Auth.ShowProfileByUI(activity, result::set);
        ScreenTestSupport.Screen<JoypleMainActivity> screen = open(activity, JoypleMainActivity.class);
        screen.click("joyple_account_link_google_btn");
        // The second device's guest tries to link g-31, which the first user already holds.
        signIn(screen.activity, Activity.RESULT_OK, googleAccount("g-31"));
        screen.closed();
        assertEquals(JProfileUIState.UIStateType.DUPLICATE_ACCOUNT, result.get().getContent().getUiStateType());
        // The profile screen closes with DUPLICATE_ACCOUNT, and its state data is the holder's
        // user key.
        assertEquals(holder, result.get().getContent().getUiStateData());
    }
}
