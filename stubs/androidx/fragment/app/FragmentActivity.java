// Stand-in for androidx.fragment's FragmentActivity (outside code; the real one is an AAR this
// build cannot use): a plain Activity with its own small FragmentManager.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    /** Called when a fragment is attached to this activity. */
    public void onAttachFragment(Fragment fragment) {
    }

    /** Called once the activity has resumed. */
    protected void onResumeFragments() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        onResumeFragments();
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
