// Stand-in for androidx.fragment's FragmentManager (outside code; the real one is an AAR this
// build cannot use). A shown fragment is attached to the host once, its view is made with
// onCreateView and put in its container, then it is started. A replace takes the container's
// fragments' views out; popping that back-stack entry takes the new view out and makes the old
// fragments' views again. popBackStack() and popBackStack(name, flags) run on the main looper,
// popBackStackImmediate() at once.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    public interface BackStackEntry {
        String getName();
    }

    private final FragmentActivity host;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Fragment> shown = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        return backStack.get(index);
    }

    public void popBackStack() {
        post(() -> pop(null, 0));
    }

    /** Pops the entries above the latest one named name; flag 1 pops that one too. */
    public void popBackStack(String name, int flags) {
        post(() -> pop(name, flags));
    }

    public boolean popBackStackImmediate() {
        return pop(null, 0);
    }

    void post(Runnable action) {
        main.post(action);
    }

    void run(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.ops) {
            if (op.replace) {
                for (Fragment old : new ArrayList<>(shown)) {
                    if (old.containerId == op.containerId) {
                        hide(old, !transaction.onBackStack);
                        op.replaced.add(old);
                    }
                }
            }
            show(op.fragment, op.containerId);
        }
        if (transaction.onBackStack) {
            backStack.add(transaction);
        }
    }

    private boolean pop(String name, int flags) {
        int keep = backStack.size() - 1;
        if (name != null) {
            while (keep >= 0 && !name.equals(backStack.get(keep).getName())) {
                keep--;
            }
            if (keep < 0) {
                return false;
            }
            if ((flags & 1) == 0) {
                keep++;
            }
        }
        if (keep < 0 || keep >= backStack.size()) {
            return false;
        }
        while (backStack.size() > keep) {
            FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
            for (int i = transaction.ops.size() - 1; i >= 0; i--) {
                FragmentTransaction.Op op = transaction.ops.get(i);
                hide(op.fragment, true);
                for (Fragment old : op.replaced) {
                    show(old, op.containerId);
                }
            }
        }
        return true;
    }

    private void show(Fragment fragment, int containerId) {
        if (fragment.host == null) {
            fragment.host = host;
            fragment.onAttach(host);
            host.onAttachFragment(fragment);
        }
        fragment.containerId = containerId;
        shown.add(fragment);
        ViewGroup container = host.findViewById(containerId);
        fragment.view = fragment.onCreateView(host.getLayoutInflater(), container, null);
        if (fragment.view != null && container != null) {
            container.addView(fragment.view);
        }
        fragment.onStart();
    }

    /** Takes the fragment's view out; a fragment that is gone is also detached. */
    private void hide(Fragment fragment, boolean gone) {
        shown.remove(fragment);
        if (fragment.view != null && fragment.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragment.view.getParent()).removeView(fragment.view);
        }
        fragment.view = null;
        if (gone) {
            fragment.host = null;
        }
    }
}
