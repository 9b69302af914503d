// Stand-in for androidx.fragment's FragmentTransaction (outside code; the real one is an AAR this
// build cannot use): the adds and replaces of one commit, run on the main looper. Added to the
// back stack, it is also that stack's entry, and popping it undoes it. Animations are not played.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction implements FragmentManager.BackStackEntry {
    static final class Op {
        final boolean replace;
        final int containerId;
        final Fragment fragment;
        final List<Fragment> replaced = new ArrayList<>();

        Op(boolean replace, int containerId, Fragment fragment) {
            this.replace = replace;
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();
    boolean onBackStack;
    private String name;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        ops.add(new Op(false, containerId, fragment));
        return this;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        ops.add(new Op(true, containerId, fragment));
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        this.name = name;
        onBackStack = true;
        return this;
    }

    public void commit() {
        manager.post(() -> manager.run(this));
    }

    public void commitAllowingStateLoss() {
        commit();
    }

    @Override
    public String getName() {
        return name;
    }
}
