package com.galvano.platform.account.ui.common;

/** The fragment transactions of an activity hosting BaseFragments (JoypleActivity). */
public interface BaseFragmentSupport {
    void addFragment(BaseFragment fragment);

    void switchFragment(BaseFragment fragment);

    /** True when the top entry was popped alone, false when a PASS entry took the one below with it. */
    boolean popFragment();
}
