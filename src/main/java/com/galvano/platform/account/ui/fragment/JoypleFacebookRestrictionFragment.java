/*
 * Shows a screen asking the user to sign in with Facebook, then decides where to go from the login
 * result. A tap on the sign-in row runs a Facebook login through JoypleAuthService while a
 * progress indicator is shown and the fragmentAware sync flag is held. A failed login shows either
 * a dialog or an error toast and leaves the screen in place. A successful login checks the
 * profile's linked services: a service other than facebook or guest ends the activity with result
 * 15011 after a dialog, otherwise control moves to JoypleFacebookRestrictionLinkFragment.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleService;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;

/**
 * <pre>
 * Class for Joyple Facebook Account Restriction
 * </pre>
 */
public class JoypleFacebookRestrictionFragment extends BaseFragment {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleFacebookRestrictionFragment.class);

    private LockableScrollView mScrollView;
    private RelativeLayout mFacebookSignIn;

    /**
     * The fragment type and layout are set here so they are in place before onCreateView runs the
     * base implementation.
     */
    public JoypleFacebookRestrictionFragment() {
        fragmentType = FragmentType.JOYPLE_FACEBOOK_RESTRICTION;
        layoutId = JR.layout("fragment_joyple_facebook_restriction");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The base implementation can leave rootView null; the fragment then closes itself and
        // returns no view, since every lookup below reads rootView.
        if (rootView == null) {
            finish();
            return null;
        }

        mScrollView = rootView.findViewById(JR.id("joyple_restriction_scroll"));
        mFacebookSignIn = rootView.findViewById(JR.id("joyple_login_facebook_layout"));

        LocalTextView llAccountTitle = rootView.findViewById(JR.id("joyple_restriction_account_title"));
        LocalTextView llAccountMessage = rootView.findViewById(JR.id("joyple_restriction_account_message"));
        LocalTextView llAccountFacebookSignIn = rootView.findViewById(JR.id("joyple_sign_in_facebook"));

        llAccountTitle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_message"));
        llAccountMessage.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_after_login"));
        llAccountFacebookSignIn.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_facebook"));

        // Runs after the lookups because it attaches the listener to mFacebookSignIn.
        init();

        return rootView;
    }

    private void init() {
        mFacebookSignIn.setOnClickListener(view -> {
            // When flagStartSync refuses, the tap is dropped, so repeated taps cannot start a
            // second login while one is pending.
            if(!fragmentAware.flagStartSync()) return;

            JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

            JoypleAuthService.GetInstance().loginWithType(activity, AuthType.FACEBOOK, result -> {
                // Progress is hidden and the flag released before any branch, so every outcome
                // below (dialog, toast or fragment switch) starts with the screen usable again.
                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
                fragmentAware.flagEndSync();

                if (!result.isSuccess()) {
                    // Error code -151 gets its own dialog whose confirm button does nothing,
                    // leaving the user here to retry; the return keeps the generic toast from also
                    // showing.
                    if (result.getErrorCode() == -151) {
                        // 연결된 Facebook 계정이 없습니다.
                        new JoypleDialog.Builder(activity)
                                .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_title"))
                                .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_not_connected_message"))
                                .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"), (dialog, which) -> {
                                    // 화면유지
                                })
                                .create()
                                .show();
                        return;
                    }

                    // 서버 상태를 확인해주세요.
                    MessageUtils.showErrorToast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status"), result.getErrorCode());
                } else {

                    // Service types are compared with lowercase enum names, so FACEBOOK matches
                    // "facebook" and GUEST matches "guest". The first service of any other type
                    // shows the dialog and returns, skipping the link screen. A null list, an
                    // empty list, or one holding only those two types falls through to the link
                    // fragment.
                    if ( Profile.getServices() != null ) {
                        for (JoypleService service : Profile.getServices()) {
                            if (service.getServiceType().equals(AuthType.FACEBOOK.name().toLowerCase()) || service.getServiceType().equals(AuthType.GUEST.name().toLowerCase()))
                                continue;

                            // Back press is disabled, so the only way out is the confirm button,
                            // which ends the activity with the success result.
                            new JoypleDialog.Builder(activity)
                                        .setAllowBackPress(false)
                                        .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_title"))
                                        .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_facebook_link_message"))
                                        .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"), (dialog, which) -> {
                                            finishWithSuccess();
                                        })
                                        .create()
                                        .show();
                                return;
                        }
                    }

                    // Replaces this screen with the link screen through fragmentAware; the type
                    // set here matches the one its constructor already assigns.
                    JoypleFacebookRestrictionLinkFragment linkFragment = new JoypleFacebookRestrictionLinkFragment();
                    linkFragment.setFragmentType(FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK);
                    fragmentAware.fragmentSwitch(linkFragment);
                }
            });
        });
    }

    /**
     * Sets result 15011 only while the fragment is attached to an activity; finish runs either
     * way.
     */
    private void finishWithSuccess(){
        FragmentActivity fragmentActivity = getActivity();
        if ( fragmentActivity != null ){
            fragmentActivity.setResult(15011);
        }
        finish();
    }
}
