package com.galvano.platform.account.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A screen of JoypleMainActivity: a subclass sets its type and layout, the view is inflated into
 * rootView, and the host (a FragmentAware activity) is told when it starts and asked to finish.
 */
public class BaseFragment extends Fragment {
    protected FragmentType fragmentType;
    protected int layoutId;
    protected View rootView;
    protected Activity activity;
    protected FragmentAware fragmentAware;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        fragmentAware = (FragmentAware) context;
    }

    /** Inflates layoutId into rootView; a layout id of 0 leaves rootView null. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentAware.fragmentOnStart(this);
    }

    /** Closes the whole screen (the host activity). */
    public void finish() {
        fragmentAware.fragmentFinish(this);
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public FragmentType getFragmentType() {
        return fragmentType;
    }
}
