package com.galvano.platform.common;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** The SDK's loading indicator: one JoypleLoadingBar per activity while work runs. */
public class JoypleLoadingManager {

    /** The loading dialog; focusable keeps key focus on the dialog instead of the activity. */
    public static class JoypleLoadingDialog extends JoypleLoadingBar {
        public JoypleLoadingDialog(Activity activity, boolean isFocusAble) {
            super(activity, isFocusAble);
        }
    }

    private final Map<Activity, JoypleLoadingDialog> mDialogs = new WeakHashMap<>();

    private JoypleLoadingManager() {
    }

    private static final class Holder {
        static final JoypleLoadingManager INSTANCE = new JoypleLoadingManager();
    }

    public static JoypleLoadingManager GetInstance() {
        return Holder.INSTANCE;
    }

    /** Drops the indicators of an earlier game activity. */
    public synchronized void initialize(Activity activity) {
        mDialogs.keySet().retainAll(Collections.singleton(activity));
    }

    public JoypleLoadingDialog createJoypleLoadingDialog(Activity activity, boolean isFocusAble) {
        return new JoypleLoadingDialog(activity, isFocusAble);
    }

    /** Shows the activity's indicator unless it already shows. Main thread only. */
    public synchronized void showProgress(Activity activity, boolean isFocusAble) {
        JoypleLoadingDialog dialog = mDialogs.get(activity);
        if (dialog == null) {
            dialog = createJoypleLoadingDialog(activity, isFocusAble);
            mDialogs.put(activity, dialog);
        }
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    /** Hides the activity's indicator, whichever focus it was shown with. Main thread only. */
    public synchronized void hideProgress(Activity activity, boolean isFocusAble) {
        JoypleLoadingDialog dialog = mDialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Shows the indicator with key focus left to the activity. */
    public void showProgress(Activity activity) {
        showProgress(activity, false);
    }

    public void hideProgress(Activity activity) {
        hideProgress(activity, false);
    }

    public synchronized boolean isLoading(Activity activity) {
        JoypleLoadingDialog dialog = mDialogs.get(activity);
        return dialog != null && dialog.isShowing();
    }
}
