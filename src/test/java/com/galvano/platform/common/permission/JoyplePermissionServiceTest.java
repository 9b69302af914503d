/*
 * Drives Joyple.AndroidPermission under Robolectric. A request starts a JoypleProxyActivity, and
 * answerDialog builds it and feeds a grant or denial into onRequestPermissionsResult the way the
 * system dialog would. Results arrive through callbacks into AtomicReferences, and status()
 * unwraps them. The tests cover the rationale snack and its timeout, and a denial followed by a
 * grant. They also cover an undeclared permission, the settings page after repeated denial, and
 * the PermissionActivity detail view that leads into the dialog. Each test gets a fresh activity
 * and game info for game 77 on Google.
 */
package com.galvano.platform.common.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.Market;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.permission.ui.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import support.TestSupport;

/** Runtime permissions through Joyple.AndroidPermission. */
@RunWith(RobolectricTestRunner.class)
public class JoyplePermissionServiceTest {
    /**
     * The test's manifest must declare this permission, since the CAMERA case below is reported as
     * not existing while this one reaches the dialog.
     */
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private Activity activity;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the game info is initialized here; no Common.Init runs and no server is set.
        JoypleGameInfoManager.GetInstance().initialize(activity, "secret", 77, Market.GOOGLE);
    }

    private static PermissionStatus status(AtomicReference<JoypleResult<JoyplePermissionInfo>> ref) {
        // Asserting success first makes a failed result fail here rather than with a null content
        // later.
        assertTrue(ref.get().isSuccess());
        return ref.get().getContent().getPermissionStatus();
    }

    /** The user answers the system dialog that the proxy shows. */
    private void answerDialog(boolean grant) {
        JoypleProxyActivity proxy = TestSupport.proxy(activity);
        // Confirms the proxy asked the system for exactly PHONE before the answer is simulated.
        assertEquals(PHONE, shadowOf(proxy).getLastRequestedPermission().requestedPermissions[0]);
        // The grant goes into the shadow application before the result is delivered, so any check
        // of the permission made during the callback already sees it granted.
        if (grant) shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // The request code is read back from the proxy's last request so the proxy matches the
        // answer to its own request.
        proxy.onRequestPermissionsResult(shadowOf(proxy).getLastRequestedPermission().requestCode, new String[]{PHONE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void denyThenGrantAndReadTheStatusBack() {
        AtomicReference<JoypleResult<JoyplePermissionInfo>> denied = new AtomicReference<>();
        Joyple.AndroidPermission.ShowPermissionSnack(activity, PHONE, false, 2000, denied::set);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The snack is taken to be the newest child added to the activity's content view.
        TextView snack = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Phone state is used to identify your device.", snack.getText().toString());
        answerDialog(false);
        assertEquals(PermissionStatus.USER_DENIED, status(denied));
        assertFalse(Joyple.AndroidPermission.IsPermissionGranted(activity, PHONE));
        // The snack was shown for 2000 ms; advancing the main looper by that much removes it, so
        // its index becomes -1.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(-1, content.indexOfChild(snack));

        AtomicReference<JoypleResult<JoyplePermissionInfo>> granted = new AtomicReference<>();
        Joyple.AndroidPermission.RequestPermission(activity, PHONE, false, granted::set);
        answerDialog(true);
        assertEquals(PermissionStatus.USER_ALLOWED, status(granted));
        assertTrue(Joyple.AndroidPermission.IsPermissionGranted(activity, PHONE));

        AtomicReference<JoypleResult<JoyplePermissionInfo>> again = new AtomicReference<>();
        // No dialog is answered here: an already granted permission is expected to report
        // USER_ALLOWED directly.
        Joyple.AndroidPermission.RequestPermission(activity, PHONE, false, again::set);
        assertEquals(PermissionStatus.USER_ALLOWED, status(again));
    }

    @Test
    public void undeclaredPermissionIsNotAskedFor() {
        AtomicReference<JoypleResult<JoyplePermissionInfo>> camera = new AtomicReference<>();
        Joyple.AndroidPermission.RequestPermission(activity, "android.permission.CAMERA", true, camera::set);
        assertEquals(PermissionStatus.PERMISSION_NOT_EXIST, status(camera));
        // No activity was started, so no proxy or dialog was shown for the undeclared permission.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedForGoodOpensTheSettingsPageWhenAsked() {
        AtomicReference<JoypleResult<JoyplePermissionInfo>> first = new AtomicReference<>();
        Joyple.AndroidPermission.RequestPermission(activity, PHONE, true, first::set);
        answerDialog(false);
        assertEquals(PermissionStatus.USER_DENIED, status(first));

        // The second denial without rationale means the system asks no more: the settings page opens.
        AtomicReference<JoypleResult<JoyplePermissionInfo>> second = new AtomicReference<>();
        Joyple.AndroidPermission.RequestPermission(activity, PHONE, true, second::set);
        answerDialog(false);
        // The callback has not fired yet; the result is held until the settings page returns.
        assertNull(second.get());
        JoypleProxyActivity settings = TestSupport.proxy(activity);
        Intent page = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        // The page returns RESULT_CANCELED, but the permission granted meanwhile still yields
        // USER_ALLOWED, so the status comes from the permission state rather than the result code.
        shadowOf(settings).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertEquals(PermissionStatus.USER_ALLOWED, status(second));
    }

    @Test
    public void detailViewShowsThePermissionThenAsks() {
        AtomicReference<JoypleResult<JoyplePermissionInfo>> result = new AtomicReference<>();
        Joyple.AndroidPermission.ShowDetailPermissionView(activity, PHONE, false, result::set);
        JoypleProxyActivity proxy = TestSupport.proxy(activity);
        Intent detail = shadowOf(proxy).getNextStartedActivityForResult().intent;
        // Builds the detail screen from the intent the proxy started, as Android would.
        PermissionActivity view = Robolectric.buildActivity(PermissionActivity.class, detail).setup().get();
        assertEquals("Phone", ((TextView) view.findViewById(JR.id("txt_title_permission"))).getText().toString());
        assertEquals("Phone state is used to identify your device.",
                ((TextView) view.findViewById(JR.id("txt_description_permission1"))).getText().toString());
        // Clicking next finishes the detail screen; its result code is then passed back to the
        // proxy, which goes on to the system dialog.
        view.findViewById(JR.id("btn_permission_next")).performClick();
        assertTrue(view.isFinishing());
        shadowOf(proxy).receiveResult(detail, shadowOf(view).getResultCode(), null);

        answerDialog(true);
        assertEquals(PermissionStatus.USER_ALLOWED, status(result));
    }
}
