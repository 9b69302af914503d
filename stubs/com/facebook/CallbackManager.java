// Stand-in for the Facebook SDK's CallbackManager (outside code): the dialogs here answer at once,
// so it holds nothing.
package com.facebook;

public interface CallbackManager {
    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
