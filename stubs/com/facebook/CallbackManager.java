// Stand-in for the Facebook SDK's CallbackManager (outside code): the dialogs here answer at once;
// a login whose callback is registered with it answers through onActivityResult (see LoginManager).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Hands the login screen's answer to the login callback registered with this manager. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.LoginCallbacks();
        }
    }
}
