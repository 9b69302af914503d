package com.galvano.platform.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.AccountTestSupport;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.idp.IIdpAuthInfo;
import com.galvano.platform.common.JoypleLoadingBar;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import support.TestSupport;

/** Drives the account screens as a user would: each opens through the proxy activity and answers it. */
final class ScreenTestSupport {

    /** A screen opened by a call, with the proxy activity that waits for its result. */
    static final class Screen<A extends Activity> {
        final A activity;
        private final JoypleProxyActivity proxy;
        private final Intent intent;

        Screen(A activity, JoypleProxyActivity proxy, Intent intent) {
            this.activity = activity;
            this.proxy = proxy;
            this.intent = intent;
        }

        View view(String id) {
            return activity.findViewById(JR.id(id));
        }

        String text(String id) {
            return ((TextView) view(id)).getText().toString();
        }

        void type(String id, String text) {
            ((TextView) view(id)).setText(text);
        }

        void click(String id) {
            assertEquals(id, View.VISIBLE, view(id).getVisibility());
            view(id).performClick();
            TestSupport.idle();
        }

        /** Hands the finished screen's result to the proxy, which answers the caller. */
        void closed() {
            TestSupport.await(activity::isFinishing);
            shadowOf(proxy).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            TestSupport.idle();
        }
    }

    private ScreenTestSupport() {
    }

    /** AccountTestSupport.start with the login screens' settings back at the defaults (no providers, no guest, no restriction) and no screen left open. */
    static Activity start() {
        Activity activity = AccountTestSupport.start();
        JoypleAuthService.GetInstance().setAsyncJoypleUI(false);
        Joyple.Common.SetAuthProviders();
        Joyple.Common.SetActiveGuestTypeInLoginUI(false);
        Joyple.Common.SetEnableFBRestrictionUI(false);
        return activity;
    }

    /** The screen that the last call made from the activity opened through the proxy activity. */
    static <A extends Activity> Screen<A> open(Activity from, Class<A> type) {
        JoypleProxyActivity proxy = TestSupport.proxy(from);
        IntentForResult target = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(type.getName(), target.intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, target.intent).setup().get();
        TestSupport.idle();
        forgetStarts(from);
        return new Screen<>(activity, proxy, target.intent);
    }

    /** Answers the outside sign-in screen (Google, Facebook) that the activity opened through the proxy activity. */
    static void signIn(Activity from, int resultCode, Intent data) {
        JoypleProxyActivity proxy = TestSupport.proxy(from);
        IntentForResult signIn = shadowOf(proxy).getNextStartedActivityForResult();
        assertTrue(signIn != null);
        shadowOf(proxy).receiveResult(signIn.intent, resultCode, data);
        TestSupport.idle();
        forgetStarts(from);
    }

    /** Robolectric keeps every start of every activity in one list: those handled are dropped, so a wait sees the next. */
    private static void forgetStarts(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) {
            shadowOf(any).getNextStartedActivityForResult();
        }
    }

    /** The dialog on screen, once it shows (the loading indicator is not one). */
    static Dialog dialog() {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof JoypleLoadingBar));
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(JR.id(id))).getText().toString();
    }

    static void type(Dialog dialog, String id, String text) {
        ((TextView) dialog.findViewById(JR.id(id))).setText(text);
    }

    static void click(Dialog dialog, String id) {
        dialog.findViewById(JR.id(id)).performClick();
        TestSupport.idle();
    }

    static Intent facebookAccount(String id) {
        return new Intent().putExtra("user_id", id);
    }

    /** A provider the game enables, as SetAuthProviders takes it. */
    static IIdpAuthInfo provider(AuthType type) {
        return AccountTestSupport.provider(type, "id-of-" + type);
    }
}
