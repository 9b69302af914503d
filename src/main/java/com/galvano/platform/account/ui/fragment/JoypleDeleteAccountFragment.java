/*
 * Deletes the signed-in account from a single button. A tap takes the host's sync turn and calls
 * withdraw. When the answer arrives the turn is released, and then either the error is shown or
 * the host is closed with a result.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.utils.MessageUtils;

/** Deleting the platform account: its button withdraws the signed-in user and ends the screen with 15004. */
public class JoypleDeleteAccountFragment extends BaseFragment {

    public JoypleDeleteAccountFragment() {
        fragmentType = FragmentType.JOYPLE_DELETE_ACCOUNT;
        layoutId = JR.layout("fragment_joyple_delete_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(JR.id("joyple_delete_account_btn")).setOnClickListener(v -> {
            // A tap while another action holds the turn is ignored, so withdraw is never requested
            // twice at once.
            if (!fragmentAware.flagStartSync()) return;

            JoypleAuthService.GetInstance().withdraw(activity, result -> {
                fragmentAware.flagEndSync();
                if (!result.isSuccess()) {
                    MessageUtils.showErrorToast(activity, result.getErrorMessage(), result.getErrorCode());
                    return;
                }
                // This is set before finish so the host activity carries the code when it closes;
                // a failure leaves the screen open.
                activity.setResult(15004);
                finish();
            });
        });
        return rootView;
    }
}
