/*
 * Submits an email and password in one of two ways, chosen by the fragment type at tap time.
 * JOYPLE_ENROLL links the email to the current user, and any other type creates an account and
 * signs it in. Callers set the type and the origin screen through setFragmentType and
 * setMainFragmentType before the fragment is added. Both requests run under the host's sync turn,
 * which each callback releases first.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.utils.MessageUtils;

/**
 * An email and password, as a new email account (JOYPLE_REGISTER: it signs in, 15010) or linked
 * to the signed-in user (JOYPLE_ENROLL). An enrolment from the Facebook restriction link screen
 * ends it with 15011; from the account settings it goes back to them.
 */
public class JoypleRegisterNEnrollFragment extends BaseFragment {
    /**
     * This stays null until setMainFragmentType is called; with a null origin, a successful
     * enrolment goes back one screen.
     */
    private FragmentType mMainFragmentType;

    public JoypleRegisterNEnrollFragment() {
        fragmentType = FragmentType.JOYPLE_REGISTER;
        layoutId = JR.layout("fragment_joyple_register_enroll");
    }

    /** The screen this one was opened from. */
    public void setMainFragmentType(FragmentType mainFragmentType) {
        mMainFragmentType = mainFragmentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final EditText email = rootView.findViewById(JR.id("joyple_register_email_edit"));
        final EditText password = rootView.findViewById(JR.id("joyple_register_password_edit"));
        rootView.findViewById(JR.id("joyple_register_confirm_btn")).setOnClickListener(v -> {
            // A tap while another request is pending is ignored, which keeps a second link or join
            // from starting.
            if (!fragmentAware.flagStartSync()) return;

            JoypleAuthService auth = JoypleAuthService.GetInstance();
            String emailText = email.getText().toString();
            String passwordText = password.getText().toString();
            if (fragmentType == FragmentType.JOYPLE_ENROLL) {
                auth.linkServiceWithEmail(activity, emailText, passwordText, result -> {
                    fragmentAware.flagEndSync();
                    if (!result.isSuccess()) {
                        MessageUtils.showErrorToast(activity, result.getErrorMessage(), result.getErrorCode());
                    } else if (mMainFragmentType == FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK) {
                        activity.setResult(15011);
                        finish();
                    } else {
                        // Any origin other than the Facebook restriction link screen, such as the
                        // account settings, returns to the screen below instead of closing the
                        // host.
                        fragmentAware.fragmentPushBack();
                    }
                });
            } else {
                // This is the register path; the constructor defaults the type to JOYPLE_REGISTER,
                // so an instance whose type was never set also lands here.
                auth.loginWithJoin(activity, emailText, passwordText, result -> {
                    fragmentAware.flagEndSync();
                    if (!result.isSuccess()) {
                        MessageUtils.showErrorToast(activity, result.getErrorMessage(), result.getErrorCode());
                        return;
                    }
                    activity.setResult(15010);
                    finish();
                });
            }
        });
        return rootView;
    }
}
