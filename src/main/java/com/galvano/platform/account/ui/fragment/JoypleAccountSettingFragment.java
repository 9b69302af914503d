/*
 * Shows the signed-in user and their linked services, and lets them link another provider or open
 * account deletion. onCreateView inflates the layout through BaseFragment, wires one click handler
 * per provider and calls showAccount. The link flow calls showAccount again after each successful
 * link, so the shown buttons follow the profile. A link takes the host's sync turn through
 * flagStartSync and gives it back as the first step of its result. The screen type can be changed
 * before the view is created; it decides whether the delete button shows and is passed on to the
 * enroll screen.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The account settings (JOYPLE_ACCOUNT_SETTING) or a guest's linking screen
 * (JOYPLE_GUEST_ACCOUNT_LINK_UI): the signed-in user, its linked services, a link button for each
 * enabled provider of the login screens not linked yet, and (settings only) deleting the account.
 * A provider account that another user holds ends the screen with 15009 and that user's key in the
 * "data" extra.
 */
public class JoypleAccountSettingFragment extends BaseFragment {

    public JoypleAccountSettingFragment() {
        // This is the default type; a caller makes this the guest linking screen by calling
        // setFragmentType before the fragment's view is created.
        fragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;
        layoutId = JR.layout("fragment_joyple_account_setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Every code returned needs a view named after its type in this layout, because the result
        // of linkButton is used without a null check.
        for (int code : AuthType.getJoypleUIAuthCode()) {
            final AuthType type = AuthType.valueOf(code);
            linkButton(type).setOnClickListener(v -> {
                if (type == AuthType.EMAIL) {
                    JoypleRegisterNEnrollFragment enroll = new JoypleRegisterNEnrollFragment();
                    enroll.setFragmentType(FragmentType.JOYPLE_ENROLL);
                    // Passes the current type on as the origin; on the enroll screen, only the
                    // Facebook restriction link origin ends the screen with a result.
                    enroll.setMainFragmentType(fragmentType);
                    fragmentAware.fragmentSwitch(enroll);
                } else {
                    link(type);
                }
            });
        }
        View delete = rootView.findViewById(JR.id("joyple_account_delete_btn"));
        delete.setVisibility(fragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(v -> fragmentAware.fragmentSwitch(new JoypleDeleteAccountFragment()));

        showAccount();
        return rootView;
    }

    private View linkButton(AuthType type) {
        // The id comes from the lowercase enum name: AuthType.GOOGLE gives
        // joyple_account_link_google_btn.
        return rootView.findViewById(JR.id("joyple_account_link_" + type.name().toLowerCase() + "_btn"));
    }

    /** The user and its services as the last profile has them. */
    private void showAccount() {
        JoypleUser user = Profile.getLocalUser();
        ((TextView) rootView.findViewById(JR.id("joyple_account_user_text")))
                .setText(user == null ? "" : user.getNickName() + " (" + user.getUserKey() + ")");

        List<String> linked = new ArrayList<>();
        if (Profile.getServices() != null) {
            for (JoypleService service : Profile.getServices()) {
                linked.add(service.getServiceType());
            }
        }
        ((TextView) rootView.findViewById(JR.id("joyple_account_services_text"))).setText(String.join(", ", linked));

        for (int code : AuthType.getJoypleUIAuthCode()) {
            AuthType type = AuthType.valueOf(code);
            // Service types are matched against the lowercase enum name. With services [google]
            // and both Google and Facebook enabled, Google's button is hidden and Facebook's is
            // shown. A provider the game disables stays hidden even when it is not linked.
            boolean offered = JoypleGameInfoManager.GetInstance().enableAuthProvider(type) && !linked.contains(type.name().toLowerCase());
            linkButton(type).setVisibility(offered ? View.VISIBLE : View.GONE);
        }
    }

    private void link(AuthType type) {
        if (!fragmentAware.flagStartSync()) return;

        final JoypleAuthService auth = JoypleAuthService.GetInstance();
        auth.linkServiceWithAuthType(activity, type, result -> {
            // The turn is released before any branch, so the verify request below runs without
            // holding it.
            fragmentAware.flagEndSync();
            if (result.isSuccess()) {
                showAccount();
            } else if (result.getErrorCode() == -121) {
                // Another user holds that account: the game is told whose it is.
                auth.requestVerifyAccount(activity, holder -> {
                    if (!holder.isSuccess()) {
                        MessageUtils.showErrorToast(activity, holder.getErrorMessage(), holder.getErrorCode());
                        return;
                    }
                    // optString gives an empty string when the answer has no user_key. setResult
                    // comes before finish so the code is in place when the host closes.
                    activity.setResult(15009, new Intent().putExtra("data", holder.getContent().optString("user_key")));
                    finish();
                });
            } else if (result.getErrorCode() != -501) {
                MessageUtils.showErrorToast(activity, result.getErrorMessage(), result.getErrorCode());
            }
        });
    }
}
