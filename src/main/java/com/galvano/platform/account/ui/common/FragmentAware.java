package com.galvano.platform.account.ui.common;

/** What a BaseFragment asks of the activity that hosts it (JoypleMainActivity). */
public interface FragmentAware {
    void fragmentOnStart(BaseFragment fragment);

    void fragmentSwitch(BaseFragment fragment);

    void fragmentPushBack();

    void fragmentFinish(BaseFragment fragment);

    void setMainVisibility(int visibility);

    /** False while another tap or Back is being handled; true takes the turn until flagEndSync. */
    boolean flagStartSync();

    void flagEndSync();
}
