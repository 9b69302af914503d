/*
 * Lists other sign-in methods the user can link to the account and carries out the chosen link. At
 * setup each auth code from AuthType.getJoypleUIAuthCode is checked against JoypleGameInfoManager,
 * and the Google, Apple or VTC row of a disabled provider is hidden. Tapping one of those rows
 * calls linkServiceWithAuthType under the fragmentAware sync flag and a progress indicator.
 * Success refreshes the profile and then ends the activity with result 15011, while failure shows
 * a dialog or an error toast and keeps the screen. The email row instead switches to
 * JoypleRegisterNEnrollFragment.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.AuthType;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.MessageUtils;

/**
 * <pre>
 * Class for Joyple Facebook Account Restriction Link
 * </pre>
 */
public class JoypleFacebookRestrictionLinkFragment extends BaseFragment {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleFacebookRestrictionLinkFragment.class);

    private LockableScrollView mScrollView;
    private RelativeLayout mLayoutAddGoogle;
    private RelativeLayout mLayoutAddApple;
    private RelativeLayout mLayoutAddVTC;
    private RelativeLayout mLayoutAddEmail;

    /**
     * The fragment type and layout are set here so they are in place before onCreateView runs the
     * base implementation.
     */
    public JoypleFacebookRestrictionLinkFragment() {
        fragmentType = FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK;
        layoutId = JR.layout("fragment_joyple_facebook_restriction_link");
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

        mScrollView = rootView.findViewById(JR.id("joyple_restriction_link_scroll"));
        mLayoutAddGoogle = rootView.findViewById(JR.id("joyple_account_add_google_layout"));
        mLayoutAddApple = rootView.findViewById(JR.id("joyple_account_add_apple_layout"));
        mLayoutAddVTC = rootView.findViewById(JR.id("joyple_account_add_vtc_layout"));
        mLayoutAddEmail = rootView.findViewById(JR.id("joyple_account_add_email_layout"));

        //SNS
        LocalTextView llGoogle = rootView.findViewById(JR.id("joyple_link_google"));
        LocalTextView llApple = rootView.findViewById(JR.id("joyple_link_apple"));

        //이메일
        LocalTextView llEmail = rootView.findViewById(JR.id("joyple_link_email"));

        llGoogle.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_google"));
        llApple.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_apple"));
        llEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_sign_in_email"));

        //안내문구
        LocalTextView llLinkText = rootView.findViewById(JR.id("joyple_restriction_account_link_text"));
        llLinkText.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_account_message"));

        // init reads the four row fields, so it must run after the lookups above.
        init();

        return rootView;
    }

    private void init() {
        // Scrolling is enabled explicitly on the lockable scroll view before rows are hidden or
        // wired.
        mScrollView.setScrollingEnabled(true);

        // Visibility is settled for each provider before listeners are attached; a row set to GONE
        // keeps its listener but cannot receive taps.
        for(int authCodeNumber:AuthType.getJoypleUIAuthCode()){
            setAuthInfo(authCodeNumber);
        }

        mLayoutAddGoogle.setOnClickListener(onClickListener);
        mLayoutAddApple.setOnClickListener(onClickListener);
        mLayoutAddVTC.setOnClickListener(onClickListener);
        mLayoutAddEmail.setOnClickListener(onClickListener);
    }

    private void setAuthInfo(int authCodeNumber){
        AuthType authCode = AuthType.valueOf(authCodeNumber);

        // An enabled provider keeps its row and returns early; only a disabled GOOGLE, APPLE or
        // VTC hides a row. Other types fall through the switch unchanged, so the email row is
        // never hidden here. For example, a disabled APPLE code sets mLayoutAddApple to GONE while
        // the other rows stay as they are.
        if(JoypleGameInfoManager.GetInstance().enableAuthProvider(authCode)) return ;

        switch (authCode){
            case GOOGLE:
                mLayoutAddGoogle.setVisibility(View.GONE);
                break;
            case APPLE:
                mLayoutAddApple.setVisibility(View.GONE);
                break;
            case VTC:
                mLayoutAddVTC.setVisibility(View.GONE);
                break;
        }
    }

    private void requestThirdPartyConnect(final AuthType authType) {

        // A refused flagStartSync drops the tap, so a second link cannot start while one is
        // pending; the callback releases the flag before branching.
        if(!fragmentAware.flagStartSync()) return;

        JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

        JoypleAuthService.GetInstance().linkServiceWithAuthType(activity, authType, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
                fragmentAware.flagEndSync();

                if (!result.isSuccess()) {
                    // Error codes -121 and -122 share one dialog whose confirm button does
                    // nothing, so the user stays here and can choose another method; the return
                    // skips the generic toast.
                    if (result.getErrorCode() == -121 || result.getErrorCode() == -122) {
                        new JoypleDialog.Builder(activity)
                                .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_link_title"))
                                .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_already_another_link_message"))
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

                    // The profile is refreshed before the completion dialog. If the refresh fails,
                    // the screen ends with success without the dialog, since the link itself
                    // succeeded.
                    Joyple.User.RequestProfile(getActivity(), new IJoypleResultCallback<JoypleProfile>() {
                        @Override
                        public void onResult(JoypleResult<JoypleProfile> result) {
                            JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

                            if ( !result.isSuccess() ) {
                                finishWithSuccess();
                                return;
                            }

                            // Back press is disabled, so the dialog closes only through confirm,
                            // which ends the activity with the success result.
                            new JoypleDialog.Builder(activity)
                                    .setAllowBackPress(false)
                                    .setTitle(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_complete_title"))
                                    .setMainContent(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_sign_in_termination_link_complete_message"))
                                    .setPositiveButton(LanguageDataAdapter.GetInstance().getLocalizeString("facebook_registration_confirm"), (dialog, which) -> {
                                        finishWithSuccess();
                                    })
                                    .create()
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors the Facebook restriction screen's ending: result 15011 is set only while the
     * fragment is attached, and finish runs either way.
     */
    private void finishWithSuccess(){
        FragmentActivity fragmentActivity = getActivity();
        if ( fragmentActivity != null ){
            fragmentActivity.setResult(15011);
        }
        finish();
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch compares the clicked view's id with each row's id in turn; a view matching
            // none of them does nothing.
            int id = v.getId();
            if (id == mLayoutAddGoogle.getId()) {
                requestThirdPartyConnect(AuthType.GOOGLE);
            } else if (id == mLayoutAddApple.getId()) {
                requestThirdPartyConnect(AuthType.APPLE);
            } else if (id == mLayoutAddVTC.getId()) {
                requestThirdPartyConnect(AuthType.VTC);
            } else if (id == mLayoutAddEmail.getId()) {
                // The email path skips the sync flag and progress indicator because no request
                // starts here; the enroll screen is given this screen's type as its main fragment
                // type.
                JoypleRegisterNEnrollFragment enrollFragment = new JoypleRegisterNEnrollFragment();
                enrollFragment.setFragmentType(FragmentType.JOYPLE_ENROLL);
                enrollFragment.setMainFragmentType(FragmentType.JOYPLE_FACEBOOK_RESTRICTION_LINK);
                fragmentAware.fragmentSwitch(enrollFragment);
            }
        }
    };
}
