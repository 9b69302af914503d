/*
 * Builds the login screen's buttons from the game's settings when the view is created, and starts
 * a sign-in on a tap. Each sign-in, by provider or by email, first takes the host's sync turn
 * through flagStartSync. All of them share the callback from onLogin, which gives the turn back
 * before it looks at the result. A tap that arrives while a sign-in is pending does nothing.
 * Register opens the register screen without taking the turn.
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
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.utils.MessageUtils;

/**
 * The login screen: a button for each provider the game enabled (guest only when the game asked
 * for it in the login UI), email and password with sign-in and register. A login ends the screen
 * with 15010; a cancelled sign-in keeps it, other errors are shown on it. With the Facebook
 * restriction on, Facebook goes through its restriction screen.
 */
public class JoypleLoginFragment extends BaseFragment {

    public JoypleLoginFragment() {
        fragmentType = FragmentType.JOYPLE_LOGIN;
        layoutId = JR.layout("fragment_joyple_login");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        JoypleGameInfoManager info = JoypleGameInfoManager.GetInstance();
        // Visibility is set once, when the view is created; a setting that changes later takes
        // effect only when the view is built again.
        button("joyple_login_guest_btn", info.isActiveGuestTypeInLoginUI(), v -> login(AuthType.GUEST));
        button("joyple_login_facebook_btn", info.enableAuthProvider(AuthType.FACEBOOK), v -> {
            // This is read at tap time, unlike the button's visibility, so the restriction setting
            // as it stands then picks the path.
            if (info.isEnableFBRestrictionUI()) {
                fragmentAware.fragmentSwitch(new JoypleFacebookRestrictionFragment());
            } else {
                login(AuthType.FACEBOOK);
            }
        });
        button("joyple_login_google_btn", info.enableAuthProvider(AuthType.GOOGLE), v -> login(AuthType.GOOGLE));
        button("joyple_login_apple_btn", info.enableAuthProvider(AuthType.APPLE), v -> login(AuthType.APPLE));
        button("joyple_login_vtc_btn", info.enableAuthProvider(AuthType.VTC), v -> login(AuthType.VTC));

        final EditText email = rootView.findViewById(JR.id("joyple_login_email_edit"));
        final EditText password = rootView.findViewById(JR.id("joyple_login_password_edit"));
        button("joyple_login_email_btn", true, v -> {
            if (fragmentAware.flagStartSync()) {
                // The fields are read as they are at tap time; nothing here checks them before the
                // request.
                JoypleAuthService.GetInstance().loginWithEmail(activity, email.getText().toString(), password.getText().toString(), onLogin());
            }
        });
        button("joyple_login_register_btn", true, v -> {
            JoypleRegisterNEnrollFragment register = new JoypleRegisterNEnrollFragment();
            register.setFragmentType(FragmentType.JOYPLE_REGISTER);
            // Type and origin are both set before the switch; the origin matters only to that
            // screen's enroll branch.
            register.setMainFragmentType(FragmentType.JOYPLE_LOGIN);
            fragmentAware.fragmentSwitch(register);
        });
        return rootView;
    }

    private void button(String id, boolean shown, View.OnClickListener listener) {
        // Every id passed in must name a view in this layout, because the lookup result is used
        // without a check.
        View button = rootView.findViewById(JR.id(id));
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        button.setOnClickListener(listener);
    }

    private void login(AuthType type) {
        if (fragmentAware.flagStartSync()) {
            JoypleAuthService.GetInstance().loginWithType(activity, type, onLogin());
        }
    }

    private IJoypleResultCallback<Void> onLogin() {
        return result -> {
            // A new callback is built for each request. The turn is released first, so the user
            // can try again after an error; -501 gets no toast.
            fragmentAware.flagEndSync();
            if (result.isSuccess()) {
                activity.setResult(15010);
                finish();
            } else if (result.getErrorCode() != -501) {
                MessageUtils.showErrorToast(activity, result.getErrorMessage(), result.getErrorCode());
            }
        };
    }
}
